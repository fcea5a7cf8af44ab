/*
 * Runs a small host window around the activation UI. It sets the system look and feel, builds an
 * ActivationUI with a listener, and creates a host frame whose File menu opens the activation
 * wizard, calls the native license check or exits. Before showing that frame it runs
 * validateLicense and closes the progress display. The static frames, flowModel and
 * isActivatedSoftware are shared with ActivationListenerAdapter, which sets the flag on ACTIVATE
 * and enables or disables both frames through frezeGUI on UNFREEZE and FREEZE.
 */
package com.ti.eps.activation;

import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.activation.utils.ActivationGuiUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Main {

    static JFrame activationJframe;

    static JFrame hostFrame;
    
    private static Logger LOG = Logger.getLogger(Main.class.getName());

    
    /**
     * Created once when the class loads and shared by main, the Activate menu action and
     * validateLicense, so each Activate press reuses the same model.
     */
    static WizardFlowModel flowModel = new WizardFlowModel();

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
    	
        // Without write access the non-admin error is shown, but startup carries on.
        if (!flowModel.canWrtieToLicenseFile()) {
            ActivationGuiUtils.displayNonAdminError(null);
        }

        ActivationUI aw = new ActivationUI();

        aw.getLocale();
        aw.showProgress();
        
        aw.setVersion("3.1.DEV");

        ActivationListenerAdapter ali = new ActivationListenerAdapter();
        aw.addActivationListener(ali);

        aw.initLogging(true);

        hostFrame = new JFrame();
        hostFrame.setName("act.host.frame");
        ActivationUI.setApplicationFrame(hostFrame);
        hostFrame.setTitle("Host Frame - not activated ");

        JMenu file = new JMenu("File");
        file.setName("act.hostfile.menu");
        file.setMnemonic('F');

        JMenuItem activateItem = new JMenuItem("Activate");
        activateItem.setName("act.hostfileactivate.menuitem");
        activateItem.setMnemonic('A');
        file.add(activateItem);

        JMenuItem checkLicenseStatus = new JMenuItem("Validate License");
        checkLicenseStatus.setName("act.hostfilechecklicense.menuitem");
        checkLicenseStatus.setMnemonic('V');
        file.add(checkLicenseStatus);

        JMenuItem exitItem = new JMenuItem("Exit");
        exitItem.setName("act.hostfileexit.menuitem");
        exitItem.setMnemonic('x');
        file.add(exitItem);

        activateItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LOG.fine("Activate is pressed");
                try {
                // Passes no owner, and passes true where Activator passes
                // flowModel.isLaunchedFromApp(); a NullPointerException here ends the JVM with
                // status 1.
                int ret = aw.createActivationWizard(null, flowModel, true);
                System.out.println("Dialog return code is (0=Finish,1=Cancel,2=Error): " + ret);
                }
                catch (NullPointerException npe) {
                    System.exit(1);
                }
            }
        });

        checkLicenseStatus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LOG.fine("Validate is pressed");
                // The native call's result goes to standard output, not to the logger.
                int ret = Activation.sdaULS("filename", 7007);
                System.out.println("Validate return code is (0=Finish,1=Cancel,2=Error): " + ret);
            }
        });

        exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LOG.fine("Exit is pressed");
                System.exit(0);
            }
        });

        JMenuBar bar = new JMenuBar();
        bar.setName("act.host.menubar");
        hostFrame.setJMenuBar(bar);
        bar.add(file);

        hostFrame.getContentPane();

        hostFrame.setSize(200, 200);

        // The license check runs while the progress display is still up and before the host frame
        // is shown, and its result is only printed.
        int status = validateLicense(aw);
        System.out.println("Dialog return code is (0=Finish,1=Cancel,2=Error): " + status);
        aw.disposeProgress();
        hostFrame.setVisible(true);
    }

    static int SILENT_LAUNCH = 1200;

    static int LAUNCH_FULL_UI = 1201;

    /**
     * ret starts at 0 and is never reassigned, so after the silent check the switch takes case 0.
     * It returns LAUNCH_FULL_UI if the adapter has set the activated flag, and otherwise falls
     * through to the final SILENT_LAUNCH.
     */
    private static int validateLicense(ActivationUI aw) {
        int ret = 0;

        LOG.info("Product is not full version, checking trial left...");
        // The helper frame is undecorated and disabled, shown only for a non-silent activation,
        // and disposed right after the native flag is set. The field keeps the reference, so
        // frezeGUI still reaches it.
        activationJframe = new JFrame();

        activationJframe.setName("act.hostactivation.frame");
        activationJframe.setUndecorated(true);
        activationJframe.setEnabled(false);

        if (!flowModel.isSilentActivation()) {
            activationJframe.setVisible(true);
        }

        Activation.setSFNTFLAG(true);

        activationJframe.dispose();
        // A silent activation returns SILENT_LAUNCH before the switch, whatever the activated flag
        // holds.
        if (flowModel.isSilentActivation()) {
            LOG.fine("Performed a silent activation, so no need to launch the app.");
            return SILENT_LAUNCH;
        }

        switch (ret) {
            case 0:
                if (isSoftwareActivated()) {
                    return LAUNCH_FULL_UI;
                }
                break;

            case 1:
                if (isSoftwareActivated()) {
                    setTitleAfterActivation();
                }

                if (ActivationUI.getFlowModel().isLaunchedFromApp()) {
                }
                break;

            case 2:
                if (isSoftwareActivated()) {
                    setTitleAfterActivation();
                    return LAUNCH_FULL_UI;
                }
                else {
                    if (ActivationUI.getFlowModel().isLaunchedFromApp()) {
                    }
                }
                break;

            case 110:
                return LAUNCH_FULL_UI;

            default:
                // Anything else...
                break;
        }

        return SILENT_LAUNCH;
    }

    public static void setTitleAfterActivation() {
        LOG.finer("setTitleAfterActivation...");
    }

    /**
     * Starts false; setSoftwareActivated is its only writer here, called with true by
     * ActivationListenerAdapter on ACTIVATE, and validateLicense reads it.
     */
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
        // true enables each frame and false disables it. activationJframe is null until
        // validateLicense creates it, and null frames are skipped.
        if (hostFrame != null) {
            hostFrame.setEnabled(flag);
        }
        if (activationJframe != null) {
            activationJframe.setEnabled(flag);
        }

    }
}
