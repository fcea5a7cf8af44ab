/*
 * Checks the three licence-number checks in ActivationGuiUtils, namely CRC, product match and
 * product type, and Utils.validateSerialNumberSilent, which applies them to a flow model and sets
 * its companion flag. The string constants are shared with LicenseNumberEntryTest. The static
 * block isolates the home folders when the class is initialised and fails initialisation if that
 * throws.
 */
package com.ti.eps.activation.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.ti.eps.activation.GuiTestSupport;
import com.ti.eps.activation.ui.WizardFlowModel;

import org.junit.jupiter.api.Test;

/** The three licence-number checks and the silent path's use of them (numbers made with LNDecoder's CRC). */
public class LicenseNumberRulesTest {

    public static final String VALID_36 = "BEBK7-M2QX4-PR9TC-W3NZ5-HJ8LD-6FGA88"; // product 36, single user
    /**
     * Differs from VALID_36 only in the last two characters and fails the CRC check.
     */
    public static final String BAD_CRC = "BEBK7-M2QX4-PR9TC-W3NZ5-HJ8LD-6FGA99";
    public static final String PRODUCT_35 = "BDBK7-M2QX4-PR9TC-W3NZ5-HJ8LD-6FGAYD";
    public static final String CONCURRENT_36 = "BEEK7-M2QX4-PR9TC-W3NZ5-HJ8LD-6FGAL2";
    public static final String COMPANION_36 = "BEHK7-M2QX4-PR9TC-W3NZ5-HJ8LD-6FGA8Y";
    static final String PRODUCT_37 = "BFBK7-M2QX4-PR9TC-W3NZ5-HJ8LD-6FGAH3";

    static {
        try {
            GuiTestSupport.isolate();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static WizardFlowModel model(int productId, boolean concurrent, String ln) {
        WizardFlowModel m = new WizardFlowModel();
        m.setProductId(productId);
        m.setConcurrentActivation(concurrent);
        m.setLicenseNumber(ln);
        return m;
    }

    private static boolean product(String ln, int productId) {
        // With product id 0 the model is also marked concurrent; that is the case in which any
        // product is expected to match.
        return ActivationGuiUtils.isLicenseNumberMatchesProductNumber(ln, model(productId, productId == 0, ln));
    }

    private static boolean type(String ln, boolean concurrent) {
        // Always checks against product 36; only the concurrent flag varies.
        return ActivationGuiUtils.isLicenseNumberMatchesProductType(ln, model(36, concurrent, ln));
    }

    @Test
    public void crcProductAndType() {
        // The CRC check gets VALID_36 without dashes, while BAD_CRC and the partial number are
        // passed with them.
        assertTrue(ActivationGuiUtils.isCheckCRCPassed(VALID_36.replace("-", "")));
        assertFalse(ActivationGuiUtils.isCheckCRCPassed(BAD_CRC));
        assertFalse(ActivationGuiUtils.isCheckCRCPassed("BEBK7-M2QX4"));

        assertTrue(product(VALID_36, 36));
        assertFalse(product(PRODUCT_35, 36));
        assertTrue(product(PRODUCT_35, 0), "no product id: any product");
        assertTrue(product(PRODUCT_37, 49), "49 is bound to 37");
        assertFalse(product(VALID_36, 49));

        // A single-user or companion number fits a single-user model; a concurrent number fits
        // only a concurrent model, and a single-user number does not fit one.
        assertTrue(type(VALID_36, false));
        assertTrue(type(COMPANION_36, false));
        assertFalse(type(CONCURRENT_36, false));
        assertTrue(type(CONCURRENT_36, true));
        assertFalse(type(VALID_36, true));
    }

    @Test
    public void silentValidationAppliesTheSameChecksAndMarksACompanion() {
        // A bad CRC, a wrong product, a concurrent number for a single-user model and a null
        // number all fail.
        for (String ln : new String[] { BAD_CRC, PRODUCT_35, CONCURRENT_36, null }) {
            assertFalse(Utils.validateSerialNumberSilent(model(36, false, ln)), ln);
        }
        WizardFlowModel m = model(36, false, COMPANION_36);
        assertTrue(Utils.validateSerialNumberSilent(m));
        assertTrue(m.isCompanion());
        // Reusing the model shows that a single-user number clears the companion flag again as
        // well as setting none.
        m.setLicenseNumber(VALID_36);
        assertTrue(Utils.validateSerialNumberSilent(m));
        assertFalse(m.isCompanion());
    }
}
