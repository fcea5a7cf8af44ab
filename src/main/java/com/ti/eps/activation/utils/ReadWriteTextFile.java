package com.ti.eps.activation.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes small text files.
 */
public class ReadWriteTextFile {

    private static final Logger LOG = Logger.getLogger(ReadWriteTextFile.class.getName());

    /**
     * @return the whole file, each line ended by the line separator; "" when it cannot be read
     */
    public static String getContents(File file) {
        StringBuilder contents = new StringBuilder();
        try (BufferedReader input = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = input.readLine()) != null) {
                contents.append(line).append(System.getProperty("line.separator"));
            }
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, "Cannot read " + file, ex);
        }
        return contents.toString();
    }

    /**
     * Writes the text to the file, replacing what it held.
     */
    public static void setContents(File file, String contents) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("File should not be null.");
        }
        try (Writer output = new FileWriter(file)) {
            output.write(contents);
        }
    }
}
