/*
 * Routes text printed to a PrintStream into a java.util.logging Logger: bytes are buffered until a
 * newline, then each buffered line becomes one log record at the fixed level.
 */
package com.ti.eps.activation.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A PrintStream that writes each line printed to it to a logger, at a fixed level. Used in
 * place of System.out and System.err once logging is set up.
 */
public class LoggerPrintStream extends PrintStream {

    public LoggerPrintStream(String name, Level level) {
        super(new LineToLogger(Logger.getLogger(name), level), true);
    }

    private static class LineToLogger extends OutputStream {

        private final Logger log;
        private final Level level;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        LineToLogger(Logger log, Level level) {
            this.log = log;
            this.level = level;
        }

        /**
         * Each printed byte ends up here; a '\n' ends the record and is not itself logged.
         */
        @Override
        public synchronized void write(int b) throws IOException {
            if (b == '\n') {
                flushLine();
            } else {
                line.write(b);
            }
        }

        @Override
        public synchronized void close() throws IOException {
            // Logs a last line that had no newline; an empty buffer logs nothing.
            if (line.size() > 0) {
                flushLine();
            }
        }

        /**
         * The bytes are decoded with the platform's default charset, and a trailing '\r' is
         * dropped, so "ok\r\n" logs "ok".
         */
        private void flushLine() {
            String text = line.toString();
            line.reset();
            if (text.endsWith("\r")) {
                text = text.substring(0, text.length() - 1);
            }
            log.log(level, text);
        }
    }
}
