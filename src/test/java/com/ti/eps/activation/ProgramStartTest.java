package com.ti.eps.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ReadWriteTextFile;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/** The programs that end the process, each run in its own JVM as a user starts it. */
public class ProgramStartTest {

    private static Map<String, String> isolatedProps() throws Exception {
        GuiTestSupport.isolate();
        Map<String, String> props = new HashMap<String, String>();
        props.put("sda.prefs.dir", System.getProperty("sda.prefs.dir"));
        props.put("sda.shared.dir", System.getProperty("sda.shared.dir"));
        return props;
    }

    @Test
    public void activatorWithoutArgvLogsTheParseErrorAndExitsWithZero() throws Exception {
        // Without a log folder option the log goes to the install folder.
        File log = new File(ActivationGuiUtils.getInstallationPath(), "Activator-A.log");
        log.delete();
        GuiTestSupport.Run run = GuiTestSupport.runJava(Activator.class.getName(), isolatedProps(),
                new HashMap<String, String>(), 60);
        assertEquals(0, run.exit, run.output);
        assertTrue(ReadWriteTextFile.getContents(log).contains("Missing parameter"), run.output);
    }

    @Test
    public void hostExitEndsWithZero() throws Exception {
        GuiTestSupport.Run run = GuiTestSupport.runJava(ExitFromMenu.class.getName(), isolatedProps(),
                new HashMap<String, String>(), 60);
        assertEquals(0, run.exit, run.output);
    }

    /** Starts the host demo and chooses File > Exit; status 3 means Exit did not end the program. */
    public static class ExitFromMenu {
        public static void main(String[] args) {
            Main.main(args);
            JMenu file = GuiTestSupport.named(JMenu.class, "act.hostfile.menu");
            for (Component c : file.getMenuComponents()) {
                if ("act.hostfileexit.menuitem".equals(c.getName())) {
                    GuiTestSupport.onEdt(() -> ((JMenuItem) c).doClick());
                }
            }
            GuiTestSupport.pause(10000);
            System.exit(3);
        }
    }
}
