/*
 * Drives online activation of a license from the setup wizard. callBack calls
 * launchInternetActivation, which shows a modeless progress dialog and runs doInternetActivation
 * on a worker thread; that sends the locking codes, license number, host, OS and optional
 * registration fields to a SOAP service. handleInternetActivationError turns the reply into a
 * status, and a reply that passes its checks and has an asterisk-prefixed segment yields the
 * activation ID, which doActivation installs through Activation.installLicense. All state is
 * static and shared: the progress widgets, the wizard, the last reply in result, the failure
 * counter and the locking-code flag. initInternetActivation must run before showProgress, and
 * readFromWebFile and readFromDeploymentFile fill the same model from a small text file instead.
 */
package com.ti.eps.activation;

import com.ti.eps.activation.exception.ActException;
import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.navnet.DeviceUtil;
import com.ti.eps.activation.service.SfntApi;
import com.ti.eps.activation.ui.LicensePanelDescriptor;
import com.ti.eps.activation.ui.RegistrationInputPanelDescriptor;
import com.ti.eps.activation.ui.WizardFlowModel;
import com.ti.eps.activation.utils.ActivationMessageUtils;
import com.ti.eps.activation.utils.KeyConfFileReader;
import com.ti.eps.activation.utils.ReadWriteTextFile;
import com.ti.eps.activation.wizard.CustomWizard;
import com.ti.eps.activation.wizard.Wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.soap.Constants;
import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.StringDeserializer;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.util.xml.QName;

/**
 * Every member is static; the public constructor makes an instance that holds no state of its own.
 */
public class InternetActivation {
    /**
     * Threshold for MAX_TRIED in doActivation: once the count reaches it after a generic failure
     * in an interactive run, the wizard is closed with code 109.
     */
    public static int MAX_TRY_ALLOWED = 10;

    /**
     * Counts failed license installations for as long as the class is loaded; it is private, only
     * doActivation increments it, and nothing here resets it.
     */
    private static int MAX_TRIED = 0;

    /**
     * Return code from Activation.installLicense that doActivation treats as a license already
     * present: silent runs log message A18 and report success, while interactive runs show A18 and
     * report ACTIVATION_FAILED.
     */
    private static int DUPLICATE_LICENSE = 93;

    /**
     * installLicense return code that doActivation reports with message S30 before returning
     * ACTIVATION_FAILED.
     */
    private static int LS_LICENSE_EXPIRED = -939519987;

    private static int LS_API_ERROR_RANGE_START = 0x8d;

    private static int LS_API_ERROR_RANGE_END = 0xd8;

    /**
     * installLicense return code that doActivation reports with message S27.
     */
    private static int LS_WRONG_LICENSE_TYPE = 0xa5;

    /**
     * installLicense return code that doActivation reports with message A10.
     */
    private static int LS_LOCK_CODE_INVALID = 0x96;

    /**
     * installLicense return code that doActivation reports with message A5.
     */
    private static int LS_NO_SERVER_RUNNING = 5;

    // tags used in activation files
    public static String LicenseNumber = "#_License.Number";

    public static String InstallationID = "#_Installation.ID";

    /**
     * Tag that readFromWebFile requires in the file; the text after the next '=' up to the line
     * separator becomes the host name stored in the license fields of the model.
     */
    public static String HostName = "#_Host.Name";

    /**
     * Tag that readFromWebFile requires; its value, read the same way as the host name, replaces
     * the model's OS string.
     */
    public static String OS = "#_OS";

    /**
     * One of the two prefixes readFromWebFile accepts for the activation ID entry; when a file
     * contains both, this one is used.
     */
    public static String LICENSERMS11 = "*B";

    public static String LICENSERMS12 = "*C";

    public static String INVALID_INSTLLATION_ID = "-1";

    public static String INVALID_LICENSE_NUMBER = "-2";

    public static String INVALID_SERIAL_NUMBER = "-3";

    public static String DEACTIVATED = "-4";

    public static String MAXACTIVATION_LIMIT_REACHED = "-5";

    public static String INVALID_LICENSE_SERIAL = "-6";

    /**
     * Starting value of the result in both SOAP methods, so it is what they return when no reply
     * value is read. callBack compares the stored reply with it to choose the connection-failure
     * panel over the input panel.
     */
    public static String UNEXPECTED_SERVER_ERROR = "-99";

    public static String REGISTRATION_FAILED = "-9";

    public static String REGISTRATION_SUCCESSFUL = "0";

    // constants

    public static final int PROGRESS_STATUS_HEIGHT = 40;

    /**
     * Together with DIALOG_WIDTH this fixes both the size and the preferred size of the progress
     * dialog.
     */
    public static final int DIALOG_HEIGHT = 74;

    public static final int DIALOG_WIDTH = 320;

    public static final String DEV_URL = "DEV";

    public static final String TEST_URL = "TEST";

    public static final String PREPROD_URL = "PREPROD";

    public static final String PROD_URL = "PROD";

    /**
     * Recomputed by setProgressStatus from the width of the status text plus 10 pixels, never
     * below PROGRESS_STATUS_WIDTH_MIN.
     */
    public static int PROGRESS_STATUS_WIDTH = 0;

    public static int PROGRESS_STATUS_WIDTH_MIN = 150;

    /**
     * Computed once at class load from the key configuration; both SOAP methods set it to true
     * whenever they pick the production endpoint, and nothing here sets it back to false.
     */
    public static boolean isProductionURL = !(KeyConfFileReader.isCorrectPreproductionURL());

    private static final Logger LOG = Logger.getLogger(InternetActivation.class.getName());

    /**
     * Last reply stored by launchInternetActivation and read later by callBack and
     * getLastServerResponse. Both SOAP methods declare a local of the same name, so they never
     * write this field.
     */
    private static String result = "";

    /**
     * Only setMacAddressFlag writes it, and only getLockingCodes calls that, with false, when no
     * locking codes come back or their retrieval throws; doInternetActivation then stops with A1
     * before sending anything.
     */
    private static boolean hasMacAdress = true;

    // dialog for displaying internet activation progress to end user
    static JProgressBar progressBar;

    /**
     * Modeless, undecorated dialog built by initInternetActivation; showProgress and hideProgress
     * only show and hide it, so both need that set-up to have run first.
     */
    static JDialog pDialog;

