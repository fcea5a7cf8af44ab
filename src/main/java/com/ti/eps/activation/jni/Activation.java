package com.ti.eps.activation.jni;

import com.telbevo.rms.exception.LicenseEnforcementException;
import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.service.SfntApi;
import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.utils.KeyConfFileReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.soap.rpc.Call;
import org.apache.soap.transport.http.SOAPHTTPConnection;

public class Activation {
    public static String APP_ID = "genericActivation";

    private static boolean USE_SFNT = true;

    private static final Logger LOG = Logger.getLogger(Activation.class.getName());

    private static boolean paidVersionFlag = false;

    private static int COPY_PROTECTION_FAILURE = -500;

    private static int DELAY = 500;

    public static int LOGGING_FAILED = -1202;

    static SfntApi SFNT_INSTANCE;

    private static String proxy = null;

    private static Integer port = null;

    private static boolean isProxyOverridden = false;

    private static String propertyName = "";

    public static int SFNT_ERROR;

    static {
        // load the the software information
        ActivationMessageUtils.loadBundle("com.ti.eps.activation.slas-versions");
        LOG.info("SDA jar Version:" + ActivationMessageUtils.lookupMessage("version.major") + "," + ActivationMessageUtils.lookupMessage("version.minor") + ",0,"
                        + ActivationMessageUtils.lookupMessage("version.build"));

        LOG.info("SLAS lib Build Type:" + ActivationMessageUtils.lookupMessage("version.buildType"));
        ActivationMessageUtils.loadBundle("com.ti.eps.activation.ui.res.strings");

        String slassLibName = ActivationMessageUtils.lookupMessage("app." + APP_ID + ".slasLibName");

        try {
            LOG.info("loading " + slassLibName);
            System.loadLibrary(slassLibName);
            LOG.info("loaded " + slassLibName);
        } catch (UnsatisfiedLinkError ule) {
            LOG.severe("Failed to load the native library " + slassLibName);
            ule.printStackTrace();
            ActivationGuiUtils.displayMissingFilesError(ActivationUI.STATIC_ERROR);
            System.exit(-1);
        }

        SFNT_ERROR = 100112;

    }

    public static void getEnvProxy() {

        String proxyValue = System.getenv("TI.HttpsProxy");
        if (null != proxyValue) {
            propertyName = "https";
        } else {
            proxyValue = System.getenv("TI.HttpProxy");
            if (null != proxyValue)
                propertyName = "http";
        }

        if (null != proxyValue) {
            LOG.info("Found proxy env var set to [" + proxyValue + "] using : " + propertyName);
            String[] values = proxyValue.split(":");
            if (values.length == 2) {
                try {
                    proxy = values[0];
                    port = new Integer(values[1]);
                    isProxyOverridden = true;
                } catch (Exception e) {
                    proxy = null;
                    port = null;
                }
            }
        } else {
            LOG.info("No proxy info set...");
        }
    }

    /*
     * Proxy details come from the environment variable TI.HttpsProxy, or else TI.HttpProxy, in the form <host>:<port number>.
     */

    public static Call useProxy(Call call) {

        if (isProxyOverridden()) {
            LOG.info("Using " + propertyName + " Proxy : " + Activation.getProxy() + ":" + Activation.getPort());
            SOAPHTTPConnection conn = new SOAPHTTPConnection();
            conn.setProxyHost(Activation.getProxy());
            conn.setProxyPort(Activation.getPort());
            call.setSOAPTransport(conn);
        }

        return call;
    }

    public static String getProxy() {
        return proxy;
    }

    public static Integer getPort() {
        return port;
    }

    public static boolean isProxyOverridden() {
        return isProxyOverridden;
    }

    /**
     * Checks if is paid version for migration n.
     * 
     * @param productId
     *            the product id
     * @return the int
     */

    public static native int isPaidVersionForMigrationN(int productId);

    /**
     * Inits the n.
     * 
     * @param logFilepathname
     *            the log filepathname
     * @param level
     *            the level
     * @return the int
     */
    private static native int initN(String logFilepathname, int level, int restartService);

    /**
     * Gets the installation id n.
     * 
     * @return the installation id n
     */
    private static native String getInstallationIDN();

    /**
     * Gets the expiration date n.
     * 
     * @return the expiration date n
     */
    private static native String getExpirationDateN();

    /**
     * Install license n.
     * 
     * @param license
     *            the license
     * @return the int
     */

    private static native int installLicenseN(String license);

    /**
     * Internet activate n.
     * 
     * @param licenseNum
     *            the license num
     * @param proxyServer
     *            the proxy server
     * @param port
     *            the port
     * @return the int
     */
    private static native int internetActivateN(String licenseNum, String proxyServer, int port);

