/*
 * Drives the client-side activation flow: createActivationWizard either hands off straight to the
 * Activator in silent mode, or builds a wizard on a hidden frame, registers the welcome and
 * license panels, shows it modally and maps its result to a return code. Configuration reaches the
 * shared static flow model through the setters. getParameters turns that model plus the inherited
 * locale, EULA and feature fields into the Activator command line. The welcome and license
 * descriptors are static, so they outlive a single call: the welcome one is cleared after each
 * interactive run, while the license one is reused.
 */
package com.ti.eps.activation.client;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.Activator;
import com.ti.eps.activation.InternetActivation;
import com.ti.eps.activation.client.ui.ClientAppWelcomePanelDescriptor;
import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.ui.LicensePanelDescriptor;
import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.activation.ui.WizardPanel;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.utils.KeyConfFileReader;
import com.ti.eps.activation.utils.LoggerUtils;
import com.ti.eps.activation.wizard.CustomWizard;
import com.ti.eps.activation.wizard.Wizard;
import com.ti.eps.activation.wizard.WizardPanelDescriptor;
import com.ti.eps.sda.SDAUtil;
import com.ti.eps.sda.exception.SDAPreferencesException;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ClientActivationUI extends ActivationUI {

	private static Logger LOG = Logger.getLogger(ClientActivationUI.class.getName());
	
	/**
	 * Static, so shared by all instances; descriptor is rebuilt for each wizard run because
	 * resetWelcomePanelDescriptor clears it, while licensePanelDescriptor is built once and
	 * re-registered with later wizards.
	 */
	private static WizardPanelDescriptor descriptor;
	private static WizardPanelDescriptor licensePanelDescriptor;
	
	public static final int CH_NS_OFFSET = 11;

	/**
	 * Static, so enabling it through any instance affects every instance.
	 */
	private static boolean isChinaEnabled = false;

	// Application IDs
	public static final String APP_ID_CAS = "CAS";
	public static final String APP_ID_NONCAS = "nonCAS";
	public static final String APP_ID_SV84 = "SmartView";
	public static final String APP_ID_SV73 = "SmartView73";
	public static final String APP_ID_SV_COLLEGE = "College";
	public static final String APP_ID_SV83 = "SmartView83";
	public static final String APP_ID_SV30X = "SmartView30X";
	public static final String APP_ID_SV3034 = "SmartView3034";
	public static final String APP_ID_NAVIGATOR = "Navigator";
	public static final String APP_ID_TE = "TE";
	public static final String APP_ID_TECAS = "TECAS";
	public static final String APP_ID_NAVIGATOR_L = "NavigatorL";

	/*
	 * List of Product IDs
	 */
	
	public static final int PROD_ID_NONCAS = 33;
	public static final int PROD_ID_CAS = 34;
	public static final int PROD_ID_TE = 35;
	public static final int PROD_ID_TECAS = 36;
	public static final int PROD_ID_NAVIGATOR = 37;
	public static final int PROD_ID_SV84 = 38;
	public static final int PROD_ID_SV73 = 39;
	public static final int PROD_ID_SV83 = 40;
	public static final int PROD_ID_SV_COLLEGE = 41;
	public static final int PROD_ID_SV30X = 42;
	public static final int PROD_ID_SV3034 = 43;
	/**
	 * The Navigator L, C and LC IDs come after the cancellation IDs 44 to 47 declared below, so
	 * the numbering is not contiguous by group.
	 */
	public static final int PROD_ID_NAVIGATOR_L = 48;
	public static final int PROD_ID_NAVIGATOR_C = 49;   
	public static final int PROD_ID_NAVIGATOR_LC = 50;
		
	// Cancellation product IDs
	public static final int PROD_ID_NONCAS_C = 44;
	public static final int PROD_ID_CAS_C = 45;
	public static final int PROD_ID_TE_C = 46;
	public static final int PROD_ID_TECAS_C = 47;	

	
	/**
	 * Configuration IDs for setConfigurationId; Main passes 4, which is
	 * CONF_CONCURRENT_PERPETUAL_LICENSE.
	 */
	public static final int CONF_LEGACY = 0;
	public static final int CONF_SYNGLE_USER_LICENSE = 1;
	public static final int CONF_SCHOOL_USER_LICENSE = 2;
	public static final int CONF_VOLUME_PERPETUAL_LICENSE = 3;
	public static final int CONF_CONCURRENT_PERPETUAL_LICENSE = 4;
	public static final int CONF_VOLUME_SUBSCRIPTION_LICENSE = 5;
	public static final int CONF_CONCURRENT_SUBSCRIPTION_LICENSE = 6;

	public ClientActivationUI() {
		super();
		// clearing panels to create them again for a new activation wizard
		unloadPanels();
	}
	
	@Override
	public int createActivationWizard(JFrame owner, WizardFlowModel fModel,
			boolean isLaunchFromApp) {
		boolean isOwnerNull = true;
		owner = null;

		time = System.currentTimeMillis();
		
		// The caller's label font is saved so it can be restored later when launched from an app;
		// SmartView app IDs use the inherited defaultFont in the meantime.
		Font appFont = UIManager.getFont("Label.font");
		
		if (Activation.APP_ID.startsWith("SmartView")) {
			UIManager.put ("Label.font", defaultFont);
		}
		
		if (LOG == null) {
			try {
				throw new Exception("Logging is not initialized. Please initialize logging by calling initLogging() method");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		InternetActivation.setHostNameParameter(flowModel);
		InternetActivation.setOSParameter(flowModel);

		if (SDAUtil.isSilentActivationFirstLaunch()) 
			flowModel.setSilentActivation(true);

		// Silent mode skips the wizard and the frame entirely: the command line reaches the
		// Activator through the app.slas.argv system property, and its result is returned
		// unchanged.
		if (flowModel.isSilentActivation()) {

			System.setProperty("app.slas.argv", getParameters() + " -f");
			int ret = Activator.startActivation(owner);
			return ret;

		} else {
			if (wizard==null || owner != wizard.getOwner()) {
				
				getFlowModel().setLaunchedFromApp(isLaunchFromApp);
				// Clearing the agreement keeps acceptance from an earlier run from carrying over
				// into this wizard.
				getFlowModel().setLicenseAgreed(false);
				
				LOG.finest("launching Activation UI...");
				LOG.finest("Application.getAppId()... " + Activation.getAppId());
	
				// creating owner frame if app does not specify owner.
				if (owner == null) {
					owner = new JFrame("TI Activation Wizard");
					owner.setName("act.client.frame");
					LOG.finest("Null owner received, Creating an empty frame...");
					owner.setSize(0, 0);
					owner.setUndecorated(true);
					owner.setEnabled(false);
	
					// The zero-size, undecorated, disabled frame only parents the wizard dialog
					// and carries its icon, e.g. appTECASIcon.png for app ID TECAS, and, when not
					// launched from an app, its title.
					owner.setIconImage(ActivationGuiUtils.createImageIcon(
							"app" + Activation.getAppId()+ "Icon.png").getImage());
	
					// set application title
					if (!flowModel.isLaunchedFromApp()) {
						owner.setTitle(ActivationGuiUtils.getAppTitle());
					}
				}
				setActivationFrame(owner);
	
				owner.setResizable(false);
				LOG.finest("creating Custom Wizard... ");
	
				wizard = null;
				wizard = new CustomWizard(owner, flowModel);
				LOG.finest("initiating CustomWizard... ");
	
				wizard.setBackground(WizardPanel.bgColor);
				wizard.setButtonOpaque(false);
				wizard.setButtonSize();
	
				wizard.getDialog().setTitle(
						ActivationMessageUtils.lookupMessage("app.activation.title"));
				wizard.getDialog().setResizable(false);
	
				wizard.getDialog().setPreferredSize(new Dimension(CustomWizard.wizardWidth, CustomWizard.wizardHeight));
				ActivationGuiUtils.setLocationRelativeToWizard(wizard.getDialog());
	
				// Must come after the wizard is created, since setUpWelcomePanel registers on it
				// and makes the welcome panel current.
				this.setUpWelcomePanel();
	
				if (licensePanelDescriptor == null) {
	
					LOG.finest("Creating LicensePanelDescriptor descriptor... ");
					licensePanelDescriptor = new LicensePanelDescriptor(flowModel);
					wizard.registerWizardPanel("LICENSE_PANEL",
							licensePanelDescriptor);
				} else {
					LOG.finest("Registering LicensePanelDescriptor descriptor... ");
					wizard.registerWizardPanel("LICENSE_PANEL",
							licensePanelDescriptor);
				}
	
				LOG.finest("initInternetActivation... ");
	
				InternetActivation.initInternetActivation(wizard, flowModel);
	
				LOG.finest("wizard.showModalDialog... ");
	
				// A concurrent activation reports the inherited getVersion value, others the
				// client app version; the name key is built from the product ID, e.g. 36 gives
				// app.36.name.
				if (flowModel.isConcurrentActivation()) {
					// set CLMS version
					flowModel.setProductVersion(getVersion());
				} else {
					// set product version to client app version
					flowModel.setProductVersion(getClientAppVersion());
				}
				// set product name
				flowModel.setProductName(ActivationMessageUtils
						.lookupMessage("app." + flowModel.getProductId() + ".name"));
			}
			
			// The component tree refresh is skipped on Mac.
			if (!ActivationGuiUtils.isMac()) {
				LOG.finest("Updating component UI");            
				SwingUtilities.updateComponentTreeUI(wizard.getDialog());
			}
			// disposing progress dialog
			disposeProgress();
			owner.setVisible(true);
			owner.setResizable(true);
			
			// Blocks until the modal wizard closes.
			int ret = wizard.showModalDialog();
			
			// 109: purchase selected in the wizard
			if (ret==109){
				flowModel.setPurchaseAction(true);
			}
			
			// The flag is tested rather than ret, so a purchase action already set on the flow
			// model is also acted on.
			if (flowModel.isPurchaseAction()) {
				ClientAppWelcomePanelDescriptor.doPurchaseAction();
			}
    		
			
			// retTemp keeps the wizard's own code, because ret may be replaced by the Activator's
			// result below.
			int retTemp=ret;

            // launch an activator instance when required and the wizard neither finished (0) nor was cancelled (1)
            if ((Wizard.isActivatorInstanceRequired()==true) && (ret!=0 && ret!=1)) {
                // get all parameters passed & launch activator
                System.setProperty("app.slas.argv", getParameters());
                ret = Activator.startActivation(owner);
            }             
            //reset the flag after purchase action, once getParameters has given the activator -i.
            flowModel.setPurchaseAction(false);

            // A wizard that finished (0) is reported as 110, as is any run where a trial was
            // chosen.
            if (retTemp==0){
    			ret= 110;
    		}
            
            if (flowModel.isTrialSelected()){
            	ret = 110;
            }
            
			// The caller's label font is restored only when launched from an app; otherwise
			// defaultFont stays installed for SmartView IDs.
			if (isLaunchFromApp) {
				if (owner != null) {
					owner.setResizable(true);
					if (Activation.APP_ID.startsWith("SmartView")) {
						UIManager.put("Label.font", appFont);
					}					
				}
			}

			// isOwnerNull is never changed from true, so the frame is disposed here whenever it
			// exists.
			if (!isLaunchFromApp || isOwnerNull) {
				if (owner != null) {
					owner.dispose();
				}
			}
			
			// Clearing the welcome descriptor makes the next run build a fresh welcome panel.
			resetWelcomePanelDescriptor();
			
			// ret is 0 here only if the Activator returned 0 after the wizard returned a code
			// other than 0 or 1, e.g. wizard 2 then Activator 0; if the key configuration check is
			// also true, 110 is returned instead.
			if (KeyConfFileReader.isCorrectKeyFalseActivation() && ret == 0) {
				return 110;
			}
			
			return ret;

		}
		
	}

	/**
	 * enable China related information - currently only for the copyright panel
	 * 
	 * @param enabled
	 *            - true if info should be shown
	 */
	public void setChinaEnabled(boolean enabled) {
		isChinaEnabled = enabled;
	}

	public boolean isChinaEnabled() {
		return isChinaEnabled;
	}

	/**
	 * These setters write to the static flow model shared with the wizard, so they take effect
	 * only if called before createActivationWizard reads it.
	 */
	public void setProductId(int productId) {
		flowModel.setProductId(productId);

	}

	public void setLicenseDir(String licenseDir) {
		flowModel.setLicenseDir(licenseDir);
	}

	public void setClientApp(String clientApp) {
		flowModel.setClientApp(clientApp);
	}

	public void setConfigurationId(int configurationId) {
		flowModel.setConfigurationId(configurationId);
	}

	/**
	 * Appends a separator to the cleaned directory, then lets the preference rules supply a
	 * directory; a null or empty result, or an SDAPreferencesException, keeps the normalized path.
	 */
	@Override
	public void setLogDir(String logDirectory) {
		String logFromProperties = null;
		logDir = ActivationGuiUtils.removeSlashAtEnd(logDirectory) + File.separator;
		try {
			logFromProperties = SDAPrefRules.getLogDirectory(logDir);
		} catch (SDAPreferencesException e1) {
			e1.printStackTrace();
		}
		if (logFromProperties != null && logFromProperties.length() != 0) {
			logDir = logFromProperties;
		}
	}

	/**
	 * Gets the parameters for the Activator command line
	 * 
	 * @return the command line parameters
	 */
	public static String getParameters() {
		// For example, license dir lic, product 36, version 1.7.DEV and locale sp_US, with no EULA
		// or feature values and no silent or purchase flags, give -l=lic -p=36, then -d with the
		// log directory, then -v=1.7.DEV -a=sp_US -f.
		StringBuffer parameters = new StringBuffer();

		if (flowModel.isSilentActivation()) {
			parameters.append(" -q");
			parameters.append(" -noSplash");
			
		}
		
		parameters.append(" -l=" + flowModel.getLicenseDir());

		parameters.append(" -p=" + flowModel.getProductId());			
		
		parameters.append(" -d=" + ActivationGuiUtils.removeSlashAtEnd(getLogDir()));
		// A version of N/A in any letter case is left out.
		if (!flowModel.getProductVersion().equalsIgnoreCase("N/A")) {
			parameters.append(" -v=" + flowModel.getProductVersion());
		}
		if (locale != null) {
			
			// A locale without a country passes only its language, e.g. sp rather than sp_US.
			if(locale.getCountry().length() == 0){
				parameters.append(" -a=" + locale.getLanguage());
			}
			else{
				parameters.append(" -a=" + locale.getLanguage() + "_" + locale.getCountry());
			}			
		}
		if (EULALanguage != null) {
			parameters.append(" -e=" + EULALanguage);
		}
		if (EULACountry != null) {
			parameters.append(" -t=" + EULACountry);
		}
		if (featureVersion != null) {
			parameters.append(" -b=" + featureVersion);
		}
		if (featureName != null) {
			parameters.append(" -x=" + featureName);
		}
		
		// -i is added only while the purchase flag is set, which is why createActivationWizard
		// clears the flag after starting the Activator.
		if (flowModel.isPurchaseAction()) {
			parameters.append(" -i");
		}
		
		// -f always ends the list.
		parameters.append(" -f");

		return parameters.toString();
	}

	@Override
	protected void setupLogging(String javaLogFileName) throws IOException {
		LoggerUtils.setupLogging(javaLogFileName);
	}

	@Override
	protected String getAppName() {
		return ActivationGuiUtils.getAppName();
	}
	
	/**
	 * Creates the welcome descriptor only when none is cached, registers it on the current wizard
	 * either way and starts the wizard on it, so wizard must already exist.
	 */
	protected void setUpWelcomePanel() {
		if (descriptor == null) {

			LOG.finest("Creating ClientAppWelcomePanelDescriptor descriptor... ");
			
			descriptor = new ClientAppWelcomePanelDescriptor(flowModel);
			wizard.registerWizardPanel("CLIENT_APP_WELCOME_PANEL",descriptor);
			
		} else {
			
			LOG.finest("Registering ClientAppWelcomePanelDescriptor descriptor... ");
			wizard.registerWizardPanel("CLIENT_APP_WELCOME_PANEL",descriptor);
	
		}
		wizard.setCurrentPanel("CLIENT_APP_WELCOME_PANEL");
	}
	
	protected void resetWelcomePanelDescriptor()
	{
		ClientActivationUI.descriptor = null;
		// the license panel descriptor is not reset
	}

}