    /**
     * Message texts are looked up once at class load and then used to build the elapsed-seconds
     * line under the progress bar.
     */
    static String timerSt1 = ActivationMessageUtils.lookupMessage("app.timer.status1");

    static String timerSt2 = ActivationMessageUtils.lookupMessage("app.timer.status2");

    static String timerSt3 = ActivationMessageUtils.lookupMessage("app.timer.status3");

    static JLabel pStatus1 = new JLabel("");

    /**
     * The first text uses status2 as its suffix, while the timer later rewrites the label with
     * status3.
     */
    static JLabel pStatus2 = new JLabel(timerSt1 + " 0 " + timerSt2);

    /**
     * Fires every 1000 ms while running, increments the timer's own time field and rewrites the
     * lower label; after three ticks the label reads status1, 3 and status3 joined by spaces.
     */
    static ProgressTimer pTimer = new ProgressTimer(1000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            pTimer.time++;
            pStatus2.setText(timerSt1 + " " + Integer.toString(pTimer.time) + " " + timerSt3);
            pStatus2.repaint();
        }
    });

    /**
     * In this class it only serves as the first anchor for centring pDialog; showProgress later
     * centres the dialog on the real parent.
     */
    public static JDialog temp = new JDialog();

    public static Color WINDOW_BLUE = new Color(0, 85, 229);

    /**
     * Set by initInternetActivation through setWizard; the failure panels, error dialogs, cursor
     * resets and the close after too many attempts all go through this field, so it must be set
     * before an activation starts.
     */
    public static Wizard wizard;

    public static WizardFlowModel flowModel;

    /**
     * Values in activation files are found only when their lines end with exactly this separator;
     * when it is absent, readInfoFromWebFile finds no end and returns null.
     */
    public static String newline = System.getProperty("line.separator");

    static {
        pStatus1.setName("act.internetstatus1.label");
        pStatus2.setName("act.internetstatus2.label");
        temp.setName("act.internettemp.dialog");
    }

    public InternetActivation() {
    }

    /**
     * Builds the progress dialog: it stores the wizard for the static helpers, then puts the
     * status text at the top, an indeterminate bar in the centre and the elapsed-time label at the
     * bottom. Calling it again replaces pDialog and progressBar, and because the two labels are
     * shared fields, Swing moves them from the old panel into the new one.
     */
    public static void initInternetActivation(Wizard wizard, WizardFlowModel flowModel) {
        JPanel pPanel = new JPanel();
        setWizard(wizard);

        // Internet Activation
        pPanel.setName("act.internet.panel");
        // Owned by the wizard dialog and not modal, so showing it does not block and
        // launchInternetActivation keeps running after showProgress.
        pDialog = new JDialog(wizard.getDialog(), false);
        pDialog.setName("act.internet.dialog");
        pPanel.setLayout(new BorderLayout());

        // adding a fancy border
        pPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(WINDOW_BLUE, 5),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        // creating dialog content
        pDialog.setSize(new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));
        pDialog.setPreferredSize(new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));

        pDialog.setLocationRelativeTo(temp);

        // removing the window decorations
        pDialog.setUndecorated(true);

        // setting progress bar
        progressBar = new JProgressBar();
        progressBar.setName("act.internet.progressbar");
        // Indeterminate, because no fraction of work is reported; the timer label shows elapsed
        // seconds instead.
        progressBar.setIndeterminate(true);
        progressBar.setSize(new Dimension(DIALOG_WIDTH, PROGRESS_STATUS_HEIGHT));
        progressBar.setPreferredSize(new Dimension(DIALOG_WIDTH, PROGRESS_STATUS_HEIGHT));
        pPanel.add(pStatus1, BorderLayout.NORTH);
        pPanel.add(progressBar, BorderLayout.CENTER);
        pPanel.add(pStatus2, BorderLayout.SOUTH);
        pDialog.getContentPane().add(pPanel);
    }

    /**
     * Stores the local machine's host name in the model for the hostName SOAP parameter; if the
     * local host cannot be resolved, the literal UNKNOWN_HOST is stored so the request still
     * carries a value.
     */
    public static void setHostNameParameter(WizardFlowModel flowModel) {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            String hostname = addr.getHostName();

            flowModel.setHostName(hostname);
        } catch (UnknownHostException e) {
            flowModel.setHostName("UNKNOWN_HOST");
            LOG.log(Level.SEVERE, "Caught UnknownHostException", e);
        }

    }

    /**
     * Builds the clientOS string as name, version and architecture joined by single spaces, and
     * stores it in the model for getParameters.
     */
    public static void setOSParameter(WizardFlowModel flowModel) {

        String nameOS = System.getProperty("os.name");
        String versionOS = System.getProperty("os.version");

        // The name is rewritten only when the version is 6.1 and the name contains Vista; for
        // example Windows Vista, 6.1 and x86 become Windows 7, two spaces, 6.1 x86, because the
        // replacement text already ends in a space.
        if (versionOS.equalsIgnoreCase("6.1")) {
            if (nameOS.contains("Vista")) {
                nameOS = nameOS.replace("Vista", "7 ");
            }
        }

        String architectureOS = System.getProperty("os.arch");

        LOG.fine("\n    The information about OS");
        LOG.fine("\nName of the OS: " + nameOS);
        LOG.fine("Version of the OS: " + versionOS);

        flowModel.setOS(nameOS + " " + versionOS + " " + architectureOS);
    }

    /**
     * Sends the activateSingle SOAP request and returns the raw reply text, or a short code when
     * it fails locally: A1 when no locking codes were found, A14 or A0 in silent mode for a SOAP
     * error or a bad URL, and otherwise -99. It runs on the worker thread started by
     * launchInternetActivation.
     */
    public static String doInternetActivation(WizardFlowModel flowModel) {

        setProgressStatus(ActivationMessageUtils.lookupMessage("app.progress.status1"));
        // This local shadows the static result, so the reply reaches launchInternetActivation only
        // through the return value.
        String result = UNEXPECTED_SERVER_ERROR;
        LOG.fine("doInternetActivation : licenseNumber " + flowModel.getLicenseNumber());
        String source = flowModel.getProductName() + flowModel.getProductVersion();
        LOG.info("doInternetActivation : source " + source);
        Vector<Parameter> params = null;
        Call call = null;
        SOAPMappingRegistry smr = null;
        Response resp = null;

        try {
            URL url, url1;
            // The ACTIVATION_URL environment variable selects the endpoint: DEV, TEST, and PREPROD
            // or yes (in any case) pick those addresses; any other value, or no variable at all,
            // picks the production address and sets isProductionURL to true.
            String prductionServer = System.getenv("ACTIVATION_URL");

            if (isProductionURL) {
                url1 = new URL(ActivationMessageUtils.lookupMessage("app.activation.ActivationURL"));
                LOG.finest("Default InternetActivation :  ActivationURL " + url1.toString());
            } else {
                url = new URL(ActivationMessageUtils.lookupMessage("app.activation.PreProdActivationURL"));
                LOG.finest("doInternetActivation :  PreprodActivationURL " + url.toString());
            }
            LOG.finest("Checking for Environment Variable");
            if (prductionServer != null) {
                if (DEV_URL.equalsIgnoreCase(prductionServer)) {
                    url = new URL(ActivationMessageUtils.lookupMessage("app.activation.DevActivationURL"));
                    LOG.finest("doInternetActivation :  DevActivationURL " + url.toString());
                } else if (TEST_URL.equalsIgnoreCase(prductionServer)) {
                    url = new URL(ActivationMessageUtils.lookupMessage("app.activation.TestActivationURL"));
                    LOG.finest("doInternetActivation :  TestActivationURL " + url.toString());
                } else if (PREPROD_URL.equalsIgnoreCase(prductionServer) ||
                        "yes".equalsIgnoreCase(prductionServer)) {
                    url = new URL(ActivationMessageUtils.lookupMessage("app.activation.PreProdActivationURL"));
                    LOG.finest("doInternetActivation :  PreProdActivationURL " + url.toString());
                } else {
                    url = new URL(ActivationMessageUtils.lookupMessage("app.activation.ActivationURL"));
                    LOG.finest("doInternetActivation :  ActivationURL " + url.toString());
                    isProductionURL = true;
                }
            } else {
                url = new URL(ActivationMessageUtils.lookupMessage("app.activation.ActivationURL"));
                LOG.finest("doInternetActivation :  ActivationURL " + url.toString());
                isProductionURL = true;
            }

            // Locking codes are read before the flag is tested because getLockingCodes is what
            // clears the flag; testing first would see the value left by an earlier call.
            String lockingCodes = getLockingCodes(flowModel);
            if (!(hasMacAddress())) {
                LOG.severe(ActivationMessageUtils.lookupMessage("A1"));
                return "A1";
            }
            params = new Vector<Parameter>();
            getParameters(flowModel, source, params, lockingCodes);

            call = new Call();
            smr = new SOAPMappingRegistry();
            StringDeserializer sd = new StringDeserializer();
            // Maps the encoded return element to a StringDeserializer, so the reply value comes
            // back as a String for the toString call below.
            smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("", "return"), null, null, sd);
            call.setSOAPMappingRegistry(smr);
            call.setTargetObjectURI(ActivationMessageUtils.lookupMessage("app.activation.TargetObjectURL"));
            call.setMethodName("activateSingle");
            call.setParams(params);

            // set the encoding
            call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
            Activation.useProxy(call);
            LOG.finest("Making a server call " + call);

            // invoke the call
            resp = call.invoke(url, "");
            // After the status text changes, the worker thread waits one second, which delays the
            // return value and the whole activation by that second.
            setProgressStatus(ActivationMessageUtils.lookupMessage("app.progress.status2"));
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Error doing Thread.currentThread().sleep ", e);
            }

            LOG.finest("server response obtained");

            // check the response
            if (!resp.generatedFault()) {
                // get the response
                result = resp.getReturnValue().getValue().toString();
                LOG.fine("Server response ===> " + result);
            } else {
                // A SOAP fault leaves the result at -99 and switches the shared wizard to the
                // failure panel, in silent mode as well.
                Fault fault = resp.getFault();
                LOG.finest("Generated fault: ");
                LOG.info("Fault Code   = " + fault.getFaultCode());
                LOG.info("Fault String = " + fault.getFaultString());
                wizard.setCurrentPanel("INTERNET_ACTIVATION_FAILED_PANEL");

            } // end else

        } // end try
        catch (SOAPException e) {
            // SOAP Exception
            LOG.severe(ActivationMessageUtils.lookupMessage("A14") + "\nCaught SOAPException\n" + e.getMessage());
            // Only silent runs turn a SOAP error into A14; interactive runs keep -99, which later
            // leads callBack to the connection-failure panel.
            if (flowModel.isSilentActivation()) {
                result = "A14";
            }
        } // end catch
        catch (MalformedURLException e) {
            // not a valid URL
            LOG.severe(ActivationMessageUtils.lookupMessage("A0") + "\nCaught MalformedURLException:\n" +
                    e.getMessage());
            // In interactive runs a bad URL shows the failure panel and -99 is returned; silent
            // runs get A0 instead and no panel changes.
            if (!flowModel.isSilentActivation()) {
                wizard.setCurrentPanel("INTERNET_ACTIVATION_FAILED_PANEL");
            } else {
                result = "A0";
            }
        }

        return result;
    } // end doInternetActivation

    /**
     * Appends the activateSingle arguments to the caller's Vector in place, in this order: locking
     * codes, license number, host name, OS, source, product ID, version and a fixed userId of -1.
     * The two handheld fields follow for companion products, and the seven registration fields
     * follow when registration input was entered.
     */
    public static void getParameters(WizardFlowModel flowModel, String source, Vector<Parameter> params,
            String lockingCodes) {
        // compose the argument list

        int productId = flowModel.getProductId();

        params.addElement(new Parameter("lockingCode", String.class, lockingCodes, null));
        params.addElement(new Parameter("authorizationCode", String.class, flowModel.getLicenseNumber(), null));
        params.addElement(new Parameter("hostName", String.class, flowModel.getHostName(), null));
        params.addElement(new Parameter("clientOS", String.class, flowModel.getOS(), null));
        params.addElement(new Parameter("source", String.class, source, null));

        // China products send the ID bound to their own in WizardFlowModel.chinaBindings instead
        // of their own product ID.
        if (flowModel.isChinaProduct()) {
            productId = WizardFlowModel.chinaBindings.get(flowModel.getProductId()).intValue();
        }

        params.addElement(new Parameter("productId", String.class, productId, null));
        params.addElement(new Parameter("version", String.class, flowModel.getProductVersion(), null));
        params.addElement(new Parameter("userId", String.class, "-1", null));

        if (flowModel.isCompanion()) {
            params.addElement(new Parameter("handheldId", String.class, flowModel.getDeviceID(), null));
            params.addElement(new Parameter("handheldOS", String.class, flowModel.getDeviceVersion(), null));
        }

        LOG.fine("Soap Parameters : " + lockingCodes + ", " + flowModel.getLicenseNumber() + ", " +
                flowModel.getHostName() + ", " + flowModel.getOS() + ", " + source);

        if (RegistrationInputPanelDescriptor.isRegistrationInfoEntered()) {
            params.addElement(new Parameter("firstName", String.class, removeEmptyField(flowModel.getFirstName()), null));
            params.addElement(new Parameter("lastName", String.class, removeEmptyField(flowModel.getLastName()), null));
            params.addElement(new Parameter("email", String.class, removeEmptyField(flowModel.getEmail()), null));
            params.addElement(new Parameter("location", String.class, flowModel.getLocationCode(), null));
            // These two fields always carry null values.
            params.addElement(new Parameter("zipCode", String.class, null, null));
            params.addElement(new Parameter("positionId", String.class, null, null));
            params.addElement(new Parameter("updateOption", String.class, flowModel.getUpdateOption(), null));
            LOG.fine("Soap Parameters for Registration : " + flowModel.getFirstName() + ", " + flowModel.getFirstName() +
                    ", " + flowModel.getLastName() + ", " + flowModel.getEmail() + ", " + flowModel.getLocationCode() +
                    ", " + flowModel.getUpdateOption());
        }
    } // end getParameters

    /**
     * Turns an empty string into null, so a blank registration field is sent as null like zipCode;
     * null and any other text, whitespace-only text included, come back unchanged.
     */
    private static String removeEmptyField(String field) {
        if ("".equals(field)) {
            return null;
        }
        return field;
    }

    /**
     * Sends a ping SOAP call, with the same endpoint choice as doInternetActivation, and returns
     * its reply text, or -99 when the call faults, throws or the URL is bad. Unlike activation it
     * never changes wizard panels and has no silent-mode codes.
     */
    public static String doInternetActivationPing(WizardFlowModel flowModel) {
        setProgressStatus(ActivationMessageUtils.lookupMessage("app.progress.status1"));
        String result = UNEXPECTED_SERVER_ERROR;
        LOG.finest("doInternetActivation : licenseNumber " + flowModel.getLicenseNumber());
        LOG.finest("doInternetActivation : installationId " + flowModel.getLockingCodes());

        String source = flowModel.getProductName() + flowModel.getProductVersion();
        LOG.info("doInternetActivation : source " + source);
        Vector<Parameter> params = null;
        Call call = null;
        SOAPMappingRegistry smr = null;
        Response resp = null;

        try {
            URL url, url1;
            String prductionServer = System.getenv("ACTIVATION_URL");
            if (isProductionURL) {
                url1 = new URL(ActivationMessageUtils.lookupMessage("app.activation.ActivationURL"));
                LOG.finest("doInternetActivation :  ActivationURL " + url1.toString());
            } else {
                url = new URL(ActivationMessageUtils.lookupMessage("app.activation.PreProdActivationURL"));
                LOG.finest("doInternetActivation :  PreprodActivationURL " + url.toString());
            }

            if (prductionServer != null) {
                if (DEV_URL.equalsIgnoreCase(prductionServer)) {
                    url = new URL(ActivationMessageUtils.lookupMessage("app.activation.DevActivationURL"));
                    LOG.finest("doInternetActivation :  DevActivationURL " + url.toString());
                } else if (TEST_URL.equalsIgnoreCase(prductionServer)) {
                    url = new URL(ActivationMessageUtils.lookupMessage("app.activation.TestActivationURL"));
                    LOG.finest("doInternetActivation :  TestActivationURL " + url.toString());
                } else if (PREPROD_URL.equalsIgnoreCase(prductionServer) ||
                        "yes".equalsIgnoreCase(prductionServer)) {
                    url = new URL(ActivationMessageUtils.lookupMessage("app.activation.PreProdActivationURL"));
                    LOG.finest("doInternetActivation :  PreprodActivationURL " + url.toString());
                } else {
                    url = new URL(ActivationMessageUtils.lookupMessage("app.activation.ActivationURL"));
                    LOG.finest("doInternetActivation :  ActivationURL " + url.toString());
                    isProductionURL = true;
                }
            } else {
                url = new URL(ActivationMessageUtils.lookupMessage("app.activation.ActivationURL"));
                LOG.finest("doInternetActivation :  ActivationURL " + url.toString());
                isProductionURL = true;
            }

            // If the local host cannot be resolved, params stays null and the ping is sent with no
            // arguments at all.
            try {
                InetAddress addr = InetAddress.getLocalHost();
                // Get IP Address
                addr.getAddress();
                // Get hostname
                addr.getHostName();
                // These are property keys; their values are read only for the log lines below.
                String nameOS = "os.name";
                String versionOS = "os.version";
                LOG.fine("\n    The information about OS");
                LOG.fine("\nName of the OS: " + System.getProperty(nameOS));
                LOG.fine("Version of the OS: " + System.getProperty(versionOS));
                params = new Vector<Parameter>();
                params.addElement(new Parameter("checkProxyOnly", String.class, "Yes", null));
            } catch (UnknownHostException e) {
                // ignore if no host
            }

            call = new Call();
            smr = new SOAPMappingRegistry();
            call.setSOAPMappingRegistry(smr);
            call.setTargetObjectURI(ActivationMessageUtils.lookupMessage("app.activation.TargetObjectURL"));
            call.setMethodName("ping");
            call.setParams(params);

            // set the encoding
            call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
            Activation.useProxy(call);
            LOG.finest("Making a server call " + call);

            // invoke the call
            resp = call.invoke(url, "");
            // Same one-second wait as in doInternetActivation, after the status text changes.
            setProgressStatus(ActivationMessageUtils.lookupMessage("app.progress.status2"));
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LOG.finest("server response obtained");

            // check the response
            if (!resp.generatedFault()) {
                // get the response
                result = resp.getReturnValue().getValue().toString();
                LOG.fine("Server response ===> " + result);
            } else {
                // A fault is only logged here, and the result stays -99.
                Fault fault = resp.getFault();
                LOG.finest("Generated fault: ");
                LOG.info("Fault Code   = " + fault.getFaultCode());
                LOG.info("Fault String = " + fault.getFaultString());

            } // end else

        } // end try
        catch (SOAPException e) {
            // Both exceptions are only reported, so either one returns -99.
            LOG.info("Caught SOAPException (" + e.getFaultCode() + "): " + e.getMessage());
            e.printStackTrace();
        } // end catch
        catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return result;
    } // end doInternetActivationPing

    /**
     * Starts the elapsed-time timer, centres pDialog on the parent and shows it; the dialog is
     * modeless, so this returns at once. initInternetActivation must have built pDialog first.
     */
    public static void showProgress(Component parent) {
        // start the timer
        pTimer.start();

        // center to parent
        pDialog.setLocationRelativeTo(parent);

        // display the dialog
        pDialog.setVisible(true);
    }

    /**
     * Blocks the calling thread for one second, then stops the timer and hides the dialog. If the
     * sleep throws, stop is skipped, but the dialog is still hidden.
     */
    public static void hideProgress() {
        try {
            Thread.sleep(1000);
            pTimer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        pDialog.setVisible(false);
    }

    /**
     * Ignored until initInternetActivation has created progressBar. After that it sets the top
     * label and recomputes PROGRESS_STATUS_WIDTH: text measured at 80 pixels gives 90, and text at
     * 100 pixels gives the minimum of 150.
     */
    public static void setProgressStatus(String status) {
        if (progressBar != null) {
            pStatus1.setText(status);

            PROGRESS_STATUS_WIDTH = progressBar.getFontMetrics(progressBar.getFont()).stringWidth(status) + 10;
            PROGRESS_STATUS_WIDTH = (PROGRESS_STATUS_WIDTH < PROGRESS_STATUS_WIDTH_MIN ? PROGRESS_STATUS_WIDTH_MIN
                    : PROGRESS_STATUS_WIDTH);
        }
    }

    /**
     * Shows the wait cursor and the progress dialog, runs doInternetActivation on a pool thread
     * and polls every 100 ms until it finishes, so the calling thread is blocked for the whole
     * request. It then stores the reply in the static result and returns the status from
     * handleInternetActivationError.
     */
    public static int launchInternetActivation(final WizardFlowModel flowModel, Wizard wizard) {
        wizard.getDialog().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        LOG.finest("doInternetActivation...");
        // show the progress status dialog
        showProgress(wizard.getDialog());

        // creating a task that will do the the activation
        Callable<String> task = new Callable<String>() {
            public String call() throws Exception {
                return doInternetActivation(flowModel);
            }
        };

        // creating a task that will handle the task
        ExecutorService executorService = Executors.newFixedThreadPool(2);
        Future<String> future = executorService.submit(task);
        // Lets the pool thread end once the task is done, so it does not keep the JVM alive.
        executorService.shutdown();

        // wait for activation to complete
        while (!future.isDone()) {
            // Interrupts are swallowed and polling continues, so the loop ends only once the task
            // has finished, however it ended.
            try {
                Thread.sleep(100);
            } // end try
            catch (InterruptedException iex) {
            } // end catch
        } // end while

        // extract the result of execution
        try {
            // get does not wait here because isDone was already true; if the task threw, get
            // throws, the error is printed and result keeps its previous value, which is empty
            // before the first call.
            result = future.get();
        } // end try
        catch (Throwable t) {
            t.printStackTrace();
        } // end catch

        return handleInternetActivationError(result, flowModel);
    }

    /**
     * Turns the raw reply into an ActivationUI status. Null gives ACTIVATION_STATUS_UNKNOWN, and a
     * reply containing P10 or P11 goes straight to ID extraction. Any other reply closes the
     * progress UI in interactive runs; P34 then gives ACTIVATION_DEVICE_ALREADY_ACTIVATED, and a
     * letter-plus-digits code is shown and gives ACTIVATION_FAILED. A reply with no such code
     * still falls through to the extraction below.
     */
    public static int handleInternetActivationError(String result, WizardFlowModel flowModel) {
        if (result != null) {
            // -1,-2,-3: incorrect login info
            // -4: deactivated license
            // -5: max activation
            // -6: incorrect login info
            // -9: registration failed or empty reg fields
            // -99: unexpected error by WS
            if (result.contains("P10") || result.contains("P11")) {
                // ACTIVATION_SUCCESSFUL
            } // end if
            else {
                // ACTIVATION_FAILED
                if (!flowModel.isSilentActivation()) {
                    hideProgress();
                    wizard.getDialog().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                } // end if

                LOG.severe("InternetActivation: TRANSACTION DETAIL:" + result);

                // device activation errors
                if (result.contains("P34")) {
                    return ActivationUI.ACTIVATION_DEVICE_ALREADY_ACTIVATED;
                } // end if
                else {
                    // The possessive {1}+ still matches exactly one capital, so this finds the
                    // first uppercase letter followed by digits anywhere in the reply: in
                    // status=A14 it finds A14, while -99 contains no match.
                    Pattern errorPattern = Pattern.compile("[A-Z]{1}+\\d+");
                    Matcher errorMatcher = errorPattern.matcher(result);
                    if (errorMatcher.find()) {
                        String message = ActivationMessageUtils.lookupMessage(errorMatcher.group());
                        LOG.severe("InternetActivation: UNEXPECTED_SERVER_ERROR :" + errorMatcher.group());
                        LOG.severe("InternetActivation: ERROR DETAIL:" + result);
                        if (!flowModel.isSilentActivation()) {
                            // When the lookup yields the text ###, the generic A2 message is shown
                            // with the raw reply in brackets instead.
                            if (!message.equalsIgnoreCase("###")) {
                                CustomWizard.displayStandardErrorWithContactTI(getWizard().getDialog(), message);
                            } // end if
                            else {
                                CustomWizard.displayStandardErrorWithContactTI(getWizard().getDialog(),
                                        ActivationMessageUtils.lookupMessage("A2") + " \n[" + result + "]");
                            } // end else
                        } // end if

                        return ActivationUI.ACTIVATION_FAILED;
                    } // end if
                } // end else
            } // end else

            LOG.fine("Response obtained : " + result);

            // Splits on literal asterisks, and the segment after the first one becomes the
            // activation ID with its asterisk restored: OK*ABC*rest gives *ABC, and *ABC gives
            // ["", "ABC"] and therefore *ABC too. A reply with no asterisk gives one element and
            // fails.
            String[] temp = result.split("\\*");

            if ((temp == null) || temp.length <= 1) {
                LOG.fine("total item in activationID : " + temp.length);
                /* no activation id, do not activate */
                return ActivationUI.ACTIVATION_FAILED;
            } // end if
            else {
                LOG.fine("activationID obtained : *" + temp[1]);

                // saving created activationID
                flowModel.setActivationID("*" + temp[1], false);

                // doing the activation
                return doActivation(flowModel);
            } // end else
        } // end if
        else {
            LOG.severe("InternetActivation.UNEXPECTED_SERVER_ERROR");
            LOG.severe("result:" + result);
            return ActivationUI.ACTIVATION_STATUS_UNKNOWN;
        } // end else
    }

    /**
     * Installs the activation ID already held by the model and returns a status. Success sets the
     * paid flag, the title and the model flag. On failure, isCorrectKeyFalseActivation turns the
     * result into success; otherwise MAX_TRIED rises, and the known codes show their own messages
     * and return ACTIVATION_FAILED. Any other code shows A0 with the number, marks the model
     * unsuccessful and is returned as it is.
     */
    public static int doActivation(WizardFlowModel flowModel) {
        LOG.fine("Activation id used to activate : " + flowModel.getActivationID());
        if (!flowModel.isSilentActivation()) {
            setProgressStatus(ActivationMessageUtils.lookupMessage("app.progress.status4"));
        }

        int ret = Activation.installLicense(flowModel);
        if (!flowModel.isSilentActivation()) {
            hideProgress();
            wizard.getDialog().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        if (ret == ActivationUI.ACTIVATION_SUCCESSFUL) {
            Activation.setPaidVersionFlag(true);
            ActivationUI.setTitleAfterActivation(0);
            flowModel.setActivationSuccessful(true);
        } // end if
        else {
            LOG.severe(flowModel.toStringLimited());
            LOG.fine(flowModel.toString());
            LOG.severe("License installation failed, return code: " + ret);

            if (KeyConfFileReader.isCorrectKeyFalseActivation()) {
                flowModel.setActivationSuccessful(true);
                ret = ActivationUI.ACTIVATION_SUCCESSFUL;
            } // end if
            else {
                // license installation failed, report the error to the user

                MAX_TRIED++;

                // Every counted failure raises MAX_TRIED, including those handled by the specific
                // branches below, but only the generic branch at the end compares it with
                // MAX_TRY_ALLOWED.
                try {
                    Thread.sleep(400);
                } // end try
                catch (InterruptedException iex) {
                } // end catch

                if (ret == DUPLICATE_LICENSE) {
                    String msg = ActivationMessageUtils.lookupMessage("A18");
                    if (flowModel.isSilentActivation()) {
                        LOG.severe(msg);
                        return ActivationUI.ACTIVATION_SUCCESSFUL;
                    }
                    CustomWizard.displayStandardInfo(getWizard().getDialog(), msg);
                    return ActivationUI.ACTIVATION_FAILED;
                } // end if
                else if (ret == LS_LICENSE_EXPIRED) {
                    String msg = ActivationMessageUtils.lookupMessage("S30");

                    if (flowModel.isSilentActivation()) {
                        LOG.severe(msg);
                    } // end if
                    else {
                        CustomWizard.displayStandardErrorWithContactTI(getWizard().getDialog(), msg);
                    }

                    return ActivationUI.ACTIVATION_FAILED;

                } else if (ret == LS_WRONG_LICENSE_TYPE) {
                    String msg = ActivationMessageUtils.lookupMessage("S27");

                    if (flowModel.isSilentActivation()) {
                        LOG.severe(msg);
                    } // end if
                    else {
                        CustomWizard.displayStandardErrorWithContactTI(getWizard().getDialog(), msg);
                    }

                    return ActivationUI.ACTIVATION_FAILED;
                } else if (ret == LS_LOCK_CODE_INVALID) {
                    String msg = ActivationMessageUtils.lookupMessage("A10");

                    if (flowModel.isSilentActivation()) {
                        LOG.severe(msg);
                    } // end if
                    else {
                        CustomWizard.displayStandardErrorWithContactTI(getWizard().getDialog(), msg);
                    }

                    return ActivationUI.ACTIVATION_FAILED;
                } // end if
                else if (ret == LS_NO_SERVER_RUNNING) {
                    String msg = ActivationMessageUtils.lookupMessage("A5");

                    if (flowModel.isSilentActivation()) {
                        LOG.severe(msg);
                    } // end if
                    else {
                        CustomWizard.displayStandardErrorWithContactTI(getWizard().getDialog(), msg);
                    }

                    return ActivationUI.ACTIVATION_FAILED;
                } // end if

                String msg = ActivationMessageUtils.lookupMessage("A0") + " [" + ret + "]";

                if (flowModel.isSilentActivation()) {
                    LOG.severe(msg);
                } // end if
                else {
                    CustomWizard.displayStandardErrorWithContactTI(getWizard().getDialog(), msg);
                }

                flowModel.setActivationSuccessful(false);
                LOG.severe("Activation failed...");

                // With the default limit of 10, the tenth failure counted since class load closes
                // the wizard with code 109 if it reaches this branch in an interactive run; silent
                // runs only log.
                if (MAX_TRIED >= MAX_TRY_ALLOWED) {
                    if (!flowModel.isSilentActivation()) {
                        LOG.severe("Activation failed too many times...Closing the app");
                        getWizard().close(109);
                    } // end if
                } // end if
            } // end else
        } // end else

        return ret;
    } // end doActivation

    /**
     * Runs the whole online activation and then updates the wizard. Its own panel changes use the
     * wizard passed in, while the helpers it calls use the static wizard set by
     * initInternetActivation. The status is published to LicensePanelDescriptor.status, and
     * isActivating is cleared at the end whatever the outcome.
     */
    public static int callBack(final WizardFlowModel flowModel, Wizard wizard) {
        LicensePanelDescriptor.status = launchInternetActivation(flowModel, wizard);
        LOG.fine("ActivationInputPanelDescriptor.status " + LicensePanelDescriptor.status);

        // isCorrectKeyFalseActivation forces the success path even when the status says otherwise.
        if (KeyConfFileReader.isCorrectKeyFalseActivation() ||
                (LicensePanelDescriptor.status == ActivationUI.ACTIVATION_SUCCESSFUL)) {

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ActivationUI.setTitleAfterActivation(1);

                    flowModel.setActivationSuccessful(true);
                    wizard.setCurrentPanel("SUCCESS_PANEL");
                }
            });

            // For companion products the device ID is saved and then the device connection is shut
            // down; if saveDeviceId throws, the shutdown is skipped and the error is only printed.
            if (flowModel.isCompanion()) {
                try {
                    LOG.info("Saving Device ID...");
                    DeviceUtil.saveDeviceId();
                    LOG.info("Shuting down NavNet");
                    DeviceUtil.shutdown();
                } catch (ActException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The runnable reads the static result when it runs: -99 means no usable reply and
            // shows the connection-failure panel, and any other reply sends the user back to the
            // input panel.
            if (!flowModel.isCompanion()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        flowModel.setActivationSuccessful(false);
                        // show failure status
                        if (result.equals(UNEXPECTED_SERVER_ERROR)) {
                            wizard.setCurrentPanel("INTERNET_ACTIVATION_FAILED_PANEL");
                        } // end if
                        else {
                            wizard.setCurrentPanel("ACTIVATION_INPUT_PANEL");
                        } // end else
                    }
                });
            }

            else if (result.equals(UNEXPECTED_SERVER_ERROR)) {
                // A companion failure changes panels only for a -99 reply, and does so directly
                // instead of through invokeLater; any other companion failure leaves the current
                // panel in place.
                wizard.setCurrentPanel("INTERNET_ACTIVATION_FAILED_PANEL");
                try {
                    DeviceUtil.shutdown();
                } catch (ActException e1) {
                    LOG.fine("Error while trying to shutdown Navnet");
                }
            }
        }

        // Queued after the success runnable above, so the invokeLater order guarantees
        // isActivationSuccessful already sees the true flag; Back and Cancel are re-enabled in
        // every case, but Next/Finish only after success.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                wizard.setBackButtonEnabled(true);

                if (flowModel.isActivationSuccessful()) {
                    wizard.setNextFinishButtonEnabled(true);
                }

                wizard.setCancelButtonEnabled(true);
            }
        });

        // after the activation is done the activation called
        // changes this to false
        LicensePanelDescriptor.isActivating = false;

        return LicensePanelDescriptor.status;
    }

    /**
     * Parses a file containing the activation information.
     */
    public static boolean readFromWebFile(File file, WizardFlowModel flowModel) {
        // Accepts only an existing regular file of at most 1080 bytes. It needs an activation ID
        // prefix together with the license, OS and host tags, and fills the model one value at a
        // time, returning false at the first value that cannot be read; values set before that
        // stay in the model. The read-from-file flag becomes true only when all four succeed, and
        // false only on an exception.
        try {

            // checking for only files up to 1080 chars.
            if (!(file.exists() && !file.isDirectory()) || (file.length() > 1080)) {
                LOG.info("Invalid file or size is too big " + file.length());
                return false;
            }

            // extract the extension of the file
            // Only files with txt, properties or the configured input extension
            String name = file.getName();
            int start = name.lastIndexOf(".");
            // A name with no dot, or whose only dot is its first character, skips the extension
            // check. Otherwise the extension keeps its dot, as in .txt from key.txt, and is tested
            // with contains, so any extension that includes txt or properties passes.
            if (start > 0) {
                String extension = name.substring(name.lastIndexOf("."), name.length());

                if ((extension != null) && !extension.contains("txt") &&
                        !extension.contains(ActivationMessageUtils.lookupMessage("app.fileFilter.input.ext")) &&
                        !extension.contains("properties")) {
                    LOG.info("Invalid file type " + extension);
                    return false;
                }
            }

            String content = ReadWriteTextFile.getContents(file);

            // Does the content contain the right file format?
            // We need the activation ID, license number, OS and host name

            if (!((content.contains(LICENSERMS11)) || (content.contains(LICENSERMS12))) ||
                    !content.contains(LicenseNumber) || !content.contains(OS) || !content.contains(HostName)) {
                LOG.info("Could not find a valid license " + content);
                return false;
            }

            // The activation ID may span up to 450 characters after its prefix, while the other
            // values allow 50 each.
            String value = readLicenseInfoFromWebFile(content, (content.contains(LICENSERMS11) ? LICENSERMS11
                    : LICENSERMS12), 450);

            if (value == null) {
                return false; // breaking when there is an error
            } else {
                // setting got activation ID
                flowModel.setActivationID(value, false);
                LOG.fine(value);
            }

            value = readInfoFromWebFile(content, LicenseNumber, 50);

            if (null == value) {
                return false; // breaking when there is an error
            } else {
                // setting got license number
                flowModel.setLicenseNumber(value);
                LOG.fine(value);
            }

            value = readInfoFromWebFile(content, OS, 50);

            if (null == value) {
                return false; // breaking when there is an error
            } else {
                // setting got OS
                flowModel.setOS(value);
                LOG.fine(value);
            }

            value = readInfoFromWebFile(content, HostName, 50);

            if (null == value) {
                return false; // breaking when there is an error
            } else {
                // setting got host name
                flowModel.setHostNameInLicense(value);
                LOG.fine(value);
            }

            flowModel.setInfoReadFromFile(true);
            return true;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "readFromWebFile : Could not retrieve activation information!", e);
            flowModel.setInfoReadFromFile(false);
            return false;
        }

    }

    /**
     * Reads the license number from a deployment file.
     */
    public static boolean readFromDeploymentFile(File file, WizardFlowModel flowModel) {
        // Applies the same size and extension checks as readFromWebFile but needs only the license
        // tag. On success it sets the license number and leaves the read-from-file flag unchanged;
        // an exception sets that flag to false.
        try {

            // checking for only files up to 1080 chars.
            if (!(file.exists() && !file.isDirectory()) || (file.length() > 1080)) {
                LOG.info("Invalid file or size is too big " + file.length());
                return false;
            }

            // extract the extension of the file
            // Only files with txt, properties or the configured input extension
            String name = file.getName();
            int start = name.lastIndexOf(".");
            if (start > 0) {
                String extension = name.substring(name.lastIndexOf("."), name.length());

                if ((extension != null) && !extension.contains("txt") &&
                        !extension.contains(ActivationMessageUtils.lookupMessage("app.fileFilter.input.ext")) &&
                        !extension.contains("properties")) {
                    LOG.info("Invalid file type " + extension);
                    return false;
                }
            }

            String content = ReadWriteTextFile.getContents(file);

            // Does the content contain the right file format?
            // We need the license number

            if (!content.contains(LicenseNumber)) {
                LOG.info("Could not find a valid license " + content);
                return false;
            }

            String value = readInfoFromWebFile(content, LicenseNumber, 50);

            if (null == value) {
                return false; // breaking when there is an error
            } else {
                // setting got license number
                flowModel.setLicenseNumber(value);
                LOG.fine(value);
            }

            return true;
        } // end try
        catch (Exception e) {
            LOG.log(Level.SEVERE, "readFromDeploymentFile : Could not retrieve activation information!", e);
            flowModel.setInfoReadFromFile(false);
            return false;
        } // end catch

    } // end readFromDeploymentFile

    /**
     * Returns the trimmed text between the first '=' after the first occurrence of name and the
     * next line separator, or null when the '=' or the line end is missing or the span exceeds
     * max. For #_OS = Linux followed by a separator it returns Linux. The span counts the '='
     * itself, so with max 50 the raw value holds at most 49 characters.
     */
    private static String readInfoFromWebFile(String content, String name, int max) {
        String value = "";
        int start = content.indexOf(name);
        start = content.indexOf("=", start);
        int end = content.indexOf(newline, start);

        if (!((start < 0) || (end < 0) || (start >= end))) {
            if ((end - start) > max) {
                LOG.fine("Unable to parse : " + "Start " + start + " End " + end);
                return null;
            } // end if

            LOG.fine("Start " + start + " End " + end);
            // The array is as long as the whole content but only its front is filled, so the rest
            // stays NUL; trim removes those NULs along with surrounding spaces, since it drops
            // every leading and trailing character up to U+0020.
            char[] chAry = new char[content.length()];
            content.getChars(start + 1, end, chAry, 0);

            value = new String(chAry).trim();
            LOG.fine("Value " + value);

            return value;
        } // end if
        else {
            LOG.fine("Unable to parse : " + "Start " + start + " End " + end);
            return null;
        }
    }

    /**
     * Reads the license entry starting with the given prefix from the activation file content.
     */
    private static String readLicenseInfoFromWebFile(String content, String name, int max) {
        // Starts two characters past the prefix and copies from one character after that to the
        // line end, then returns the prefix, a space and the trimmed copy: for *C:XYZ followed by
        // a separator it returns *C XYZ. The skipped third character may be any separator.
        StringBuffer value = new StringBuffer("");
        int start = content.indexOf(name);
        start = start + 2;
        int end = content.indexOf(newline, start);

        // no line break after the entry, read to the end of the content
        if (end < start) {
            end = content.length();
        }

        if (!((start < 0) || (end < 0) || (start >= end))) {
            if ((end - start) > max) {
                LOG.fine("Unable to parse : " + "Start " + start + " End " + end);
                return null;
            } // end if

            char[] chAry = new char[content.length()];
            content.getChars(start + 1, end, chAry, 0);
            LOG.fine("Start " + start + " End " + end);

            value.append(name.trim() + " ");
            value.append(new String(chAry).trim());
            LOG.fine("Value " + value);

            return value.toString();
        } // end if
        else {
            LOG.fine("Unable to parse : " + "Start " + start + " End " + end);
            return null;
        }
    }

    /**
     * Retrieves the locking codes used to generate an activation.
     */
    public static String getLockingCodes(WizardFlowModel flowModel) {
        // Builds the count, then a list of 0x selector:code entries, all separated by semicolons,
        // using the model's lock selector in hex: two codes with selector 16 give
        // 2;0x10:c1;0x10:c2. An empty list gives 0; and clears the locking-code flag; an exception
        // also clears it and keeps whatever was appended before it, empty if it came first. The
        // string is stored in the model as well as returned.
        StringBuffer value = new StringBuffer("");

        try {
            SfntApi le = SfntApi.createSFNTApi(flowModel);
            ArrayList<String> lcodes = le.getLockingCode(SfntApi.TI_LOCK_SELECTOR_COUNT);
            Iterator<String> it = lcodes.iterator();

            value.append(lcodes.size() + ";");
            while (it.hasNext()) {
                value.append("0x" + Integer.toHexString(flowModel.getLockSelector()) + ":");
                value.append(it.next());
                if (it.hasNext()) {
                    value.append(";");
                }
            }
            if (lcodes.size() == 0) {
                setMacAddressFlag(false);
            }
            LOG.fine("Locking Codes " + value);
        } // end try
        catch (Exception e) {
            LOG.log(Level.SEVERE, "Error retrieving locking code", e);
            setMacAddressFlag(false);
        } // end catch

        flowModel.setLockingCodes(value.toString());

        return value.toString();
    } // end getLockingCodes

    private static void setMacAddressFlag(boolean value) {
        hasMacAdress = value;
    } // end setMacAddressFlag

    private static boolean hasMacAddress() {
        return hasMacAdress;
    } // end hasMacAddress

    /**
     * Returns the reply stored by the most recent launchInternetActivation, or an empty string
     * before the first call; the ping method does not update it.
     */
    public static String getLastServerResponse() {
        return result;
    } // end getLastServerResponse

    public static Wizard getWizard() {
        return wizard;
    } // end getWizard

    public static void setWizard(Wizard wizard) {
        InternetActivation.wizard = wizard;
    } // end setWizard
}