    /**
     * Gets the trial left n.
     * 
     * @param productId
     *            the product id
     * @return the trial left n
     */
    private static native int getTrialLeftN(int productId);

    /**
     * Checks if is paid version n.
     * 
     * @return the int
     */
    private static native int isPaidVersionN();

    /**
     * Gets the version type n.
     * 
     * @param serialNumber
     *            the serial number
     * @return the version type n
     */
    private static native int getVersionTypeN(String serialNumber);

    /**
     * Read info n.
     * 
     * @param filename
     *            the filename
     * @param option
     *            the option
     * @return the int
     */
    private static native int readInfoN(String filename, int option);

    /**
     * Sda uls n.
     * 
     * @param filename
     *            the filename
     * @param option
     *            the option
     * @return the int
     */
    private static native int sdaULSN(String filename, int option);

    /**
     * Sda set uls n.
     * 
     * @param filename
     *            the filename
     * @param option
     *            the option
     * @return the int
     */
    private static native int sdaSetULSN(String filename, int option);

    private static native int IVN();

    /**
     * Gets the activation info from license file n.
     * 
     * @param fileName
     *            the file name
     * @param productName
     *            the product name
     * @param hostName
     *            the host name
     * @return the activation info from license file n
     */
    private static native String getActivationInfoN(String fileName, String productName, String hostName);

    /**
     * Inits the jni logging.
     * 
     * @param logFilepathname
     *            the log filepathname
     * @param level
     *            the level
     * @return the int
     */
    public synchronized static int initJNILogging(String logFilepathname, int level) {
        KeyConfFileReader.activateKeyFile(false);
        // check for proxy server
        getEnvProxy();
        System.out.println("initJNILogging: " + logFilepathname);
        int restartService = 0;
        int result = 0;
        if ("true".equals(System.getProperty("restartService"))) {
            restartService = 1;
        }
        try {
            result = initN(logFilepathname, level, restartService);
        } catch (UnsatisfiedLinkError ule) {
            ule.printStackTrace();
            result = 0;
        }

        if (result != 0) {
            ActivationGuiUtils.displayUnSupportedConfigError();
            System.exit(0);
            return LOGGING_FAILED;
        } else {
            System.out.println("Finish initting JNI logging");
            return 0;
        }

    }

    /**
     * Gets the activation info from license file.
     * 
     * @param fileName
     *            the file name
     * @param productName
     *            the product name
     * @param hostName
     *            the host name
     * @return the activation info from license file
     */
    public synchronized static String getActivationInfoFromLicenseFile(String fileName, String productName, String hostName) {
        return getActivationInfoN(fileName, productName, hostName);
    }

    /**
     * Gets the expiration date.
     * 
     * @return the expiration date
     */
    public synchronized static String getExpirationDate() {
        sleepToAvoidCrash("getExpirationDate");
        String expDate = getExpirationDateN();
        if ("Error".equalsIgnoreCase(expDate)) {
            ActivationGuiUtils.displayUnSupportedConfigError();
            System.exit(-1);
        }
        return expDate;
    }

    /**
     * Install license.
     * 
     * @param flowModel
     *            the flow model
     * @return the int
     */
    public synchronized static int installLicense(WizardFlowModel flowModel) {

        try {
            // initialize the sfnt api
            SFNT_INSTANCE = SfntApi.createSFNTApi(flowModel);
            int result = SFNT_INSTANCE.addLicense(flowModel.getActivationID());
            return result;
        } catch (LicenseEnforcementException e) {
            LOG.log(Level.SEVERE, "Error installing license", e);
            return e.getErrorCode();
        } catch (Exception e) {
            e.printStackTrace();
            LOG.log(Level.SEVERE, "Error installing license", e);
            return ActivationUI.ACTIVATION_FAILED;
        }

    }

    /**
     * Internet activate.
     * 
     * @param licenseNum
     *            the license num
     * @param proxyServer
     *            the proxy server
     * @param port
     *            the port
     * @return the int
     */
    public synchronized static int internetActivate(String licenseNum, String proxyServer, int port) {
        sleepToAvoidCrash("internetActivate");
        return internetActivateN(licenseNum, proxyServer, port);
    }

    /**
     * Gets the trial left.
     * 
     * @param productId
     *            the product id
     * @return the trial left
     */
    public synchronized static int getTrialLeft(int productId) {
        sleepToAvoidCrash("getTrialLeft");
        // get the status of trials
        int trialLeft = getTrialLeftN(productId);
        if (trialLeft == COPY_PROTECTION_FAILURE) {
            ActivationGuiUtils.displayMissingFilesError(5002);
            System.exit(-1);
        }
        return trialLeft;
    }

