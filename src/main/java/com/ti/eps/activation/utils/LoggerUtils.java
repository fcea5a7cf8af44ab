package com.ti.eps.activation.utils;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provide utilities to set up log feature.
 *
 */
public class LoggerUtils {

    public static final Level DEFAULT_LOG_LEVEL = Level.INFO;

    public static final String CONSOLE_LOG_LEVEL_PROP = "consoleLogLevel";

    public static final String FILE_LOG_LEVEL_PROP = "fileLogLevel";

    public static final String JNI_FILE_LOG_LEVEL_PROP = "jniFileLogLevel";

    private static final int LOG_LIMIT = 0;

    private static final int LOG_COUNT = 1;

    private static final boolean LOG_APPEND = false;

    /**
     * Set up usual logging levels from the system properties. Defaults: FileLogLevel = INFO and
     * ConsoleLogLevel = OFF.
     * 
     * @param logfilename
     *            Name of log file
     * @throws IOException
     *             if any problem occurred when creating log file
     */
    public static void setupLogging(String logfilename) throws IOException {

        Level fileLogLevel;
        try {
            // An unset property makes Level.parse fail on null, so the stack trace is printed and
            // the default is used. Values may be level names such as FINE or integers such as 500.
            fileLogLevel = Level.parse(System.getProperty(FILE_LOG_LEVEL_PROP));
        } catch (Exception ex) {
            ex.printStackTrace();
            fileLogLevel = DEFAULT_LOG_LEVEL;
        }

        Level consoleLogLevel;
        try {
            consoleLogLevel = Level.parse(System.getProperty(CONSOLE_LOG_LEVEL_PROP));
        } catch (Exception ex) {
            ex.printStackTrace();
            consoleLogLevel = Level.OFF;
        }

        LoggerUtils.setupLogging(logfilename, fileLogLevel, consoleLogLevel);
    }

    /**
     * Set up activation client logging levels from the system properties. Defaults: FileLogLevel = INFO
     * and ConsoleLogLevel = OFF.
     * 
     * @param logfilename
     *            Name of log file
     * @throws IOException
     *             if any problem occurred when creating log file
     */
    public static void setupActivationLogging(String logfilename) throws IOException {

        Level fileLogLevel;
        try {
            fileLogLevel = Level.parse(System.getProperty(FILE_LOG_LEVEL_PROP));

        } catch (Exception ex) {
            ex.printStackTrace();
            fileLogLevel = DEFAULT_LOG_LEVEL;
        }

        Level consoleLogLevel;
        try {
            consoleLogLevel = Level.parse(System.getProperty(CONSOLE_LOG_LEVEL_PROP));

        } catch (Exception ex) {
            ex.printStackTrace();
            consoleLogLevel = Level.OFF;
        }
        LoggerUtils.setupLoggingActivation(logfilename, fileLogLevel, consoleLogLevel);
    }

