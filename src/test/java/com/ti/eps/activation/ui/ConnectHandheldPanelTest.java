/*
 * Drives the companion connect panel in this JVM through Walk, with program options set under the
 * isolated home when the class loads. The helpers poll every 100 ms for up to TIMEOUT_MS, either
 * for the check box to be enabled again or for a message label to show. The single test checks
 * that the check box controls Next, that three failed tries without a device bring the contact
 * dialog only on the third, and what the connection timer task does when run directly. It then
 * sets two handhelds in navnet.devices and restarts DeviceUtil.
 */
package com.ti.eps.activation.ui;

import static com.ti.eps.activation.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.navnet.DeviceUtil;
import com.ti.eps.activation.ui.CompanionActivationTest.Walk;
import com.ti.eps.activation.utils.ActivationMessageUtils;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * The connect panel of a companion activation with no handheld, then two: its check box, the
 * messages, the contact dialog from the third failed try, and the connection timer's report.
 */
public class ConnectHandheldPanelTest {

    static {
        try {
            Walk.programOptions(isolate());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the last try has ended and the panel is enabled again. */
    private static JCheckBox enabledBox() {
        JCheckBox box = Walk.connected();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // Returns the box even if the wait ran out while it was still disabled; callers then fail
        // on their own checks.
        while (!box.isEnabled() && System.currentTimeMillis() < end) {
            pause(100);
        }
        return box;
    }

    private static void activate() {
        JCheckBox box = enabledBox();
        // ticking again clears the last message
        onEdt(() -> box.setSelected(false));
        click(box);
        click(Walk.next());
    }

    private static void waitForLabel(String key) {
        String text = ActivationMessageUtils.lookupMessage(key);
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!labelShows(text) && System.currentTimeMillis() < end) {
            pause(100);
        }
        // Asserting after the loop makes a timeout fail with the missing text as the message.
        assertTrue(labelShows(text), text);
    }

    private static boolean contactDialogShows() {
        // Any option pane that is showing counts as the contact dialog.
        return !findAll(c -> c instanceof JOptionPane && c.isShowing()).isEmpty();
    }

    @Test
    public void noDeviceThenTwoDevices() throws Exception {
        Walk.walkToConnectPanel();
        JCheckBox box = Walk.connected();
        assertFalse(Walk.next().isEnabled());
        click(box);
        assertTrue(Walk.next().isEnabled());
        click(box);
        assertFalse(Walk.next().isEnabled());

        for (int i = 1; i <= 3; i++) {
            activate();
            waitForLabel("app.CompanionConnectionPanel.label.notDevice");
            pause(500);
            // Only try 3 must bring the contact dialog: i == 3 is true only then.
            assertEquals(i == 3, contactDialogShows(), "contact dialog at try " + i);
        }
        answer(optionPane(ActivationMessageUtils.lookupMessage("app.CompanionConnectionPanel.error.message")),
                JOptionPane.YES_OPTION);
        assertTrue(new File(ActivationUI.getLogDir(), "navnetlog.csv").isFile());

        // what the 30 s connection timer runs
        ConnectHandheldPanel panel = waitFor(ConnectHandheldPanel.class, c -> true);
        ConnectHandheldPanelDescriptor descriptor = (ConnectHandheldPanelDescriptor) panel.getDescriptor();
        enabledBox();
        click(box);
        click(box);
        assertTrue(Walk.next().isEnabled());
        assertFalse(labelShows(ActivationMessageUtils.lookupMessage("app.CompanionConnectionPanel.label.notDevice")));
        // The timer task is built through the descriptor and run on this thread, so its effect is
        // checked without waiting 30 s.
        descriptor.new ConnectTimerTask(panel).run();
        pause(300);
        assertFalse(box.isSelected());
        assertFalse(Walk.next().isEnabled());
        waitForLabel("app.CompanionConnectionPanel.label.notDevice");

        // two handhelds attached
        System.setProperty("navnet.devices", "0C1B2C3D4E5F6071:0F:4.5.0,0C99887766554433:0F:4.5.0");
        // Restarting DeviceUtil makes the new device list take effect; the pause gives it time to
        // start up.
        DeviceUtil.shutdown();
        DeviceUtil.init(ActivationUI.getLogDir());
        pause(1000);
        activate();
        waitForLabel("app.CompanionConnectionPanel.label.moreThanOneDevice");
        // With two handhelds the message differs, and no contact dialog follows.
        assertFalse(contactDialogShows());
    }
}
