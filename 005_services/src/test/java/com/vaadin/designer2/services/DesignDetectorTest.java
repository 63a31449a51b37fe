/*
 * Checks DesignDetector.isDesign on in-memory HTML: a page carrying the design-properties meta tag
 * is accepted and its stream closed, plain HTML is refused, and the bytes are matched only after
 * decoding them with the charset given, either by name or as a Charset.
 */
package com.vaadin.designer2.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class DesignDetectorTest {

    private static final String DESIGN = "<!doctype html><html><head>"
            + "<meta name=\"design-properties\" content=\"{}\"></head>"
            + "<body><vaadin-vertical-layout></vaadin-vertical-layout></body></html>";

    @Test
    public void aDesignIsRecognisedByItsPropertiesAndTheStreamIsClosed()
            throws IOException {
        AtomicBoolean closed = new AtomicBoolean();
        // Overriding close lets the test see that isDesign closes the stream it was given, since
        // the test itself never closes it.
        InputStream stream = new ByteArrayInputStream(
                DESIGN.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public void close() {
                closed.set(true);
            }
        };

        assertTrue(DesignDetector.isDesign(stream, "UTF-8"));
        assertTrue(closed.get());
    }

    @Test
    public void otherHtmlOrAnotherEncodingIsNotADesign() throws IOException {
        assertFalse(DesignDetector.isDesign(new ByteArrayInputStream(
                "<html><body></body></html>".getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8));
        // The text is searched as decoded with the given encoding.
        assertTrue(DesignDetector.isDesign(new ByteArrayInputStream(
                DESIGN.getBytes(StandardCharsets.UTF_16)),
                StandardCharsets.UTF_16));
        // Encoded as UTF-16LE, "<" becomes the bytes 0x3C 0x00, which ISO-8859-1 reads as "<"
        // followed by a NUL character, so the decoded text never holds the marker in one piece.
        assertFalse(DesignDetector.isDesign(new ByteArrayInputStream(
                DESIGN.getBytes(StandardCharsets.UTF_16LE)),
                StandardCharsets.ISO_8859_1));
    }
}
