/*
 * Exercises internet activation two ways: direct calls to InternetActivation's locking-code and
 * error methods in this JVM, and full Activator runs in child JVMs driven by the Flow class. Flow
 * prints MESSAGE:, TIMER: and PANEL: lines that the tests match in the captured process output.
 * Loggers captured here record what the activation server received, and a local proxy between the
 * child and port 8088 records the request lines. Order(1) puts the locking-code test ahead of the
 * unannotated ones, so it runs before the other tests in this JVM.
 */
package com.ti.eps.activation;

import static com.ti.eps.activation.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.service.SfntApi;
import com.ti.eps.activation.ui.ActivationInputPanel;
import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.activation.wizard.Wizard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * "Activate" against the activation-service and licence-manager stand-ins. Licence numbers pass
 * the LNDecoder checks for product 36: BEB... single-user, BEE... concurrent.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class InternetActivationTest {

    static final String SINGLE = "BEBAAAAAAAAAAAAAAAAAAAAAAAAAASU";
    static final String CONCURRENT = "BEEAAAAAAAAAAAAAAAAAAAAAAAAAAEW";

    static File home;

    @BeforeAll
    static void setUp() throws Exception {
        home = isolate();
        Activation.getAppId(); // loads the bundles and the native stand-in
    }

    /** Collects the messages the named logger publishes. */
    static List<String> capture(String logger) {
        // A copy-on-write list, because the handler may add from server or program threads while
        // the test thread reads it.
        List<String> lines = new CopyOnWriteArrayList<String>();
        // The handler is never removed, so each call adds one more that keeps collecting for the
        // rest of the JVM's life.
        Logger.getLogger(logger).addHandler(new Handler() {
            public void publish(LogRecord r) {
                lines.add(r.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        return lines;
    }

    /** A throwaway HTTP proxy that records each request line and forwards it to the DEV service. */
    static ServerSocket startProxy(List<String> requests) throws Exception {
        // Port 0 lets the system pick a free loopback port, which the caller reads back with
        // getLocalPort; the backlog is 5.
        ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                // One exchange per connection: both the client socket and the upstream socket are
                // closed once the reply has been copied back.
                try (Socket c = ss.accept(); Socket s = new Socket("localhost", 8088)) {
                    InputStream in = c.getInputStream();
                    ByteArrayOutputStream head = new ByteArrayOutputStream();
                    // Reads one byte at a time until the blank line that ends the headers;
                    // ISO-8859-1 maps each byte to one character, so the text lines up with the
                    // bytes.
                    while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                        head.write(in.read());
                    }
                    String h = head.toString("ISO-8859-1");
                    requests.add(h.substring(0, h.indexOf('\r')));
                    Matcher m = Pattern.compile("(?i)content-length:\\s*(\\d+)").matcher(h);
                    // The body length comes from a case-insensitive Content-Length header; without
                    // that header no body is read.
                    byte[] body = in.readNBytes(m.find() ? Integer.parseInt(m.group(1)) : 0);
                    OutputStream o = s.getOutputStream();
                    o.write(h.replaceFirst("http://localhost:8088", "").getBytes(StandardCharsets.ISO_8859_1));
                    o.write(body);
                    // Copies the server's reply back until the server closes its side.
                    s.getInputStream().transferTo(c.getOutputStream());
                } catch (Exception e) {
                    // the next request gets a fresh connection
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return ss;
    }

    /** The Activator run as its launcher starts it, in its own JVM with the given environment. */
    static Run activator(String argv, Map<String, String> env) throws Exception {
        // A new folder per launch, named by nanoTime, so each child JVM gets its own prefs, shared
        // data, licence and log folders.
        File run = new File(home, "run" + System.nanoTime());
        // Flow, not Activator, is the main class so that the child drives its own wizard; -l, -d
        // and -f are appended after the caller's options, and the child gets 90 seconds.
        return runJava(Flow.class.getName(), Map.of("sda.prefs.dir", new File(run, "prefs").getPath(),
                "sda.shared.dir", new File(run, "shared").getPath(), "app.slas.argv",
                argv + " -l=" + new File(run, "lic") + " -d=" + new File(run, "logs") + " -f"), env, 90);
    }

    @Test
    @Order(1)
    public void concurrentActivationInitialisesTheLicenceManagerBeforeReadingLockCodes() {
        // Captured before the call so that the storage-location message logged during it is not
        // missed.
        List<String> log = capture(SfntApi.class.getName());
        WizardFlowModel model = new WizardFlowModel();
        model.setLicenseDir(new File(home, "lic").getPath());
        String codes = InternetActivation.getLockingCodes(model);
        assertTrue(log.contains("Activation storage location: " + new File(home, "lic/" + model.getLicenseFileName())),
                log.toString());
        assertTrue(codes.matches("[1-9]\\d*;0x1c:[0-9A-F]{16}.*"), codes);
    }

    @Test
    public void theServiceRefusalIsShownThroughTheProxyAndTheWizardReturnsToTheInput() throws Exception {
        List<String> received = capture(activationserver.ActivationServer.class.getName());
        List<String> proxied = new CopyOnWriteArrayList<String>();
        // Retries while another run holds port 8088, so runs wait their turn instead of failing at
        // bind.
        activationserver.ActivationServer server = startActivationServer();
        try (ServerSocket proxy = startProxy(proxied)) {
            // TI.HttpProxy sends the child's HTTP through the recording proxy, and
            // ACTIVATION_URL=DEV yields the localhost:8088 request line asserted below.
            Run r = activator(" -p=36", Map.of("ACTIVATION_URL", "DEV", "TI.HttpProxy",
                    "127.0.0.1:" + proxy.getLocalPort(), "LICENCE", SINGLE));
            assertTrue(r.output.contains("TIMER:Time elapsed: 1 seconds"), r.output);
            assertTrue(r.output.contains("MESSAGE:The activation server returned an unexpected answer.  [P20]"), r.output);
            assertTrue(r.output.contains("PANEL:act.input.panel"), r.output);
            // The server logs the authorization code in dash-separated groups of five; for this
            // number the locking code carries 0x14, not the 0x1c expected in the first test.
            assertTrue(received.stream().anyMatch(l -> l.matches("activateSingle: authorizationCode=BEBAA-AAAAA-AAAAA-"
                    + "AAAAA-AAAAA-AAAASU, lockingCode=[1-9]\\d*;0x14:[0-9A-F]{16}.*")), received.toString());
            assertTrue(proxied.contains("POST http://localhost:8088/activation HTTP/1.0"), proxied.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withTheServiceUnreachableActivateEndsOnTheFailedPanel() throws Exception {
        // PROD names the production URL, an example domain that cannot be reached
        Run r = activator("", Map.of("ACTIVATION_URL", "PROD", "LICENCE", CONCURRENT));
        assertTrue(r.output.contains("PANEL:act.failuremain.panel"), r.output);
        // No MESSAGE line: with the service unreachable the run reaches the failure panel without
        // showing an option pane.
        assertFalse(r.output.contains("MESSAGE:"), r.output);
    }

    @Test
    public void serverCodesAndRefusedInstallsAreReportedUntilMaxTryClosesTheWizard() throws Exception {
        WizardFlowModel model = new WizardFlowModel();
        model.setLicenseDir(new File(home, "lic").getPath());
        // A wizard with no owner window, set up and shown on the Swing thread so that the error
        // handler has a dialog it can close.
        Wizard wizard = new Wizard((java.awt.Window) null);
        onEdt(() -> {
            InternetActivation.initInternetActivation(wizard, model);
            wizard.getDialog().setVisible(true);
        });
        assertEquals(ActivationUI.ACTIVATION_DEVICE_ALREADY_ACTIVATED,
                InternetActivation.handleInternetActivationError("P34", model));
        AtomicInteger ret = new AtomicInteger();
        // A7 runs on its own thread because it shows an option pane that the test thread must find
        // by its text and answer with 0 before the call returns.
        new Thread(() -> ret.set(InternetActivation.handleInternetActivationError("A7", model))).start();
        answer(optionPane("maximum number of activations"), 0);
        // Lowered to 2 so that the second refused install in the loop reaches the limit; the
        // static field stays changed for any later test in this JVM.
        InternetActivation.MAX_TRY_ALLOWED = 2;
        for (int i = 0; i < 2; i++) {
            // Still open before each attempt, so the first refusal alone must not close the
            // wizard.
            assertTrue(wizard.getDialog().isDisplayable());
            // an activation id from the service: the licence manager stand-in refuses to add it
            new Thread(() -> ret.set(InternetActivation.handleInternetActivationError("OK*BACTIVATIONID", model))).start();
            answer(optionPane("could not be completed. [158]"), 0);
        }
        // Polls up to TIMEOUT_MS for disposal, because the close happens on the handler's thread
        // after the answered pane lets it carry on.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (wizard.getDialog().isDisplayable() && System.currentTimeMillis() < end) {
            pause(100);
        }
        assertFalse(wizard.getDialog().isDisplayable(), "the second refused install closes the wizard");
        // ret holds the result of the last call to finish, which must be 158, the same number
        // shown as [158] in the pane.
        assertEquals(158, ret.get());
    }

    /** Drives the Activator in this JVM: licence number, agreement, Activate; prints what it shows. */
    public static class Flow {
        public static void main(String[] args) throws Exception {
            // Activator runs on a separate thread so this main stays free to drive the windows it
            // opens.
            new Thread(() -> Activator.main(new String[0])).start();
            AbstractButton next = named(AbstractButton.class, "act.wizard.next.button");
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            // Presses Next until the first serial field shows or TIMEOUT_MS passes, however many
            // intro steps come first.
            while (findAll(c -> "act.activationserial1.field".equals(c.getName()) && c.isShowing()).isEmpty()
                    && System.currentTimeMillis() < end) {
                click(next); // past the welcome or registration step
                pause(700);
            }
            String ln = System.getenv("LICENCE");
            // Splits the 31-character number over six fields: five fields of five characters (0-5
            // up to 20-25) and a last field taking 25-31, six characters; LICENCE must be at least
            // 31 characters long.
            for (int i = 0; i < 6; i++) {
                setText(named(JTextField.class, "act.activationserial" + (i + 1) + ".field"),
                        ln.substring(i * 5, i < 5 ? i * 5 + 5 : 31));
            }
            ActivationInputPanel input = waitFor(ActivationInputPanel.class, c -> true);
            onEdt(() -> input.setNextButtonState(false, false)); // as typing the last key does
            click(next);
            // Accepts the agreement, so the following Next starts the activation.
            click(named(AbstractButton.class, "act.licenseagree.radio"));
            click(next);
            String timer = "";
            // For up to 60 s, every 50 ms: each option pane is printed on one line and answered
            // with 0, the timer label is printed only when its text changes, and the first end
            // panel that shows ends the JVM with status 0.
            end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end) {
                for (java.awt.Component c : findAll(c -> c instanceof JOptionPane)) {
                    System.out.println("MESSAGE:" + String.valueOf(((JOptionPane) c).getMessage()).replace('\n', ' '));
                    answer((JOptionPane) c, 0);
                }
                JLabel status = (JLabel) findAll(c -> "act.internetstatus2.label".equals(c.getName())).stream()
                        .findFirst().orElse(null);
                if (status != null && !timer.equals(status.getText())) {
                    System.out.println("TIMER:" + (timer = status.getText()));
                }
                for (String panel : new String[] { "act.input.panel", "act.failuremain.panel" }) {
                    if (!findAll(c -> panel.equals(c.getName()) && c.isShowing()).isEmpty()) {
                        System.out.println("PANEL:" + panel);
                        System.exit(0);
                    }
                }
                pause(50);
            }
            // Status 1 when neither end panel showed within the 60 seconds.
            System.exit(1);
        }
    }
}
