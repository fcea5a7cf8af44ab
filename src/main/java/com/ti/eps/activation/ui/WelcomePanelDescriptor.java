package com.ti.eps.activation.ui;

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
		if (getFlowModel().isLaunchedFromApp() && 
			(getFlowModel().getProductId() == 35 || getFlowModel().getProductId() == 36
				|| getFlowModel().getProductId() == 37 || getFlowModel().getProductId() == 49
				|| getFlowModel().getProductId() == 48 || getFlowModel().getProductId() == 50) &&
			ActivationGuiUtils.isInternetReachable()) {
			// go to Registration panel
			return "REGISTRATION_INPUT_PANEL";
		} else {
			return "ACTIVATION_INPUT_PANEL";
		}
	}

	public Object getBackPanelDescriptor() {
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
