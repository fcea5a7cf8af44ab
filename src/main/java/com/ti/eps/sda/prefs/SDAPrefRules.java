package com.ti.eps.sda.prefs;

import com.ti.eps.sda.exception.SDAPreferencesException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The SDA preferences, kept in a properties file in a per-user folder. The folder is the system
 * property sda.prefs.dir when set, otherwise ".sda" in the user's home folder. Values are read
 * from the file on first use (or by initialize); setters change them in memory until save.
 */
public final class SDAPrefRules {

    private static final Logger LOG = Logger.getLogger(SDAPrefRules.class.getName());

    public static final String PREFS_DIR_PROPERTY = "sda.prefs.dir";

    private static final String PREFS_FILE = "sda-prefs.properties";

    private static final String FIRST_TRIAL = "firstTrial";
    private static final String SUBSCRIPTION_WARNING_DAYS = "subscriptionWarningDays";
    private static final String ALLOW_SUBSCRIPTION_WARNING = "allowSubscriptionWarning";
    private static final String ACTIVATION_TIME_LIMIT = "activationTimeLimit";
    private static final String ACTIVATE_CONFIG_ITEM = "activateConfigItem";
    private static final String ACTIVATION_LOG_LOCATION = "activationLogLocation";
    private static final String LOG_DIRECTORY = "logDirectory";

    /** Seconds; the silent activation waits a random time below this before each try. */
    private static final int DEFAULT_ACTIVATION_TIME_LIMIT = 30;

    private static Properties prefs;

    private SDAPrefRules() {
    }

    /**
     * The preferences file; its folder is read from sda.prefs.dir on every call.
     */
    private static File getPrefsFile() {
        String dir = System.getProperty(PREFS_DIR_PROPERTY);
        if (dir == null || dir.length() == 0) {
            dir = System.getProperty("user.home") + File.separator + ".sda";
        }
        return new File(dir, PREFS_FILE);
    }

    /**
     * (Re)loads the preferences from the file. A missing file gives the defaults.
     */
    public static synchronized void initialize() throws SDAPreferencesException {
        Properties loaded = new Properties();
        File file = getPrefsFile();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                loaded.load(in);
            } catch (IOException e) {
                throw new SDAPreferencesException("Could not read preferences " + file, e);
            }
        }
        LOG.fine("Preferences loaded from " + file);
        prefs = loaded;
    }

    /**
     * Stores the preferences in the file, creating its folder if needed.
     */
    public static synchronized void save() throws SDAPreferencesException {
        File file = getPrefsFile();
        Properties toSave = get();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            toSave.store(out, "SDA preferences");
        } catch (IOException e) {
            throw new SDAPreferencesException("Could not write preferences " + file, e);
        }
        LOG.fine("Preferences saved to " + file);
    }

    private static synchronized Properties get() throws SDAPreferencesException {
        if (prefs == null) {
            initialize();
        }
        return prefs;
    }

    private static int getInt(String key, int def) throws SDAPreferencesException {
        String value = get().getProperty(key);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException nfe) {
                LOG.warning("Preference " + key + " is not a number: " + value);
            }
        }
        return def;
    }

    private static boolean getBoolean(String key, boolean def) throws SDAPreferencesException {
        String value = get().getProperty(key);
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }

    /**
     * True until the trial has been started once.
     */
    public static boolean isFirstTrial() throws SDAPreferencesException {
        return getBoolean(FIRST_TRIAL, true);
    }

    public static void setFirstTrial(boolean firstTrial) throws SDAPreferencesException {
        get().setProperty(FIRST_TRIAL, Boolean.toString(firstTrial));
    }

    public static void setSubscriptionWarningDays(int days) throws SDAPreferencesException {
        get().setProperty(SUBSCRIPTION_WARNING_DAYS, Integer.toString(days));
    }

    public static void setAllowSubscriptionWarning(boolean allow) throws SDAPreferencesException {
        get().setProperty(ALLOW_SUBSCRIPTION_WARNING, Boolean.toString(allow));
    }

    /**
     * Upper limit in seconds of the random delay before a silent activation; at least 1.
     */
    public static int getActivationTimeLimit() throws SDAPreferencesException {
        return Math.max(1, getInt(ACTIVATION_TIME_LIMIT, DEFAULT_ACTIVATION_TIME_LIMIT));
    }

    /**
     * True when every silent launch activates, rather than only the one after the first launch.
     */
    public static boolean getActivateConfigItem() throws SDAPreferencesException {
        return getBoolean(ACTIVATE_CONFIG_ITEM, false);
    }

    /**
     * "" when not set.
     */
    public static String getActivationLogLocation() throws SDAPreferencesException {
        return get().getProperty(ACTIVATION_LOG_LOCATION, "");
    }

    /**
     * The log folder set in the preferences, ending with a separator, or defaultDir when none is
     * set.
     */
    public static String getLogDirectory(String defaultDir) throws SDAPreferencesException {
        String dir = get().getProperty(LOG_DIRECTORY, "").trim();
        if (dir.length() == 0) {
            return defaultDir;
        }
        if (!dir.endsWith("/") && !dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        return dir;
    }
}
