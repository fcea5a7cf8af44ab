package com.ti.eps.activation;

import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.ui.ActivationInputPanelDescriptor;
import com.ti.eps.activation.ui.ActivationSuccessfulPanelDescriptor;
import com.ti.eps.activation.ui.ConnectHandheldPanelDescriptor;
import com.ti.eps.activation.ui.InternetActivationFailedPanelDescriptor;
import com.ti.eps.activation.ui.LicensePanel;
import com.ti.eps.activation.ui.LicensePanelDescriptor;
import com.ti.eps.activation.ui.PhoneInfoDialogPanel;
import com.ti.eps.activation.ui.RegistrationInputPanelDescriptor;
import com.ti.eps.activation.ui.WebFormSavedSuccessfulPanelDescriptor;
import com.ti.eps.activation.ui.WelcomePanelDescriptor;
import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.activation.ui.WizardPanel;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.utils.KeyConfFileReader;
import com.ti.eps.activation.utils.LoggerUtils;
import com.ti.eps.activation.utils.ReadWriteTextFile;
import com.ti.eps.activation.utils.Utils;
import com.ti.eps.activation.wizard.ActivationWizardFactory;
import com.ti.eps.activation.wizard.CustomWizard;
import com.ti.eps.activation.wizard.WizardPanelDescriptor;
import com.ti.eps.sda.SDAClientIdentifier;
import com.ti.eps.sda.SDAUtil;
import com.ti.eps.sda.exception.SDAPreferencesException;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Main class for facilitating activation via GUI.
 */
public class ActivationUI {
	/**
	 * Wizard results are FINISH 0, CANCEL 1 and ERROR 2; the 5000-range codes below are
	 * silent-activation errors.
	 */
	public static final int CANCEL = 1;
	/**
	 * Used to close all the activation wizard frames of others in the same vm.
	 */
	public static final int CLOSE_ALL = 109;
	public static final int TRIAL_SELECTED = 110;

	public static final int ERROR = 2;
	public static final int FINISH = 0;
	// defines a set of error messages for silent activation
	public static final int STATIC_ERROR = 5001;
	public static final int GET_TRIAL_ERROR = 5002;
	public static final int IS_PAID_ERROR = 5003;
	public static final int SILENT_ACTIVATION_ERROR = 5004;

	public static final String LICENSE_FILE_NOT_FOUND = "LICENSE_FILE_NOT_FOUND";

	/**
	 * Return codes of the activation paths, not final unlike the constants above.
	 * ACTIVATION_FAILED equals CANCEL (1), ACTIVATION_FAILED_DUE_TO_INPUT equals ERROR (2), and
	 * ACTIVATION_SUCCESSFUL equals FINISH (0).
	 */
	public static int ACTIVATION_FAILED = 1;
	public static int ACTIVATION_FAILED_DUE_TO_INPUT = 2;
	public static int ACTIVATION_STATUS_UNKNOWN = -1111;
	public static int ACTIVATION_DEVICE_ERROR = -100;
	public static int ACTIVATION_DEVICE_ID_ERROR = -101;
	public static int ACTIVATION_DEVICE_ALREADY_ACTIVATED = -102;
	public static int ACTIVATION_SUCCESSFUL = 0;

	public static final int PROGRESS_STATUS_WIDTH = 250;
	public static final int PROGRESS_STATUS_HEIGHT = 30;

	/** Environment variable that overrides the file log level */
	private static final String LOG_ENV_VAR = "SDALogLevel";

	private static Logger LOG = Logger.getLogger(ActivationUI.class.getName());
	protected static Font defaultFont = UIManager.getFont("Label.font");

	/** Main class for showing the wizard flow */
	protected static CustomWizard wizard;
	/** Flow model to hold the information from all the sub-screens */
	protected static WizardFlowModel flowModel = new WizardFlowModel();

	/** Version of the Activation library */
	protected static String version = "";

	/**
	 * Version of the client application integrating with the Activation library
	 */
	protected static String clientAppVersion = "";

	/**
	 * Version of the calculator feature, app family or student package
	 */
	protected static String featureVersion = "";

	/** Name of the calculator feature, app family or student package */
	protected static String featureName = "";

	/** Locale of the application */
	protected static Locale locale;
	protected static String EULALanguage;
	protected static String EULACountry;

	protected static long time;
	protected static String javaLogFileName, cLogFileName;

	/** Progress bar to show some progress to user */
	protected JProgressBar jp;

	/** Frame in which the progress bar is displayed */
	protected JFrame jpFrame;

	/** Constant for labelling the status of activation as "ERROR". */
	protected String ERROR_STATUS = "ERROR";

	/** Constant for labelling the status of activation as "SUCCESS". */
	protected String SUCCESS_STATUS = "SUCCESS";

	/** Frame used to show the initial activation dialog. */
	protected static JFrame activationFrame;
	/**
	 * Frame used to show the application using this activation framework.
	 */
	protected static JFrame applicationFrame;

	/**
	 * Product IDs compared with flowModel.getProductId(). TE, TECAS and the four NAVTS IDs make an
	 * app-launched wizard open at registration when the internet is reachable.
	 */
	public static final int PROD_ID_NONCAS = 33;
	public static final int PROD_ID_CAS = 34;
	public static final int PROD_ID_TE = 35;
	public static final int PROD_ID_TECAS = 36;
	public static final int PROD_ID_NAVTS = 37;
	public static final int PROD_ID_NAVTSCH = 49;
	public static final int PROD_ID_NAVTSNC = 48;
	public static final int PROD_ID_NAVTSNCCH = 50;
	public static final int PROD_ID_SV84 = 38;
	public static final int PROD_ID_SV73 = 39;
	public static final int PROD_ID_SV83 = 40;
	public static final int PROD_ID_SV_COLLEGE = 41;
	public static final int PROD_ID_SV30X = 42;
	public static final int PROD_ID_SV3034 = 43;

	protected static String appTrialPeriod;

	private static WelcomePanelDescriptor welcomePanelDesciptor;
	private static WizardPanelDescriptor activationMethodPanelDescriptor;
	private static WizardPanelDescriptor activationInputPanelDescriptor;
	private static WizardPanelDescriptor registrationInputPanelDescriptor;
	private static WizardPanelDescriptor webFormSavedSuccessfulPanelDescriptor;
	private static WizardPanelDescriptor licensePanelDescriptor;
	private static WizardPanelDescriptor successPanelDescriptor;
	private static WizardPanelDescriptor connectHandheldPanelDescriptor;

	protected static ArrayList<ActivationListener> aListeners = new ArrayList<ActivationListener>();

	protected File configFile, licenseFile;
	protected File deploymentStatusDir;

	/**
	 * Null until a deployment configuration is read. After an accepted value it ends with a
	 * separator.
	 */
	String LICENSE_FILE_DIR;

	String REMOTE_STATUS_LOG_DIR;

	/**
	 * Location and name of the config file that points to the license file location
	 */
	String CONFIG_FILE_LOCATION = ActivationMessageUtils.lookupMessage("app.configFile.location");
	String CONFIG_FILE_NAME = ActivationMessageUtils.lookupMessage("app.configFile.name");
	String ACTIVATION_LOG_LOCATION;

	private final String DEF_PATH_DEPREFS = "res" + File.separator + "deployment.properties";
	/**
	 * Name of the license file, including directory
	 */
	String LICENSE_FILE_NAME = SDAUtil.getSharedDataFolder() + File.separator + DEF_PATH_DEPREFS;

	int MIN_PATH_LENGTH = 2;
	// Sleep time before reading or writing the license file retry
	int SLEEP_TIME = 1500;

	/**
	 * Generic constructor to initialize the UI. Uses default locale to load the
	 * UI messages from the respective resource bundle
	 */
	public ActivationUI() {
		this(Locale.getDefault());
	}

