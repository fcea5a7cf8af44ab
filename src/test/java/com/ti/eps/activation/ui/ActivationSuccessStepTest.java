package com.ti.eps.activation.ui;

import static com.ti.eps.activation.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.mockStatic;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.wizard.CustomWizard;
import com.ti.eps.sda.SDALMAccess;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/**
 * The success step, which only a licence the licence manager grants reaches: the test begins
 * behind that check, with the licence manager reporting a subscription licence of 200 days.
 */
public class ActivationSuccessStepTest {

    static File home;

    private CustomWizard wizard;

    @BeforeAll
    static void setUp() throws Exception {
        home = isolate();
        Activation.getAppId();
    }

    private void show(String licenceNumber, boolean concurrent) {
        WizardFlowModel model = ActivationUI.getFlowModel();
        model.setLicenseNumber(licenceNumber);
        model.setConcurrentActivation(concurrent);
        model.setActivationSuccessful(true);
        onEdt(() -> {
            wizard = new CustomWizard(model);
            ActivationSuccessfulPanelDescriptor descriptor = new ActivationSuccessfulPanelDescriptor(model);
            wizard.registerWizardPanel(ActivationSuccessfulPanelDescriptor.IDENTIFIER, descriptor);
            descriptor.addListener();
            wizard.getDialog().pack();
            wizard.getDialog().setVisible(true);
            wizard.setCurrentPanel(ActivationSuccessfulPanelDescriptor.IDENTIFIER);
        });
    }

    @Test
    public void subscriptionLicenceShowsTheReminderAndEndSavesIt() throws Exception {
        @SuppressWarnings("unchecked")
        MockedStatic<SDALMAccess>[] lm = new MockedStatic[1];
        // a static mock holds on the thread that made it: the Swing thread, where the panel asks
        onEdt(() -> {
            lm[0] = mockStatic(SDALMAccess.class);
            lm[0].when(SDALMAccess::hasSubscriptionLicense).thenReturn(true);
            lm[0].when(SDALMAccess::getLicenseExpirationDays).thenReturn(200);
        });
        try {
            show("BEBAA-AAAAA-AAAAA-AAAAA-AAAAA-AAAASU", false);
            assertEquals("<html>CAS Teacher Software is now activated.</html>",
                    named(JLabel.class, "act.successpurpose.label").getText());
            JSpinner days = named(JSpinner.class, "act.daysexpiration.spinner");
            JCheckBox remind = named(JCheckBox.class, "act.reminder.checkbox");
            assertEquals(30, days.getValue());
            assertTrue(remind.isSelected());
            assertTrue(findAll(c -> "act.runadmintool.checkbox".equals(c.getName())).isEmpty());
            onEdt(() -> {
                days.setValue(45);
                remind.setSelected(false);
            });
            AbstractButton end = named(AbstractButton.class, "act.wizard.cancel.button");
            assertEquals("Close", end.getText());
            click(end);
            onEdt(() -> { });
        } finally {
            onEdt(() -> lm[0].close());
        }
        assertFalse(wizard.getDialog().isDisplayable());
        Properties prefs = new Properties();
        try (FileInputStream in = new FileInputStream(new File(home, "prefs/sda-prefs.properties"))) {
            prefs.load(in);
        }
        assertEquals("45", prefs.getProperty("subscriptionWarningDays"));
        assertEquals("false", prefs.getProperty("allowSubscriptionWarning"));
    }

    @Test
    public void concurrentLicenceOffersTheAdminToolAndContactInsteadOfReminders() {
        show("BEEAA-AAAAA-AAAAA-AAAAA-AAAAA-AAAAEW", true);
        assertEquals("<html>CAS Teacher Software is now activated on this computer.</html>",
                named(JLabel.class, "act.successpurpose.label").getText());
        assertFalse(named(JCheckBox.class, "act.runadmintool.checkbox").isSelected());
        named(JLabel.class, "act.contactti.label");
        assertTrue(findAll(c -> "act.daysexpiration.spinner".equals(c.getName())).isEmpty());
        onEdt(() -> wizard.getDialog().dispose());
    }
}
