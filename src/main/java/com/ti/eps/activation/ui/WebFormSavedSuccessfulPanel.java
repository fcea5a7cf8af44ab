/*
 * Shows a side-oriented wizard page with a bold intro label above a purpose label, both filled
 * from message lookups. The superclass constructor builds the layout by calling the overridden
 * getContentPanel, which creates the labels, and only after that does this constructor set their
 * text.
 */
package com.ti.eps.activation.ui;

import com.ti.eps.activation.utils.ActivationMessageUtils;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WebFormSavedSuccessfulPanel extends WizardPanel {

	private static final long serialVersionUID = 1L;
	
	// Action names
	public static String ACTIVATE_ACTION = "ACTIVATE";
	public static String TRIAL_ACTION = "TRIAL";
	public static String PURCHASE_ACTION = "PURCHASE";

	// Private variables
	private JPanel welcomeTitlePanel;
	private JLabel welcomeTitle;
	private JLabel welcomePurpose;

	static int numOfCharInOneLineForOptionTwo = 70;

	public WebFormSavedSuccessfulPanel(WebFormSavedSuccessfulPanelDescriptor descriptor) {
		// call super
		super(SIDE, descriptor);

		// set the title
		welcomeTitle.setText(ActivationMessageUtils.lookupMessage("app.WebFormSavedSuccessfulPanelDescriptor.bold.intro"));
		welcomePurpose.setText(ActivationMessageUtils.lookupMessage("app.WebFormSavedSuccessfulPanelDescriptor.purpose"));
	}

	protected JPanel getContentPanel() {
		// initialize the Panels and Box layouts
		JPanel mainPanel = new JPanel();
		mainPanel.setName("act.webformsave.panel");
		// The Y_AXIS box stacks the title, the purpose, then the childless title panel from top to
		// bottom.
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		// create labels and panels
		welcomeTitle = new JLabel();
		welcomeTitle.setName("act.webformsavetitle.label");
		welcomePurpose = new JLabel();
		welcomePurpose.setName("act.webformsavepurpose.label");
		
		welcomeTitlePanel = new JPanel();
		welcomeTitlePanel.setOpaque(false);
		welcomeTitlePanel.setLayout(new BorderLayout());
		welcomeTitlePanel.setName("act.webformsavetitle.panel");

		// add on to main panel
		mainPanel.add(welcomeTitle);
		mainPanel.add(welcomePurpose);
		mainPanel.add(welcomeTitlePanel);

		return mainPanel;
	}

}
