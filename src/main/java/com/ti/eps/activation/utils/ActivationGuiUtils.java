package com.ti.eps.activation.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.InternetActivation;
import com.ti.eps.activation.client.ClientActivationUI;
import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.service.AuthCodeSpec;
import com.ti.eps.activation.service.LNDecoder;
import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.sda.SDALMAccess;

/**
 * Helpers shared by the activation windows: application name and title, window placement, icons,
 * error messages, the licence-number checks and the launch of other programs.
 */
public class ActivationGuiUtils {

    private static final Logger LOG = Logger.getLogger(ActivationGuiUtils.class.getName());

    /** Where createImageIcon looks for images. */
    private static final String IMAGE_PATH = "/com/ti/eps/activation/ui/res/";

    /** File in the licence folder that keeps what was activated. */
    private static final String CONF_PROPERTIES = "activation.properties";

    private static String appName = "";

    private static String appTitle = "";

    private static boolean activatingProcess = false;

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static String getAppTitle() {
        return appTitle;
    }

    public static void setAppTitle(String title) {
        appTitle = title;
    }

    /**
     * Marks whether an activation wizard is running for a client application.
     */
    public static void setActivatingProcess(boolean isActivating) {
        activatingProcess = isActivating;
        LOG.fine("activating process: " + isActivating);
    }

