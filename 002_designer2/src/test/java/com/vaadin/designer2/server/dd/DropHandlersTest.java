/*
 * Tests a drop on each kind of editable layout the way Vaadin's drag and drop service would.
 * open() builds a design and a TestEditorUI. drop() builds a DragAndDropEvent from a transferable
 * and the target's translated details, asserts the handler's accept criterion, then calls drop.
 * The transferable is either palette text, an HTML snippet under text/plain, or a component taken
 * from its parent's DragSource. The result is read from the design model by class name and child
 * index, sometimes also from the UI's components. close() runs after every test, so each test must
 * call open() first.
 */
package com.vaadin.designer2.server.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.TestDesign;
import com.vaadin.designer2.TestEditorUI;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.ui.info.properties.PropertyUtil;
import com.vaadin.event.Transferable;
import com.vaadin.event.TransferableImpl;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DragSource;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.ui.Component;
import com.vaadin.ui.TextField;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * A drop on each kind of editable layout, through the layout's drop handler, changes the global
 * design model, which the editor's components then follow.
 */
public class DropHandlersTest {

    private static final String HEAD = "<!doctype html><html><head></head><body>";
    private static final String TAIL = "</body></html>";
    /**
     * A, B and C are three different components, and their class names below show the order after
     * each drop.
     */
    private static final String A = "<vaadin-button>A</vaadin-button>";
    private static final String B = "<vaadin-label>B</vaadin-label>";
    private static final String C = "<vaadin-check-box>C</vaadin-check-box>";
    private static final String NEW = "<vaadin-text-field></vaadin-text-field>";
    private static final String BUTTON = "com.vaadin.ui.Button";
    private static final String LABEL = "com.vaadin.ui.Label";
    private static final String CHECK_BOX = "com.vaadin.ui.CheckBox";
    private static final String TEXT_FIELD = "com.vaadin.ui.TextField";

    private TestDesign design;
    private TestEditorUI ui;

    @After
    public void close() {
        design.close();
    }

    private void open(String layout) {
        design = new TestDesign(HEAD + layout + TAIL);
        ui = new TestEditorUI();
    }

    /**
     * Takes alternating names and values; for example, map("index", 1, "vdetail", "TOP") gives
     * index 1 and vdetail TOP. An odd count throws ArrayIndexOutOfBoundsException, and a repeated
     * name keeps its last value.
     */
    private static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Drops on the target, as Vaadin's drag and drop service does: only if the handler's accept
     * criterion accepts the drop.
     */
    private void drop(Component target, Transferable transferable, Object... details) {
        DropTarget dropTarget = (DropTarget) target;
        // The raw details go through the target's translateDropTargetDetails, so each layout reads
        // names such as index, vdetail or row into its own detail type.
        DragAndDropEvent event = new DragAndDropEvent(transferable,
                dropTarget.translateDropTargetDetails(map(details)));
        // A drop that the criterion refuses fails the test rather than being skipped.
        assertTrue(dropTarget.getDropHandler().getAcceptCriterion().accept(event));
        dropTarget.getDropHandler().drop(event);
    }

    private static Transferable palette(String snippet) {
        // The snippet is the transferable's text/plain data, with no source component, as a
        // palette item gives it.
        return new TransferableImpl(null, map("text/plain", snippet));
    }

    private static Transferable dragged(Component component) {
        // The component's parent must be a DragSource; it builds the transferable from the
        // component entry, as when dragging inside the editor.
        return ((DragSource) component.getParent()).getTransferable(map("component", component));
    }

    @Test
    public void paletteComponentIntoVerticalLayout() {
        open("<vaadin-vertical-layout>" + A + B + "</vaadin-vertical-layout>");
        // Index 1 with TOP puts the text field before B, at 1, and B moves to 2.
        drop(ui.component(), palette(NEW), "index", 1, "vdetail", "TOP");
        assertEquals(TEXT_FIELD, design.className(1));
        assertEquals(LABEL, design.className(2));
        assertTrue(ui.component(1) instanceof TextField);
    }

    @Test
    public void reorderInHorizontalLayout() {
        open("<vaadin-horizontal-layout>" + A + B + C + "</vaadin-horizontal-layout>");
        // Dragging A to index 2 with RIGHT puts it after C, so the order becomes B, C, A.
        drop(ui.component(), dragged(ui.component(0)), "index", 2, "hdetail", "RIGHT");
        assertEquals(LABEL, design.className(0));
        assertEquals(CHECK_BOX, design.className(1));
        assertEquals(BUTTON, design.className(2));
    }

