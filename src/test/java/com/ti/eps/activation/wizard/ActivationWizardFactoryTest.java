/*
 * Checks which ActivationUI subclass ActivationWizardFactory returns for a product id. It also
 * checks the command-line string the factory leaves in ClientActivationUI's static parameters, the
 * choices on the welcome panel it opens, and that initLogging(false) sets no fileLogLevel
 * property. The home folders are isolated once in a static block, and the client identifiers built
 * here differ only in product id.
 */
package com.ti.eps.activation.wizard;

import static com.ti.eps.activation.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.client.ClientActivationNavUI;
import com.ti.eps.activation.client.ClientActivationUI;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.sda.SDAClientIdentifier;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The factory picks the welcome panel by product and sets the wizard up for the Activator. */
public class ActivationWizardFactoryTest {

    /**
     * Set once by the static block and shared by the tests for the licence and log paths.
     */
    static File home;
    static String logDir;

    static {
        try {
            home = isolate();
            logDir = new File(home, "log").getPath();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static SDAClientIdentifier client(int productId) {
        return new SDAClientIdentifier("Navigator", "Navigator.exe", "2.0", productId, null, null);
    }

    @Test
    public void navigatorProductsAndUpdatesGetTheNavigatorUiOthersTheClientUi() {
        String licDir = new File(home, "app").getPath();
        // The licence folder comes from this system property; the expected -l value adds a license
        // subfolder to it.
        System.setProperty("app.slas.licDir", licDir);
        for (int id : new int[] {37, 48, 49, 50}) {
            ActivationUI ui = ActivationWizardFactory.createWizard(client(id), Locale.US, "feat", logDir, true);
            assertSame(ClientActivationNavUI.class, ui.getClass());
            // Read after each createWizard call, since the test expects the static string to match
            // the wizard just made.
            String p = ClientActivationUI.getParameters();
            // For id 37 the string must start with " -q -noSplash -l=" + licDir + separator +
            // "license -p=37 -d=" + logDir.
            assertTrue(p.startsWith(" -q -noSplash -l=" + licDir + File.separator + "license -p=" + id + " -d=" + logDir), p);
        }
        assertSame(ClientActivationUI.class,
                ActivationWizardFactory.createWizard(client(36), Locale.US, "feat", logDir, true).getClass());

        ActivationUI update = ActivationWizardFactory.createUpdateWizard(client(36), Locale.US, "feat", logDir);
        update.disposeProgress();
        assertSame(ClientActivationNavUI.class, update.getClass());
        String p = ClientActivationUI.getParameters();
        assertFalse(p.contains(" -q"), p);
        // With Locale.US and feature feat the update string contains -p=36 and ends with -a=en_US
        // -b=1.0 -x=feat -f.
        assertTrue(p.contains(" -p=36 ") && p.endsWith(" -a=en_US -b=1.0 -x=feat -f"), p);
    }

    @Test
    public void navigatorWizardOffersActivateAndPurchaseOnly() throws Exception {
        ActivationUI ui = ActivationWizardFactory.createWizard(client(37), Locale.US, "feat", logDir);
        // createActivationWizard blocks until the wizard closes, so it runs on a daemon thread
        // while the test drives the dialog; the FutureTask carries the return code back.
        FutureTask<Integer> status = new FutureTask<Integer>(() -> ui.createActivationWizard(null, true));
        Thread t = new Thread(status);
        t.setDaemon(true);
        t.start();

        JPanel nav = named(JPanel.class, "act.clientnavwelcome.panel");
        // Collects the text of every button inside the welcome panel, in the order findAll returns
        // them.
        List<String> choices = findAll(c -> c instanceof AbstractButton && SwingUtilities.isDescendingFrom(c, nav))
                .stream().map(c -> ((AbstractButton) c).getText()).collect(Collectors.toList());
        assertEquals(Arrays.asList(ActivationMessageUtils.lookupMessage("app.WelcomePanel.choice1"),
                ActivationMessageUtils.lookupMessage("app.WelcomePanel.choice3")), choices);

        click(named(AbstractButton.class, "act.wizard.cancel.button"));
        // Cancel ends the blocked call with 1 within 20 seconds.
        assertEquals(1, status.get(20, TimeUnit.SECONDS));
    }

    @Test
    public void anApplicationMayLeaveJavaLoggingOff() {
        // Cleared first so a value set elsewhere cannot satisfy the null check.
        System.clearProperty("fileLogLevel");
        ActivationWizardFactory.createWizard(client(36), Locale.US, "feat", logDir).initLogging(false);
        assertNull(System.getProperty("fileLogLevel"));
    }
}
