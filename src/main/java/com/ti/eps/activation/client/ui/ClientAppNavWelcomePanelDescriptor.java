/*
 * Connects ClientAppNavWelcomePanel to the wizard and turns its selected choice into navigation.
 * The constructor builds the panel once and registers it as this descriptor's component under
 * IDENTIFIER. aboutToDisplayPanel raises the isAboutToHide flag and aboutToHidePanel clears it.
 * getNextPanelDescriptor closes the wizard and requests an Activator instance only while that flag
 * is set, and then clears it.
 */
package com.ti.eps.activation.client.ui;

import com.ti.eps.activation.InternetActivation;
import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.wizard.CustomWizard;
import com.ti.eps.activation.wizard.Wizard;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * The Class ClientAppNavWelcomePanelDescriptor.
 */
public class ClientAppNavWelcomePanelDescriptor extends ClientAppWelcomePanelDescriptor {

    private static final Logger LOG = Logger.getLogger("ClientAppNavWelcomePanelDescriptor");

    public static final String IDENTIFIER = "CLIENT_APP_NAV_WELCOME_PANEL";

    private ClientAppNavWelcomePanel clientAppNavWelcomePanel;

    /**
     * True from aboutToDisplayPanel until aboutToHidePanel or a handled next action, so the
     * close-and-launch steps run at most once per display.
     */
    private boolean isAboutToHide = false;

    /**
     * Instantiates a new client app nav welcome panel descriptor.
     * 
     * @param flowModel the flow model
     */
    public ClientAppNavWelcomePanelDescriptor(WizardFlowModel flowModel) {
        super(flowModel);

        clientAppNavWelcomePanel = new ClientAppNavWelcomePanel(this);
        clientAppNavWelcomePanel.setName("act.clientnavwelcome.panel");

        setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(clientAppNavWelcomePanel);

    }

    /**
     * Example: with purchase selected and the flag set, the flow model is marked as purchase, the
     * wizard is closed with code 109 and IDENTIFIER is returned; a second call before the panel is
     * shown again returns IDENTIFIER with no side effects. With activate selected and the flag
     * set, the wizard closes with code 100 and EXIT is returned. Every other case returns the
     * plain welcome panel id.
     */
    @Override
    public Object getNextPanelDescriptor() {

        if (ClientAppNavWelcomePanel.PURCHASE_ACTION.equals(clientAppNavWelcomePanel
                .getSeletectedActionCommand())) {
            if (isAboutToHide) {
                InternetActivation.showProgress(getWizard().getDialog());
                InternetActivation.setProgressStatus(ActivationMessageUtils
                        .lookupMessage("app.progress.status3"));

                getFlowModel().setPurchaseAction(true);
                LOG.info("launching Activator...");
                Wizard.setActivatorInstanceRequired(true);
                ((CustomWizard) getWizard()).close(109);
                InternetActivation.hideProgress();
                ((CustomWizard) getWizard()).close(109);
            }
            isAboutToHide = false;
            return IDENTIFIER;
        } else if (isAboutToHide
                && ClientAppNavWelcomePanel.ACTIVATE_ACTION.equals(clientAppNavWelcomePanel
                        .getSeletectedActionCommand())) {

            LOG.info("launching Activator...");
            getFlowModel().setPurchaseAction(false);
            Wizard.setActivatorInstanceRequired(true);
            ((CustomWizard) getWizard()).close(100);
            isAboutToHide = false;
            return EXIT;
        }

        return "CLIENT_APP_WELCOME_PANEL";
    }

    /**
     * Returns null, so this page names no previous panel.
     */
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

        // The button update is queued on the event dispatch thread, so it runs after the current
        // event is processed rather than inside this callback.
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
}
