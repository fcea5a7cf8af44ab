/*
 * Drives the first step of a Swing wizard. The descriptor owns a ClientAppWelcomePanel, and when
 * the wizard asks for the next step it reads that panel's selected action command to choose
 * between purchase, activation and trial. The isAboutToHide flag links this choice to the panel's
 * display cycle: aboutToDisplayPanel sets it, and the purchase and activate branches act only
 * while it is set, then clear it. Purchase and activate close the wizard with different return
 * codes and require an activator instance, while trial goes either to the license panel or to
 * finish. doPurchaseAction is a separate static helper that opens the purchase URL in the default
 * browser.
 */
package com.ti.eps.activation.client.ui;

import com.ti.eps.activation.InternetActivation;
import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.activation.ui.WizardFlowPanelDescriptor;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.wizard.CustomWizard;
import com.ti.eps.activation.wizard.Wizard;
import com.ti.eps.sda.SDAUtil;
import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class ClientAppWelcomePanelDescriptor extends WizardFlowPanelDescriptor {
    private static final Logger LOG = Logger.getLogger(ClientAppWelcomePanelDescriptor.class.getSimpleName());
    public static final String IDENTIFIER = "CLIENT_APP_WELCOME_PANEL";
    private ClientAppWelcomePanel clientAppWelcomePanel;
    /**
     * Set by aboutToDisplayPanel and cleared by aboutToHidePanel and by the purchase and activate
     * branches. While it is false, those two branches do nothing beyond returning.
     */
    private boolean isAboutToHide = false;

    public ClientAppWelcomePanelDescriptor(WizardFlowModel flowModel) {
        super(flowModel);
        // The panel is built with a reference to this descriptor, and getNextPanelDescriptor later
        // reads the panel's selected action command.
        clientAppWelcomePanel = new ClientAppWelcomePanel(this);
        clientAppWelcomePanel.setName("act.clientwelcome.panel");
        setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(clientAppWelcomePanel);
    }

    @Override
    public Object getNextPanelDescriptor() {
        // Purchase is tested first and returns IDENTIFIER in every case, so the wizard stays on
        // this panel whether or not the purchase steps ran.
        if (ClientAppWelcomePanel.PURCHASE_ACTION.equals(clientAppWelcomePanel.getSeletectedActionCommand())) {
            if (isAboutToHide) {

                // show the progress panel
                InternetActivation.showProgress(this.getWizard().getDialog());
                InternetActivation.setProgressStatus(ActivationMessageUtils.lookupMessage("app.progress.status3"));

                // Records the choice in the shared flow model as not a trial and as a purchase.
                // The activate branch sets the purchase flag the other way.
                getFlowModel().setTrialSelected(false);
                getFlowModel().setPurchaseAction(true);

                LOG.info("launching Activator...");
                Wizard.setActivatorInstanceRequired(true);
                // Close the wizard with return code 109.
                ((CustomWizard) getWizard()).close(109);

                // Remove the progress icon
                InternetActivation.hideProgress();
                ((CustomWizard) getWizard()).close(109);
            }
            // Clearing the flag means a repeated call returns IDENTIFIER without showing progress
            // or closing the wizard again, until aboutToDisplayPanel sets the flag once more.
            isAboutToHide = false;
            return IDENTIFIER;
        }
        // Activation requires the flag. If activate is selected while the flag is false, the trial
        // test also fails and the method returns IDENTIFIER.
        if (isAboutToHide && ClientAppWelcomePanel.ACTIVATE_ACTION.equals(clientAppWelcomePanel.getSeletectedActionCommand())) {
            LOG.info("launching Activator...");
            getFlowModel().setTrialSelected(false);
            getFlowModel().setPurchaseAction(false);
            Wizard.setActivatorInstanceRequired(true);
            ((CustomWizard) getWizard()).close(100);
            isAboutToHide = false;
            return EXIT;
        } else if (ClientAppWelcomePanel.TRIAL_ACTION.equals(clientAppWelcomePanel.getSeletectedActionCommand())) {
            // Unlike the other two branches, trial ignores isAboutToHide and does not change it.
            getFlowModel().setTrialSelected(true);
            try {
                LOG.finest("Is first trial : " + (SDAPrefRules.isFirstTrial()));
                LOG.finest("Has write access : " + (SDAUtil.hasWriteAccess(null)));
                // A first trial or missing write access goes through the license panel
                if (SDAPrefRules.isFirstTrial() || !(SDAUtil.hasWriteAccess(null))) {
                    return "LICENSE_PANEL";
                } else {
                    return FINISH;
                }
            } catch (SDAException e) {
                // If either check throws, the user is sent to the license panel, the same outcome
                // as a first trial.
                e.printStackTrace();
                return "LICENSE_PANEL";
            }
        }
        return IDENTIFIER;
    }

    @Override
    public Object getBackPanelDescriptor() {
        return null;
    }

    @Override
    public void aboutToDisplayPanel() {
        isAboutToHide = true;
    }

    @Override
    public void displayingPanel() {
        // The button changes are posted to the Swing event thread. Each time the panel is
        // displayed, they reset the button to the Next label and enable it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getWizard().getModel().setNextFinishButtonText(Wizard.NEXT_TEXT);
                getWizard().setNextFinishButtonEnabled(true);
            }
        });
    }

    @Override
    public void aboutToHidePanel() {
        isAboutToHide = false;
    }

    /**
     * Blocks the calling thread until the browser launch task finishes. It polls every 100 ms, so
     * the caller waits at least the task's 500 ms delay.
     */
    public static void doPurchaseAction() {
        LOG.fine("doPurchaseAction...");
        Callable<String> task = new Callable<String>() {
            public String call() throws Exception {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException iex) {
                }

                String link = null;
                try {
                    // A NullPointerException from getPurchaseUrl falls back to a URL from the
                    // message bundle. For example, when getAppId returns genericActivation, the
                    // key is app.activation.genericActivation.PurchaseURL.
                    link = SDAUtil.getPurchaseUrl();
                } catch (NullPointerException npe) {
                    link = ActivationMessageUtils.lookupMessage("app.activation." + Activation.getAppId() + ".PurchaseURL");
                }
                Process p = ActivationGuiUtils.launchDefaultBrowser(link);
                // The result is used only in the final log line: it is the process description
                // when the launcher returned a process, otherwise null.
                if (p != null) {
                    return p.toString();
                } else {
                    return null;
                }
            }
        };

        ExecutorService executorService = Executors.newFixedThreadPool(2);
        Future<String> future = executorService.submit(task);
        // Lets the pool thread end once the task is done, so it does not keep the JVM alive.
        executorService.shutdown();
        // Interrupts during the wait are swallowed and polling continues, so the loop ends only
        // when the future is done.
        while (!future.isDone()) {
            try {
                Thread.sleep(100);

            } catch (InterruptedException iex) {
            }
        }
        String result = null;
        try {
            // Any failure thrown inside the task, including one from the browser launch, arrives
            // here as an ExecutionException. It is printed, and result stays null.
            result = future.get();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        LOG.fine("doPurchaseAction...launched the browser. " + result);

    }

    public ClientAppWelcomePanel getWelcomePanel() {
        return clientAppWelcomePanel;
    }
}