    /**
     * Sleep to avoid crash.
     * 
     * @param name
     *            the name
     */
    public synchronized static void sleepToAvoidCrash(String name) {
        sleepToAvoidCrash(name, DELAY);
    }

    /**
     * Sleep to avoid crash.
     * 
     * @param name
     *            the name
     * @param time
     *            the time
     */
    public synchronized static void sleepToAvoidCrash(String name, int time) {
        if (time < 0) {
            time = DELAY;
        }
        try {
            LOG.fine("delaying for " + name + " ... " + time + " mil seconds");
            Thread.currentThread().sleep(time);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if is paid version.
     * 
     * @return the int
     */
    public synchronized static int isPaidVersion() {
        if (USE_SFNT) {
            try {
                paidVersionFlag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (paidVersionFlag) {
                return 1;
            }
            return SFNT_ERROR;
        } else {
            sleepToAvoidCrash("isPaidVersion");
            int res = 0;

            res = isPaidVersionN();
            if (res == COPY_PROTECTION_FAILURE) {
                ActivationGuiUtils.displayMissingFilesError(5003);
            }

            paidVersionFlag = res == 1 ? true : false;
            return res;
        }
    }

    /**
     * Gets the version type.
     * 
     * @param serialNumber
     *            the serial number
     * @return the version type
     */
    public synchronized static int getVersionType(String serialNumber) {
        sleepToAvoidCrash("getVersionType");
        return getVersionTypeN(serialNumber);

    }

    /**
     * Checks if is paid version flag.
     * 
     * @return true, if is paid version flag
     */
    public static synchronized boolean isPaidVersionFlag() {
        return paidVersionFlag;
    }

    /**
     * Sets the paid version flag.
     * 
     * @param paidVersionFlag
     *            the new paid version flag
     */
    public static synchronized void setPaidVersionFlag(boolean paidVersionFlag) {
        Activation.paidVersionFlag = paidVersionFlag;
    }

    /**
     * Sda uls.
     * 
     * @param filename
     *            the filename
     * @param option
     *            the option
     * @return the int
     */
    public static int sdaULS(String filename, int option) {
        return sdaULSN(filename, option);
    }

    /**
     * Sda set uls.
     * 
     * @param filename
     *            the filename
     * @param option
     *            the option
     * @return the int
     */
    public static int sdaSetULS(String filename, int option) {
        return sdaSetULSN(filename, option);
    }

    public static void readInfo(String filename, int option) {
        readInfoN(filename, option);
    }

    /**
     * Compare bin.
     * 
     * @param filename1
     *            the filename1
     * @param filename2
     *            the filename2
     * @return true, if successful
     */
    private static boolean compareBin(String filename1, String filename2) {
        boolean result = true;
        byte[] buf1, buf2;

        // get bytes from bin
        try {
            buf1 = getBytesFromFile(new File(filename1));
            buf2 = getBytesFromFile(new File(filename2));
            int len;
            // if the lengths differ, compare only the smaller length
            if (buf1.length != buf2.length) {
                LOG.severe("MBR sizes are different...will compare smaller length");
                if (buf1.length < buf2.length)
                    len = buf1.length;
                else
                    len = buf2.length;
            } else
                len = buf1.length;
            for (int i = 0; i < len; i++) {

                if (buf1[i] != buf2[i]) {
                    LOG.severe("Mismatch in MBR byte at:" + i + " Old Value:" + buf1[i] + " New Value:" + buf2[i]);
                    result = false;
                }
            }
        } catch (IOException e) {
            LOG.severe("While comparing MBR files:" + e.getMessage());
            result = false;
        }

        return result;

    }

    /**
     * Get the contents of a file into a byte array.
     * 
     * @param file
     *            the file
     * @return bytes from file
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        // Get the size of the file
        long length = file.length();
        if (length > Integer.MAX_VALUE) {
            // File is too large
            throw new IOException("File too large...");
        }

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int) length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }

    /**
     * Sets the sfntflag.
     * 
     * @param flag
     *            the new sfntflag
     */
    public static void setSFNTFLAG(boolean flag) {
        USE_SFNT = flag;
    }

    public static String getAppId() {

        return APP_ID;
    }

    /**
     * Checks if is paid version for migration.
     * 
     * @param productId
     *            the product id
     * @return true, if is paid version for migration
     */
    public synchronized static boolean isPaidVersionForMigration(int productId) {
        LOG.fine("=== Begin isPaidVersionForMigration");
        sleepToAvoidCrash("isPaidVersionForMigration");
        LOG.fine("    Call isPaidVersionN");

        int res = isPaidVersionForMigrationN(productId);
        LOG.fine("    isPaidVersionForMigrationN, res:" + res);
        return (res == 1);

    }
}
