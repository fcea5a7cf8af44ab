/*
 * Launches the client activation wizard as a stand-alone program with fixed TECAS settings: it
 * sets the system look and feel, initializes the preference rules, configures a
 * ClientActivationUI, runs it and exits with the returned status. It also holds a static
 * activated-software flag with logging accessors.
 */
package com.ti.eps.activation.client;

import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Main {
	static JFrame activationJframe;
	private static Logger LOG = Logger.getLogger(Main.class.getName());
	static WizardFlowModel flowModel = new WizardFlowModel();

	static int size = 200;

	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Preferences are initialized before setLogDir, which queries the preference rules for a
		// log directory.
		try {
			SDAPrefRules.initialize();
		} catch (SDAException e) {
			e.printStackTrace();
		}
		ClientActivationUI caw = new ClientActivationUI();
		caw.showProgress();
		caw.setAppId("TECAS");
		caw.setProductId(ClientActivationUI.PROD_ID_TECAS);
		caw.setLocale(new Locale("sp", "US"));
		caw.setLogDir("log");
		caw.setVersion("1.7.DEV");
		caw.setSilentActivation(false);		
		caw.setClientApp("C:\\Program Files\\TI Education\\TI-Nspire CAS-TE\\TI-NspireCAS-TE.exe");
		// 4 is CONF_CONCURRENT_PERPETUAL_LICENSE.
		caw.setConfigurationId(4);
		ActivationListenerAdapter ali = new ActivationListenerAdapter();
		caw.setFeatureName("TI-NspireCASTE");
		caw.setFeatureVersion("1.0");
		caw.addActivationListener(ali);
		caw.initLogging(true);		
		
		int status = caw.createActivationWizard(null, true);

		System.out.println("Dialog return code is (0=Finish,1=Cancel,2=Error): " + status);
		caw.disposeProgress(); 
		// The wizard's status becomes the process exit code.
		System.exit(status);
	}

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

}
