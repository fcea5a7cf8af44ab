/*
 * Reaches the Activator's success step by walking to the agreement with Walk and then running the
 * success-side calls on the test thread before switching the wizard to SUCCESS_PANEL. The second
 * test builds a CustomWizard holding only the success panel for a concurrent licence and checks
 * what it shows instead of reminders. Both tests use ActivationUI's shared flow model, and each
 * sets the fields it depends on. setUp prepares home once for the class.
 */
package com.ti.eps.activation.ui;

import static com.ti.eps.activation.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.Activator;
import com.ti.eps.activation.InternetActivation;
import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.ui.CompanionActivationTest.Walk;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.wizard.CustomWizard;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The success step, which only a licence that the licence manager adds reaches. Its stand-in adds
 * none, so the Activator's walk begins behind that check: the program's own code for an added
 * licence runs, with the licence manager as the program loads it, which grants no subscription.
 */
public class ActivationSuccessStepTest {

    static File home;

    @BeforeAll
    static void setUp() throws Exception {
        home = isolate();
        Activation.getAppId();
    }

    @Test
    public void theSuccessStepShowsWithoutRemindersAndCloseEndsTheWizardWithZero() throws Exception {
        // The options point the licence folder at home/lic, which is created here because
        // activation.properties is expected there.
        Walk.programOptions(home);
        new File(home, "lic").mkdirs();
        // One-element array so the lambda can store startActivation's result; -1 means the call
        // has not yet returned.
        int[] ret = {-1};
        Thread program = new Thread(() -> ret[0] = Activator.startActivation(null));
        program.start();
        Walk.walkToAgreement("BEBAAAAAAAAAAAAAAAAAAAAAAAAAASU");
        WizardFlowModel model = ActivationUI.getFlowModel();
        // what doActivation runs first: the licence manager is loaded, and its stand-in refuses
        assertNotEquals(ActivationUI.ACTIVATION_SUCCESSFUL, Activation.installLicense(model));
        // the success branches of addLicense, doActivation and callBack
        ActivationGuiUtils.writeConfInProperties();
        Activation.setPaidVersionFlag(true);
        ActivationUI.setTitleAfterActivation(0);
        model.setActivationSuccessful(true);
        onEdt(() -> {
            // The title change and the panel switch happen on the event thread, since they touch
            // the shown dialog.
            ActivationUI.setTitleAfterActivation(1);
            InternetActivation.wizard.setCurrentPanel("SUCCESS_PANEL");
        });
        named(ActivationSuccessfulPanel.class, "act.success.panel");
        assertTrue(labelShows("Activation successful"));
        // By this point lic/activation.properties must exist.
        assertTrue(new File(home, "lic/activation.properties").isFile());
        assertTrue(findAll(c -> "act.remindersettings.panel".equals(c.getName())).isEmpty());
        AbstractButton close = named(AbstractButton.class, "act.wizard.cancel.button");
        assertEquals("Close", close.getText());
        click(close);
        // Close must end startActivation with 0 within TIMEOUT_MS.
        program.join(TIMEOUT_MS);
        assertEquals(0, ret[0]);
    }

    @Test
    public void concurrentLicenceOffersTheAdminToolAndContactInsteadOfReminders() {
        WizardFlowModel model = ActivationUI.getFlowModel();
        // A hyphenated licence number used together with the concurrent flag.
        model.setLicenseNumber("BEEAA-AAAAA-AAAAA-AAAAA-AAAAA-AAAAEW");
        model.setConcurrentActivation(true);
        model.setActivationSuccessful(true);
        // One-element array so the wizard built inside the lambda can be disposed later.
        CustomWizard[] wizard = new CustomWizard[1];
        onEdt(() -> {
            wizard[0] = new CustomWizard(model);
            wizard[0].registerWizardPanel(ActivationSuccessfulPanelDescriptor.IDENTIFIER,
                    new ActivationSuccessfulPanelDescriptor(model));
            wizard[0].getDialog().pack();
            wizard[0].getDialog().setVisible(true);
            wizard[0].setCurrentPanel(ActivationSuccessfulPanelDescriptor.IDENTIFIER);
        });
        assertEquals("<html>CAS Teacher Software is now activated on this computer.</html>",
                named(JLabel.class, "act.successpurpose.label").getText());
        assertFalse(named(JCheckBox.class, "act.runadmintool.checkbox").isSelected());
        named(JLabel.class, "act.contactti.label");
        assertTrue(findAll(c -> "act.daysexpiration.spinner".equals(c.getName())).isEmpty());
        // Disposing the dialog keeps it from staying open for later tests.
        onEdt(() -> wizard[0].getDialog().dispose());
    }
}
