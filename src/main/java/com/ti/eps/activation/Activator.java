/*
 * Runs the activation wizard, either on its own from main or for a host application through
 * startActivation. startActivation checks license-file write access, parses the app.slas.argv
 * system property into the WizardFlowModel and ActivationUI, sets up logging, then runs the wizard
 * and returns its code. A failed parse or a concurrent activation exits with status 0, and a
 * NullPointerException from the wizard exits with status 1.
 */
package com.ti.eps.activation;

import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationParameterParser;
import com.ti.eps.sda.exception.SDAPreferencesException;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Activator {

	static JFrame activationJframe;

	static JFrame hostFrame;

	private static Logger LOG = Logger.getLogger(Activator.class.getName());

	/**
	 * Look-and-feel failures are printed and ignored, so the wizard still starts, and it gets no
	 * owner frame.
	 */
	public static void main(String[] args) {

		try {
		    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (UnsupportedLookAndFeelException e) {
		    e.printStackTrace();
		}
		catch (ClassNotFoundException e) {
		    e.printStackTrace();
		}
		catch (InstantiationException e) {
		    e.printStackTrace();
		}
		catch (IllegalAccessException e) {
		    e.printStackTrace();
		}
		
		startActivation(null);
	}

	public static int startActivation(JFrame owner) {

		WizardFlowModel flowModel = new WizardFlowModel();
		if (!flowModel.canWrtieToLicenseFile()) {
			ActivationGuiUtils.displayNonAdminError(null);
		}

		String argv = System.getProperty("app.slas.argv");

		ActivationUI aw = new ActivationUI();

		StringBuffer whatHappend = new StringBuffer("");
		int ret = -1;
		boolean needToExit = false;
		try {
			// Parse failures are not thrown on: the message is appended to whatHappend, and the
			// exit waits until logging is set up.
			ActivationParameterParser.parse(argv, whatHappend, flowModel, aw);
		}
		catch (Exception e1) {
			needToExit = true;
			whatHappend.append(e1.getMessage());
		}

		String location;
		try {
			location = SDAPrefRules.getActivationLogLocation();
		}
		catch (SDAPreferencesException e) {
			// A preferences failure sets the log location to the literal text NULL rather than
			// stopping activation.
			location = "NULL";
		}
		aw.setActivationLogLocation(location);

		aw.getLocale();
		aw.showProgress();

		ActivationListenerAdapter ali = new ActivationListenerAdapter();
		aw.addActivationListener(ali);

		aw.initLogging(true);
		// Logged at INFO, the default file level, so a parse error reaches the log.
		LOG.info("whatHappend : " + whatHappend);

		if (needToExit) {
			System.exit(0);
		}

		try {
		// ret keeps -1 until the wizard returns; by the log text, 0 means Finish, 1 Cancel and 2
		// Error.
		ret = aw.createActivationWizard(owner, flowModel, flowModel.isLaunchedFromApp());
		LOG.info("Dialog return code is (0=Finish,1=Cancel,2=Error): " + ret);
		aw.disposeProgress();
		if (flowModel.isConcurrentActivation()) {
			System.exit(0);
		}
		}
		catch (NullPointerException npe) {
			System.exit(1);	
		}
		return ret;
	}

	static int SILENT_LAUNCH = 1200;

	static int LAUNCH_FULL_UI = 1201;

	public static void setTitleAfterActivation() {
		LOG.finer("setTitleAfterActivation...");
	}

	private static boolean isActivatedSoftware = false;

	public static void setSoftwareActivated(boolean isActivated) {
		isActivatedSoftware = isActivated;
	}

	public static boolean isSoftwareActivated() {
		LOG.finer("isActivatedSoftware..." + isActivatedSoftware);
		return isActivatedSoftware;
	}

	// Activation Listener
	public static void frezeGUI(boolean flag) {
		// The flag goes straight to setEnabled, so false disables both frames and true enables
		// them again; a frame that is still null is skipped.
		if (hostFrame != null) {
			hostFrame.setEnabled(flag);
		}
		if (activationJframe != null) {
			activationJframe.setEnabled(flag);
		}
	}
}
