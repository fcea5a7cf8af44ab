package com.ti.eps.sda.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.activation.GuiTestSupport;
import com.ti.eps.activation.utils.ReadWriteTextFile;

import java.io.File;

import org.junit.jupiter.api.Test;

/** The SDA preferences kept in the prefs folder from one run to the next. */
public class SDAPrefRulesTest {

    @Test
    public void savedPreferencesAreThereForTheNextRun() throws Exception {
        File prefs = new File(GuiTestSupport.isolate(), "prefs/sda-prefs.properties");
        SDAPrefRules.initialize();
        assertTrue(SDAPrefRules.isFirstTrial());
        SDAPrefRules.setFirstTrial(false);
        SDAPrefRules.setSubscriptionWarningDays(7);
        SDAPrefRules.setAllowSubscriptionWarning(false);
        SDAPrefRules.save();

        SDAPrefRules.initialize(); // what the next run does first
        assertFalse(SDAPrefRules.isFirstTrial());
        String stored = ReadWriteTextFile.getContents(prefs);
        assertTrue(stored.contains("subscriptionWarningDays=7") && stored.contains("allowSubscriptionWarning=false"), stored);
    }

    @Test
    public void deployerSettingsAreReadWithTheDelayLimitAtLeastOneSecond() throws Exception {
        File home = GuiTestSupport.isolate();
        SDAPrefRules.initialize();
        assertEquals(30, SDAPrefRules.getActivationTimeLimit());
        assertFalse(SDAPrefRules.getActivateConfigItem());
        assertEquals("/default/", SDAPrefRules.getLogDirectory("/default/"));

        new File(home, "prefs").mkdirs();
        ReadWriteTextFile.setContents(new File(home, "prefs/sda-prefs.properties"),
                "activationTimeLimit=0\nactivateConfigItem=true\nactivationLogLocation=/var/act\nlogDirectory=/var/log/act\n");
        SDAPrefRules.initialize();
        assertEquals(1, SDAPrefRules.getActivationTimeLimit());
        assertTrue(SDAPrefRules.getActivateConfigItem());
        assertEquals("/var/act", SDAPrefRules.getActivationLogLocation());
        assertEquals("/var/log/act" + File.separator, SDAPrefRules.getLogDirectory("/default/"));
    }
}
