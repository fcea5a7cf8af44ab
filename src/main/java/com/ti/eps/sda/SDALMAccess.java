package com.ti.eps.sda;

import com.telbevo.rms.LSAPIHelper;
import com.telbevo.rms.structs.Int32Buffer;
import com.ti.eps.sda.exception.SDAException;

import java.util.logging.Logger;

/**
 * Access to the licence manager: the licence check of the client application. loadLicenseMgr
 * must run first; until then every query throws IllegalStateException ("licence state cannot be
 * checked"). A licence counts only when the licence manager grants the feature; nothing else
 * (setting, date or file) makes one. Whether it is a trial or a subscription, and the days it has
 * left, are the terms the licence manager reports for the grant.
 */
public final class SDALMAccess {

    private static final Logger LOG = Logger.getLogger(SDALMAccess.class.getName());

    /** Contact server value that keeps the licence manager to the licences of this machine. */
    private static final String LOCAL_ONLY = "no-net";

    private static LSAPIHelper licenseMgr;

    private static String featureName;

    private static String featureVersion;

    private static SDAValidationListener listener;

    private static SDAClientIdentifier client;

    /** Handle of the granted licence, 0 while none is granted. */
    private static int licenseHandle;

    private SDALMAccess() {
    }

    /**
     * Loads the licence manager for the feature of the client. The listener is told the result of
     * each later licence request.
     */
    public static synchronized void loadLicenseMgr(String feature, String version,
                    SDAValidationListener validationListener, SDAClientIdentifier clientId)
                    throws SDAException {
        LSAPIHelper helper = new LSAPIHelper();
        int status = helper.VLSinitialize();
        if (status != 0) {
            throw new SDAException(SDAException.LM_NOT_LOADED, "Licence manager not initialised, status " + status);
        }
        licenseMgr = helper;
        featureName = feature;
        featureVersion = version;
        listener = validationListener;
        client = clientId;
        licenseHandle = 0;
        LOG.fine("Licence manager loaded for feature " + feature + " " + version);
    }

    private static void requireLicenseMgr() {
        if (licenseMgr == null) {
            throw new IllegalStateException("Licence manager not loaded");
        }
    }

    /**
     * Asks the licence manager to grant the feature. A refusal throws SDAException with code
     * c01 and the manager's status in the message.
     */
    public static synchronized void loadLicense() throws SDAException {
        requireLicenseMgr();
        Int32Buffer handle = new Int32Buffer();
        int status = licenseMgr.VLSrequestLicense(featureName, featureVersion, handle);
        licenseHandle = (status == 0) ? handle.get() : 0;
        if (listener != null) {
            listener.validationPerformed(new SDAValidationEvent(client, status == 0));
        }
        if (status != 0) {
            throw new SDAException(SDAException.NO_LICENSE, "No licence granted for " + featureName
                    + ", status " + status);
        }
        LOG.fine("Licence granted for " + featureName);
    }

    /**
     * As loadLicense, asking only for a licence of this machine.
     */
    public static synchronized void loadLocalLicense() throws SDAException {
        requireLicenseMgr();
        int status = licenseMgr.VLSsetContactServer(LOCAL_ONLY);
        if (status != 0) {
            throw new SDAException(SDAException.LM_NOT_LOADED, "Could not select the local licences, status " + status);
        }
        loadLicense();
    }

    /**
     * Gives up the granted licence, if any.
     */
    public static synchronized void releaseLicense() throws SDAException {
        requireLicenseMgr();
        licenseHandle = 0;
    }

    /**
     * True while the licence manager has granted the feature to this computer.
     */
    public static synchronized boolean isLaptopEnabled() {
        requireLicenseMgr();
        return licenseHandle != 0;
    }

    /**
     * The kind of the granted licence and the days it has left, as the licence manager reports
     * them; without a grant it reports none, and both are 0.
     */
    private static int[] getLicenseTerms() {
        requireLicenseMgr();
        Int32Buffer kind = new Int32Buffer();
        Int32Buffer daysLeft = new Int32Buffer();
        int status = licenseMgr.VLSgetLicenseTerms(licenseHandle, kind, daysLeft);
        if (status != 0) {
            LOG.fine("No licence terms for " + featureName + ", status " + status);
            return new int[] {LSAPIHelper.VLS_PERPETUAL_LICENSE, 0};
        }
        return new int[] {kind.get(), daysLeft.get()};
    }

    public static synchronized boolean hasTrialLicense() {
        return getLicenseTerms()[0] == LSAPIHelper.VLS_TRIAL_LICENSE;
    }

    public static synchronized int getTrialRemainingDays() {
        int[] terms = getLicenseTerms();
        return terms[0] == LSAPIHelper.VLS_TRIAL_LICENSE ? terms[1] : 0;
    }

    public static synchronized boolean hasSubscriptionLicense() {
        return getLicenseTerms()[0] == LSAPIHelper.VLS_SUBSCRIPTION_LICENSE;
    }

    /**
     * Days the granted licence has left; 0 for a perpetual licence or none.
     */
    public static synchronized int getLicenseExpirationDays() {
        return getLicenseTerms()[1];
    }
}
