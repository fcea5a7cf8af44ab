package com.ti.eps.sda;

import com.ti.eps.activation.InternetActivation;
import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.activation.utils.ActivationMessageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Helpers of the SDA layer: its shared data folder, write access, the deployment licence number,
 * the silent-activation first-launch flag and the saved licence agreement.
 */
public final class SDAUtil {

    private static final Logger LOG = Logger.getLogger(SDAUtil.class.getName());

    /** Points the shared data folder elsewhere (tests, deployments). */
    public static final String SHARED_DIR_PROPERTY = "sda.shared.dir";

    /** Same default as ActivationUI's LICENSE_FILE_NAME, relative to the shared data folder. */
    private static final String DEPLOYMENT_LICENSE = "res" + File.separator + "deployment.properties";

    private static final String FIRST_LAUNCH_FLAG = "silentActivation.firstLaunch";

    private static final String DEVICE_ID_FILE = "device" + File.separator + "deviceid.txt";

    private static final String LICENSE_AGREEMENT_FILE = "LicenseAgreement.rtf";

    /** The agreement shown last, kept until saveLicenseAgreement writes it. */
    private static Document eulaDocument;

    private SDAUtil() {
    }

    /**
     * The folder where the SDA layer keeps its data (licence agreement, device id, deployment
     * licence). The system property sda.shared.dir when set, otherwise ".sda" in the user's home
     * folder. The folder is created if missing; no separator at the end.
     */
    public static String getSharedDataFolder() {
        String dir = System.getProperty(SHARED_DIR_PROPERTY);
        if (dir == null || dir.length() == 0) {
            dir = System.getProperty("user.home") + File.separator + ".sda";
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            LOG.warning("Could not create shared data folder " + folder);
        }
        return folder.getPath();
    }

    /**
     * True when a file can be created in the folder. A null folder means the shared data folder,
     * where the licence is kept.
     */
    public static boolean hasWriteAccess(String folder) {
        File dir = new File(folder == null ? getSharedDataFolder() : folder);
        if (!dir.isDirectory()) {
            return false;
        }
        try {
            File probe = File.createTempFile("sda", ".tmp", dir);
            return probe.delete();
        } catch (IOException | SecurityException e) {
            LOG.fine("No write access to " + dir + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * The licence number (#_License.Number) of the deployment licence file, "" when there is no
     * such file or number. The file is found as ActivationUI's silent activation finds it: the
     * deployment configuration (app.configFile.location + app.configFile.name) names it, or the
     * directory holding it, in LICENSE_FILE_DIR; otherwise res/deployment.properties in the shared
     * data folder.
     */
    public static String getDeploymentLicenseNumber() {
        String defaultName = getSharedDataFolder() + File.separator + DEPLOYMENT_LICENSE;
        String location = ActivationMessageUtils.lookupMessage("app.configFile.location");
        String name = ActivationMessageUtils.lookupMessage("app.configFile.name");
        String cfgPath = "".equals(location) ? name : location + name;

        // the licence file is read as the silent activation reads it
        WizardFlowModel read = new WizardFlowModel();
        String licenseDir = readValue(new File(cfgPath), "LICENSE_FILE_DIR");
        if (licenseDir != null && licenseDir.length() >= 2) {
            File named = new File(licenseDir);
            File lcFile = named.isFile() ? named : new File(named, new File(defaultName).getName());
            if (InternetActivation.readFromDeploymentFile(lcFile, read)) {
                return read.getLicenseNumber();
            }
        }
        return InternetActivation.readFromDeploymentFile(new File(defaultName), read) ? read.getLicenseNumber() : "";
    }

    /**
     * The trimmed text after '=' on the first line that starts with key, null when the file or the
     * line is missing.
     */
    private static String readValue(File file, String key) {
        if (!file.isFile()) {
            return null;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.startsWith(key) && eq > 0 && line.substring(0, eq).trim().equals(key)) {
                    return line.substring(eq + 1).trim();
                }
            }
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Could not read " + file, e);
        }
        return null;
    }

    /**
     * True after a silent launch that only reserved the activation for the next launch. Kept as
     * a flag file in the shared data folder.
     */
    public static boolean isSilentActivationFirstLaunch() {
        return new File(getSharedDataFolder(), FIRST_LAUNCH_FLAG).exists();
    }

    public static void setSilentActivationFirstLaunch(boolean firstLaunch) {
        File flag = new File(getSharedDataFolder(), FIRST_LAUNCH_FLAG);
        try {
            if (firstLaunch) {
                flag.createNewFile();
            } else if (flag.exists() && !flag.delete()) {
                LOG.warning("Could not delete " + flag);
            }
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Could not create " + flag, e);
        }
    }

    /**
     * The purchase page of the current application (bundle value
     * app.activation.&lt;APP_ID&gt;.PurchaseURL).
     */
    public static String getPurchaseUrl() {
        return ActivationMessageUtils.lookupMessage("app.activation." + Activation.getAppId() + ".PurchaseURL");
    }

    /**
     * Path of the file that holds the connected handheld's id; its folder may not exist yet.
     */
    public static String getDeviceIdFile() {
        return getSharedDataFolder() + File.separator + DEVICE_ID_FILE;
    }

    /**
     * Keeps the licence agreement document the user was shown, for saveLicenseAgreement.
     */
    public static synchronized void saveDataForEULA(Document document) {
        eulaDocument = document;
    }

    /**
     * Writes the kept licence agreement as RTF to LicenseAgreement.rtf in the shared data folder.
     * Does nothing when no agreement was kept; a write failure is logged.
     */
    public static synchronized void saveLicenseAgreement() {
        if (eulaDocument == null) {
            LOG.fine("No licence agreement to save");
            return;
        }
        File file = new File(getSharedDataFolder(), LICENSE_AGREEMENT_FILE);
        try (OutputStream out = new FileOutputStream(file)) {
            new RTFEditorKit().write(out, eulaDocument, 0, eulaDocument.getLength());
            LOG.fine("Licence agreement saved to " + file);
        } catch (IOException | BadLocationException e) {
            LOG.log(Level.WARNING, "Could not save the licence agreement to " + file, e);
        }
    }
}
