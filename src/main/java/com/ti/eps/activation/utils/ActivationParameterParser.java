/*
 * Turns one command-line string into settings on a wizard flow model and an activation UI. The
 * string is cut at each " -", and each piece is matched by its first letter, ignoring case,
 * against one-letter option keys; the text after the first "=" in the piece becomes the value.
 * Each setting is applied as soon as its piece is read, but problems are only collected, so a
 * single exception at the end lists all of them after the valid options have already taken effect.
 * A trace of the pieces and the values read goes into a log buffer that the caller may supply.
 */
package com.ti.eps.activation.utils;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.service.SfntApi;
import com.ti.eps.activation.ui.WizardFlowModel;

import java.util.Locale;

public class ActivationParameterParser {

    private ActivationParameterParser() {}
        /**
         * One-letter option keys, each compared with the start of a piece, so "lic=x" counts as
         * the license directory just as "l=x" does; the fifteen letters all differ, so a piece
         * matches at most one key.
         */
        public static final String LICENSE_DIRECTORY        = "l";
        public static final String CLIENT_APPLICATION       = "c";
        public static final String SILENT_ACTIVATION        = "q";
        public static final String PRODUCT_ID               = "p";
        public static final String LOCALE                   = "a";
        public static final String EULA_LANGUAGE            = "e";
        public static final String EULA_COUNTRY         = "t";
        public static final String CONFIGURATION            = "o";
        public static final String HELP                     = "h";
        public static final String VERSION                  = "v";
        public static final String LOG_DIR              = "d";
        public static final String LAUNCHED_BY_APP      = "f";
        public static final String FEATURE_VERSION      = "b";
        public static final String FEATURE_NAME         = "x";
        public static final String PURCHASE_ACTION      = "i";

        /**
         * Platform line separator, used to end the log, usage and error lines.
         */
        public static final String NEWLINE = System.getProperty("line.separator");

        /**
         * Same as the four-argument form with no log buffer, so the trace and any help text are
         * discarded and only the exception reaches the caller.
         */
        public static void parse(String argv, WizardFlowModel flowModel,
                                 ActivationUI aw) throws Exception {
        parse( argv, null, flowModel, aw);
    }

