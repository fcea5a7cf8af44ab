/*
 * Drives the licence-agreement wizard step on the event thread and checks three things: which
 * agreement document and language it shows for the default locale, how the Agree and Disagree
 * radios enable Next, and what the trial route leaves on disk. The show helper sets the default
 * locale, builds a flow model and a one-panel wizard, and waits; each test then finds components
 * by name through the shared GUI helpers. Close disposes the dialog and resets the static
 * application id and the two static descriptor flags, so a test that changes them or calls show
 * twice must close in between.
 */
package com.ti.eps.activation.ui;

import static com.ti.eps.activation.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.wizard.Wizard;
import com.ti.eps.sda.SDAUtil;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The licence-agreement step: default choice, document shown, Agree/Disagree gating, trial finish. */
public class LicenseAgreementStepTest {

    /**
     * Set by show and used by close, so close only works after show has run in the test.
     */
    private Wizard wizard;
    private LicensePanelDescriptor descriptor;

    @BeforeAll
    static void home() throws Exception {
        isolate();
    }

    @AfterEach
    void close() {
        onEdt(() -> wizard.getDialog().dispose());
        Activation.APP_ID = "genericActivation";
        LicensePanelDescriptor.trialFromMenu = false;
        LicensePanelDescriptor.isActivating = false;
    }

    private void show(Locale locale, boolean trial) {
        // The default locale is process-wide and is set before the descriptor is built, because
        // the expected document follows it; close does not restore it.
        Locale.setDefault(locale);
        WizardFlowModel model = new WizardFlowModel();
        model.setTrialSelected(trial);
        onEdt(() -> {
            wizard = new Wizard((java.awt.Window) null);
            descriptor = new LicensePanelDescriptor(model);
            wizard.registerWizardPanel(LicensePanelDescriptor.IDENTIFIER, descriptor);
            wizard.getDialog().pack();
            wizard.getDialog().setVisible(true);
            wizard.setCurrentPanel(LicensePanelDescriptor.IDENTIFIER);
        });
        // The fixed pause gives the shown dialog time to lay out before any component is looked
        // up.
        pause(500);
    }

    /**
     * Reads the whole editor document on the event thread; the one-element array carries the text
     * out of the lambda, and a failure from getText is rethrown unchecked.
     */
    private static String documentText() {
        JEditorPane editor = named(JEditorPane.class, "act.licensedocument.editor");
        String[] text = new String[1];
        onEdt(() -> {
            try {
                text[0] = editor.getDocument().getText(0, editor.getDocument().getLength());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return text[0];
    }

    private static AbstractButton next() {
        return named(AbstractButton.class, "act.wizard.next.button");
    }

    @Test
    public void agreeGatesActivateAndTheTrialFinishesRecordingTheFirstTrial() throws Exception {
        show(Locale.UK, false);
        JComboBox<?> combo = named(JComboBox.class, "act.licenselanguage.combo");
        assertEquals(descriptor.getLocaleIndex(), combo.getSelectedIndex());
        // With the UK default the combo selects index 2, the same index the descriptor reports as
        // its locale index.
        assertEquals(2, combo.getSelectedIndex());
        assertTrue(documentText().contains("United Kingdom"), documentText());
        // Next stays disabled until one of the radios is chosen.
        assertFalse(next().isEnabled());

        click(named(AbstractButton.class, "act.licenseagree.radio"));
        assertTrue(next().isEnabled());
        assertEquals("Activate", next().getText());
        click(named(AbstractButton.class, "act.licensedisagree.radio"));
        assertFalse(next().isEnabled());

        // while an activation runs, Agree leaves Activate off and the panel greys
        LicensePanelDescriptor.isActivating = true;
        click(named(AbstractButton.class, "act.licenseagree.radio"));
        assertFalse(next().isEnabled());
        onEdt(() -> ((LicensePanel) descriptor.getPanelComponent()).setPanelEnable(false));
        assertFalse(combo.isEnabled());
        assertFalse(named(AbstractButton.class, "act.licenseagree.radio").isEnabled());
        // Disposes the first wizard and resets isActivating before the second show, which
        // overwrites the wizard and descriptor fields.
        close();

        // the trial route: Agree, OK finishes, the first trial is used and the agreement saved
        show(Locale.GERMANY, true);
        assertTrue(documentText().contains("Germany"));
        click(named(AbstractButton.class, "act.licenseagree.radio"));
        assertTrue(next().isEnabled());
        click(next());
        pause(300);
        assertFalse(wizard.getDialog().isDisplayable());
        // Preferences are reloaded before isFirstTrial is read, so the check sees what finishing
        // the trial stored.
        SDAPrefRules.initialize();
        assertFalse(SDAPrefRules.isFirstTrial());
        File saved = new File(SDAUtil.getSharedDataFolder(), "LicenseAgreement.rtf");
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("Germany"));
    }

    @Test
    public void smartView83AndCollegeOfferOnlyFrance() {
        // The application id is static; close sets it back so later tests see the full language
        // list.
        Activation.APP_ID = "College";
        show(Locale.US, false);
        JComboBox<?> combo = named(JComboBox.class, "act.licenselanguage.combo");
        // With this id the combo holds one entry, selected at index 0.
        assertEquals(1, combo.getItemCount());
        assertEquals(0, combo.getSelectedIndex());
        assertTrue(documentText().contains("France"));
    }

    @Test
    public void otherLocalesGetTheAllOtherAgreement() throws Exception {
        show(Locale.JAPAN, false);
        // A locale with no agreement of its own maps to index 0 and the fallback document.
        assertEquals(0, descriptor.getLocaleIndex());
        assertTrue(documentText().contains("All other"));

        // the silent route saves the same fallback file
        new ActivationUI().saveEulaDocSilent();
        File saved = new File(SDAUtil.getSharedDataFolder(), "LicenseAgreement.rtf");
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("All other"));
    }
}
