/*
 * Checks the client launcher's three welcome choices. The Activate and Purchase tests start the
 * launcher through Driver via runJava, each with its own prefs folder under home, and judge it by
 * the printed argv, the returnCode line, the progress marker and the exit status. The trial tests
 * run in this JVM: one asks the welcome panel descriptor for the next panel under different
 * first-trial and shared-folder settings, and the other drives createActivationWizard on its own
 * thread and clicks through it. chooseTrial reaches private panel fields by reflection to add a
 * trial choice that the panel does not show.
 */
package com.ti.eps.activation.client;

import static com.ti.eps.activation.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.eps.activation.client.ui.ClientAppWelcomePanel;
import com.ti.eps.activation.client.ui.ClientAppWelcomePanelDescriptor;
import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** The client launcher's Activate, Purchase and Trial choices. */
public class ClientLauncherTest {

    /**
     * Folder returned by isolate(), set once when the class loads; the prefs, bin, log and temp
     * files of every test are created under it.
     */
    static File home;

    static {
        try {
            // A static initializer cannot throw checked exceptions, so a failure is wrapped and
            // the class fails to initialize.
            home = isolate();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs client.Main as a user: picks the welcome choice named by the property "choice", presses
     * Next, prints the Activator's argv when its input panel shows, and cancels the Activator.
     */
    public static class Driver {
        public static void main(String[] args) throws Exception {
            // Registered before Main.main runs, so the first opening of the dialog named
            // act.internet.dialog is seen; the printed marker is what the purchase test looks for
            // in the output.
            Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
                if (e.getID() == WindowEvent.WINDOW_OPENED
                        && "act.internet.dialog".equals(((WindowEvent) e).getWindow().getName())) {
                    System.out.println("PROGRESS shown");
                }
            }, AWTEvent.WINDOW_EVENT_MASK);
            // The property "choice" picks the button: "1" gives act.clientwelcome1.button. The
            // thread is a daemon so that it does not keep the JVM alive once Main returns.
            Thread user = new Thread(() -> {
                click(named(AbstractButton.class, "act.clientwelcome" + System.getProperty("choice") + ".button"));
                click(named(AbstractButton.class, "act.wizard.next.button"));
                named(JPanel.class, "act.input.panel");
                // Printed only after the input panel has been found, so the argv belongs to the
                // Activator that is now open.
                System.out.println("ARGV[" + System.getProperty("app.slas.argv") + "]");
                // the wizard may still be settling: press Cancel and confirm until it has closed
                for (int i = 0; i < 10 && !findAll(c -> "act.input.panel".equals(c.getName())).isEmpty(); i++) {
                    // At most 10 rounds of about 1.4 s each; the loop ends early once no input
                    // panel is left.
                    findAll(c -> "act.wizard.cancel.button".equals(c.getName()))
                            .forEach(c -> click((AbstractButton) c));
                    pause(700);
                    findAll(c -> c instanceof JOptionPane)
                            .forEach(c -> answer((JOptionPane) c, ((JOptionPane) c).getOptions()[0]));
                    pause(700);
                }
            });
            user.setDaemon(true);
            user.start();
            // Main runs on this thread while the user thread drives its windows.
            Main.main(args);
        }
    }

    /**
     * Each call makes a fresh prefs folder, so runs never share preferences. In the logDirectory
     * line, backslashes are turned into forward slashes, because a properties file reads a
     * backslash as an escape.
     */
    private Run runClient(String choice, Map<String, String> env) throws Exception {
        File prefs = Files.createTempDirectory(home.toPath(), "prefs").toFile();
        Files.write(new File(prefs, "sda-prefs.properties").toPath(),
                ("logDirectory=" + new File(prefs, "log").getPath().replace("\\", "/") + "\n").getBytes());
        Map<String, String> props = new HashMap<String, String>();
        props.put("sda.prefs.dir", prefs.getPath());
        props.put("sda.shared.dir", new File(prefs, "shared").getPath());
        props.put("choice", choice);
        // Hands runJava the Driver's class name, the three properties, the environment and the
        // limit 60; the returned Run carries output and exit status.
        return runJava(Driver.class.getName(), props, env, 60);
    }

    @Test
    public void activateClosesWith100AndTheActivatorsResultIsTheExitStatus() throws Exception {
        // Choice "1" is Activate; it must close with 100, its argv must start " -l= -p=36 " and
        // must not end in " -i -f", and the exit status must be 1.
        Run run = runClient("1", new HashMap<String, String>());

        assertTrue(run.output.contains("returnCode on closing : 100"), run.output);
        assertTrue(run.output.contains("ARGV[ -l= -p=36 "), run.output);
        assertFalse(run.output.contains(" -i -f]"), run.output);
        assertEquals(1, run.exit, run.output);
    }