	/**
	 * Constructor to initialize the UI with a specified locale to load the UI
	 * messages from the respective resource bundle
	 * 
	 * @param locale
	 *            application and activation library's locale
	 */
	public ActivationUI(Locale locale) {
		try {
			// setLocale runs first, so the JVM default locale has already changed when the
			// messages below are looked up.
			this.setLocale(locale);
			ActivationGuiUtils.setAppName(ActivationMessageUtils.lookupMessage("app." + Activation.APP_ID + ".name"));
			ActivationGuiUtils.setAppTitle(ActivationMessageUtils.lookupMessage("app." + Activation.APP_ID + ".title"));
			appTrialPeriod = ActivationMessageUtils.lookupMessage("app." + Activation.APP_ID + ".trialPeriod");
		} catch (MissingResourceException mre) {
			// A missing name, title or trial-period entry for the current APP_ID ends the whole
			// JVM with status 1.
			mre.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * returns local hostname, it is needed for tracking deployment license
	 * statistics
	 * 
	 * @return host name of the computer this app is running
	 */
	public static String getHostName() {
		// Returns "" when the local host cannot be resolved; copyLogFile then builds a file name
		// that starts with "_".
		String hostname = "";
		try {
			InetAddress addr = InetAddress.getLocalHost();
			hostname = addr.getHostName();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		LOG.fine(" getHostName " + hostname);
		return hostname;
	}

	/**
	 * trims surrounding white space and adds a separator at the end of a directory
	 * 
	 * @return modified directory as 'dir/'
	 */
	public static String addSlashAtEnd(String dir) {
		LOG.fine("addSlashAtEnd " + dir);

		// Surrounding whitespace is trimmed first, and null is returned as given. A non-null value
		// must not be empty after trimming, since its last character is read; callers here pass at
		// least MIN_PATH_LENGTH characters. Example: " /share/lic " becomes "/share/lic/".
		if (dir != null) {
			dir = dir.trim();
			if (dir.charAt(dir.length() - 1) != File.separatorChar) {
				dir = dir + File.separator;
			}
		}
		LOG.fine("after addSlashAtEnd " + dir);
		return dir;
	}

	/**
	 * Shows the progress bar to display to the user
	 */
	public void showProgress() {
		System.out.println("loading progress bar ActivationUI...");

		// The frame and bar are built once. disposeProgress leaves both fields set, so a later
		// call shows the same frame again.
		if ((jpFrame == null) || (jp == null)) {
			jpFrame = new JFrame();
			jpFrame.setName("act.admin.frame");
			jp = new JProgressBar();
			jp.setName("act.admin.progressbar");
			jpFrame.getContentPane().add(jp);

			jpFrame.setUndecorated(true);
			jp.setString(ActivationMessageUtils.lookupMessage("app.progress.status0"));
			jpFrame.setIconImage(ActivationGuiUtils.createImageIcon("app" + Activation.APP_ID + "Icon.png").getImage());
			jpFrame.setTitle(ActivationGuiUtils.getAppTitle());
			jpFrame.setName(ActivationGuiUtils.getAppTitle());
			ActivationGuiUtils.setLocationRelativeToWizard(jpFrame);
			jp.setStringPainted(true);
		}
		jpFrame.setVisible(true);
		jp.setVisible(true);
	}

	/**
	 * Closes the progress dialog
	 */
	public void disposeProgress() {
		if (jpFrame != null) {
			jpFrame.setVisible(false);
			jpFrame.dispose();
		}
	}

	/**
	 * Validates the input from user (activation screen input) against the
	 * activation server side and returns success code.
	 * 
	 * @return succesful if all inputs are validated against server <br>
	 *         cancelled if cancelled by user <br>
	 *         failed otherwise
	 */
	public int createActivationWizard() {
		return this.createActivationWizard(null);
	}

	/**
	 * @param owner
	 * @return
	 * @see createActivationWizard()
	 */
	public int createActivationWizard(JFrame owner) {
		return this.createActivationWizard(owner, null, false);
	}
	
	public int createActivationWizard(JFrame owner, boolean isLaunchFromApp) {
		return this.createActivationWizard(owner, null, isLaunchFromApp);
	}

	public void deleteAfterSuccess() {
		LOG.info("deleting the deployment configuration...");
		// Uses CONFIG_FILE_NAME without CONFIG_FILE_LOCATION. The configuration is read first so
		// that its REMOTE_STATUS_LOG_DIR is known when the SUCCESS log is copied. Each file is
		// deleted only if it is writable.
		File cfgFile = new File(CONFIG_FILE_NAME);
		// first check if the config file exists
		if (cfgFile.exists()) {
			readDeploymentCfgFile(cfgFile);
			copyLogFile(SUCCESS_STATUS);
			if (cfgFile.canWrite()) {
				cfgFile.delete();
			}
		}
		// LICENSE_FILE_NAME may have been reduced to a bare file name by readDeploymentCfgFile.
		File lFile = new File(LICENSE_FILE_NAME);
		if (lFile.canWrite()) {
			lFile.delete();
		}
	}

	/*
	 * this method writes the contents of two files one after the other into a new file
	 */
	public static boolean mergeTwoFiles(File oldFile1, File oldFile2, File newFile) {
		// Copies character by character, first oldFile1 and then oldFile2; newFile is created or
		// truncated. Any IOException, including a missing input file, yields false.
		// The files are closed whether the copy ends normally or with an IOException.
		try (FileReader in1 = new FileReader(oldFile1);
				FileReader in2 = new FileReader(oldFile2);
				FileWriter out = new FileWriter(newFile)) {

			int c;
			while ((c = in1.read()) != -1) {
				out.write(c);
			}

			while ((c = in2.read()) != -1) {
				out.write(c);
			}
		} catch (IOException io) {
			LOG.info("mergeTwoFiles: " + io.getMessage());
			LOG.severe("Could not copy log file to \"" + newFile + "\"");
			return false;
		}
		return true;
	}

	/**
	 * Creates the activation wizard that validates the input from user
	 * (activation screen input) against the activation server side and returns
	 * success code
	 * 
	 * @param owner
	 *            Parent frame
	 * @param fModel
	 *            flow model controlling which steps to show or hide
	 * @return succesful if all inputs are validated against server <br>
	 *         cancelled if cancelled by user <br>
	 *         failed otherwise
	 */
	public int createActivationWizard(JFrame owner, WizardFlowModel fModel, boolean isLaunchFromApp) {
		// flowModel is static and shared. A null argument reuses the model from the previous call,
		// and a new one is created only if none exists yet.
		if (fModel != null) {
			flowModel = fModel;
		}

		if (fModel == null && flowModel == null) {
			flowModel = new WizardFlowModel();
		}

		time = System.currentTimeMillis();

		if (Activation.APP_ID.equals("SmartView") || Activation.APP_ID.equals("SmartView73")
				|| Activation.APP_ID.equals("SmartView83") || Activation.APP_ID.equals("College")) {
			// These apps get the Label.font value read when the class was loaded, before any later
			// change made by the application.
			UIManager.put("Label.font", defaultFont);
		}

		// Only a stack trace is printed; execution continues.
		if (null == LOG) {
			try {
				throw new Exception("Logging is not initialized. Please initialize logging by calling initLogging() method");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Host name and OS are put into the flow model before the branch, so both the silent and
		// the interactive path have them.
		InternetActivation.setHostNameParameter(flowModel);
		InternetActivation.setOSParameter(flowModel);

		int ret = ACTIVATION_FAILED;
		if (flowModel.isSilentActivation()) { // Silent activation goes here
			if (!validateSilentActivation()) {
				disposeProgress();
				return ACTIVATION_FAILED;
			}
			try {
				// With the activate-config preference set, every launch that has a deployment
				// license number activates at once. Otherwise the first such launch only sets the
				// first-launch flag and skips activation; the next launch activates and clears the
				// flag.
				if (SDAPrefRules.getActivateConfigItem()) {
					if (!SDAUtil.getDeploymentLicenseNumber().equals("")) {
						LOG.finest("Init: Random Silent Activation");
						ret = randomActivation(owner, isLaunchFromApp);
					}
				} else {
					if (!SDAUtil.getDeploymentLicenseNumber().equals("")) {
						// On the launch that only sets the flag, ret stays ACTIVATION_FAILED, so
						// the error branch below disposes the progress bar and copies the ERROR
						// status log.
						if (!SDAUtil.isSilentActivationFirstLaunch()) {
							LOG.finest("SilentActivation reserved for first launch");
							SDAUtil.setSilentActivationFirstLaunch(true);
						} else {
							ret = randomActivation(owner, isLaunchFromApp);
							SDAUtil.setSilentActivationFirstLaunch(false);
							// A failed deferred silent activation falls back to the interactive
							// wizard. Silent mode is switched off first so that the nested call
							// takes the non-silent branch. Its result is returned directly,
							// skipping the success and error handling below.
							if(ret != ACTIVATION_SUCCESSFUL){
								LOG.info("Open wizard after activation silent unsuccessful");
								flowModel.setSilentActivation(false);
								SDAClientIdentifier clientInfo = new SDAClientIdentifier(
									Activation.APP_ID,
									flowModel.getClientApp(),
									getVersion(),
									flowModel.getProductId(), null, null);
								ActivationUI caw = ActivationWizardFactory
									.createWizard(clientInfo, Locale.getDefault(), getFeatureName(), getLogDir());
								LOG.log(Level.INFO, "Create activation wizard...");
								ret = caw.createActivationWizard(owner, flowModel, true);
								LOG.log(Level.INFO, "Activation wizard returned:" + ret);
								return ret;
							}
						}

					}
				}
			} catch (SDAPreferencesException e) {
				e.printStackTrace();
			}

			LOG.finest("Silent Activation failed=1 succesful=0 Result= " + ret);
			
			// deleteAfterSuccess already copies the SUCCESS log and deletes the configuration and
			// license files. The copyLogFile after it writes to the same file name, so the first
			// copy is replaced.
			if (ret == ACTIVATION_SUCCESSFUL) {
				this.disposeProgress();
				deleteAfterSuccess();
				copyLogFile(SUCCESS_STATUS);
				ActivationGuiUtils.storeCurrentLN();
				saveEulaDocSilent();
				return ACTIVATION_SUCCESSFUL;
			} else {
				this.disposeProgress();
				copyLogFile(ERROR_STATUS);
				return ACTIVATION_FAILED;
			}

		} else { // Non-silent activation goes here
			ret = nonSilentActivation(owner, isLaunchFromApp);
			// Any interactive run clears the first-launch flag, so a later silent run starts the
			// deferral over.
			SDAUtil.setSilentActivationFirstLaunch(false);
			return ret;
		}
	}

	private int randomActivation(JFrame owner, boolean isLaunchFromApp) {
		int ret = ACTIVATION_FAILED;
		Random random = new Random();
		// At most three tries. The loop stops at the first result other than ACTIVATION_FAILED, so
		// error codes such as SILENT_ACTIVATION_ERROR also end the retries. An interrupted sleep
		// or a preference error leaves ret unchanged and moves on to the next try.
		for (int i = 0; i < 3 && ret == ACTIVATION_FAILED; i++) {
			try {
				// The delay is uniform in [0, limit seconds) before each try, so a limit of 30
				// gives 0 to 29999 ms. The limit must be at least 1, since Random.nextInt needs a
				// positive bound.
				long delay = random.nextInt(SDAPrefRules.getActivationTimeLimit() * 1000);
				LOG.finest("Random delay value" + delay);
				Thread.sleep(delay);
				ret = silentActivation();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (SDAPreferencesException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Method that shows the activation dialog and manages it.
	 * 
	 * @param owner
	 *            Parent frame holding this wizard
	 * @return int specifying return status as defined in {@link ActivationUI}
	 */
	protected int nonSilentActivation(JFrame owner, boolean isLaunchFromApp) {
		// Any frame passed by the caller is discarded; when the wizard is rebuilt below, its owner
		// is always a frame created here.
		owner = null;
		JFrame tempFrame = null;
		Font appFont = UIManager.getFont("Label.font");
		if (wizard == null || owner != wizard.getOwner()) {
			getFlowModel().setLaunchedFromApp(isLaunchFromApp);
			getFlowModel().setLicenseAgreed(false);

			LOG.finest("launching Activation UI...");

			String appId = Activation.getAppId();
			LOG.finest("Application.getAppId()... " + appId);
			if (null == owner) {
				owner = new JFrame();
				owner.setName("act.parent.frame");
				// Since we created the frame, we need to dispose it when we are
				// done.
				tempFrame = owner;
				LOG.finest("Null owner received, Creating an empty frame...");
				// A zero-size, undecorated, disabled frame serves only as an invisible parent that
				// carries the icon and title.
				owner.setSize(0, 0);
				owner.setUndecorated(true);
				owner.setEnabled(false);
				// Set the icon for the title bar

				owner.setIconImage(ActivationGuiUtils.createImageIcon("app" + Activation.APP_ID + "Icon.png").getImage());
				// The title is left unset when launched from the application.
				if (!getFlowModel().isLaunchedFromApp()) {
					owner.setTitle(ActivationGuiUtils.getAppTitle());
				}
			}

			// Step 1. create the wizard: begin
			setActivationFrame(owner);
			owner.setResizable(false);
			LOG.finest("creating Custom Wizard... ");
			// Create a new Wizard
			wizard = null;
			wizard = new CustomWizard(owner, flowModel);
			LOG.finest("initiating CustomWizard... ");
			PhoneInfoDialogPanel panel = new PhoneInfoDialogPanel();
			panel.setName("act.phoneinfo.panel");
			CustomWizard.getLaunchDialog().setLaunchDialogPanel(panel);
			wizard.setBackground(WizardPanel.bgColor);
			wizard.setButtonOpaque(false);
			wizard.setButtonSize();

			// Initialize the dialog.
			wizard.getDialog().setTitle(ActivationMessageUtils.lookupMessage("app.activation.title"));
			owner.setTitle(ActivationMessageUtils.lookupMessage("app.activation.title"));
			wizard.getDialog().setResizable(false);
			wizard.getDialog().setPreferredSize(new Dimension(CustomWizard.wizardWidth, CustomWizard.wizardHeight));

			// Move the location
			ActivationGuiUtils.setLocationRelativeToWizard(wizard.getDialog());
			LOG.finest("Set the new frame location... ");
			// Step 1. create the wizard: end

			// Step 2: Create panels : begin
			if (null == welcomePanelDesciptor) {
				LOG.finest("Creating WelcomePanelDescriptor... ");
				welcomePanelDesciptor = new WelcomePanelDescriptor(flowModel);
				wizard.registerWizardPanel("WELCOME_PANEL", welcomePanelDesciptor);
			} else {
				LOG.finest("Registering Welcome panel descriptor... ");
				wizard.registerWizardPanel("WELCOME_PANEL", welcomePanelDesciptor);
			}

			if (null == activationMethodPanelDescriptor) {
				LOG.finest("Creating ActivationMethodPanelDescriptor descriptor... ");
				activationMethodPanelDescriptor = new InternetActivationFailedPanelDescriptor(flowModel);
				wizard.registerWizardPanel("INTERNET_ACTIVATION_FAILED_PANEL",
						activationMethodPanelDescriptor);
			} else {
				LOG.finest("Registering ActivationMethodPanelDescriptor descriptor... ");
				wizard.registerWizardPanel("INTERNET_ACTIVATION_FAILED_PANEL",
						activationMethodPanelDescriptor);
			}

			if (null == activationInputPanelDescriptor) {
				LOG.finest("Creating ActivationInputPanelDescriptor descriptor... ");
				activationInputPanelDescriptor = new ActivationInputPanelDescriptor(flowModel);
				wizard.registerWizardPanel("ACTIVATION_INPUT_PANEL", activationInputPanelDescriptor);
			} else {
				LOG.finest("Registering ActivationInputPanelDescriptor descriptor... ");
				wizard.registerWizardPanel("ACTIVATION_INPUT_PANEL", activationInputPanelDescriptor);
			}

			if (null == licensePanelDescriptor) {
				LOG.finest("Creating LicensePanelDescriptor descriptor... ");
				licensePanelDescriptor = new LicensePanelDescriptor(flowModel);
				wizard.registerWizardPanel("LICENSE_PANEL", licensePanelDescriptor);
				// Provisional; step 3 below picks the panel that is actually shown first.
				wizard.setCurrentPanel("WELCOME_PANEL");
			} else {
				LOG.finest("Registering LicensePanelDescriptor descriptor... ");
				wizard.registerWizardPanel("LICENSE_PANEL", licensePanelDescriptor);
				wizard.setCurrentPanel("WELCOME_PANEL");
			}

			if (null == registrationInputPanelDescriptor) {
				LOG.finest("Creating RegistrationInputPanelDescriptor descriptor... ");
				registrationInputPanelDescriptor = new RegistrationInputPanelDescriptor(flowModel);
				wizard.registerWizardPanel("REGISTRATION_INPUT_PANEL",
						registrationInputPanelDescriptor);
			} else {
				LOG.finest("Registering RegistrationInputPanelDescriptor descriptor... ");
				wizard.registerWizardPanel("REGISTRATION_INPUT_PANEL",
						registrationInputPanelDescriptor);
			}

			if (null == webFormSavedSuccessfulPanelDescriptor) {
				LOG.finest("Creating WebFormSavedSuccessfulPanelDescriptor descriptor... ");
				webFormSavedSuccessfulPanelDescriptor = new WebFormSavedSuccessfulPanelDescriptor(flowModel);
				wizard.registerWizardPanel("WEB_FORM_SAVED_SUCCESS_PANEL",
						webFormSavedSuccessfulPanelDescriptor);
			} else {
				LOG.finest("Registering WebFormSavedSuccessfulPanelDescriptor descriptor... ");
				wizard.registerWizardPanel("WEB_FORM_SAVED_SUCCESS_PANEL",
						webFormSavedSuccessfulPanelDescriptor);
			}

			if (null == connectHandheldPanelDescriptor) {
				LOG.finest("Creating ActivationSuccessfulPanelDescriptor descriptor... ");
				connectHandheldPanelDescriptor = new ConnectHandheldPanelDescriptor(flowModel);
				wizard.registerWizardPanel("CONNECT_PANEL", connectHandheldPanelDescriptor);
			} else {
				LOG.finest("Registering ActivationSuccessfulPanelDescriptor descriptor... ");
				wizard.registerWizardPanel("CONNECT_PANEL", connectHandheldPanelDescriptor);
			}

			if (null == successPanelDescriptor) {
				LOG.finest("Creating ActivationSuccessfulPanelDescriptor descriptor... ");
				successPanelDescriptor = new ActivationSuccessfulPanelDescriptor(flowModel);
				wizard.registerWizardPanel("SUCCESS_PANEL", successPanelDescriptor);
				((ActivationSuccessfulPanelDescriptor) successPanelDescriptor).addListener();
			} else {
				LOG.finest("Registering ActivationSuccessfulPanelDescriptor descriptor... ");
				wizard.registerWizardPanel("SUCCESS_PANEL", successPanelDescriptor);
			}
			// Step 2: Create panels : end

			// Step 3: set the first panel to show
			if (flowModel.isConcurrentActivation()) {
				wizard.setCurrentPanel("WELCOME_PANEL");
			} else if (getFlowModel().isLaunchedFromApp()
					&& (getFlowModel().getProductId() == PROD_ID_TE || getFlowModel().getProductId() == PROD_ID_TECAS
							|| getFlowModel().getProductId() == PROD_ID_NAVTS
							|| getFlowModel().getProductId() == PROD_ID_NAVTSCH
							|| getFlowModel().getProductId() == PROD_ID_NAVTSNC
							|| getFlowModel().getProductId() == PROD_ID_NAVTSNCCH)
					&& ActivationGuiUtils.isInternetReachable()) {
				wizard.setCurrentPanel("REGISTRATION_INPUT_PANEL");
			} else {
				wizard.setCurrentPanel("ACTIVATION_INPUT_PANEL");
			}

			wizard.setConfirmationMSG(ActivationMessageUtils.lookupMessage("app.cancel.error.msg"));

			// Step 4: set internet activation
			LOG.finest("initInternetActivation... ");

			InternetActivation.initInternetActivation(wizard, flowModel);
			LOG.finest("wizard.showModalDialog... ");

			// Concurrent activation reports the framework version, otherwise the client
			// application's version; silentActivation applies the same rule.
			if (flowModel.isConcurrentActivation()) {
				flowModel.setProductVersion(getVersion());
			} else {
				flowModel.setProductVersion(getClientAppVersion());
			}

			flowModel.setProductName(ActivationMessageUtils.lookupMessage("app." + flowModel.getProductId() + ".name"));

		}
		if (!ActivationGuiUtils.isMac()) {
			// Update to the new Look and Feel UI
			LOG.finest("Updating component UI");
			// Skipped on Mac; elsewhere the dialog is refreshed to the current look and feel
			// before it is shown.
			SwingUtilities.updateComponentTreeUI(wizard.getDialog());
		}

		this.disposeProgress();
		owner.setVisible(true);
		owner.setResizable(true);
		// Step 5: show the wizard dialog modally
		int ret = wizard.showModalDialog();
		// Step 6: wait for wizard data
		if ((isLaunchFromApp) && (owner != null)) {
			owner.setResizable(true);
			if (Activation.APP_ID.equals("SmartView") || Activation.APP_ID.equals("SmartView73")
					|| Activation.APP_ID.equals("SmartView83") || Activation.APP_ID.equals("College")) {
				UIManager.put("Label.font", appFont);
			}
		}
		// The frame is kept when launched from the app and disposed otherwise.
		if ((!isLaunchFromApp) && (owner != null)) {
			owner.dispose();
		}
		// A finished wizard is reported as TRIAL_SELECTED when
		// KeyConfFileReader.isCorrectKeyFalseActivation() holds.
		if (KeyConfFileReader.isCorrectKeyFalseActivation() && ret == ActivationUI.FINISH) {
			return ActivationUI.TRIAL_SELECTED;
		}

		// Do a check here as we created the frame and it has nothing to do with
		// another application
		if (tempFrame != null) {
			tempFrame.dispose();
		}

		return ret;
	}

	/**
	 * Returns a flow model for the activation UI
	 * 
	 * @return model for the activation UI
	 */
	public static WizardFlowModel getFlowModel() {
		return flowModel;
	}

	/**
	 * Returns version of the Activation framework
	 * 
	 * @return version of the Activation framework
	 */
	public static String getVersion() {
		// An empty version is replaced by "N/A" and stored. A null one is returned as null,
		// because the comparison is made on the literal. The other getters below follow the same
		// rule.
		if ("".equals(version)) {
			version = "N/A";
		}
		return version;
	}

	/**
	 * Sets version of the Activation framework
	 * 
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		ActivationUI.version = version;
	}

	/**
	 * Returns version of the client application using the Activation framework
	 * 
	 * @return the version of the client application using the Activation
	 *         framework
	 */
	public static String getClientAppVersion() {
		if ("".equals(clientAppVersion)) {
			clientAppVersion = "N/A";
		}
		return clientAppVersion;
	}

	/**
	 * Sets version of the client application using the Activation framework
	 * 
	 * @param cAversion
	 *            the version to set
	 */
	public void setClientAppVersion(String cAversion) {
		ActivationUI.clientAppVersion = cAversion;
	}

	/**
	 * Returns version of the calculator feature, app family or student package
	 * 
	 * @return the version of the calculator feature, app family or student
	 *         package
	 */
	public static String getFeatureVersion() {
		if ("".equals(featureVersion)) {
			featureVersion = "N/A";
		}
		return featureVersion;
	}

	/**
	 * Sets version of the calculator feature, app family or student package
	 * 
	 * @param fVersion
	 *            the version of the calculator feature, app family or student
	 *            package to set
	 */
	public void setFeatureVersion(String fVersion) {
		ActivationUI.featureVersion = fVersion;
	}

	/**
	 * Returns name of the calculator feature, app family or student package
	 * 
	 * @return the name of the calculator feature, app family or student package
	 */
	public static String getFeatureName() {
		if ("".equals(featureName)) {
			featureName = "N/A";
		}
		return featureName;
	}

	/**
	 * Sets name of the calculator feature, app family or student package
	 * 
	 * @param fName
	 *            the name of the calculator feature, app family or student
	 *            package to set
	 */
	public void setFeatureName(String fName) {
		ActivationUI.featureName = fName;
	}

	/**
	 * Sets the activation URL to production
	 * 
	 * @param isProductionURL
	 *            true to set the activation URL to production or false for test
	 *            URL
	 */
	public void setIsProductionURL(boolean isProductionURL) {
		InternetActivation.isProductionURL = isProductionURL;
	}

	/**
	 * Returns current locale of the application using the Activation framework
	 * 
	 * @return the locale
	 */
	public Locale getLocale() {
		System.out.println("Current locale is " + locale.toString());
		return locale;
	}

	/**
	 * Sets the locale of the application so that it can load message bundle for
	 * that particular locale
	 * 
	 * @param locale
	 */
	public void setLocale(Locale locale) {
		ActivationUI.locale = locale;
		// Changes the default locale for the entire JVM, not only for this library.
		java.util.Locale.setDefault(locale);
	}

	/**
	 * Returns activation log location
	 * 
	 * @return the activation log location
	 */
	public String getActivationLogLocation() {
		return ACTIVATION_LOG_LOCATION;
	}

	/**
	 * Sets the activation log location
	 * 
	 * @param location
	 *            the activation log location
	 */
	public void setActivationLogLocation(String location) {
		ACTIVATION_LOG_LOCATION = location;
	}

	/**
	 * Returns activation EULA language
	 * 
	 * @return the activation EULA language
	 */
	public String getEULALanguage() {
		return EULALanguage;
	}

	/**
	 * Sets the activation EULA language
	 * 
	 * @param language
	 *            specifies the language of the EULA
	 */
	public void setEULALanguage(String language) {
		EULALanguage = language;
	}

	/**
	 * Gets the activation library JNI log level, 3 if it is not set or not a number
	 * 
	 * @return activation library's JNI log level
	 */
	public int getJNILogLevel() {
		// The initial 6 is never returned. parseInt either succeeds or throws
		// NumberFormatException, and a missing property also throws, since parseInt(null) does;
		// the catch then yields 3.
		int level = 6;
		try {
			level = Integer.parseInt(System.getProperty("jniFileLogLevel"));
		} catch (NumberFormatException nfe) {
			level = 3;
		}
		return level;
	}

	/**
	 * Sets the activation library's JNI log level
	 * 
	 * @param logLevel
	 *            desired JNI log level
	 */
	public void setJNILogLevel(int logLevel) {
		System.setProperty("jniFileLogLevel", "" + logLevel);
	}

	/**
	 * Gets the activation library log level
	 * 
	 * @return activation library's log level
	 */
	public String getLogLevel() {
		return System.getProperty("fileLogLevel");
	}

	/**
	 * Sets the activation library log level
	 * 
	 * @param logLevel
	 *            desired Java log level from available Level's
	 */
	public void setLogLevel(String logLevel, boolean isJavaLogEnabled) {
		if (isJavaLogEnabled) {
			System.setProperty("fileLogLevel", "" + logLevel);
			System.setProperty("consoleLogLevel", "" + logLevel);
		}
	}

	/**
	 * Sets the activation library Java log level
	 * 
	 * @param logLevel
	 *            desired Java log level from available Level's
	 */
	public void setLogLevel(Level logLevel, boolean isJavaLogEnabled) {
		if (isJavaLogEnabled) {
			System.setProperty("consoleLogLevel", "" + logLevel);
			// The environment variable, if set, overrides the file log level
			if (System.getenv(LOG_ENV_VAR) != null) {
				try {
					logLevel = Level.parse(System.getenv(LOG_ENV_VAR));
				} catch (IllegalArgumentException e) {
					LOG.severe("Log Level parsing error");
				}
			}

			System.setProperty("fileLogLevel", "" + logLevel);
		}
	}

	/**
	 * Notifies the activation listeners that the activation has finished.
	 *
	 */
	public static void setTitleAfterActivation(int eventId) {
			// Every registered listener gets an event with flowModel as its source and "ACTIVATE"
			// as its command. The list is static, so this includes listeners added through any
			// instance.
			Iterator<ActivationListener> it = aListeners.iterator();
			while (it.hasNext()) {
				ActivationListener al = it.next();
				al.actionPerformed(new ActionEvent(flowModel, eventId, "ACTIVATE"));
			}
	}

	/**
	 * Sends the given command to the activation listeners, e.g. to freeze the
	 * main program GUI while the Activation is running.
	 * 
	 * @param eventId
	 * @param command
	 */
	public static void setGUIFrozen(int eventId, String command) {
			Iterator<ActivationListener> it = aListeners.iterator();

			while (it.hasNext()) {
				ActivationListener al = it.next();
				// Null entries are skipped here.
				if (al != null) {
					al.actionPerformed(new ActionEvent(flowModel, eventId, command));
				}
			}

	}

	/**
	 * Initialize the java and JNI log file
	 */
	public void initLogging() {
		initLogging(true);
	}

	protected void setupLogging(String javaLogFileName) throws IOException {
		LoggerUtils.setupActivationLogging(javaLogFileName);
		Activation.initJNILogging(cLogFileName, getJNILogLevel());
	}

	protected String getAppName() {
		// the default name used for the log files
		return "Activator";
	}

	/**
	 * Initialize the java and JNI log file, falling back to the install folder
	 * and then to the temp folder
	 */
	public void initLogging(boolean isJavaLogEnabled) {
		try {
			System.out.println("initLogging System.getProperty FILE_LOG_LEVEL_PROP: "
					+ System.getProperty("fileLogLevel"));
			// These defaults apply only when Java logging is enabled: console OFF, file INFO and
			// JNI level 3. With it disabled and no file level set, no level is parsed.
			if (null == System.getProperty("consoleLogLevel") && isJavaLogEnabled) {
				System.setProperty("consoleLogLevel", "" + Level.OFF);
			}
			if (null == System.getProperty("fileLogLevel") && isJavaLogEnabled) {
				System.setProperty("fileLogLevel", "" + Level.INFO);
				setLogLevel(Level.INFO, isJavaLogEnabled);
			} else if (null != System.getProperty("fileLogLevel")) {
				setLogLevel(Level.parse(System.getProperty("fileLogLevel")), isJavaLogEnabled);
			}

			if (null == System.getProperty("jniFileLogLevel") && isJavaLogEnabled) {
				System.setProperty("jniFileLogLevel", Integer.toString(3));
			}

			// getLogDir returns "" until setLogDir is called, and the install path is used in that
			// case.
			String logFolder = ActivationUI.getLogDir();
			// if SDA's log folder is not set then log it in the folder
			// where product is installed.
			if ("".equals(logFolder)) {
				logFolder = ActivationGuiUtils.getInstallationPath();

			}

			File logDir = new File(logFolder);
			if (!logDir.exists()) {
				logDir.mkdirs();
			}
			logDir = null;

			// logFolder is concatenated without a separator, so it must already end with one.
			// Example: "/var/log/sda/" gives "/var/log/sda/Activator-A.log" with the default
			// getAppName.
			javaLogFileName = logFolder + this.getAppName() + "-A.log";
			cLogFileName = logFolder + this.getAppName() + "-C.log";
			System.out.println("logFolder: " + logFolder);
			System.out.println("javaLogFileName: " + javaLogFileName);
			System.out.println("cLogFileName: " + cLogFileName);
			if (isJavaLogEnabled) {
				// getLogLevel returns fileLogLevel, so afterwards both properties equal the file
				// level, replacing the console default set above.
				System.setProperty("fileLogLevel", this.getLogLevel());
				System.setProperty("consoleLogLevel", this.getLogLevel());
				setupLogging(javaLogFileName);
			}

			SimpleDateFormat dateFmt = new SimpleDateFormat("MMMMM dd yyyy hh:mm:ss aaa");
			time = System.currentTimeMillis();
			Date startupDate = new Date(time);

			// Because ActivationMessageUtils and ActivationGuiUtils can run
			// independently from the main program we will force load the
			// resource bundle here.
			ActivationMessageUtils.loadBundle("com.ti.eps.activation.slas-versions");
			LOG.info("SDA jar Version :" + ActivationMessageUtils.lookupMessage("version.major") + ","
					+ ActivationMessageUtils.lookupMessage("version.minor") + "," + "0" + ","
					+ ActivationMessageUtils.lookupMessage("version.build") + ",");
			LOG.info("SDA lib Build Type:" + ActivationMessageUtils.lookupMessage("version.buildType"));
			// Setting the resource bundle to the local ActivationMessageUtils
			ActivationMessageUtils.loadBundle("com.ti.eps.activation.ui.res.strings");

			LOG.info("App Log filename:" + javaLogFileName);
			LOG.info("App Log level   :" + System.getProperty("fileLogLevel"));
			LOG.info("Startup time    :" + dateFmt.format(startupDate));
			LOG.info("Startup time(ms):" + time);
			LOG.info("Client App version :" + ActivationUI.getClientAppVersion());
			LOG.info("Activator version :" + ActivationUI.getVersion());
			LOG.info("Locale          :" + java.util.Locale.getDefault().getDisplayName());
			LOG.info("Install folder  :" + ActivationGuiUtils.getInstallationPath());
			LOG.info("Temp folder     :" + java.lang.System.getProperty("java.io.tmpdir"));
		} catch (IOException e1) {
			// First fallback, taken when setting up logs in the log folder throws IOException:
			// retry in the install folder, then in the temp folder. These fallbacks name the files
			// after ActivationGuiUtils.getAppName() rather than this.getAppName().
			try {

				String logFolder = ActivationGuiUtils.getInstallationPath();

				javaLogFileName = logFolder + ActivationGuiUtils.getAppName() + "-A.log";
				cLogFileName = logFolder + ActivationGuiUtils.getAppName() + "-C.log";
				System.out
						.println("There was an error creating the logs the log path has been changed to the install dir");
				System.out.println("logFolder: " + logFolder);
				System.out.println("javaLogFileName: " + javaLogFileName);
				System.out.println("cLogFileName: " + cLogFileName);
				if (isJavaLogEnabled) {
					System.setProperty("fileLogLevel", this.getLogLevel());
					System.setProperty("consoleLogLevel", this.getLogLevel());
					setupLogging(javaLogFileName);
				}

				SimpleDateFormat dateFmt = new SimpleDateFormat("MMMMM dd yyyy hh:mm:ss aaa");
				time = System.currentTimeMillis();
				Date startupDate = new Date(time);

				// Because ActivationMessageUtils and ActivationGuiUtils can run
				// independently from the main program we will force load the
				// resource bundle here.
				ActivationMessageUtils.loadBundle("com.ti.eps.activation.slas-versions");
				LOG.info("SDA jar Version :" + ActivationMessageUtils.lookupMessage("version.major") + ","
						+ ActivationMessageUtils.lookupMessage("version.minor") + "," + "0" + ","
						+ ActivationMessageUtils.lookupMessage("version.build") + ",");
				LOG.info("SDA lib Build Type:" + ActivationMessageUtils.lookupMessage("version.buildType"));
				// Setting the resource bundle to the local ActivationMessageUtils
				ActivationMessageUtils.loadBundle("com.ti.eps.activation.ui.res.strings");

				LOG.info("App Log filename:" + javaLogFileName);
				LOG.info("App Log level   :" + System.getProperty("fileLogLevel"));
				LOG.info("Startup time    :" + dateFmt.format(startupDate));
				LOG.info("Startup time(ms):" + time);
				LOG.info("Client App version :" + ActivationUI.getClientAppVersion());
				LOG.info("Activator version :" + ActivationUI.getVersion());
				LOG.info("Locale          :" + java.util.Locale.getDefault().getDisplayName());
				LOG.info("Install folder  :" + ActivationGuiUtils.getInstallationPath());
				LOG.info("Temp folder     :" + java.lang.System.getProperty("java.io.tmpdir"));

			} catch (IOException e2) {

				try {
					// java.io.tmpdir is also concatenated directly, so the file names depend on
					// whether that property ends with a separator.
					String logFolder = java.lang.System.getProperty("java.io.tmpdir");

					javaLogFileName = logFolder + ActivationGuiUtils.getAppName() + "-A.log";
					cLogFileName = logFolder + ActivationGuiUtils.getAppName() + "-C.log";
					System.out
							.println("There was an error creating the logs the log path has been changed to the tempdir");
					System.out.println("logFolder: " + logFolder);
					System.out.println("javaLogFileName: " + javaLogFileName);
					System.out.println("cLogFileName: " + cLogFileName);
					if (isJavaLogEnabled) {
						System.setProperty("fileLogLevel", this.getLogLevel());
						System.setProperty("consoleLogLevel", this.getLogLevel());
						setupLogging(javaLogFileName);
					}

					SimpleDateFormat dateFmt = new SimpleDateFormat("MMMMM dd yyyy hh:mm:ss aaa");
					time = System.currentTimeMillis();
					Date startupDate = new Date(time);

					// Because ActivationMessageUtils and ActivationGuiUtils can
					// run
					// independently from the main program we will force load
					// the
					// resource bundle here.
					ActivationMessageUtils.loadBundle("com.ti.eps.activation.slas-versions");
					LOG.info("SDA jar Version :" + ActivationMessageUtils.lookupMessage("version.major") + ","
							+ ActivationMessageUtils.lookupMessage("version.minor") + "," + "0" + ","
							+ ActivationMessageUtils.lookupMessage("version.build") + ",");
					LOG.info("SDA lib Build Type:" + ActivationMessageUtils.lookupMessage("version.buildType"));
					// Setting the resource bundle to the local
					// ActivationMessageUtils
					ActivationMessageUtils.loadBundle("com.ti.eps.activation.ui.res.strings");

					LOG.info("App Log filename:" + javaLogFileName);
					LOG.info("App Log level   :" + System.getProperty("fileLogLevel"));
					LOG.info("Startup time    :" + dateFmt.format(startupDate));
					LOG.info("Startup time(ms):" + time);
					LOG.info("Client App version :" + ActivationUI.getClientAppVersion());
					LOG.info("Activator version :" + ActivationUI.getVersion());
					LOG.info("Locale          :" + java.util.Locale.getDefault().getDisplayName());
					LOG.info("Install folder  :" + ActivationGuiUtils.getInstallationPath());
					LOG.info("Temp folder     :" + java.lang.System.getProperty("java.io.tmpdir"));

				} catch (IOException e3) {

					// If all three folders fail, logging stays unconfigured and only a stack trace
					// is printed.
					isJavaLogEnabled = false;
					e3.printStackTrace();
				}
			}
		}

	}

	/**
	 * Adds the given activation listener to be used in activation process
	 * 
	 * @param aListener
	 *            activation listener to use
	 */
	public void addActivationListener(ActivationListener aListener) {
		// No duplicate check is made: a listener added twice is notified twice.
		aListeners.add(aListener);
	}

	/**
	 * Returns configFile file handle
	 * 
	 * @return the configFile
	 */
	public File getConfigFile() {
		return configFile;
	}

	/**
	 * Sets configFile file to the passed in file
	 * 
	 * @param configFile
	 *            the configFile to set
	 */
	public void setConfigFile(File configFile) {
		this.configFile = configFile;
	}

	/**
	 * Returns licenseFile file handle
	 * 
	 * @return the licenseFile
	 */
	public File getLicenseFile() {
		return licenseFile;
	}

	/**
	 * Sets licenseFile file to the passed in file
	 * 
	 * @param licenseFile
	 *            the licenseFile to set
	 */
	public void setLicenseFile(File licenseFile) {
		this.licenseFile = licenseFile;
	}

	/**
	 * Returns the deployment status directory
	 * 
	 * @return the deploymentStatusDir
	 */
	public File getDeploymentStatusDir() {
		return deploymentStatusDir;
	}

	/**
	 * Sets deploymentStatusDir file to the passed in deploymentStatusDir
	 * 
	 * @param deploymentStatusDir
	 *            the deploymentStatusDir to set
	 */
	public void setDeploymentStatusDir(File deploymentStatusDir) {
		this.deploymentStatusDir = deploymentStatusDir;
	}

	/**
	 * Returns the trial period for this App
	 * 
	 * @return the appTrialPeriod
	 */
	public static String getTrialPeriod() {
		return appTrialPeriod;
	}

	public static void setApplicationFrame(JFrame aFrame) {
		LOG.info("setApplicationFrame called " + aFrame);
		applicationFrame = aFrame;
	}

	public static void setActivationFrame(JFrame aFrame) {
		LOG.fine("setActivationFrame called " + aFrame);
		activationFrame = aFrame;
	}

	public static JFrame getActivationFrame() {
		if (activationFrame == null) {
			LOG.severe("Please set applicationFrame when you create ActivationUI object");
		}
		return activationFrame;
	}

	public static JFrame getApplicationFrame() {
		if (applicationFrame == null) {
			LOG.severe("Please set applicationFrame when you create ActivationUI object");
		}
		return applicationFrame;
	}

	/**
	 * performs a non-interactive activation
	 */
	protected int silentActivation() {
		LOG.info("Silent activation started...");
		int ret = ActivationUI.FINISH;
		String licFileName = "";

		// Fails before the deployment file is read when the license file cannot be written.
		if (!flowModel.canWrtieToLicenseFile()) {
			String errorMsg = ActivationMessageUtils.lookupMessage("A15");
			LOG.severe(errorMsg);
			ret = ActivationUI.SILENT_ACTIVATION_ERROR;
			return ret;
		}
		LOG.fine(licFileName);

		boolean status = InternetActivation.readFromDeploymentFile(getLicenseFile(), flowModel);

		// A failed read is only logged; activation continues with whatever the flow model already
		// holds.
		if (!status) {
			LOG.severe("Could not retrieve activation information!");
		}

		LOG.fine("doing silent activation...");
		String appId = Activation.getAppId();
		LOG.fine("Application.getAppId()... " + appId);

		if (flowModel.isConcurrentActivation()) {
			flowModel.setProductVersion(getVersion());
		} else {
			flowModel.setProductVersion(getClientAppVersion());
		}

		flowModel.setProductName(ActivationMessageUtils.lookupMessage("app." + flowModel.getProductId() + ".name"));

		// An invalid serial number stops here, before any internet activation is attempted.
		if (!Utils.validateSerialNumberSilent(flowModel)) {
			ret = ActivationUI.SILENT_ACTIVATION_ERROR;
			return ret;
		}

		String result = InternetActivation.doInternetActivation(flowModel);

		ret = InternetActivation.handleInternetActivationError(result, flowModel);

		return ret;
	}

	/**
	 * checks if the current line is a commented line of code (contains '#'
	 * before the given index)
	 * 
	 * @return true if the current line is commented
	 */
	private boolean isLineCommented(String content, int index) {
		// Walks backwards from index towards the start of its line and returns true on the first
		// '#' it sees, checking the character at index itself first. Reaching the preceding
		// newline, or the start of content, means the line is not commented. Example: in "a\n#
		// LICENSE_FILE_DIR=x" an index at the L returns true, while in "LICENSE_FILE_DIR=x # note"
		// an index of 0 returns false.
		int idx = index;
		while (idx >= 0) {
			if (content.charAt(idx) == '#') {
				return true;
			} else {
				idx--;
				if (idx >= 0 && content.charAt(idx) == '\n') {
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * reads the deployment configuration file which contains the
	 * locations of license code and status log files.
	 * 
	 * @param cfgFile
	 *            the deployment configuration file
	 */
	private void readDeploymentCfgFile(File cfgFile) {
		System.out.println("Reading deployment configuration....");
		String content = ReadWriteTextFile.getContents(cfgFile);
		int index = content.indexOf("LICENSE_FILE_DIR");

		// skip commented occurrences
		while ((index >= 0) && (isLineCommented(content, index))) {
			if (content.indexOf('\n', index) != -1) {
				index = content.indexOf("LICENSE_FILE_DIR", content.indexOf('\n', index));
			} else {
				index = -1;
			}
		}

		if (index >= 0) { // found "LICENSE_FILE_DIR"
			// The value is everything between the first '=' after the key and the next newline,
			// then trimmed. Example: "LICENSE_FILE_DIR = /share/lic \n" yields "/share/lic".
			index = content.indexOf("=", index);
			int end = content.indexOf('\n', index);
			LICENSE_FILE_DIR = content.substring(index + 1, end);
			LICENSE_FILE_DIR = LICENSE_FILE_DIR.trim(); // get rid of spaces
			// if nothing found
			if (LICENSE_FILE_DIR.length() < MIN_PATH_LENGTH) {
				LOG.severe("invalid LICENSE_FILE_DIR defined : " + LICENSE_FILE_DIR);
			} else {

				if (LICENSE_FILE_DIR.startsWith("\\\\")) {
				}
				File lcFile = new File(LICENSE_FILE_DIR);
				LOG.info(" Looking for deployment license file named " + lcFile);
				// When the entry names an existing file rather than a directory, it is split. The
				// file name replaces LICENSE_FILE_NAME, and the directory part, with its trailing
				// separator, stays in LICENSE_FILE_DIR. Example: "/share/lic/site.lic" gives the
				// name "site.lic" and the dir "/share/lic/".
				if (lcFile.exists() && lcFile.isFile()) {
					LOG.info(" License file location : " + lcFile);
					LICENSE_FILE_NAME = lcFile.getName();
					LOG.info(" License file name is : " + LICENSE_FILE_NAME);
					LICENSE_FILE_DIR = LICENSE_FILE_DIR.substring(0,
							LICENSE_FILE_DIR.length() - LICENSE_FILE_NAME.length());
					LOG.info(" License file location : " + LICENSE_FILE_DIR);
				} else {
					LOG.info(" LICENSE_FILE_DIR is a directory " + LICENSE_FILE_DIR);
				}
				// Ensures a trailing separator so that LICENSE_FILE_DIR + LICENSE_FILE_NAME forms
				// a path.
				LICENSE_FILE_DIR = addSlashAtEnd(LICENSE_FILE_DIR);

				LOG.info("<LICENSE_FILE_DIR>" + LICENSE_FILE_DIR);
			}
		} else {
			LOG.severe("deployment.cf has no LICENSE_FILE_DIR defined.");
		}
		index = 0;
		index = content.indexOf("REMOTE_STATUS_LOG_DIR");
		// Same parsing rules as for LICENSE_FILE_DIR: commented occurrences are skipped, and the
		// value is taken up to the next newline and trimmed.
		while ((index >= 0) && (isLineCommented(content, index))) {
			if (content.indexOf('\n', index) != -1) {
				index = content.indexOf("REMOTE_STATUS_LOG_DIR", content.indexOf('\n', index));
			} else {
				index = -1;
			}
		}

		if (index >= 0) { // found "REMOTE_STATUS_LOG_DIR"
			index = content.indexOf("=", index);
			int end = content.indexOf('\n', index);
			REMOTE_STATUS_LOG_DIR = content.substring(index + 1, end);
			REMOTE_STATUS_LOG_DIR = REMOTE_STATUS_LOG_DIR.trim(); // get rid of
			// spaces
			// if nothing found
			if (REMOTE_STATUS_LOG_DIR.length() < MIN_PATH_LENGTH) {
				LOG.severe("invalid REMOTE_STATUS_LOG_DIR defined : " + REMOTE_STATUS_LOG_DIR);
			} else {
				// Within this class the status directory is set only here, so copyLogFile copies
				// nothing unless the configuration held a usable REMOTE_STATUS_LOG_DIR.
				setDeploymentStatusDir(new File(REMOTE_STATUS_LOG_DIR));
				if (REMOTE_STATUS_LOG_DIR.startsWith("\\\\")) {
				}
				REMOTE_STATUS_LOG_DIR = addSlashAtEnd(REMOTE_STATUS_LOG_DIR);

				LOG.info("<REMOTE_STATUS_LOG_DIR>" + REMOTE_STATUS_LOG_DIR);
			}
		} else {
			LOG.severe("deployment.cf has no REMOTE_STATUS_LOG_DIR defined.");
		}

	}

	/**
	 * reads the deployment configuration file which contains the
	 * locations of license code and status log files and looks for the license file.
	 * 
	 * @param cfgLocation
	 *            suspected path to the configuration file
	 * @return an empty string if the license file was found,
	 *         LICENSE_FILE_NOT_FOUND otherwise
	 */
	private String getLicenseLocation(String cfgLocation) {
		LOG.fine("getLicenseLocation:cfgLocation " + cfgLocation);
		File cfgFile = new File(cfgLocation);
		String lcName = "";
		// first check if the config file exists
		if (cfgFile.exists()) {
			// The configuration file is recorded even when the license is then not found.
			setConfigFile(cfgFile);
			readDeploymentCfgFile(cfgFile);
			// On success an empty string is returned rather than the path; the file itself is kept
			// through setLicenseFile.
			File lcFile = new File(LICENSE_FILE_DIR + new File(LICENSE_FILE_NAME).getName());

			LOG.info("looking for deployment license in " + lcFile);
			if (lcFile.exists()) // found it globaly
			{
				LOG.info("License file location : " + lcFile);
				setLicenseFile(lcFile);
				return lcName;
			}
			LOG.severe("deployment license was not found at " + lcFile);
		}
		return LICENSE_FILE_NOT_FOUND;
	}

	protected boolean validateSilentActivation() {
		String cfgFilePath;
		// An empty location means CONFIG_FILE_NAME is used as given, relative to the working
		// directory.
		if ("".equals(CONFIG_FILE_LOCATION)) {
			cfgFilePath = CONFIG_FILE_NAME;
		} else {
			cfgFilePath = CONFIG_FILE_LOCATION + CONFIG_FILE_NAME;
		}
		// Three checks in order: the license named by the configuration file, then
		// LICENSE_FILE_NAME alone, then LICENSE_FILE_NAME again after SLEEP_TIME ms.
		if (!LICENSE_FILE_NOT_FOUND.equals(getLicenseLocation(cfgFilePath))) {
			return true;
		} else {
			// check for license file name only
			File lcFile = new File(LICENSE_FILE_NAME);
			LOG.info("looking for deployment license in " + lcFile);
			if (lcFile.exists()) {
				LOG.info("License file location : " + LICENSE_FILE_NAME);
				setLicenseFile(lcFile);
				return true;
			} else {
				LOG.severe("deployment license was not found at " + lcFile);
			}
		}
		// Sleep a moment and try one more time
		try {
			LOG.info("Sleeping for " + SLEEP_TIME + " milliseconds before retrying to read license file...");
			Thread.sleep(SLEEP_TIME);
			File lcFile = new File(LICENSE_FILE_NAME);
			if (lcFile.exists()) {
				return true;
			}
		} catch (Exception e1) {
			LOG.severe(e1.getMessage());
		}

		// no it really wasnt found!
		LOG.severe("\"" + LICENSE_FILE_NAME + "\"" + " was not found...");
		// A failure copies the ERROR status log, which needs REMOTE_STATUS_LOG_DIR from the
		// configuration.
		copyLogFile(ERROR_STATUS);
		return false;
	}

	protected void copyLogFile(String status) {
		if (getDeploymentStatusDir() != null) {
			File copyLogFile = null;
			File oldLogFile1 = null;
			File oldLogFile2 = null;
			try {
				oldLogFile1 = new File(cLogFileName);
				oldLogFile2 = new File(javaLogFileName);
				// Both the JNI (C) and Java (A) logs must exist, otherwise nothing is copied. They
				// are merged, C first and then A, into <status dir>/<host>_<app>_<status>.log. For
				// example, host "lab01" with app "App" gives "lab01_App_ERROR.log".
				if (oldLogFile1.exists() && oldLogFile2.exists()) {
					copyLogFile = new File(getDeploymentStatusDir().getCanonicalPath() + File.separator + getHostName()
							+ "_" + ActivationGuiUtils.getAppName() + "_" + status + ".log");
					LOG.info("copying activation status log file to " + copyLogFile.getCanonicalPath());

					// One retry after SLEEP_TIME ms; a second failure is only logged inside
					// mergeTwoFiles.
					if (!mergeTwoFiles(oldLogFile1, oldLogFile2, copyLogFile)) {
						// if the copy failed sleep a moment and try one
						// more time
						try {
							LOG.info("Sleeping for " + SLEEP_TIME
									+ " milliseconds before retrying to copy log files...");
							Thread.sleep(SLEEP_TIME);
							mergeTwoFiles(oldLogFile1, oldLogFile2, copyLogFile);
						} catch (Exception e) {
							LOG.severe(e.getMessage());
						}
					}
				}
			} catch (IOException io) {
				LOG.info("copyLogFile: " + io.getMessage());
				LOG.severe("Could not copy activation status log file to " + copyLogFile);
			}
		} else {
			LOG.severe("Could not copy activation status log file since REMOTE_STATUS_LOG_DIR was not specified.");
		}
	}

	/**
	 * "" means no log folder is set; initLogging then uses the install path.
	 */
	protected static String logDir = "";

	/**
	 * @param logDirectory
	 *            folder for the log files
	 */
	public void setLogDir(String logDirectory) {
		// initLogging appends file names directly to this value, so it must end with a separator.
		logDir = ActivationGuiUtils.removeSlashAtEnd(logDirectory) + File.separator;
	}

	/**
	 * 
	 * @return folder for the log files
	 */
	public static String getLogDir() {
		return logDir;
	}

	/**
	 * @return the silentActivation true if SDA is performing a silent
	 *         activation
	 */
	public boolean isSilentActivation() {
		return flowModel.isSilentActivation();
	}

	/**
	 * @param silentActivation
	 *            the silentActivation to set
	 */
	public void setSilentActivation(boolean silentActivation) {
		flowModel.setSilentActivation(silentActivation);
	}

	/**
	 * @return the EULACountry
	 */
	public String getEULACountry() {
		return EULACountry;
	}

	/**
	 * @param country
	 *            specifies the Country to set
	 */
	public void setEULACountry(String country) {
		EULACountry = country;
	}

	/**
	 * Sets the application Id and updates the application name and title
	 * 
	 * @param appId
	 *            sets the desired application Id
	 */
	public void setAppId(String appId) {
		Activation.APP_ID = appId;
		ActivationGuiUtils.setAppName(ActivationMessageUtils.lookupMessage("app." + Activation.APP_ID + ".name"));
		ActivationGuiUtils.setAppTitle(ActivationMessageUtils.lookupMessage("app." + Activation.APP_ID + ".title"));
	}
	
	public void saveEulaDocSilent() {
		LOG.fine("ActivationUI.loadEulaDocSilent()");
		String licenseFile = getLicenseFilename();
		String licenseOpenSrcFile = getOpenSourceFilename();
		// Nothing is saved when neither the locale's EULA file nor the fallback exists.
		if(licenseFile != null && !licenseFile.equals("")){
			try {
				RTFEditorKit		rtf;
		        JEditorPane 		editor;
		        Document 			document;

		        rtf 		= new RTFEditorKit();
		        editor 		= new JEditorPane();
		        editor.setEditorKit(rtf);

		        document 	= editor.getDocument();

		        FileInputStream fi = new FileInputStream(licenseFile);
		        rtf.read(fi, document, 0);
		        
		        // The open-source text is read into the same document, so one combined document is
		        // saved.
		        if(licenseOpenSrcFile != null && !licenseOpenSrcFile.equals("")){
			        FileInputStream openSource = new FileInputStream(licenseOpenSrcFile);
			        rtf.read(openSource, document, editor.getCaretPosition());
		        }
		        
		        fi.close();

				SDAUtil.saveDataForEULA(editor.getDocument());
				SDAUtil.saveLicenseAgreement();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String getLicenseFilename() {
		Locale locale = java.util.Locale.getDefault();
		// For example, locale de_DE looks for <path><eula name>_de_DE.rtf, then <path><eula
		// name>_en_AllOther.rtf, and yields "" when neither exists. licensePath is concatenated
		// directly and must end with a separator.
		String languageExt = locale.getLanguage() + "_" + locale.getCountry(); 
		String ext = ".rtf";
		String licensePath = LicensePanel.getLicensePath();

		String filename = ActivationMessageUtils.lookupMessage("app.LicensePanel.eula.filename") + "_";
		String tempFilename = licensePath + filename + languageExt + ext;

		// If the temp filename is not found then use the default "All other languages" and document and indicate the error
		if (!(new File(tempFilename)).exists()) {

			LOG.fine("License files (" + tempFilename + ") are missing, defaulting to English...");

			filename = licensePath + filename + "en_AllOther" + ext;
			LOG.fine("Defaulting to English " + filename);
			if (!(new File(filename)).exists()) {
				LOG.severe("License files are missing...");
					filename = "";
			}

		}
		else {
			filename = tempFilename;
		}
		
		return filename;
	}
	
	private String getOpenSourceFilename(){
		String ext = ".rtf";
		String path = LicensePanel.getLicensePath();
		String openSource = ActivationMessageUtils.lookupMessage("app.LicensePanel.eula.openSource.filename");
		openSource = path + openSource + ext;
		
		// Returns "" when the file is missing, which saveEulaDocSilent treats as no open-source
		// text.
		if (!(new File(openSource)).exists()) {
			LOG.severe("License file (" + openSource + ") is missing");
			return "";
		}
		return openSource;
	}
	
	protected void unloadPanels(){
		// Clears the static descriptors so that the next wizard builds new ones bound to the
		// current flow model, and resets the try limit to 10.
		InternetActivation.MAX_TRY_ALLOWED = 10;
		activationInputPanelDescriptor = null;
		welcomePanelDesciptor = null;
		activationMethodPanelDescriptor = null;
		registrationInputPanelDescriptor = null;
		webFormSavedSuccessfulPanelDescriptor = null;
		licensePanelDescriptor = null;
		successPanelDescriptor = null;
		connectHandheldPanelDescriptor = null;
	}
}