    public static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }

    /**
     * @return the folder holding this program's classes or jar, ending with a separator
     */
    public static String getInstallationPath() {
        String path = System.getProperty("user.dir");
        try {
            URL location = ActivationGuiUtils.class.getProtectionDomain().getCodeSource().getLocation();
            File code = new File(location.toURI());
            path = code.isFile() ? code.getParent() : code.getPath();
        } catch (Exception e) {
            LOG.fine("Install folder taken from user.dir: " + e);
        }
        return removeSlashAtEnd(path) + File.separator;
    }

    /**
     * @return the path without its trailing slashes or backslashes
     */
    public static String removeSlashAtEnd(String path) {
        if (path == null) {
            return null;
        }
        while (path.length() > 1 && (path.endsWith("/") || path.endsWith("\\"))) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Loads an image from the strings bundle's folder; an unknown image gives an empty icon.
     */
    public static ImageIcon createImageIcon(String name) {
        URL url = ActivationGuiUtils.class.getResource(IMAGE_PATH + name);
        if (url == null) {
            LOG.warning("Couldn't find image file: " + name);
            return new ImageIcon();
        }
        return new ImageIcon(url);
    }

    /**
     * Centres the window over the parent (over the screen when it is null) and keeps it on the
     * screen.
     */
    public static void adjustLocation(Window window, Component parent) {
        window.setLocationRelativeTo(parent);
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        int x = Math.max(screen.x, Math.min(window.getX(), screen.x + screen.width - window.getWidth()));
        int y = Math.max(screen.y, Math.min(window.getY(), screen.y + screen.height - window.getHeight()));
        window.setLocation(x, y);
    }

    /**
     * Places the window so that, at its preferred size, it is centred on the screen where the
     * wizard shows.
     */
    public static void setLocationRelativeToWizard(Window window) {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        Dimension size = window.getPreferredSize();
        window.setLocation(screen.x + Math.max(0, (screen.width - size.width) / 2),
                screen.y + Math.max(0, (screen.height - size.height) / 2));
    }

    private static void showError(Component parent, String message) {
        LOG.severe(message);
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(parent, message,
                    ActivationMessageUtils.lookupMessage("app.activation.error.title"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Tells the user that files of the program are missing, with the error code.
     */
    public static void displayMissingFilesError(int errorCode) {
        showError(null, ActivationMessageUtils.lookupMessage("app.error.missingFiles")
                .replaceAll("\\{0\\}", Integer.toString(errorCode)));
    }

    /**
     * Tells the user that the licence file cannot be written without administrator rights.
     */
    public static void displayNonAdminError(Component parent) {
        showError(parent, ActivationMessageUtils.lookupMessage("app.error.nonAdmin"));
    }

    public static void displayUnSupportedConfigError() {
        showError(null, ActivationMessageUtils.lookupMessage("app.error.unsupportedConfig"));
    }

    /**
     * @return what the licence number holds, or null when it is not one (its CRC fails)
     */
    private static AuthCodeSpec decode(String licenseNumber) {
        try {
            return new LNDecoder().getSpecFromCode(licenseNumber);
        } catch (Exception e) {
            LOG.fine("Licence number not accepted: " + e.getMessage());
            return null;
        }
    }

    public static boolean isCheckCRCPassed(String licenseNumber) {
        return licenseNumber != null && decode(licenseNumber) != null;
    }

    /**
     * The product number must be the flow model's product id or its China binding; any product
     * number passes when no product id was given.
     */
    public static boolean isLicenseNumberMatchesProductNumber(String licenseNumber, WizardFlowModel flowModel) {
        AuthCodeSpec spec = licenseNumber == null ? null : decode(licenseNumber);
        if (spec == null) {
            return false;
        }
        int productId = flowModel.getProductId();
        if (productId <= 0) {
            return true;
        }
        Integer binding = WizardFlowModel.chinaBindings.get(productId);
        boolean matches = spec.getProductNumber() == productId
                || (binding != null && spec.getProductNumber() == binding.intValue());
        LOG.fine("product number " + spec.getProductNumber() + " for product id " + productId + ": " + matches);
        return matches;
    }

    /**
     * A concurrent activation needs a concurrent configuration, any other activation a
     * non-concurrent one.
     */
    public static boolean isLicenseNumberMatchesProductType(String licenseNumber, WizardFlowModel flowModel) {
        AuthCodeSpec spec = licenseNumber == null ? null : decode(licenseNumber);
        if (spec == null || spec.getConfig() < 0) {
            return false;
        }
        String configName = spec.getConfigName();
        boolean concurrent = configName != null && configName.startsWith("Concurrent");
        LOG.fine("configuration " + spec.getConfig() + " (" + configName + ")");
        return concurrent == flowModel.isConcurrentActivation();
    }

    /**
     * @return the application id of the product the current licence number is for, or the
     *         running application's id when the number names none
     */
    public static String getAppIDFromLicense() {
        String licenseNumber = ActivationUI.getFlowModel().getLicenseNumber();
        AuthCodeSpec spec = licenseNumber == null ? null : decode(licenseNumber);
        if (spec != null) {
            int product = spec.getProductNumber();
            if (WizardFlowModel.chinaBindings.containsKey(product)) {
                product = WizardFlowModel.chinaBindings.get(product);
            }
            switch (product) {
            case ClientActivationUI.PROD_ID_NONCAS: return ClientActivationUI.APP_ID_NONCAS;
            case ClientActivationUI.PROD_ID_CAS: return ClientActivationUI.APP_ID_CAS;
            case ClientActivationUI.PROD_ID_TE: return ClientActivationUI.APP_ID_TE;
            case ClientActivationUI.PROD_ID_TECAS: return ClientActivationUI.APP_ID_TECAS;
            case ClientActivationUI.PROD_ID_NAVIGATOR: return ClientActivationUI.APP_ID_NAVIGATOR;
            case ClientActivationUI.PROD_ID_NAVIGATOR_L: return ClientActivationUI.APP_ID_NAVIGATOR_L;
            case ClientActivationUI.PROD_ID_SV84: return ClientActivationUI.APP_ID_SV84;
            case ClientActivationUI.PROD_ID_SV73: return ClientActivationUI.APP_ID_SV73;
            case ClientActivationUI.PROD_ID_SV83: return ClientActivationUI.APP_ID_SV83;
            case ClientActivationUI.PROD_ID_SV_COLLEGE: return ClientActivationUI.APP_ID_SV_COLLEGE;
            case ClientActivationUI.PROD_ID_SV30X: return ClientActivationUI.APP_ID_SV30X;
            case ClientActivationUI.PROD_ID_SV3034: return ClientActivationUI.APP_ID_SV3034;
            default: break;
            }
        }
        return Activation.getAppId();
    }

    /**
     * Asks the activation service whether it answers.
     */
    public static boolean isInternetReachable() {
        String result = InternetActivation.doInternetActivationPing(ActivationUI.getFlowModel());
        boolean reachable = result != null && !InternetActivation.UNEXPECTED_SERVER_ERROR.equals(result);
        LOG.info("Activation service reachable: " + reachable);
        return reachable;
    }

    /**
     * @return the day the activated licence expires
     * @throws IllegalStateException
     *             when the licence manager cannot tell
     */
    public static Date getExpDateForActivation() {
        int days = SDALMAccess.getLicenseExpirationDays();
        if (days <= 0) {
            throw new IllegalStateException("The licence has no known expiration date");
        }
        return new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days));
    }

    /**
     * Opens the URL in the default browser.
     * 
     * @return the browser's launcher process, or null when it could not be started
     */
    public static Process launchDefaultBrowser(String url) {
        String os = System.getProperty("os.name", "").toLowerCase();
        String[] cmd;
        if (isMac()) {
            cmd = new String[] { "open", url };
        } else if (os.startsWith("windows")) {
            cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
        } else {
            cmd = new String[] { "xdg-open", url };
        }
        try {
            return Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Cannot open the browser for " + url, e);
            return null;
        }
    }

    /**
     * Starts the program exeName found in the folder path.
     */
    public static void launchApplication(String path, String exeName) {
        File folder = new File(path);
        File exe = new File(folder, exeName);
        try {
            Runtime.getRuntime().exec(new String[] { exe.getPath() }, null, folder);
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Cannot launch " + exe, e);
        }
    }

    /**
     * Keeps the licence number just activated in the licence folder's activation properties.
     */
    public static void storeCurrentLN() {
        Properties values = new Properties();
        values.setProperty("License.Number", String.valueOf(ActivationUI.getFlowModel().getLicenseNumber()));
        storeProperties(values);
    }

    /**
     * Writes the configuration just activated (product, concurrent or not, host) to the licence
     * folder's activation properties.
     */
    public static void writeConfInProperties() {
        WizardFlowModel flowModel = ActivationUI.getFlowModel();
        Properties values = new Properties();
        values.setProperty("Product.ID", Integer.toString(flowModel.getProductId()));
        values.setProperty("Concurrent", Boolean.toString(flowModel.isConcurrentActivation()));
        values.setProperty("Host.Name", String.valueOf(flowModel.getHostName()));
        storeProperties(values);
    }

    private static void storeProperties(Properties values) {
        String dir = ActivationUI.getFlowModel().getLicenseDir();
        File file = (dir == null || "".equals(dir)) ? new File(getInstallationPath(), CONF_PROPERTIES)
                : new File(dir, CONF_PROPERTIES);
        Properties props = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                LOG.warning("Cannot read " + file + ": " + e);
            }
        }
        props.putAll(values);
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, "Activation");
        } catch (IOException e) {
            LOG.severe("Cannot write " + file + ": " + e);
        }
    }
}
