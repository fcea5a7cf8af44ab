package com.ti.eps.sda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ti.eps.sda.exception.SDAException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The licence check through the licence manager (its stand-in grants nothing). */
public class SDALMAccessTest {

    @Test
    public void queriesNeedTheLicenceManagerWhichGrantsNoLicence() throws Exception {
        assertThrows(IllegalStateException.class, SDALMAccess::hasTrialLicense);
        assertThrows(IllegalStateException.class, SDALMAccess::getLicenseExpirationDays);
        assertThrows(IllegalStateException.class, SDALMAccess::loadLicense);

        List<Boolean> told = new ArrayList<Boolean>();
        SDALMAccess.loadLicenseMgr("TI-NspireCASTE", "1.0", e -> told.add(e.isValid()),
                new SDAClientIdentifier("TECAS", "client", "1.7", 38, null, null));
        assertEquals(SDAException.NO_LICENSE, assertThrows(SDAException.class, SDALMAccess::loadLicense).getMsgCode());
        assertEquals(SDAException.NO_LICENSE, assertThrows(SDAException.class, SDALMAccess::loadLocalLicense).getMsgCode());
        assertEquals(List.of(false, false), told);
        assertFalse(SDALMAccess.isLaptopEnabled());
        assertFalse(SDALMAccess.hasTrialLicense());
        assertFalse(SDALMAccess.hasSubscriptionLicense());
    }
}
