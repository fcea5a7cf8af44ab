/*
 * Controls the final success step of the activation wizard. On display it stores the current
 * license number, fills the success panel, and turns the cancel button into an end button that
 * sends FinishButtonActionCommand. Pressing next returns to the input panel for concurrent
 * activation; otherwise it saves the reminder preferences for subscription licenses and closes the
 * wizard. The finish listener saves the same preferences and can launch the admin tool on a
 * separate thread. An isAboutToHide flag, set on display and cleared on hide, gates the next-panel
 * logic.
 */
package com.ti.eps.activation.ui;

import com.ti.eps.activation.ActivationListener;
import com.ti.eps.activation.exception.ActException;
import com.ti.eps.activation.navnet.DeviceUtil;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.wizard.CustomWizard;
import com.ti.eps.activation.wizard.Wizard;
import com.ti.eps.sda.SDALMAccess;
import com.ti.eps.sda.exception.SDAPreferencesException;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class ActivationSuccessfulPanelDescriptor extends WizardFlowPanelDescriptor {

	private static final Logger LOG = Logger.getLogger(ActivationSuccessfulPanelDescriptor.class.getName());
	
	public static final String IDENTIFIER = "SUCCESS_PANEL";
	
	private ActivationSuccessfulPanel successPanel;
	
	private boolean isAboutToHide;

	public ActivationSuccessfulPanelDescriptor(WizardFlowModel flowModel) {
		super(flowModel);

		this.isAboutToHide = false;

		// Create an instance of the panel class
		successPanel = new ActivationSuccessfulPanel(this);
		successPanel.setName("act.success.panel");

		// The panel must be given the same identifier
		setPanelDescriptorIdentifier(IDENTIFIER);

		// Plug in the panel
		setPanelComponent(successPanel);
	}

	public Object getNextPanelDescriptor() {
		// This acts only while the panel is displayed; otherwise the method just returns this
		// panel's own identifier.
		if(isAboutToHide) {
			LOG.fine("getFlowModel().isConcurrentActivation()" + getFlowModel().isConcurrentActivation());
			if(getFlowModel().isConcurrentActivation()) {
				return ActivationInputPanelDescriptor.IDENTIFIER;
			}
			
			// The reminder days and checkbox state are saved only for subscription licenses, and
			// preference save errors are ignored.
			if(SDALMAccess.hasSubscriptionLicense()) {
				try {
					SDAPrefRules.setSubscriptionWarningDays(successPanel.getReminderDays());
					SDAPrefRules.setAllowSubscriptionWarning(successPanel.isCheckedReminder());
					SDAPrefRules.save();
				} catch (SDAPreferencesException sdape) {
				};
			}
			((CustomWizard)getWizard()).close(Wizard.FINISH_RETURN_CODE);
		}
		
		// Shut down NavNet for companion products when laptop mode is disabled and the device is initialized
		if (getFlowModel().isCompanion() && !SDALMAccess.isLaptopEnabled() && DeviceUtil.isInitialized()) {
			try {
				LOG.info("Shuting down NavNet");
				DeviceUtil.shutdown();
			} catch (ActException e) {
				LOG.info("Error while trying to shutdown Navnet");
			}
		}
		
		// This identifier is returned on every path, including after the wizard has been closed
		// above.
		return IDENTIFIER;
    }

	public Object getBackPanelDescriptor() {
		// The back button is also disabled in displayingPanel.
		return null;
	}


	public void aboutToHidePanel(){
		isAboutToHide = false;
		getFlowModel().setPreviousDescriptor(IDENTIFIER);
		// Restores the standard cancel text and action that aboutToDisplayPanel replaced.
		getWizard().getModel().setCancelButtonText(Wizard.CANCEL_TEXT);
		getWizard().getModel().setCancelButtonAction("CancelButtonActionCommand");
	}

	public void aboutToDisplayPanel() {
		// The flag is set first so that getNextPanelDescriptor acts while the panel is shown;
		// initGUI runs again on every display.
		isAboutToHide = true;
		ActivationGuiUtils.storeCurrentLN();
		successPanel.initGUI();

		getWizard().getModel().setCancelButtonText(ActivationMessageUtils.lookupMessage("app.CustomWizard.endButtonText"));
		getWizard().getModel().setCancelButtonAction("FinishButtonActionCommand");
		getWizard().setCancelButtonShortcut(ActivationMessageUtils.lookupMessage("app.CustomWizard.endButtonShortcut"));
	}

	public void displayingPanel() {
        //run later on the event dispatching thread
        SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getWizard().setNextFinishButtonEnabled(true);
				getWizard().setBackButtonEnabled(false);
				getWizard().setCancelButtonEnabled(true);
			}
		});
    }
	
	public ActivationSuccessfulPanel getActivationSuccessfulPanel() {
		return successPanel;
	}

	public void addListener() {
		getWizard().getWizardController().addActivationListener(new ActivationListener() {
			public void actionPerformed(ActionEvent evt) {
				// Only FinishButtonActionCommand is handled; the cancel button sends this command
				// while the success panel is shown.
				if (evt.getActionCommand().equals("FinishButtonActionCommand")) {
					
					
					
					if(!getFlowModel().isConcurrentActivation() && SDALMAccess.hasSubscriptionLicense()) {
						try {
							SDAPrefRules.setSubscriptionWarningDays(successPanel.getReminderDays());
							SDAPrefRules.setAllowSubscriptionWarning(successPanel.isCheckedReminder());
							SDAPrefRules.save();
						} catch (SDAPreferencesException sdape) {};
					}

					if (successPanel.isOkToRunWlmAdmin()) {
						// The launch runs on a new thread so the listener does not wait for it,
						// and it passes the absolute path of the current working directory.
						new Thread() {
							public void run() {
								ActivationGuiUtils.launchApplication(new File(".").getAbsolutePath(), ActivationMessageUtils.lookupMessage("app.wlmAdminExeName"));
							}
						}.start();
					}
				}
			}
		});
	}
}
