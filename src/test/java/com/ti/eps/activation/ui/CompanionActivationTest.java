package com.ti.eps.activation.ui;

import static com.ti.eps.activation.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.eps.activation.Activator;
import com.ti.eps.activation.navnet.DBUSDeviceCode;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.sda.SDAUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * A companion licence (H in third place) activated from the Activator with one simulated handheld
 * attached: the connect panel reads the handheld and the internet activation sends it, which the
 * server stand-in refuses. The walk runs in its own JVM, which needs ACTIVATION_URL=DEV.
 */
public class CompanionActivationTest {

    /** A companion licence number for product 36, its CRC computed with LNDecoder. */
    static final String COMPANION_LN = "BEHKLMNPQRSTUVWXYZ23456789ABCSX";
    static final String HANDHELD = "0C1B2C3D4E5F6071";

    static File home;

    static {
        try {
            home = isolate();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The walk through the program, shared with ConnectHandheldPanelTest; runs in a child JVM here. */
    public static final class Walk {

        /** Options as the launcher gives them: product 36, licence and log folders under home. */
        static void programOptions(File home) {
            System.setProperty("app.slas.argv", " -p=36 -l=" + new File(home, "lic") + " -d=" + new File(home, "logs") + " -f");
        }

        static AbstractButton next() {
            return named(AbstractButton.class, "act.wizard.next.button");
        }

        static JCheckBox connected() {
            return named(JCheckBox.class, "act.connectcheck.checkbox");
        }

        /** In the started Activator, enters the licence number and agrees to the agreement. */
        static void walkToAgreement(String licenceNumber) {
            // the registration step comes first when the service is reachable
            while (findAll(c -> "act.activationserial1.field".equals(c.getName()) && c.isShowing()).isEmpty()) {
                click(next());
            }
            for (int i = 0; i < 6; i++) {
                setText(named(JTextField.class, "act.activationserial" + (i + 1) + ".field"),
                        licenceNumber.substring(i * 5, i == 5 ? 31 : i * 5 + 5));
            }
            ActivationInputPanel input = waitFor(ActivationInputPanel.class, c -> true);
            onEdt(() -> input.setNextButtonState(false, false));
            click(next());
            click(named(AbstractButton.class, "act.licenseagree.radio"));
        }

        /** Starts the Activator and goes number, agreement, to the connect panel. */
        static Thread walkToConnectPanel() {
            Thread program = new Thread(() -> Activator.main(new String[0]));
            program.start();
            walkToAgreement(COMPANION_LN);
            click(next());
            connected();
            return program;
        }

        /**
         * Shows the server's refusal, then cancels. Exits 1 when a thread still keeps the program
         * running 10 s after its wizard has closed; else the JVM ends by itself, with 0.
         */
        public static void main(String[] args) {
            try {
                Thread program = walkToConnectPanel();
                click(connected());
                assertTrue(next().isEnabled());
                click(next());
                optionPane("P20");
                // the panes show inside the wizard: their own buttons answer them
                click(button("OK"));
                AbstractButton cancel = named(AbstractButton.class, "act.wizard.cancel.button");
                while (!cancel.isEnabled()) {
                    pause(100);
                }
                click(cancel);
                optionPane(ActivationMessageUtils.lookupMessage("app.cancel.error.msg"));
                click(button("Yes"));
                program.join(TIMEOUT_MS);
                long end = System.currentTimeMillis() + 10000;
                List<Thread> running;
                do {
                    pause(200);
                    running = Thread.getAllStackTraces().keySet().stream()
                            .filter(t -> !t.isDaemon() && t != Thread.currentThread() && !"DestroyJavaVM".equals(t.getName()))
                            .collect(Collectors.toList());
                } while (!running.isEmpty() && System.currentTimeMillis() < end);
                assertTrue(running.isEmpty(), "still running: " + running);
            } catch (Throwable t) {
                t.printStackTrace();
                System.exit(1);
            }
        }
    }

    @Test
    public void handheldIsReadAndSentAndTheServerRefuses() throws Exception {
        StringBuilder serverLog = new StringBuilder();
        Logger.getLogger("activationserver.ActivationServer").addHandler(new Handler() {
            public void publish(LogRecord r) {
                serverLog.append(r.getMessage()).append('\n');
            }
            public void flush() {
            }
            public void close() {
            }
        });
        Map<String, String> props = new HashMap<String, String>();
        props.put("sda.prefs.dir", System.getProperty("sda.prefs.dir"));
        props.put("sda.shared.dir", System.getProperty("sda.shared.dir"));
        props.put("navnet.devices", HANDHELD + ":0F:4.5.0");
        Walk.programOptions(home);
        props.put("app.slas.argv", System.getProperty("app.slas.argv"));
        Map<String, String> env = new HashMap<String, String>();
        env.put("ACTIVATION_URL", "DEV");
        activationserver.ActivationServer server = startActivationServer();
        Run run;
        try {
            run = runJava(Walk.class.getName(), props, env, 90);
        } finally {
            server.stop();
        }
        assertEquals(0, run.exit, run.output);
        assertTrue(new File(home, "logs/navnetlog.csv").isFile());
        assertEquals(HANDHELD + System.lineSeparator() + "4.5.0",
                new String(Files.readAllBytes(new File(SDAUtil.getDeviceIdFile()).toPath())));
        assertTrue(serverLog.toString().contains("handheldId=" + HANDHELD + ", handheldOS=4.5.0"), serverLog.toString());
        assertTrue(serverLog.toString().contains("refused"), serverLog.toString());
    }

    @Test
    public void savedRequestOfACompanionCarriesTheHandheld() throws Exception {
        WizardFlowModel model = new WizardFlowModel();
        model.setLicenseNumber(COMPANION_LN);
        model.setCompanion(true);
        model.setDeviceID(HANDHELD);
        model.setDeviceVersion("4.5.0");
        File file = File.createTempFile("request", ".txt");
        assertTrue(new InternetActivationFailedPanelDescriptor(model).saveWebFormFile(file));
        String saved = new String(Files.readAllBytes(file.toPath()));
        assertTrue(saved.contains("#_Handheld.ID=" + HANDHELD + System.lineSeparator()), saved);
        assertTrue(saved.contains("#_Handheld.OS=4.5.0" + System.lineSeparator()), saved);
    }

    @Test
    public void deviceCodesSharingAByteAreOneKey() {
        // PC_92 and PC_92PLUS share the byte 0x09, and find returns PC_92PLUS
        assertEquals(1, new HashSet<DBUSDeviceCode>(
                Arrays.asList(DBUSDeviceCode.PC_92, DBUSDeviceCode.find((byte) 0x09))).size());
    }
}
