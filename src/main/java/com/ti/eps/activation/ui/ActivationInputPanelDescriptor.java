/*
 * Drives the wizard step where the user enters a serial number: the constructor builds the input
 * panel, registers it under its identifier and lowers the shared static try limit to a random
 * value. The display callback sets a static flag from a deferred task, and the hide callback
 * clears it. Next-panel requests act only while that flag is set; otherwise they return this
 * panel's own identifier. When the flag is set, a valid serial number leads either to an immediate
 * activation attempt, when the flow model says the info was read from a file, or to the license
 * panel.
 */
package com.ti.eps.activation.ui;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.InternetActivation;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.wizard.Wizard;

import java.util.Random;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class ActivationInputPanelDescriptor extends WizardFlowPanelDescriptor {

	private static final Logger LOG = Logger.getLogger(ActivationInputPanelDescriptor.class.getName());
	
	public static final String IDENTIFIER = "ACTIVATION_INPUT_PANEL";

	private ActivationInputPanel activationInputPanel;

	//Set only once the panel is actually shown, see comment in aboutToDisplayPanel
	private static boolean isAboutToHide = false;

	public ActivationInputPanelDescriptor(WizardFlowModel flowModel) {
		super(flowModel);

		// Create an instance of the panel class
		activationInputPanel = new ActivationInputPanel(this);
		activationInputPanel.setName("act.input.panel");

		// The panel must be given the same identifier
		setPanelDescriptorIdentifier(IDENTIFIER);

		// Plug in the panel
		setPanelComponent(activationInputPanel);

		/*
		 * Pick a random try limit of at least 5, below the current MAX_TRY_ALLOWED
		 */
		Random generator = new Random();
		// Starting at 0 forces at least one draw, and draws below 5 are rejected; with a limit of
		// 10 the result lies in 5..9, since nextInt excludes its bound.
		int max = 0;
		while(max<5){
			max = generator.nextInt(InternetActivation.MAX_TRY_ALLOWED);
		}
		LOG.fine("Max try allowed " + max);
		// The static limit is overwritten, so each new descriptor uses the previous, already
		// lowered value as its upper bound.
		InternetActivation.MAX_TRY_ALLOWED = max;
	}

	public Object getNextPanelDescriptor() {
		if(isAboutToHide){
			if(getFlowModel().isSingleUser()){
			}

			// An invalid serial number keeps the wizard on this panel, and the error label is
			// cleared only after the number passes.
			if (!activationInputPanel.validateSerialNumber()) {
				return ActivationInputPanelDescriptor.IDENTIFIER;
			}
			activationInputPanel.setInputErrorLabel("", false);

			// Any activation result other than success falls through to the license panel, the
			// same as when the info was not read from a file.
			if(getFlowModel().isInfoReadFromFile()) {
				int ret = InternetActivation.doActivation(getFlowModel());
				if (ret == ActivationUI.ACTIVATION_SUCCESSFUL) {
					return ActivationSuccessfulPanelDescriptor.IDENTIFIER;
				}
			}

			LicensePanelDescriptor.trialFromMenu = false;
				return "LICENSE_PANEL";
		}
		return IDENTIFIER;
	}

	public Object getBackPanelDescriptor() {
		activationInputPanel.setInputErrorLabel("",false);
		activationInputPanel.setUploadErrorLabel("",false);
		if(getFlowModel().isLaunchedFromApp()
				&& (getFlowModel().getProductId() == ActivationUI.PROD_ID_TE 
				|| getFlowModel().getProductId() == ActivationUI.PROD_ID_TECAS 
				|| getFlowModel().getProductId() == ActivationUI.PROD_ID_NAVTS
				|| getFlowModel().getProductId() == ActivationUI.PROD_ID_NAVTSCH
				|| getFlowModel().getProductId() == ActivationUI.PROD_ID_NAVTSNC 
				|| getFlowModel().getProductId() == ActivationUI.PROD_ID_NAVTSNCCH)
				&& ActivationGuiUtils.isInternetReachable())
		{
			return "REGISTRATION_INPUT_PANEL";
		} else if (getFlowModel().getPreviousDescriptor().equals(ActivationSuccessfulPanelDescriptor.IDENTIFIER)) {
			return ActivationSuccessfulPanelDescriptor.IDENTIFIER;
		} else {
			return "WELCOME_PANEL";
		}
	}

	@Override
	public void aboutToDisplayPanel() {
        //run later on the event dispatching thread, so isAboutToHide
        //is only set once the panel is actually shown
        SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Returning from the success panel clears the previously entered data before the
				// panel is shown again.
				if(getFlowModel().getPreviousDescriptor().equals(ActivationSuccessfulPanelDescriptor.IDENTIFIER)) {
					activationInputPanel.resetData();
				}
				activationInputPanel.setNextButtonState(false, false);
				//if a serial number is already entered, focus should be on next button
				if(activationInputPanel.isSerialNumberEntered(false, false)) {
					LOG.info("isSerialNumberEntered was true");
					getWizard().requestNextFinishButtonFocused();
				} else {
					activationInputPanel.setDefaultFocus();
				}
				
				activationInputPanel.setLoadFileButtonState(true);
				activationInputPanel.setInputFieldEditable(true);
				isAboutToHide = true;
			}
		});
	}
	
	public void aboutToHidePanel(){
		getFlowModel().setLicenseNumber(activationInputPanel.getSerialNumber());
		getFlowModel().setPreviousDescriptor(IDENTIFIER);
		
		LOG.fine("aboutToHidePanel - setSerialNumber " + getFlowModel());
		getWizard().getModel().setNextFinishButtonText(Wizard.NEXT_TEXT);
		// Once this is cleared, next-panel requests stay on this panel until the panel is
		// displayed again.
		isAboutToHide = false;
	}

}
