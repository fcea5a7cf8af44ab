/*
 * Runs the first wizard step: it holds the welcome panel, gives no Back target, enables
 * Next/Finish once the page is shown, and chooses the next step. Next first clears any trial
 * choice, then picks registration or activation input.
 */
package com.ti.eps.activation.ui;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.utils.ActivationGuiUtils;

import javax.swing.SwingUtilities;

public class WelcomePanelDescriptor extends WizardFlowPanelDescriptor {
	public static final String IDENTIFIER = "WELCOME_PANEL";

	private WelcomePanel welcomePanel;
	private boolean isAboutToHide = false;

	public WelcomePanelDescriptor(WizardFlowModel flowModel) {
		super(flowModel);
		welcomePanel = new WelcomePanel(this);
		welcomePanel.setName("act.welcome.panel");
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(welcomePanel);
	}

	public Object getNextPanelDescriptor() {
		// Reset the trial selection to default
		getFlowModel().setTrialSelected(false);
		// Registration is chosen only if the wizard was launched from the app, the product id is
		// one of the six listed, and the internet is reachable. For example, PROD_ID_TE with no
		// connection goes to activation input. Because of short-circuiting, reachability is tested
		// only when the first two conditions hold.
		if (getFlowModel().isLaunchedFromApp() && 
			(getFlowModel().getProductId() == ActivationUI.PROD_ID_TE || getFlowModel().getProductId() == ActivationUI.PROD_ID_TECAS
				|| getFlowModel().getProductId() == ActivationUI.PROD_ID_NAVTS || getFlowModel().getProductId() == ActivationUI.PROD_ID_NAVTSCH
				|| getFlowModel().getProductId() == ActivationUI.PROD_ID_NAVTSNC || getFlowModel().getProductId() == ActivationUI.PROD_ID_NAVTSNCCH) &&
			ActivationGuiUtils.isInternetReachable()) {
			// go to Registration panel
			return "REGISTRATION_INPUT_PANEL";
		} else {
			return "ACTIVATION_INPUT_PANEL";
		}
	}

	public Object getBackPanelDescriptor() {
		// This page has no back target.
		return null;
	}

	public void aboutToDisplayPanel() {
		isAboutToHide = true;
	}

	public void displayingPanel() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getWizard().setNextFinishButtonEnabled(true);
			}
		});
	}

	public void aboutToHidePanel() {
	}

	public WelcomePanel getWelcomePanel() {
		return welcomePanel;
	}
}
