package com.ti.eps.activation.utils;

import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Manages the preference settings which this application uses to persist preferences across sessions.
 */
public class ActivationPreference {

    /** A class logger. */
    private static final Logger LOG = Logger.getLogger(ActivationPreference.class.getName());

    private final String BACKING_STORE_AVAIL = "BackingStoreAvail";
    private String LICENSE_ACCEPTED = "licenseAccepted";
    private String TRIAL_EXPIRED = "trialExpired";
    private boolean licenseAccepted;

    private Preferences prefs;
    private String nodeName;
    private boolean backingStoreAvailable;
    private String PREFS_BASE = "";

    private int versionType;

    private static String VERSION_TYPE  = "versionType";

    /**
     * Basic constructor.
     */
    public ActivationPreference(String prefBase) {
        // Uses "DEV" as the node name under prefBase.
        this(prefBase,"DEV");
    }

    /**
     * Basic constructor.
     */
    public ActivationPreference(String prefBase, String version) {
        // prefBase names the node under the system root, and version names the child node that
        // holds this version's values.
        PREFS_BASE = prefBase;
        this.nodeName = version;
        backingStoreAvailable = true;

        // Probes whether the system root can be written by toggling a flag and flushing it. Any
        // failure leaves backingStoreAvailable false, after which reads fall back to defaults and
        // writes stay in memory.
        try {
            LOG.fine("isBackingStoreAvailable : Preferences.systemRoot() " + PREFS_BASE);
            prefs = Preferences.systemRoot().node(PREFS_BASE);
            // toggle a value and flush it to check that the backing store is writable
            boolean oldValue = prefs.getBoolean(BACKING_STORE_AVAIL, false);
            prefs.putBoolean(BACKING_STORE_AVAIL, !oldValue);
            prefs.flush();
        } catch(BackingStoreException e) {
            LOG.severe("Backing store is unavailable:\n" + e.getMessage());
            backingStoreAvailable = false;
        }catch(Exception e) {
            LOG.severe("Backing store is unavailable:\n" + e.getMessage());
            backingStoreAvailable = false;
        }
    }


    /**
     * Returns 0 on first launch. Otherwise it returns the stored value, defaulting to 1, or 1 when
     * there is no backing store.
     */
    public int getVersionType() {
        if (isFirstLaunch()) {
            return 0;
        }else{
            if (backingStoreAvailable){
                final Preferences curPrefs = prefs.node(nodeName);
                versionType = curPrefs.getInt(VERSION_TYPE, 1);
            }else {
                versionType = 1;
            }
        }
        return versionType;
    }

    /**
     * Preferences.node creates the version node if it is missing, so after this call isFirstLaunch
     * sees the node as existing.
     */
    public void setVersionType(final int versionType) {
        this.versionType = versionType;
        if (backingStoreAvailable){
            final Preferences curPrefs = prefs.node(nodeName);
            curPrefs.putInt(VERSION_TYPE, versionType);
        }else {
            this.versionType = versionType;
        }
    }

    /**   <p>Returns true if the key specified exists, otherwise false is returned.</p>
     *
     * @param node - A node in the preference hierarchy.
     * @param key Key whose presence is to be tested.
     * @return true if the specified key exists, false otherwise.
     */
    public static boolean contains(final Preferences node, final String key)  {
        return node.get(key, null) != null;
    }

    /**
     * Returns true if the preferences node for this version does not exist yet or the key file
     * requests the license agreement to be shown.
     *
     * @return true if this is treated as the first launch.
     */
    public boolean isFirstLaunch() {
        // When the key file demands the license agreement, this is always treated as a first
        // launch, whatever the node state. A BackingStoreException is logged and also counts as a
        // first launch.
        boolean exists = false;
        try {
            if (backingStoreAvailable){
                exists = prefs.nodeExists(nodeName);
            }else {
                exists = false;
            }
        } catch(BackingStoreException e) {
            LOG.severe(e.getMessage());
        }
        if (KeyConfFileReader.isCorrectLicenseAgreement()) {
            return true;
        }
        return !exists;
    }

    /**
     * When there is no backing store, returns the value last passed to setLicenseAccepted, or
     * false if none was set.
     */
    public boolean isLicenseAcceptedAsAdmin() {
        if (isFirstLaunch()) {
            return false;
        }else{
            if (backingStoreAvailable){
                final Preferences curPrefs = prefs.node(nodeName);
                licenseAccepted = curPrefs.getBoolean(LICENSE_ACCEPTED, false);
            }
        }
        return licenseAccepted;
    }

    /**
     * Creates the version node when the store is available, which ends first-launch status unless
     * the key file forces it.
     */
    public void setLicenseAccepted(final boolean licenseAccepted) {
        LOG.fine("setLicenseAccepted at " + nodeName + " : "+ licenseAccepted);
        this.licenseAccepted = licenseAccepted;
        if (backingStoreAvailable){
            final Preferences curPrefs = prefs.node(nodeName);
            curPrefs.putBoolean(LICENSE_ACCEPTED, licenseAccepted);
        }
    }

    public boolean isBackingStoreAvailable(){
        return backingStoreAvailable;
    }



}
