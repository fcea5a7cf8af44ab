/*
 * Starts the host demo's Main once in this JVM with isolated preferences, copying every message
 * logged to the STDOUT logger into a shared list. The tests poll that list for exact return-code
 * lines, find the host frame and its File menu by component name, and after Validate License is
 * clicked check the C log in the installation folder. That log is deleted before Main starts, so
 * its text can only come from this run.
 */
package com.ti.eps.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ReadWriteTextFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The host demo: start-up licence check, host frame and File > Validate License. */
public class HostFrameTest {

    /** Lines the program prints: once logging is set up, System.out goes to the STDOUT logger. */
    private static final List<String> printed = new ArrayList<String>();

    /**
     * Logger.getLogger hands back the one logger of that name, so the handler added below sees
     * records logged under STDOUT from anywhere in this JVM.
     */
    private static final Logger STDOUT = Logger.getLogger("STDOUT");

    private static File cLog;

    @BeforeAll
    public static void startHost() throws Exception {
        GuiTestSupport.isolate();
        STDOUT.addHandler(new Handler() {
            public void publish(LogRecord r) {
                synchronized (printed) {
                    printed.add(r.getMessage());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
        cLog = new File(ActivationGuiUtils.getInstallationPath(), "Activator-C.log");
        // Removed before Main runs so that the refused line checked later cannot come from an
        // earlier run.
        cLog.delete();
        Main.main(new String[0]);
    }

    /**
     * Checks under the list's lock every 100 ms until TIMEOUT_MS passes; the match is on the whole
     * message, so a line with extra text does not count.
     */
    private static boolean printedLine(String text) {
        long end = System.currentTimeMillis() + GuiTestSupport.TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            synchronized (printed) {
                if (printed.contains(text)) {
                    return true;
                }
            }
            GuiTestSupport.pause(100);
        }
        return false;
    }

    @Test
    public void startupCheckPrints1200ThenShowsTheHostFrameWithItsFileMenu() {
        assertTrue(printedLine("Dialog return code is (0=Finish,1=Cancel,2=Error): 1200"), printed.toString());
        JFrame frame = GuiTestSupport.named(JFrame.class, "act.host.frame");
        JMenu file = frame.getJMenuBar().getMenu(0);
        assertEquals("File", file.getText());
        assertEquals("Activate", file.getItem(0).getText());
        assertEquals("Validate License", file.getItem(1).getText());
        assertEquals("Exit", file.getItem(2).getText());
    }

    @Test
    public void validateLicensePrintsTheRefusal() throws Exception {
        JMenu file = GuiTestSupport.named(JMenu.class, "act.hostfile.menu");
        // Index 1 is the Validate License item, as the other test asserts; the click runs on the
        // Swing thread because Swing components are touched there.
        GuiTestSupport.onEdt(() -> file.getItem(1).doClick());
        assertTrue(printedLine("Validate return code is (0=Finish,1=Cancel,2=Error): 2"), printed.toString());
        assertTrue(ReadWriteTextFile.getContents(cLog).contains("refused"));
    }
}
