package com.ti.eps.activation.wizard;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.client.ClientActivationNavUI;
import com.ti.eps.activation.client.ClientActivationUI;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.sda.SDAClientIdentifier;
import com.ti.eps.sda.SDAUtil;

import java.io.File;
import java.util.Locale;

/**
 * The Activation Wizard Factory. This will create a custom wizard for a specific client product Id.
 * 
 */
public class ActivationWizardFactory {

    private static final String FEATURE_VERSION = "1.0";

    // Navigator client
    private static final int PROD_NAVIGATOR = 37;
    private static final int PROD_NAVIGATOR_L = 48;
    private static final int PROD_NAVIGATOR_C = 49;
    private static final int PROD_NAVIGATOR_LC = 50;

    /**
     * Create the wizard. If the system property app.slas.licDir is set, its "license" subdirectory
     * will be used as the license directory.
     * 
     * @param clientInfo
     *            the client app id
     * @param locale
     *            the client locale
     * @param featureName
     *            the feature name.
     * @param isSilent
     *            do not launch the wizard
     * @param logDir
     *            the log directory.
     * 
     * @return the wizard.
     */
    public static ActivationUI createWizard(SDAClientIdentifier clientInfo, Locale locale,
                    String featureName, String logDir, boolean isSilent) {
        ClientActivationUI caw;
        // Product ids 37, 48, 49 and 50 share the navigator UI, and any other id gets the plain
        // ClientActivationUI. A null clientInfo fails here.
        switch (clientInfo.getProductId()) {
        case PROD_NAVIGATOR:
        case PROD_NAVIGATOR_L:
        case PROD_NAVIGATOR_C:
        case PROD_NAVIGATOR_LC:
            caw = new ClientActivationNavUI(true);
            break;
        default:
            caw = new ClientActivationUI();
            break;
        }

        initWizard(caw, clientInfo, locale, featureName, logDir, isSilent);
        return caw;
    }

    /**
     * Sets the wizard parameters. If the system property app.slas.licDir is set, its "license"
     * subdirectory will be used as the license directory.
     * 
     */
    private static void initWizard(ClientActivationUI caw, SDAClientIdentifier clientInfo,
                    Locale locale, String featureName, String logDir, boolean isSilent) {

        // Only the interactive path shows progress and marks the activating process. A silent run
        // does neither.
        if (isSilent || SDAUtil.isSilentActivationFirstLaunch()) {
            caw.setSilentActivation(true);
        } else {
            caw.setSilentActivation(false);
            caw.showProgress();
            ActivationGuiUtils.setActivatingProcess(true);
        }

        String licDir = System.getProperty("app.slas.licDir");
        // For example, "/opt/app" becomes "/opt/app/license" on Unix. If the property is unset,
        // null is passed to setLicenseDir.
        if (licDir != null) {
            licDir += File.separator + "license";
        }

        caw.setAppId(clientInfo.getAppId());
        caw.setClientApp(clientInfo.getAppName());
        caw.setVersion(clientInfo.getAppVersion());
        caw.setProductId(clientInfo.getProductId());
        caw.setLocale(locale);
        caw.setFeatureName(featureName);
        caw.setFeatureVersion(FEATURE_VERSION);
        caw.setLicenseDir(licDir);
        caw.setLogDir(logDir);

        // China support is enabled on every platform except Mac
        if (!ActivationGuiUtils.isMac()) {
            caw.setChinaEnabled(true);
        }
    }

    /**
     * Creates a Update Wizard.
     * 
     * @param clientInfo
     *            the client app id
     * @param locale
     *            the client locale
     * @param featureName
     *            the feature name.
     * @param logDir
     *            the log directory.
     * 
     * @return the wizard.
     */
    public static ActivationUI createUpdateWizard(SDAClientIdentifier clientInfo, Locale locale,
                    String featureName, String logDir) {
        ClientActivationUI caw;

        // The update wizard always uses the navigator UI.
        caw = new ClientActivationNavUI(true);

        // Passing false still lets SDAUtil.isSilentActivationFirstLaunch make this wizard silent.
        initWizard(caw, clientInfo, locale, featureName, logDir, false);
        return caw;
    }

    /**
     * Creates a Wizard.
     * 
     * @param clientInfo
     *            the client app id
     * @param locale
     *            the client locale
     * @param featureName
     *            the feature name.
     * @param logDir
     *            the log directory.
     * 
     * @return the wizard.
     */
    public static ActivationUI createWizard(SDAClientIdentifier clientInfo, Locale locale,
                    String featureName, String logDir) {
        // Passing false here likewise leaves the first-launch check in initWizard able to make the
        // wizard silent.
        return createWizard(clientInfo, locale, featureName, logDir, false);
    }
}
