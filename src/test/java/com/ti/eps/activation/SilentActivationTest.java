/*
 * Runs the Activator with -q in child JVMs whose working folder holds activation.cfg, then checks
 * the printed output, a marker file in the shared folder and the host-named error log the
 * configuration sends to its status folder. deployment builds a fresh folder tree per test with
 * the configuration, an optional deployment licence and a preferences file; launch starts one run
 * from the run folder with DEV as the activation URL. Tests that use the activation server stop it
 * in finally, so a failed assertion still frees port 8088.
 */
package com.ti.eps.activation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.utils.ReadWriteTextFile;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The silent deployment activation: the Activator started with -q in a folder holding the
 * deployment configuration (activation.cfg), against the activation-server stand-in.
 */
public class SilentActivationTest {

    /** Valid for product 36, single user (its CRC computed with LNDecoder). */
    private static final String LICENSE_NUMBER = "BEBQRSTUVWXYZ23456789ABCDEFGHVB";

    /**
     * Every run in these tests is expected to print this line with code 1.
     */
    private static final String RETURNED_1 = "Dialog return code is (0=Finish,1=Cancel,2=Error): 1";

    /** A deployment: configuration naming the licence folder and status folder, licence file, prefs. */
    private static File deployment(boolean activateEveryLaunch, boolean withLicense) throws Exception {
        File home = GuiTestSupport.isolate();
        // All folders are created up front: licdir is what launch passes as -l, while lic is the
        // folder LICENSE_FILE_DIR names.
        for (String d : new String[] { "run", "lic", "status", "prefs", "licdir" }) {
            new File(home, d).mkdirs();
        }
        // Written into run because launch starts the child JVM in that folder, which is where a
        // relative activation.cfg is found.
        ReadWriteTextFile.setContents(new File(home, "run/activation.cfg"), "# deployment\nLICENSE_FILE_DIR=" + new File(home, "lic")
                + "\nREMOTE_STATUS_LOG_DIR=" + new File(home, "status") + "\n");
        if (withLicense) {
            ReadWriteTextFile.setContents(new File(home, "lic/deployment.properties"), "#_License.Number=" + LICENSE_NUMBER + "\n");
        }
        // activateConfigItem decides, as the tests below show, whether every launch activates
        // (true) or the first launch only records itself and the next one activates (false).
        ReadWriteTextFile.setContents(new File(home, "prefs/sda-prefs.properties"),
                "activationTimeLimit=1\nactivateConfigItem=" + activateEveryLaunch + "\n");
        return home;
    }

    private static GuiTestSupport.Run launch(File home, String licDir, long timeoutSec) throws Exception {
        Map<String, String> props = new HashMap<String, String>();
        props.put("sda.prefs.dir", new File(home, "prefs").getPath());
        props.put("sda.shared.dir", new File(home, "shared").getPath());
        // -q selects silent mode; -l takes the named subfolder, so passing no-such-folder points
        // at a folder that does not exist.
        props.put("app.slas.argv", " -p=36 -l=" + new File(home, licDir) + " -d=" + new File(home, "logs") + " -q");
        // When the wizard stays open, timeoutSec ends the child and runJavaIn reports exit -999
        // with whatever output was written.
        return GuiTestSupport.runJavaIn(new File(home, "run"), "com.ti.eps.activation.Activator", props,
                Collections.singletonMap("ACTIVATION_URL", "DEV"), timeoutSec);
    }

    private static File errorLogFile(File home) {
        // Named after this machine's host name, since the child JVM runs on the same host.
        return new File(home, "status/" + ActivationUI.getHostName() + "_GenericActivation_ERROR.log");
    }

    private static String errorLog(File home) {
        // Empty text when the log was not written, so the contains checks fail instead of
        // throwing.
        return errorLogFile(home).isFile() ? ReadWriteTextFile.getContents(errorLogFile(home)) : "";
    }

    @Test
    public void withActivateConfigEveryLaunchActivatesAndARefusalLeavesTheMergedErrorLog() throws Exception {
        File home = deployment(true, true);
        activationserver.ActivationServer server = GuiTestSupport.startActivationServer();
        try {
            // Two launches with the log deleted in between, so the second run has to write a
            // merged log of its own.
            for (int launch = 0; launch < 2; launch++) {
                GuiTestSupport.Run run = launch(home, "licdir", 60);
                assertTrue(run.output.contains("TRANSACTION DETAIL:P20"), run.output);
                assertTrue(run.output.contains(RETURNED_1), run.output);
                String log = errorLog(home);
                // the C log first, then the Java log of this launch
                assertTrue(log.indexOf("initN") >= 0 && log.indexOf("initN") < log.indexOf("TRANSACTION DETAIL:P20"), log);
                errorLogFile(home).delete();
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void firstLaunchOnlyReservesTheNextWhichActivatesAndThenOpensTheWizard() throws Exception {
        File home = deployment(false, true);
        GuiTestSupport.Run first = launch(home, "licdir", 60);
        // The first launch must not start activation; the marker in shared records that it ran.
        assertFalse(first.output.contains("Silent activation started"), first.output);
        assertTrue(new File(home, "shared/silentActivation.firstLaunch").exists());

        activationserver.ActivationServer server = GuiTestSupport.startActivationServer();
        try {
            // the wizard stays open, so the run is ended after a while
            GuiTestSupport.Run second = launch(home, "licdir", 15);
            assertTrue(second.output.contains("TRANSACTION DETAIL:P20"), second.output);
            assertTrue(second.output.contains("Open wizard after activation silent unsuccessful"), second.output);
            assertTrue(second.output.contains("Create activation wizard"), second.output);
            // The second launch activates and removes the marker.
            assertFalse(new File(home, "shared/silentActivation.firstLaunch").exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void missingLicenceFileOrUnwritableLicenceFolderFailsWithTheErrorLog() throws Exception {
        File home = deployment(true, false);
        // With no deployment.properties the run reports the full expected path and writes the
        // error log.
        GuiTestSupport.Run missing = launch(home, "licdir", 60);
        assertTrue(missing.output.contains("deployment license was not found at " + new File(home, "lic/deployment.properties")),
                missing.output);
        assertTrue(missing.output.contains(RETURNED_1), missing.output);
        assertTrue(errorLog(home).contains("was not found"));

        // The licence file is restored, then -l points at a missing folder, so the run has to fail
        // before any transaction.
        ReadWriteTextFile.setContents(new File(home, "lic/deployment.properties"), "#_License.Number=" + LICENSE_NUMBER + "\n");
        GuiTestSupport.Run noWrite = launch(home, "no-such-folder", 60);
        // The A15 text comes from ActivationMessageUtils, so the checks below do not hard-code the
        // message.
        String a15 = ActivationMessageUtils.lookupMessage("A15");
        assertTrue(noWrite.output.contains(a15), noWrite.output);
        assertFalse(noWrite.output.contains("TRANSACTION DETAIL"), noWrite.output);
        assertTrue(noWrite.output.contains(RETURNED_1), noWrite.output);
        assertTrue(errorLog(home).contains(a15));
    }
}
