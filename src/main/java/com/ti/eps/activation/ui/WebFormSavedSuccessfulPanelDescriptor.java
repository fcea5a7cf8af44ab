/*
 * Runs the wizard step shown after a web form is saved: it builds the panel, registers it under
 * IDENTIFIER and answers the wizard's navigation and display callbacks. While the page is shown,
 * Cancel becomes an End button and Next/Finish is disabled. Hiding the page restores Cancel's text
 * and command. Next keeps the wizard on this page, and Back turns internet activation off and goes
 * to the internet-activation-failed page.
 */
package com.ti.eps.activation.ui;

import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.wizard.Wizard;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class WebFormSavedSuccessfulPanelDescriptor extends WizardFlowPanelDescriptor {
	public static final String IDENTIFIER = "WEB_FORM_SAVED_SUCCESS_PANEL";

	private static final Logger LOG = Logger.getLogger(WebFormSavedSuccessfulPanelDescriptor.class.getName());
	
	WebFormSavedSuccessfulPanel activationMethodPanel;
	private boolean isAboutToHide = false;

	public WebFormSavedSuccessfulPanelDescriptor(WizardFlowModel flowModel) {
		super(flowModel);
		activationMethodPanel = new WebFormSavedSuccessfulPanel(this);
		activationMethodPanel.setName("act.webformsavesuccess.panel");
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(activationMethodPanel);
	}
	
	public Object getNextPanelDescriptor() {
		// The page is recorded as the previous one even though the wizard stays here.
		getFlowModel().setPreviousDescriptor(IDENTIFIER);
		// Stay on the same panel
		return IDENTIFIER;
	}
	
	public Object getBackPanelDescriptor() {
		getFlowModel().setInternetActivation(false);
		return "INTERNET_ACTIVATION_FAILED_PANEL";
	}

	public void displayingPanel() {
		// The disable is queued on the event thread, so it runs after the current display callback
		// returns.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getWizard().setNextFinishButtonEnabled(false);
			}
		});
	}

	public void aboutToDisplayPanel() {
		isAboutToHide = true;
		// Set the cancel button text
		getWizard().getModel().setCancelButtonText(ActivationMessageUtils.lookupMessage("app.CustomWizard.endButtonText"));
		// Set the cancel button action command
		getWizard().getModel().setCancelButtonAction("EndButtonActionCommand");
		// The End text, command and shortcut stay in place until aboutToHidePanel puts Cancel
		// back.
		getWizard().setCancelButtonShortcut(ActivationMessageUtils.lookupMessage("app.CustomWizard.endButtonShortcut"));
	}

	public void aboutToHidePanel() {
		isAboutToHide = false;
		getFlowModel().setPreviousDescriptor(IDENTIFIER);
		// Set the cancel button text
		getWizard().getModel().setCancelButtonText(Wizard.CANCEL_TEXT);
		// Set the cancel button action command
		getWizard().getModel().setCancelButtonAction("CancelButtonActionCommand");
	}
}