    /**
     * Set up proper logging level for activation client logging.
     * 
     * @param logfilename
     *            Name of log file
     * @param logLevel
     *            File logging level for activation client
     * @param consoleLevel
     *            Console logging level for activation client
     * @throws IOException
     *             if any problem occurred when creating log file
     */
    public static void setupLoggingActivation(String logfilename, Level logLevel, Level consoleLevel)
                    throws IOException {
        // set up main package's log level
        Logger activation = Logger.getLogger("com.ti.eps.activation");// activation client's logger
        activation.setLevel(logLevel);
        // Keeps activation records off the root handlers so they are not written twice.
        activation.setUseParentHandlers(false);

        File logfile = new File(logfilename);
        if (logfile.exists()) {
            logfile.delete();
        }

        try {
            // The name is a FileHandler pattern, so sequences such as %t, %h, %g and %u are
            // expanded here but not in the File used for the delete above. Limit 0 means no size
            // cap, count 1 means a single file, and append false truncates it.
            FileHandler handler = new FileHandler(logfilename, LOG_LIMIT, LOG_COUNT, LOG_APPEND);
            handler.setFormatter(new AppLogFormatter());
            activation.addHandler(handler);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException("Log Cannot be created");
        }

        // show the log on the console
        if (consoleLevel != null && !Level.OFF.equals(consoleLevel)) {
            // ConsoleHandler binds to System.err when it is constructed. Creating it before the
            // setErr call below keeps console output on the original error stream rather than on
            // the replacement.
            ConsoleHandler consoleActivationHandler = new ConsoleHandler();
            consoleActivationHandler.setLevel(consoleLevel);
            consoleActivationHandler.setFormatter(new AppLogFormatter());
            activation.addHandler(consoleActivationHandler);
        }

        // This applies to the whole JVM. From here on, System.out and System.err go through
        // LoggerPrintStream.
        System.setOut(new LoggerPrintStream("STDOUT", Level.INFO));
        System.setErr(new LoggerPrintStream("STDERR", Level.WARNING));

        // An explicit INFO level on these loggers stops a FINE or ALL root level from enabling
        // their debug output.
        Logger awtLogger = Logger.getLogger("java.awt");
        if (awtLogger != null) {
            awtLogger.setLevel(Level.INFO);
        }
        Logger sunAwtLogger = Logger.getLogger("sun.awt");
        if (sunAwtLogger != null) {
            sunAwtLogger.setLevel(Level.INFO);
        }
        Logger swingLogger = Logger.getLogger("javax.swing");
        if (swingLogger != null) {
            swingLogger.setLevel(Level.INFO);
        }
    }

    /**
     * Set up general logging level.
     * 
     * @param logfilename
     *            Name of log file
     * @param logLevel
     *            File logging level for activation client
     * @param consoleLevel
     *            Console logging level for activation client
     * 
     * @throws IOException
     *             if any problem occurred when creating log file
     */
    public static void setupLogging(String logfilename, Level logLevel, Level consoleLevel)
                    throws IOException {
        // set log level for all the log
        Logger parent = Logger.getLogger(""); // Global logging handler
        parent.setLevel(logLevel);

        // Clears and closes the root handlers, including any console handler from the default
        // configuration, so repeated calls neither duplicate output nor keep an old log file open.
        // getHandlers returns an array, so removing handlers inside the loop is allowed.
        Handler[] handlers = parent.getHandlers();
        for (int i = 0; i < handlers.length; i++) {
            parent.removeHandler(handlers[i]);
            handlers[i].close();
        }

        // Write to the log only if the nolog property is not set.
        if (!Boolean.getBoolean("phoenix.nolog")) {
            File logfile = new File(logfilename);
            if (logfile.exists()) {
                logfile.delete();
            }

            try {
                FileHandler handler = new FileHandler(logfilename, LOG_LIMIT, LOG_COUNT,
                                LOG_APPEND);
                handler.setFormatter(new AppLogFormatter());
                parent.addHandler(handler);
            } catch (Exception ex) {
                ex.printStackTrace();
                // The cause is printed above, and the IOException carries only this message.
                throw new IOException("Log Cannot be created");
            }
        }
        // show the log on the console
        if (consoleLevel != null && !Level.OFF.equals(consoleLevel)) {
            ConsoleHandler consoleHandler = new ConsoleHandler();
            consoleHandler.setLevel(consoleLevel);
            consoleHandler.setFormatter(new AppLogFormatter());
            parent.addHandler(consoleHandler);
        }

        System.setOut(new LoggerPrintStream("STDOUT", Level.INFO));
        System.setErr(new LoggerPrintStream("STDERR", Level.WARNING));

        Logger awtLogger = Logger.getLogger("java.awt");
        if (awtLogger != null) {
            awtLogger.setLevel(Level.INFO);
        }
        Logger sunAwtLogger = Logger.getLogger("sun.awt");
        if (sunAwtLogger != null) {
            sunAwtLogger.setLevel(Level.INFO);
        }
        Logger swingLogger = Logger.getLogger("javax.swing");
        if (swingLogger != null) {
            swingLogger.setLevel(Level.INFO);
        }
    }

}
