/*
 * Runs the license-agreement step of the activation wizard: it shows the license text, enables
 * Next only when the user has agreed and the text is visible, and on Next either finishes a trial,
 * routes a companion flow, or starts activation. The static fields (status, isActivating,
 * trialFromMenu, licensePanel) are shared across instances and with the background activation
 * thread. aboutToDisplayPanel sets isAboutToHide and aboutToHidePanel clears it. That flag decides
 * whether getNextPanelDescriptor starts activation or picks a follow-up panel from the stored
 * status.
 */
package com.ti.eps.activation.ui;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.InternetActivation;
import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.wizard.Wizard;
import com.ti.eps.sda.SDAUtil;
import com.ti.eps.sda.exception.SDAPreferencesException;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class LicensePanelDescriptor extends WizardFlowPanelDescriptor implements ActionListener {
	
	/**
	 * Written by the background activation task and read later by getNextPanelDescriptor to choose
	 * the follow-up panel.
	 */
	public static int status = ActivationUI.ACTIVATION_STATUS_UNKNOWN;	
	/**
	 * Set true when activation starts and cleared only in the follow-up branch of
	 * getNextPanelDescriptor; while true, setNextButtonAccordingToCheckBox keeps Next disabled.
	 */
	public static boolean isActivating = false;
	
	/**
	 * Set true when the panel is shown with trial selected; makes Next finish the trial and Back
	 * return to a welcome panel.
	 */
	public static boolean trialFromMenu = false;
	
	public static final String IDENTIFIER = "LICENSE_PANEL";
	
	/**
	 * Static, so each new descriptor replaces the panel that every instance uses.
	 */
	private static LicensePanel licensePanel;
	
	/**
	 * True while this panel is on screen, so Next means "act on the agreement" rather than
	 * "resolve the result".
	 */
	private boolean isAboutToHide = false;

	private final static Logger LOG = Logger.getLogger(LicensePanelDescriptor.class.getName());

	/**
	 * Constructor. Instantiates the <code>LicensePanel</code>.
	 * @param flowModel reference to <code>WizardFlowModel</code>
	 */
	public LicensePanelDescriptor(WizardFlowModel flowModel) {
		super(flowModel);
		licensePanel = new LicensePanel(this);
		licensePanel.setName("act.licensenumber.panel");
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(licensePanel);
	}

	public Object getNextPanelDescriptor() {
		getFlowModel().setPreviousDescriptor(IDENTIFIER);
		// change next button label to "Activate"
		getWizard().getModel().setNextFinishButtonText(ActivationMessageUtils
				.lookupMessage("app.CustomWizard.activateButtonText"));
		getWizard().setNextFinishButtonShortcut(ActivationMessageUtils
				.lookupMessage("app.CustomWizard.activateButtonShortcut"));
		
		// While the panel is shown, the order is trial first, then companion, then activation.
		if(isAboutToHide) {  // going to forward
				
			// disagreement clean up
			licensePanel.resetDisagreeButton();
			
			if(trialFromMenu) {
				getFlowModel().setTrialSelected(true);				
				getWizard().getModel().setNextFinishButtonText(ActivationMessageUtils
						.lookupMessage("app.CustomWizard.finishButtonText"));
				getWizard().setNextFinishButtonShortcut(ActivationMessageUtils
							.lookupMessage("app.CustomWizard.finishButtonShortcut"));
	
				try {
					// A preferences failure is only printed, so the trial still finishes and the
					// agreement is still saved.
					SDAPrefRules.setFirstTrial(false);
					SDAPrefRules.save();
				} catch(SDAPreferencesException e) {
					e.printStackTrace();
				}
				SDAUtil.saveLicenseAgreement();
				
				return FINISH;
			}
			else if(getFlowModel().isCompanion()) return "CONNECT_PANEL";
			else {
				// With info read from a file, activation runs on the calling thread; on failure
				// the method falls through to return IDENTIFIER and the wizard stays here.
				if(getFlowModel().isInfoReadFromFile()) {
					int ret = InternetActivation.doActivation(getFlowModel());
					if(ret == ActivationUI.ACTIVATION_SUCCESSFUL) {
						SDAUtil.saveLicenseAgreement();
						return "SUCCESS_PANEL";
					}
										 
				} else {
					// activate in the background, keeping the panel disabled meanwhile
					Callable<String> task = new Callable<String>() {
				        public String call() throws Exception {
				     		// Swing components must change on the event thread, so the worker
				     		// posts the enable and disable calls instead of making them itself.
				     		SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									setPanelEnable(false);
								}
							});
					        
				        	isActivating = true;
				        	status = InternetActivation.callBack(getFlowModel(), getWizard());
				        	
				        	SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									setPanelEnable(true);
								}
							});
				        	// The agreement is saved only after a successful activation.
				        	if (status == ActivationUI.ACTIVATION_SUCCESSFUL) {
								SDAUtil.saveLicenseAgreement();
				        	}
				        	return Thread.currentThread() + " thread finished.";
				        }
				    };
				 
				    ExecutorService executorService = Executors.newFixedThreadPool(2);
				    executorService.submit(task);
				    // Lets the pool thread end once the task is done, so it does not keep the JVM alive.
				    executorService.shutdown();
				}
				// Returned at once in the background case, before activation ends, so the wizard
				// stays on this panel.
				return IDENTIFIER;
			}
			
		} else {
			isActivating = false;
			// skip forward
			if(status != ActivationUI.ACTIVATION_STATUS_UNKNOWN &&
				!getFlowModel().isActivationSuccessful()) {
				return "ACTIVATION_INPUT_PANEL";
			} else {
				// InternetActivationFailed
				return "INTERNET_ACTIVATION_FAILED_PANEL";
			}
		}
		
	}

	/**
	 * Enables or disables all three wizard buttons and the panel together, so none can be used
	 * while activation runs.
	 */
	private void setPanelEnable(boolean state) {
		LOG.info("setPanelEnable...  " + state);
		getWizard().setNextFinishButtonEnabled(state);
		getWizard().setCancelButtonEnabled(state);
		getWizard().setBackButtonEnabled(state);
		licensePanel.setPanelEnable(state);
	}
	
	public Object getBackPanelDescriptor() {
		if(trialFromMenu) {
			getFlowModel().setTrialSelected(true);
			if(getFlowModel().isLaunchedFromApp()){
				return "CLIENT_APP_WELCOME_PANEL";
			}

			return "WELCOME_PANEL";
		
		} else {
			// Marks the failed panel as the previous step before returning to the input panel.
			getFlowModel().setPreviousDescriptor("INTERNET_ACTIVATION_FAILED_PANEL");
			return "ACTIVATION_INPUT_PANEL";
		}
	}
	
	public void aboutToDisplayPanel() {		
		licensePanel.setLicenseVisible(false);
		
		// The country choice is limited for these two application ids only.
		if("SmartView83".equals(Activation.getAppId()) ||
		   "College".equals(Activation.getAppId())) {
			licensePanel.limitContrytoFrance();
		}

		// see if a language has been selected and the license loaded
		if(licensePanel.isLanguageSelected()) {
			licensePanel.loadDocument();
		}

		// default selection
		if(LicensePanel.firstTimeLicenseSelected) {
			int idx = getLocaleIndex();
			// Guards against a locale index beyond the list, e.g. index 5 with 3 entries leaves
			// the selection unchanged.
			if(licensePanel.getLicenceCombo().getItemCount() > idx) {
				licensePanel.getLicenceCombo().setSelectedIndex(idx);
			}
		} 
				
		if(getFlowModel().isTrialSelected()) {
			getWizard().getModel().setNextFinishButtonText(ActivationMessageUtils
					.lookupMessage("app.CustomWizard.okButtonText"));
			// Consumes the flow model's trial flag and keeps it in trialFromMenu; Next and Back
			// set the model flag again.
			getFlowModel().setTrialSelected(false);						
			trialFromMenu = true;
		} else {
			if(getFlowModel().isCompanion()) {
				getWizard().getModel().setNextFinishButtonText(ActivationMessageUtils
						.lookupMessage("app.CustomWizard.finishButtonText"));
			} else {
				// change next button label to "Activate"
				getWizard().getModel().setNextFinishButtonText(ActivationMessageUtils
						.lookupMessage("app.CustomWizard.activateButtonText"));
			}
		}
		
		// The shortcut labels are left unchanged on macOS.
		if(!ActivationGuiUtils.isMac()) {
			if(trialFromMenu) {			
				getWizard().setNextFinishButtonShortcut(ActivationMessageUtils
					.lookupMessage("app.CustomWizard.okButtonShortcut"));
			} else {
				if(getFlowModel().isCompanion()) {
					getWizard().setNextFinishButtonShortcut(ActivationMessageUtils
							.lookupMessage("app.CustomWizard.finishButtonShortcut"));
				} else {
					// change next button label to "Activate"
					getWizard().setNextFinishButtonShortcut(ActivationMessageUtils
							.lookupMessage("app.CustomWizard.activateButtonShortcut"));
				}
			}
		}

		// Deferred so the license is shown and Next is re-evaluated after this display pass
		// finishes.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(licensePanel.isLanguageSelected()) {
		    		licensePanel.setLicenseVisible(true);
		    	}

		    	setNextButtonAccordingToCheckBox();

			}
		});
		// Set last, so the next Next press takes the activation branch.
		isAboutToHide = true;
	}

	public void aboutToHidePanel() {
		// change next button label back to "Next"
		getWizard().getModel().setNextFinishButtonText(Wizard.NEXT_TEXT);
				
		isAboutToHide = false;
	}

	public void actionPerformed(ActionEvent e) {
		// Any other command changes neither the button nor the flag directly, but still
		// re-evaluates Next below.
		if(LicensePanel.AGREE.equals(e.getActionCommand())) {
			getWizard().getModel().setNextFinishButtonEnabled(Boolean.TRUE);
			getFlowModel().setLicenseAgreed(true);
		} else if(LicensePanel.DISAGREE.equals(e.getActionCommand())) {
			getWizard().getModel().setNextFinishButtonEnabled(Boolean.FALSE);
			getFlowModel().setLicenseAgreed(false);
		}
		
		setNextButtonAccordingToCheckBox();
	}
	
	/**
	 * Enables Next only if the user agreed, the text is visible and no activation is running, so
	 * the state set in actionPerformed can be turned off again here.
	 */
	private void setNextButtonAccordingToCheckBox() {
		if(getFlowModel().isLicenseAgreed() && licensePanel.isLicenseVisible() && !isActivating) {
			getWizard().getModel().setNextFinishButtonEnabled(Boolean.TRUE);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setPanelEnable(true);
				}
			});
		} else {
			getWizard().getModel().setNextFinishButtonEnabled(Boolean.FALSE);
		}
	}

	/**
	 * Tries message keys in order until one is not "###". For default locale fr_CA it tries the
	 * fr_CA key, then fr_FR, then fr, then fr_CA again. If all fail, or the value is not an
	 * integer, it returns 0.
	 */
	public int getLocaleIndex() {
		int index = 0;
		String locale = "";
		if("".equals(Locale.getDefault().getCountry())) {
			locale = Locale.getDefault().getLanguage();
		} else {
			locale = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
		}
		String st = ActivationMessageUtils.lookupMessage("app.LicensePanel.license."+locale+".index");
		if ("###".equals(st)) {
			locale = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getLanguage().toUpperCase(Locale.ENGLISH);
			st = ActivationMessageUtils.lookupMessage("app.LicensePanel.license."+locale+".index"); 
		}
		if("###".equals(st)) { // base language
			locale = Locale.getDefault().getLanguage();
			st = ActivationMessageUtils.lookupMessage("app.LicensePanel.license."+locale+".index");
		}
		if("###".equals(st)) { // langauge and country
			locale = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
			st = ActivationMessageUtils.lookupMessage("app.LicensePanel.license."+locale+".index");
		}		
		if("###".equals(st)) {
			LOG.severe("Cannot find locale specific extention for license file "+ st);
			return index;
		}
		
		try {
			index = Integer.parseInt(st);
		} catch(NumberFormatException nfe) {
			LOG.severe("Cannot find locale specific extention for license file "+ locale);
		}		

		LOG.fine("getLocaleIndex " + index);
		return index;
	}
	
	/**
	 * If the user launches the application as a Trial, 
	 * they have to accept the license at the Activation Library
	 *  
	 * @return true when user activating as Trial, else false
	 */
	public static boolean isTrialFromMenu() {
		return trialFromMenu;
	}
}