    @Test
    public void moveFromAnotherLayoutIntoFormLayout() {
        open("<vaadin-vertical-layout><vaadin-form-layout>" + A + "</vaadin-form-layout>" + B
                + "</vaadin-vertical-layout>");
        // B, the root's child 1, is dropped at the top of index 0 in the form layout. The root is
        // left with one child, and the form layout holds B then A.
        drop(ui.component(0), dragged(ui.component(1)), "index", 0, "vdetail", "TOP");
        assertEquals(1, ModelUtil.getChildrenCount(design.child()));
        assertEquals(LABEL, design.className(0, 0));
        assertEquals(BUTTON, design.className(0, 1));
    }

    @Test
    public void paletteComponentIntoCssLayout() {
        open("<vaadin-css-layout>" + A + B + "</vaadin-css-layout>");
        // Index 0 with LEFT makes the new field the first child, ahead of A.
        drop(ui.component(), palette(NEW), "index", 0, "hdetail", "LEFT");
        assertEquals(TEXT_FIELD, design.className(0));
        assertEquals(BUTTON, design.className(1));
    }

    @Test
    public void paletteComponentIntoGridLayoutCell() {
        open("<vaadin-grid-layout><row><column>" + A + "</column></row>"
                + "<row><column></column></row></vaadin-grid-layout>");
        // The second row's empty cell, row 1 and column 0, receives the field; it becomes the
        // layout's second child in the model with gridPosition 1,0.
        drop(ui.component(), palette(NEW), "row", 1, "column", 0);
        assertEquals(TEXT_FIELD, design.className(1));
        assertEquals("1,0", PropertyUtil.getPropertyValue(design.child(1), "gridPosition"));
    }

    @Test
    public void paletteComponentIntoAbsoluteLayout() {
        open("<vaadin-absolute-layout>" + A + "</vaadin-absolute-layout>");
        // relativeLeft 20 and relativeTop 30 are stored as one position string, with top written
        // first.
        drop(ui.component(), palette(NEW), "relativeLeft", 20, "relativeTop", 30);
        assertEquals(TEXT_FIELD, design.className(1));
        assertEquals("top:30.0px;left:20.0px;",
                PropertyUtil.getPropertyValue(design.child(1), "position"));
    }

    @Test
    public void moveIntoEmptyPanel() {
        open("<vaadin-vertical-layout><vaadin-panel></vaadin-panel>" + A
                + "</vaadin-vertical-layout>");
        // No details are passed: the empty panel takes the button as its single child, and the
        // root keeps only the panel.
        drop(ui.component(0), dragged(ui.component(1)));
        assertEquals(1, ModelUtil.getChildrenCount(design.child()));
        assertEquals(BUTTON, design.className(0, 0));
    }

    @Test
    public void reorderTabs() {
        open("<vaadin-tab-sheet><tab>" + A + "</tab><tab>" + B + "</tab><tab>" + C
                + "</tab></vaadin-tab-sheet>");
        // Tab A dragged to index 1 with RIGHT lands after B, giving B, A, C.
        drop(ui.component(), dragged(ui.component(0)), "index", 1, "hdetail", "RIGHT");
        assertEquals(LABEL, design.className(0));
        assertEquals(BUTTON, design.className(1));
        assertEquals(CHECK_BOX, design.className(2));
    }

    @Test
    public void paletteComponentIntoAccordion() {
        open("<vaadin-accordion><tab>" + A + "</tab></vaadin-accordion>");
        // Index 0 with BOTTOM puts the new tab after A.
        drop(ui.component(), palette(NEW), "index", 0, "vdetail", "BOTTOM");
        assertEquals(BUTTON, design.className(0));
        assertEquals(TEXT_FIELD, design.className(1));
    }

    @Test
    public void swapInVerticalSplitPanel() {
        open("<vaadin-vertical-split-panel>" + A + B + "</vaadin-vertical-split-panel>");
        // Only vdetail BOTTOM is given: A dropped on the bottom half swaps with B, and the split
        // panel's second component becomes the button.
        drop(ui.component(), dragged(ui.component(0)), "vdetail", "BOTTOM");
        assertEquals(LABEL, design.className(0));
        assertEquals(BUTTON, design.className(1));
        assertTrue(ui.<com.vaadin.ui.AbstractSplitPanel> component()
                .getSecondComponent() instanceof com.vaadin.ui.Button);
    }

    @Test
    public void paletteComponentIntoFreeHalfOfHorizontalSplitPanel() {
        open("<vaadin-horizontal-split-panel>" + A + "</vaadin-horizontal-split-panel>");
        // With A in the left half, a LEFT drop is accepted but adds nothing, so the count stays 1.
        // A RIGHT drop fills the free half, after which no more children can be added.
        drop(ui.component(), palette(NEW), "hdetail", "LEFT");
        assertEquals(1, ModelUtil.getChildrenCount(design.child()));
        drop(ui.component(), palette(NEW), "hdetail", "RIGHT");
        assertEquals(BUTTON, design.className(0));
        assertEquals(TEXT_FIELD, design.className(1));
        assertFalse(ModelUtil.canAddMoreChildren(design.child()));
    }
}