    @Test
    public void purchaseOpensTheBrowserOnThePurchaseUrlThenStartsTheActivatorWithI() throws Exception {
        File bin = Files.createTempDirectory(home.toPath(), "bin").toFile();
        File opened = new File(bin, "opened.txt");
        File xdg = new File(bin, "xdg-open");
        // A shell script named xdg-open that appends its first argument to opened.txt, so the URL
        // that would open in a browser can be read back; it needs /bin/sh.
        Files.write(xdg.toPath(), ("#!/bin/sh\necho \"$1\" >> '" + opened.getPath() + "'\n").getBytes());
        assertTrue(xdg.setExecutable(true));
        Map<String, String> env = new HashMap<String, String>();
        // Putting bin first on PATH makes this script the one found.
        env.put("PATH", bin.getPath() + File.pathSeparator + System.getenv("PATH"));

        // Choice "3" is Purchase.
        Run run = runClient("3", env);

        assertTrue(run.output.contains("PROGRESS shown"), run.output);
        assertTrue(run.output.contains("returnCode on closing : 109"), run.output);
        // (?s) lets . match newlines; the argv must end in " -i -f" right before its closing
        // bracket.
        assertTrue(run.output.matches("(?s).*ARGV\\[[^\\]]* -i -f\\].*"), run.output);
        assertEquals(ActivationMessageUtils.lookupMessage("app.activation.TECAS.PurchaseURL"),
                new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8).trim());
        assertEquals(1, run.exit, run.output);
    }

    /** Starts behind the licence check: turns the panel's trial choice on and selects it. */
    private static void chooseTrial(ClientAppWelcomePanel panel) {
        // Runs on the event thread, since it changes Swing components.
        onEdt(() -> {
            try {
                AbstractButton trial = (AbstractButton) field(panel, "jRadioButton2");
                // Giving the button TRIAL_ACTION and putting it in the panel's group makes it
                // selectable exactly like the panel's other choices.
                trial.setActionCommand(ClientAppWelcomePanel.TRIAL_ACTION);
                ((ButtonGroup) field(panel, "jButtonGroup")).add(trial);
                trial.setSelected(true);
            } catch (Exception e) {
                // Reflection throws checked exceptions that the lambda cannot pass on.
                throw new RuntimeException(e);
            }
        });
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at fields declared in ClientAppWelcomePanel itself, not in
        // its superclasses; setAccessible allows reading private ones.
        Field f = ClientAppWelcomePanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void trialGoesToTheLicencePanelOnAFirstTrialOrWithoutWriteAccess() throws Exception {
        // Saved so that the finally block restores it, because a later step points it at an
        // impossible folder.
        String shared = System.getProperty("sda.shared.dir");
        WizardFlowModel model = new WizardFlowModel();
        ClientAppWelcomePanelDescriptor d = new ClientAppWelcomePanelDescriptor(model);
        chooseTrial(d.getWelcomePanel());
        try {
            // On a first trial the descriptor leads to LICENSE_PANEL and marks the trial as
            // selected; otherwise it returns FINISH.
            SDAPrefRules.setFirstTrial(true);
            assertEquals("LICENSE_PANEL", d.getNextPanelDescriptor());
            assertTrue(model.isTrialSelected());

            SDAPrefRules.setFirstTrial(false);
            assertEquals(ClientAppWelcomePanelDescriptor.FINISH, d.getNextPanelDescriptor());

            // a shared folder that cannot be created under a plain file: no write access
            File plain = File.createTempFile("plain", ".txt", home);
            // The folder cannot be created under a plain file, so even with firstTrial false the
            // answer goes back to LICENSE_PANEL.
            System.setProperty("sda.shared.dir", new File(plain, "shared").getPath());
            assertEquals("LICENSE_PANEL", d.getNextPanelDescriptor());
        } finally {
            System.setProperty("sda.shared.dir", shared);
        }
    }

    @Test
    public void trialThatFinishesIsReportedAs110() throws Exception {
        // Not a first trial, so according to the previous test a chosen trial finishes instead of
        // going to the licence panel.
        SDAPrefRules.setFirstTrial(false);
        ClientActivationUI caw = new ClientActivationUI();
        caw.setAppId("TECAS");
        caw.setProductId(ClientActivationUI.PROD_ID_TECAS);
        caw.setVersion("1.7.DEV");
        caw.setLogDir(new File(home, "log").getPath());
        // The wizard runs on its own daemon thread; its result is read only after the clicks,
        // through status.get with a 20 s limit.
        FutureTask<Integer> status = new FutureTask<Integer>(() -> caw.createActivationWizard(null, true));
        Thread t = new Thread(status);
        t.setDaemon(true);
        t.start();

        ClientAppWelcomePanel panel = named(ClientAppWelcomePanel.class, "act.clientwelcome.panel");
        assertTrue(labelShows("Welcome to CAS Teacher Software"));
        // the licence manager reports no days: the expired text and the purchase link show
        assertTrue(labelShows(ActivationMessageUtils.lookupMessage("app.WelcomePanel.expired.todo")
                .replace("{2}", "CAS Teacher Software")));
        assertTrue(labelShows(ActivationMessageUtils.lookupMessage("app.activation.TECAS.PurchaseURL")));
        // The panel shows no act.clientwelcome2.button, which is why chooseTrial adds the trial
        // choice by hand.
        assertTrue(findAll(c -> "act.clientwelcome2.button".equals(c.getName())).isEmpty(), "no Trial choice");
        chooseTrial(panel);
        click(named(AbstractButton.class, "act.wizard.next.button"));

        assertEquals(110, status.get(20, TimeUnit.SECONDS));
    }
}
