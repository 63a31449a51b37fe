/*
 * Checks the HTML round trip of a design through TestDesign. Components must resolve to the
 * expected classes, the written HTML must keep attributes, text and custom elements, and writing a
 * re-read design must give identical HTML. It also checks that editor properties survive in the
 * head, and that validateHtmlSource rejects a design with two roots or an id containing a space.
 */
package com.vaadin.designer2.model.vaadin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.TestDesign;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.viewport.PropertiesProvider;

import org.junit.Test;

/**
 * Reading a design from HTML and writing it back.
 */
public class DesignReadWriteTest {

    /**
     * The head maps the prefix my to the package com.example, so my-chart reads as
     * com.example.Chart. The grid's first cell is empty and its second holds the label.
     */
    private static final String DESIGN = "<!doctype html><html><head>"
            + "<meta name=\"package-mapping\" content=\"my:com.example\">"
            + "</head><body><vaadin-vertical-layout spacing>"
            + "<vaadin-button _id=\"save\" style-name=\"primary\">Save</vaadin-button>"
            + "<vaadin-grid-layout><row><column></column>"
            + "<column><vaadin-label>Cell</vaadin-label></column></row></vaadin-grid-layout>"
            + "<my-chart kind=\"pie\">data</my-chart>"
            + "</vaadin-vertical-layout></body></html>";

    @Test
    public void designIsWrittenBackAsRead() {
        String written;
        try (TestDesign design = new TestDesign(DESIGN)) {
            written = design.toHTML();
            assertEquals("com.vaadin.ui.Button", design.className(0));
            assertEquals("com.vaadin.ui.GridLayout", design.className(1));
            // The label is child 0 of the grid even though it sits in the second column.
            assertEquals("com.vaadin.ui.Label", design.className(1, 0));
            assertEquals("com.example.Chart", design.className(2));
        }
        assertTrue(written, written.contains("_id=\"save\""));
        assertTrue(written, written.contains("style-name=\"primary\""));
        assertTrue(written, written.contains("Cell"));
        assertTrue(written, written.contains("<my-chart kind=\"pie\">"));
        assertTrue(written, written.contains("data"));
        // The placeholders of the empty grid cells are not written.
        assertFalse(written, written.contains("place-holder"));
        // Comparing written with its re-read copy, not with DESIGN, checks that writing is stable
        // once the HTML has been through the model.
        try (TestDesign reread = new TestDesign(written)) {
            assertEquals(written, reread.toHTML());
        }
    }

    @Test
    public void editorPropertiesAreKeptInTheHead() {
        String written;
        try (TestDesign design = new TestDesign(DESIGN)) {
            ServiceFactory.getService(TestDesign.CONTEXT_PATH, ViewPortService.class)
                    .getProperties().setSnappingDistance(7);
            written = design.toHTML();
        }
        assertTrue(written, written.contains("name=\"design-properties\""));
        assertTrue(written, written.contains("content=\"my:com.example\""));
        PropertiesProvider properties = new HtmlDocumentFormatter().parseProperties(written);
        assertEquals(7, properties.getSnappingDistance());
        assertEquals("com.example", properties.getNamespaces().get("my"));
    }

    @Test
    public void invalidHtmlIsReported() {
        try (TestDesign design = new TestDesign(DESIGN)) {
            // All validation runs while the design is open, so the context path passed in resolves
            // to its services.
            assertTrue(VaadinModelUtil.validateHtmlSource(TestDesign.CONTEXT_PATH, DESIGN)
                    .isValid());
            HtmlSourceValidationResult twoRoots = VaadinModelUtil.validateHtmlSource(
                    TestDesign.CONTEXT_PATH,
                    "<body><vaadin-button></vaadin-button><vaadin-label></vaadin-label></body>");
            assertFalse(twoRoots.isValid());
            assertTrue(twoRoots.getValidationMessage(),
                    twoRoots.getValidationMessage().contains("at most one root"));
            assertFalse(VaadinModelUtil.validateHtmlSource(TestDesign.CONTEXT_PATH,
                    "<body><vaadin-vertical-layout>"
                            + "<vaadin-button _id=\"not valid\"></vaadin-button>"
                            + "</vaadin-vertical-layout></body>").isValid());
        }
    }
}
