package com.ti.eps.activation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Shared test helpers: an isolated home for preferences and logs, finding components by name in
 * the showing windows, pressing buttons on the Swing thread, and starting a program in its own JVM.
 */
public final class GuiTestSupport {

    public static final long TIMEOUT_MS = 20000;

    private GuiTestSupport() {
    }

    /** Points the SDA preferences and shared data at fresh folders; call before the classes load. */
    public static File isolate() throws IOException {
        File home = Files.createTempDirectory("act-test").toFile();
        System.setProperty("sda.prefs.dir", new File(home, "prefs").getPath());
        System.setProperty("sda.shared.dir", new File(home, "shared").getPath());
        return home;
    }

    public static void onEdt(Runnable r) {
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            } else {
                SwingUtilities.invokeAndWait(r);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Every component (recursively) of every showing window that matches. */
    public static List<Component> findAll(Predicate<Component> p) {
        List<Component> found = new ArrayList<Component>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                collect(w, p, found);
            }
        }
        return found;
    }

    private static void collect(Component c, Predicate<Component> p, List<Component> found) {
        if (p.test(c)) {
            found.add(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, p, found);
            }
        }
    }

    /** Waits until a showing component matches, and returns it. */
    public static <T extends Component> T waitFor(Class<T> type, Predicate<Component> p) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            for (Component c : findAll(p)) {
                if (type.isInstance(c) && c.isShowing()) {
                    return type.cast(c);
                }
            }
            pause(100);
        }
        throw new AssertionError("No showing " + type.getSimpleName() + " matched in time");
    }

    public static <T extends Component> T named(Class<T> type, String name) {
        return waitFor(type, c -> name.equals(c.getName()));
    }

    /** A showing button with exactly this text. */
    public static AbstractButton button(String text) {
        return waitFor(AbstractButton.class, c -> c instanceof AbstractButton
                && text.equals(((AbstractButton) c).getText()));
    }

    /** Presses the button on the Swing thread without waiting for what it opens. */
    public static void click(AbstractButton b) {
        SwingUtilities.invokeLater(() -> b.doClick());
        pause(300);
    }

    public static void setText(JTextComponent field, String text) {
        onEdt(() -> field.setText(text));
    }

    /** Waits for a showing option pane whose message contains the text, and returns that message. */
    public static JOptionPane optionPane(String contains) {
        return waitFor(JOptionPane.class, c -> c instanceof JOptionPane
                && String.valueOf(((JOptionPane) c).getMessage()).contains(contains));
    }

    /** Answers a showing option pane with the given option value (for example JOptionPane.YES_OPTION). */
    public static void answer(JOptionPane pane, Object value) {
        onEdt(() -> {
            pane.setValue(value);
            JDialog d = (JDialog) SwingUtilities.getWindowAncestor(pane);
            if (d != null) {
                d.dispose();
            }
        });
    }

    /** True when a showing label's text contains the given text. */
    public static boolean labelShows(String text) {
        return !findAll(c -> c instanceof JLabel && c.isShowing()
                && String.valueOf(((JLabel) c).getText()).contains(text)).isEmpty();
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts the activation-server stand-in on the bundle's DEV port (8088), waiting while another
     * run holds the port. Stop it with stop().
     */
    public static activationserver.ActivationServer startActivationServer() throws Exception {
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                activationserver.ActivationServer server = new activationserver.ActivationServer(8088);
                server.start();
                return server;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                pause(500);
            }
        }
    }

    /** Output and exit status of a program run in its own JVM. */
    public static final class Run {
        public final int exit;
        public final String output;

        Run(int exit, String output) {
            this.exit = exit;
            this.output = output;
        }
    }

    /**
     * Starts mainClass in a new JVM with this test's classpath and library path, the given system
     * properties and extra environment, and waits at most timeoutSec for it.
     */
    public static Run runJava(String mainClass, Map<String, String> props, Map<String, String> env,
            long timeoutSec) throws Exception {
        return runJavaIn(null, mainClass, props, env, timeoutSec);
    }

    /** As runJava, with the new JVM started in the folder dir (null: this one), for files read relative to it. */
    public static Run runJavaIn(File dir, String mainClass, Map<String, String> props, Map<String, String> env,
            long timeoutSec) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("-Djava.library.path=" + System.getProperty("java.library.path"));
        for (Map.Entry<String, String> e : props.entrySet()) {
            cmd.add("-D" + e.getKey() + "=" + e.getValue());
        }
        cmd.add(mainClass);
        File out = File.createTempFile("act-run", ".txt");
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out);
        pb.environment().putAll(env);
        Process p = pb.start();
        boolean ended = p.waitFor(timeoutSec, TimeUnit.SECONDS);
        if (!ended) {
            p.destroyForcibly().waitFor();
        }
        return new Run(ended ? p.exitValue() : -999, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }
}
