package com.ti.eps.activation.utils;

import java.util.logging.Logger;

import com.ti.eps.activation.ui.ActivationInputPanel;
import com.ti.eps.activation.ui.WizardFlowModel;

/**
 * Checks for the silent activation, which has no window.
 */
public class Utils {

    private static final Logger LOG = Logger.getLogger(Utils.class.getName());

    /**
     * Applies the licence-number panel's checks to the flow model's licence number: the CRC,
     * then the product number and type. A valid number marks the activation companion or not.
     * 
     * @return true when the licence number is valid for this activation
     */
    public static boolean validateSerialNumberSilent(WizardFlowModel flowModel) {
        String ln = flowModel.getLicenseNumber();
        if (ln == null || !ActivationGuiUtils.isCheckCRCPassed(ln)) {
            LOG.severe(ActivationMessageUtils.lookupMessage("A17") + " [" + ln + "]");
            return false;
        }
        if (!ActivationGuiUtils.isLicenseNumberMatchesProductNumber(ln, flowModel)
                || !ActivationGuiUtils.isLicenseNumberMatchesProductType(ln, flowModel)) {
            LOG.severe(ActivationMessageUtils.lookupMessage("A20") + " [" + ln + "]");
            return false;
        }
        flowModel.setCompanion(ActivationInputPanel.isCompanionNumber(ln));
        return true;
    }
}
