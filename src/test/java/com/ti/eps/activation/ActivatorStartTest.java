/*
 * Starts the Activator's main on a thread with launcher options handed over through the
 * app.slas.argv system property, waits for the wizard's first serial field, then checks that both
 * logs in the -d folder got their start-up lines and that -e and -t reached ActivationUI's
 * agreement language and country.
 */
package com.ti.eps.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.activation.utils.ReadWriteTextFile;

import java.io.File;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The Activator started the way its launcher starts it. */
public class ActivatorStartTest {

    @Test
    public void showsTheWizardKeepsTheAgreementLanguageAndCountryAndWritesTheJavaAndNativeLogsInTheLogFolder() throws Exception {
        File home = GuiTestSupport.isolate();
        File logs = new File(home, "logs");
        System.setProperty("app.slas.argv", " -p=36 -l=" + new File(home, "lic") + " -d=" + logs + " -f -e=de -t=DE");
        Thread program = new Thread(() -> Activator.main(new String[0]));
        // A daemon thread, so the wizard left open does not keep the test JVM alive once the
        // assertions finish.
        program.setDaemon(true);
        program.start();

        GuiTestSupport.named(JTextField.class, "act.activationserial1.field");
        assertTrue(ReadWriteTextFile.getContents(new File(logs, "Activator-A.log")).contains("App Log filename"));
        assertTrue(ReadWriteTextFile.getContents(new File(logs, "Activator-C.log")).contains("initN"));
        assertEquals("de", ActivationUI.EULALanguage);
        assertEquals("DE", ActivationUI.EULACountry);
    }
}
