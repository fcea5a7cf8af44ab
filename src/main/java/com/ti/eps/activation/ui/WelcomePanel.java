package com.ti.eps.activation.ui;

import com.ti.eps.activation.utils.ActivationMessageUtils;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WelcomePanel extends WizardPanel {

	private static final long serialVersionUID = 1L;

	// Private variables
	private JPanel welcomeTitlePanel;
	private JLabel welcomeTitle;
	private JLabel welcomePurpose;

	static int numOfCharInOneLineForOptionTwo = 70;

	/**
	 * Constructor takes the descriptor for this panel as a parameter.
	 */
	public WelcomePanel(WelcomePanelDescriptor descriptor) {
		// call super
		super(SIDE, descriptor);

		// set the title
		welcomeTitle.setText(ActivationMessageUtils.lookupMessage("app.WelcomePanel.bold.intro"));
		welcomePurpose.setText(ActivationMessageUtils.lookupMessage("app.WelcomePanel.purpose"));
	}

	protected JPanel getContentPanel() {
		// initialize the Panels and Box layouts
		JPanel mainPanel = new JPanel();
		mainPanel.setName("act.welcomemain.panel");
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		// create labels and panels
		welcomeTitle = new JLabel();
		welcomeTitle.setName("act.welcome.label");
		welcomePurpose = new JLabel();
		welcomePurpose.setName("act.welcomepurpose.label");
		welcomeTitlePanel = new JPanel();
		welcomeTitlePanel.setName("act.welcometitle.panel");
		welcomeTitlePanel.setOpaque(false);
		welcomeTitlePanel.setLayout(new BorderLayout());

		// add on to main panel
		mainPanel.add(welcomeTitle);
		mainPanel.add(welcomePurpose);
		mainPanel.add(welcomeTitlePanel);

		return mainPanel;
	}

}
