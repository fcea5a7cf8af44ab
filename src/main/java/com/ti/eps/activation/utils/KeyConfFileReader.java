package com.ti.eps.activation.utils;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Reads and Questions a properties-file for TRUE false or a set value.
 *
 *  If activated, the file is loaded and its values are checked on request.
 *  If not, every check returns false. The activation will then just work as usual.
 */
public class KeyConfFileReader {

    /** Switch for activating the Key File reader. */
    private static boolean KEY_FILE_ACTIVATED = false;

    /** Key for Skipping initial values.*/
    private static String KEY_SKIP_IV = "K1";
    /** Key for executing a false activation.*/
    private static String KEY_FALSE_ACTIVATION = "K2";
    /** Key for activating the preproduction URL.*/
    private static String KEY_PREPRODUCTION_URL = "K3";
    /** Key for displaying license agreement.*/
    private static String KEY_LICENSE_AGREEMENT = "K4";
    /** Current number of trial days. */
    private static int TRIAL_LEFT = 0;

    /** A class logger. */
    private static Logger LOG = Logger.getLogger(KeyConfFileReader.class.getName());

    /** Name of properties-File.*/
    private static String FILE_NAME;

    /** Properties loaded from the key file. */
    private static Properties props;

    /**
     * Disables caller to instantiate this class.
     */
    private KeyConfFileReader() {}

    /**
     * Loads and reads property-File and sets the values.
     *
     * @param activate the switch to activate the file reading.
     */
    public static void activateKeyFile(boolean activate) {
            // The file name comes from the message bundle. If the file cannot be loaded,
            // activation is switched off again.
            KEY_FILE_ACTIVATED = activate;
            if (KEY_FILE_ACTIVATED) {
                FILE_NAME = ActivationMessageUtils.lookupMessage("app.keyFile.name");
                LOG.fine("Key File Active looking for File : " +  FILE_NAME);
            loadProperties(FILE_NAME);
            }else{
            LOG.fine("KeyFile not Activated");
        }
    }

    /**
     * Sets the current number of trial days left.
     *
     * @param trialDays current number of trial days left.
     */
    public static void setTrialLeft(String trialDays) {
        // Throws NumberFormatException if the text is not an integer.
        TRIAL_LEFT = Integer.parseInt(trialDays);
    }

    /**
     * Sets the current number of trial days left.
     *
     * @param trialDays current number of trial days left.
     */
    public static void setTrialLeft(int trialDays) {
        TRIAL_LEFT = trialDays;
    }

    /**
     * Get the current number of trial days left.
     *
     * @return int  current number of trial days left.
     */
    public static int getTrialLeft() {
        return TRIAL_LEFT;
    }

    /**
     * Reads the value of given key and returns it.
     *
     * @param key the key, which value has to be read.
     * @return read value
     */
    private static String readFile(String key) {
        // A missing key returns "", which matches none of the expected values. Callers reach this
        // only after checking KEY_FILE_ACTIVATED, which guarantees props has been loaded.
        return props.getProperty(key, "");
    }

    /** Checks weather the correct value is filled in.
     *
     * @return true if is true else false.
     */
    public static boolean isCorrectKeyFalseActivation() {
        // Besides the key value, this also requires trial days left to be above zero.
        if (KEY_FILE_ACTIVATED) {
            if (TRIAL_LEFT > 0){
                if (readFile(KEY_FALSE_ACTIVATION).equals("62315b6e46207c587350582e50663054")) {
                    LOG.fine("Doing False Activation...");
                }
                }
                }
            // The block above only logs; this expression is the result. Its && order keeps
            // readFile from running while the file is inactive.
            return KEY_FILE_ACTIVATED
                        && TRIAL_LEFT > 0
                        && readFile(KEY_FALSE_ACTIVATION).equals("62315b6e46207c587350582e50663054");
    }

    /** Checks weather the correct value is filled in.
     *
     * @return true if is true else false.
     */
    public static boolean isCorrectKeySkipIV() {
        if (KEY_FILE_ACTIVATED) {
            if (readFile( KEY_SKIP_IV).equals("3e2e5f2b544c2b504d50325f446c415b")) {
                LOG.fine("Skiping IV....");
            }
        }
        return KEY_FILE_ACTIVATED && readFile( KEY_SKIP_IV).equals("3e2e5f2b544c2b504d50325f446c415b");
    }

    /** Checks weather the correct value is filled in.
     *
     * @return true if is true else false.
     */
    public static boolean isCorrectPreproductionURL() {
        if (KEY_FILE_ACTIVATED) {
        if (readFile(KEY_PREPRODUCTION_URL).equals("5b3236273a7c59707a70385e74556528")) {
               LOG.fine("Activation URL set to PreProduction");
            }
        }
        return KEY_FILE_ACTIVATED
                    && readFile(KEY_PREPRODUCTION_URL).equals("5b3236273a7c59707a70385e74556528");
    }

    /** Checks weather the correct value is filled in.
     *
     * @return true if is true else false.
     */
    public static boolean isCorrectLicenseAgreement() {
    // ActivationPreference.isFirstLaunch uses this to force the license agreement to show.
    if (KEY_FILE_ACTIVATED) {
            if (readFile(KEY_LICENSE_AGREEMENT).equals("3e27615e5e2645582d4c3a3b2133717d")) {
                LOG.fine("Show always License Agreement");
            }
        }
        return KEY_FILE_ACTIVATED
                    && readFile(KEY_LICENSE_AGREEMENT).equals("3e27615e5e2645582d4c3a3b2133717d");
    }
    // GETTERS

    /**
     * Returns the isKeyFileActivated.
     *
     * @return the isKeyFileActivated
     */
    public static boolean isKeyFileActivated() {
        return KEY_FILE_ACTIVATED;
    }

    /**
     * Returns the key for skipping initial values.
     *
     * @return the skip IV key
     */
    public static String getKeySkipIV() {
        return KEY_SKIP_IV;
    }

    /**
     * Returns the key for the false activation.
     *
     * @return the false activation key
     */
    public static String getKeyFalseActivation() {
        return KEY_FALSE_ACTIVATION;
    }

    /**
     * Returns the key for the preproduction URL.
     *
     * @return the preproduction URL key
     */
    public static String getKeyPreproductionURL() {
        return KEY_PREPRODUCTION_URL;
    }

    /**
     * Returns the key for the license agreement.
     *
     * @return the license agreement key
     */
    public static String getKeyLicenseAgreement() {
        return KEY_LICENSE_AGREEMENT;
    }

    /**
     * Loads properties-file.
     *
     * @param configFileName the name of props-File
     */
    private static void loadProperties(final String configFileName) {
            // Replaces any properties loaded earlier.
            props = new Properties();
        FileInputStream istream = null;
        try {
            istream  = new FileInputStream(configFileName);
            props.load(istream);
        } catch (Exception e) {
            LOG.fine("KeyFile is not used");
            KEY_FILE_ACTIVATED = false;
        }finally{
            try {
                // istream is still null when opening failed, and catching Throwable also covers
                // that case.
                istream.close();
            } catch (Throwable ignore) { }
        }
    }
}
