/*
 * Formats each log record as one line: milliseconds elapsed since this class was loaded, a short
 * level code, the last dotted segment of the logger name and the message, ended with CR LF and
 * followed by any stack trace.
 */
package com.ti.eps.activation.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class AppLogFormatter  extends Formatter{

    private static final Map<Level, String> LEVEL_STRINGS;

    private static final long INIT_MILLIS = System.currentTimeMillis();
    /**
     * Pads to eight digits: a record 1234 ms after class load prints "00001234"; larger values
     * print more digits.
     */
    private static final NumberFormat MILLIS_FMT = new DecimalFormat("00000000");

    static {
        LEVEL_STRINGS = new HashMap<Level, String>();
        LEVEL_STRINGS.put(Level.SEVERE, "E");
        LEVEL_STRINGS.put(Level.WARNING, "W");
        LEVEL_STRINGS.put(Level.INFO, "I");
        LEVEL_STRINGS.put(Level.CONFIG, "C");
        LEVEL_STRINGS.put(Level.FINE, "D");
        LEVEL_STRINGS.put(Level.FINER, "DD");
        LEVEL_STRINGS.put(Level.FINEST, "DDD");
    }


    private StringBuffer buf = new StringBuffer();

    @Override
    public String format(LogRecord rec) {
        // One buffer is reused by every call, so it is cleared first; toString hands back a copy.
        buf.setLength(0);

        long timeDiff = rec.getMillis() - INIT_MILLIS;
        buf.append(MILLIS_FMT.format(timeDiff));
        buf.append(" <");
        // Levels outside the map, such as ALL, OFF or custom ones, give null, which StringBuffer
        // appends as "null".
        buf.append(LEVEL_STRINGS.get(rec.getLevel()));
        buf.append("> <");
        String[] fullClassName = rec.getLoggerName().split("\\.");
        buf.append(fullClassName[fullClassName.length - 1]);
        buf.append("> ");
        buf.append(formatMessage(rec));
        buf.append("\r\n");

        processThrowable(buf, rec.getThrown());

        return buf.toString();
    }

    private void processThrowable(StringBuffer buf, Throwable t) {
        if (t != null) {
            StringWriter sout = new StringWriter();
            PrintWriter pout = new PrintWriter(sout);
            t.printStackTrace(pout);
            pout.close();
            buf.append(sout.getBuffer());
        }
    }
}