    /**
     * whatHappend, when given, receives the trace and help text in place; flowModel and aw are
     * called directly, so they must be non-null whenever a piece matches an option that sets them.
     */
    public static void parse(String argv, StringBuffer whatHappend,
                             WizardFlowModel flowModel,
                             ActivationUI aw) throws Exception {
        StringBuffer errorBuffer = new StringBuffer("");
        StringBuffer logBuffer;
        if (whatHappend == null){
            logBuffer = new StringBuffer("");
        }else{
            logBuffer = whatHappend;
        }
        // Set by every error but checked only after the loop, so all errors in one string are
        // gathered into a single message.
        boolean needToExit = false;
        // A null string records an error and skips splitting entirely, so nothing is set on the
        // model or UI.
        if (argv == null ){
            errorBuffer.append("Missing parameter...");
            needToExit = true;
        }
        if (argv != null) {
        // Example: "run -l=C:\lic -p=12" gives ["run", "l=C:\lic", "p=12"]; the first piece is
        // whatever precedes the first " -" and is tested like the others, and a value cannot
        // contain " -" because it would be cut there.
        String[] argvAry = argv.split(" -");
        logBuffer.append("argvAry.length..." + argvAry.length);
        // Fewer than two pieces means no option followed; the loop still runs so the single piece
        // is traced.
        if (argvAry.length <= 1){
            errorBuffer.append("Missing parameter...");
            needToExit = true;
        }
            for (int i = 0; i < argvAry.length; i++) {
                logBuffer.append("argvAry " + i + " : " + argvAry[i] + NEWLINE);
                if (argvAry[i].toLowerCase().startsWith(LICENSE_DIRECTORY.toLowerCase())) {
                    // The value is everything after the first "=": for "l=C:\lic" indexOf gives 1
                    // and substring(2) yields "C:\lic", stored trimmed but logged as read; without
                    // "=" the option is an error.
                    int beginIndex = argvAry[i].indexOf("=");
                    if (beginIndex >= 0) {
                        beginIndex++;
                        String lDir = argvAry[i].substring(beginIndex);
                        flowModel.setLicenseDir(lDir.trim());
                        logBuffer.append(LICENSE_DIRECTORY + " set to : " + lDir + NEWLINE);
                    }else {
                        errorBuffer.append("Parameter expected: -" + LICENSE_DIRECTORY + "=" + "LICENSE_DIRECTORY" + NEWLINE);
                        needToExit = true;
                    }
                }
                if (argvAry[i].toLowerCase().startsWith(CLIENT_APPLICATION.toLowerCase())) {
                    int beginIndex = argvAry[i].indexOf("=");
                    if (beginIndex >= 0) {
                        beginIndex++;
                        String cApp = argvAry[i].substring(beginIndex);
                        flowModel.setClientApp(cApp.trim());
                        // A client application switches off concurrent activation, just as a
                        // parsed product id does.
                        flowModel.setConcurrentActivation(false);
                        logBuffer.append(CLIENT_APPLICATION + " set to : " + i + " : " + cApp + NEWLINE);
                    }else {
                        errorBuffer.append("Parameter expected: -" + CLIENT_APPLICATION + "=" + "CLIENT_APPLICATION"+ NEWLINE);
                        needToExit = true;
                    }
                }
                // Flag options: the letter alone sets the flag, and any "=value" after it is
                // ignored; the flag is never cleared here.
                if (argvAry[i].toLowerCase().startsWith(SILENT_ACTIVATION.toLowerCase())) {
                        logBuffer.append(SILENT_ACTIVATION + " set up " + NEWLINE);
                        flowModel.setSilentActivation(true);
                }
                if (argvAry[i].toLowerCase().startsWith(PURCHASE_ACTION.toLowerCase())) {
                        logBuffer.append(PURCHASE_ACTION + " set up " + NEWLINE);
                        flowModel.setPurchaseAction(true);
                }

                if (argvAry[i].toLowerCase().startsWith(LAUNCHED_BY_APP.toLowerCase())) {
                        logBuffer.append(LAUNCHED_BY_APP + " set up " + NEWLINE);
                        flowModel.setLaunchedFromApp(true);
                }
                if (argvAry[i].toLowerCase().startsWith(PRODUCT_ID.toLowerCase())) {
                    int beginIndex = argvAry[i].indexOf("=");
                    if (beginIndex >= 0) {
                        beginIndex++;
                        // A value that is not a number prints the stack trace, stores 0 and is
                        // reported as a parsing error. Only a parsed number switches off concurrent
                        // activation and selects the client lock selector.
                        int pId = 0;
                        try{
                            pId = Integer.parseInt(argvAry[i].substring(beginIndex).trim());
                            // In case we have Product ID definded the lock selector is for the client application
                            flowModel.setConcurrentActivation(false);
                            flowModel.setLockSelector(SfntApi.TI_LOCK_SELECTOR_CLIENT);
                        }catch (Exception e){
                            e.printStackTrace();
                            pId=0;
                            errorBuffer.append("Number expected: -" + PRODUCT_ID + "=" + "PRODUCT_ID" + NEWLINE);
                            needToExit = true;
                        }
                        logBuffer.append(PRODUCT_ID + i + " : " + pId + NEWLINE);
                        flowModel.setProductId(pId);
                    }else {
                        errorBuffer.append("Parameter expected: -" + PRODUCT_ID + "=" + "PRODUCT_ID"+ NEWLINE);
                        needToExit = true;
                    }
                }
                if (argvAry[i].toLowerCase().startsWith(CONFIGURATION.toLowerCase())) {
                    int beginIndex = argvAry[i].indexOf("=");
                    if (beginIndex >= 0) {
                        beginIndex++;
                        int cId = 0;
                        try{
                            // A value that is not a number is stored as 0 and reported as a parsing
                            // error.
                            cId = Integer.parseInt(argvAry[i].substring(beginIndex).trim());
                        }catch (Exception e){
                            e.printStackTrace();
                            cId=0;
                            errorBuffer.append("Number expected: -" + CONFIGURATION + "=" + "CONFIGURATION" + NEWLINE);
                            needToExit = true;
                        }
                        logBuffer.append(CONFIGURATION + i + " : " + cId + NEWLINE);
                        flowModel.setConfigurationId(cId);
                    }else {
                        errorBuffer.append("Parameter expected: -" + CONFIGURATION+ "=" + "CONFIGURATION"+ NEWLINE);
                        needToExit = true;
                    }
                }
                if (argvAry[i].toLowerCase().startsWith(LOCALE.toLowerCase())) {
                    int beginIndex = argvAry[i].indexOf("=");
                    if (beginIndex >= 0) {
                        beginIndex++;
                        String localeS = argvAry[i].substring(beginIndex).trim();
                        // Example: "de_AT" gives Locale("de", "AT") and "de" gives Locale("de");
                        // parts after a second "_" are dropped. A value of only "_" splits into no
                        // parts and leaves the locale unchanged, though it is still logged.
                        String[] localeSplit = localeS.split("_");
                        if (localeSplit.length > 1){
                            Locale locale = new Locale(localeSplit[0],localeSplit[1]);
                            aw.setLocale(locale);
                        }else if (localeSplit.length > 0){
                            Locale locale = new Locale(localeSplit[0]);
                            aw.setLocale(locale);
                        }
                        logBuffer.append(LOCALE + " set to : " + localeS + NEWLINE);
                    }else {
                        errorBuffer.append("Parameter expected: -" + LOCALE + "=" + "LOCALE "
                                + "(language_country on two letter ISO format, "
                                + "Country is optional)"
                                + NEWLINE);
                        needToExit = true;
                    }
                }
                // EULA language, EULA country, version, feature version and feature name are
                // passed to the UI trimmed and unchecked, so an "=" with nothing after it hands on
                // an empty string.
                if (argvAry[i].toLowerCase().startsWith(EULA_LANGUAGE.toLowerCase())) {
                    int beginIndex = argvAry[i].indexOf("=");
                    if (beginIndex >= 0) {
                        beginIndex++;
                        String eulaLanguage = argvAry[i].substring(beginIndex).trim();
                        aw.setEULALanguage(eulaLanguage);
                        logBuffer.append(EULA_LANGUAGE + " set to : " + eulaLanguage + NEWLINE);
                    }else {
                        errorBuffer.append("Parameter expected: -" + EULA_LANGUAGE + "=" + "EULA_LANGUAGE" + NEWLINE);
                        needToExit = true;
                    }
                }
                if (argvAry[i].toLowerCase().startsWith(EULA_COUNTRY.toLowerCase())) {
                    int beginIndex = argvAry[i].indexOf("=");
                    if (beginIndex >= 0) {
                        beginIndex++;
                        String eulaCountry = argvAry[i].substring(beginIndex).trim();
                        aw.setEULACountry(eulaCountry);
                        logBuffer.append(EULA_COUNTRY + " set to : " + eulaCountry + NEWLINE);
                    }else {
                        errorBuffer.append("Parameter expected: -" + EULA_COUNTRY + "=" + "EULA_COUNTRY" + NEWLINE);
                        needToExit = true;
                    }
                }
                if (argvAry[i].toLowerCase().startsWith(VERSION.toLowerCase())) {
                    int beginIndex = argvAry[i].indexOf("=");
                    if (beginIndex >= 0) {
                        beginIndex++;
                        String version = argvAry[i].substring(beginIndex).trim();
                        aw.setClientAppVersion(version);
                        logBuffer.append(VERSION + " set to : " + version + NEWLINE);
                    }else {
                        errorBuffer.append("Parameter expected: -" + VERSION + "=" + "VERSION" + NEWLINE);
                        needToExit = true;
                    }
                }
                if (argvAry[i].toLowerCase().startsWith(LOG_DIR.toLowerCase())) {
                    int beginIndex = argvAry[i].indexOf("=");
                    if (beginIndex >= 0) {
                        beginIndex++;
                        String logDir = argvAry[i].substring(beginIndex);
                        aw.setLogDir(logDir.trim());
                        logBuffer.append(LOG_DIR + " set to : " + i + " : " + logDir + NEWLINE);
                    }else {
                        errorBuffer.append("Parameter expected: -" + LOG_DIR + "=" + "LOG_DIR" + NEWLINE);
                        needToExit = true;
                    }
                }
                // Help only appends usage text to the log buffer and records no error, so parsing
                // goes on and the text is lost when no buffer was passed in; the usage lists ten
                // of the options.
                if (argvAry[i].toLowerCase().startsWith(HELP.toLowerCase())) {
                        logBuffer.append(HELP + " set up " + NEWLINE);
                        logBuffer.append("Activator.exe" + NEWLINE);
                        logBuffer.append("-" + LICENSE_DIRECTORY + "=" + "LICENSE_DIRECTORY" + NEWLINE);
                        logBuffer.append("-" + CLIENT_APPLICATION + "=" + "CLIENT_APPLICATION"+ NEWLINE);
                        logBuffer.append("-" + PRODUCT_ID + "=" + "PRODUCT_ID"+ NEWLINE);
                        logBuffer.append("-" + CONFIGURATION + "=" + "CONFIGURATION" + NEWLINE);
                        logBuffer.append("-" + LOCALE + "=" + "LOCALE "
                                + "(language_country on two letter ISO format, Country is optional)" + NEWLINE);
                        logBuffer.append("-" + EULA_LANGUAGE + "=" + "EULA_LANGUAGE" + NEWLINE);
                        logBuffer.append("-" + EULA_COUNTRY + "=" + "EULA_COUNTRY" + NEWLINE);
                        logBuffer.append("-" + VERSION + "=" + "VERSION" + NEWLINE);
                        logBuffer.append("-" + LOG_DIR + "=" + "LOG_DIR" + NEWLINE);
                        logBuffer.append("-" + SILENT_ACTIVATION + "=" + "SILENT_ACTIVATION" + NEWLINE);
                }
                if (argvAry[i].toLowerCase().startsWith(FEATURE_VERSION.toLowerCase())) {
                    int beginIndex = argvAry[i].indexOf("=");
                    if (beginIndex >= 0) {
                        beginIndex++;
                        String featureVersion = argvAry[i].substring(beginIndex).trim();
                        aw.setFeatureVersion(featureVersion);
                        logBuffer.append(FEATURE_VERSION + " set to : " + i + " : " + featureVersion + NEWLINE);
                    }else {
                        errorBuffer.append("Parameter expected: -" + FEATURE_VERSION + "=" + "FEATURE_VERSION" + NEWLINE);
                        needToExit = true;
                    }
                }
                if (argvAry[i].toLowerCase().startsWith(FEATURE_NAME.toLowerCase())) {
                    int beginIndex = argvAry[i].indexOf("=");
                    if (beginIndex >= 0) {
                        beginIndex++;
                        String featureName = argvAry[i].substring(beginIndex).trim();
                        aw.setFeatureName(featureName);
                        logBuffer.append(FEATURE_NAME + " set to : " + i + " : " + featureName + NEWLINE);
                    }else {
                        errorBuffer.append("Parameter expected: -" + FEATURE_NAME + "=" + "FEATURE_NAME" + NEWLINE);
                        needToExit = true;
                    }
                }
            }
        }

        // Thrown only here, after every piece was applied, so the model and UI may already hold
        // values from valid options; the message is "Parsing Error:" followed by each collected
        // line, e.g. "Number expected: -p=PRODUCT_ID".
        if (needToExit){
            throw new Exception("Parsing Error:" + NEWLINE + errorBuffer.toString());
        }
    }
}
