package com.vaadin.designer2.services;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;

/**
 * Utility method to determine if an input stream contains a design.
 */
public class DesignDetector {
    /**
     * This is a plain substring match: the tag appearing anywhere in the text, even inside a
     * comment or an attribute value, counts as a design.
     */
    private static final String DESIGN_PROPERTIES_TAG = "design-properties";

    private DesignDetector() {
    }

    /**
     * Checks if the given input stream contains a design. The input stream is
     * closed by this method.
     * 
     * @param inputStream
     *            the input stream
     * @param encoding
     *            the encoding of the stream
     * @return {@code true} if the file contains a design
     * @throws IOException
     *             in case of IO problems
     */
    public static boolean isDesign(InputStream inputStream, String encoding)
            throws IOException {
        // Charsets.toCharset uses the platform default charset when encoding is null, and throws
        // for an unsupported charset name.
        return isDesign(inputStream, Charsets.toCharset(encoding));
    }

    /**
     * Checks if the given input stream contains a design. The input stream is
     * closed by this method.
     * 
     * @param inputStream
     *            the input stream
     * @param charset
     *            the charset of the stream
     * @return {@code true} if the file contains a design
     * @throws IOException
     *             in case of IO problems
     */
    public static boolean isDesign(InputStream inputStream, Charset charset)
            throws IOException {
        // Try-with-resources closes the caller's stream even when reading fails. The whole content
        // is read into memory before searching.
        try (InputStream is = inputStream) {
            String content = IOUtils.toString(is, charset);
            return content.contains(DESIGN_PROPERTIES_TAG);
        }
    }
}
