/*
 * Opens a small design holding a vertical layout with a button and a label, runs one model
 * operation per test, checks the result, then undoes and redoes the one operation the undo manager
 * handed to the delegate. Setup gives each test a fresh design and manager, and teardown disposes
 * the manager before closing the design. Tests that need other HTML close the current design first
 * and reopen with their own. The delegate only appends to a list, so the tests call undo and redo
 * directly on the recorded operation.
 */
package com.vaadin.designer2.server.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.vaadin.designer2.TestDesign;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.extension.Add;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.model.extension.Move;
import com.vaadin.designer2.model.extension.Property;
import com.vaadin.designer2.model.extension.Remove;
import com.vaadin.designer2.model.extension.ReplaceWith;
import com.vaadin.designer2.model.extension.SetExpandedRoot;
import com.vaadin.designer2.model.extension.Wrap;
import com.vaadin.designer2.ui.info.properties.PropertyUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each model operation on a design read from HTML, and its undo and redo through the editor's
 * undo manager.
 */
public class ModelOperationsTest {

    /**
     * The root vertical layout has the button "One" at index 0 and the label "Two" at index 1; the
     * expected class names and captions in the tests rest on this order.
     */
    private static final String DESIGN = "<!doctype html><html><head></head><body>"
            + "<vaadin-vertical-layout><vaadin-button>One</vaadin-button>"
            + "<vaadin-label>Two</vaadin-label></vaadin-vertical-layout></body></html>";

    private static final String LAYOUT = "com.vaadin.ui.VerticalLayout";
    private static final String HORIZONTAL = "com.vaadin.ui.HorizontalLayout";
    private static final String BUTTON = "com.vaadin.ui.Button";
    private static final String LABEL = "com.vaadin.ui.Label";
    private static final String TEXT_FIELD = "com.vaadin.ui.TextField";

    /**
     * Gathers what the undo manager passes to its delegate; JUnit builds a new test instance per
     * test method, so each test starts with an empty list.
     */
    private final List<AbstractUndoableOperation> operations = new ArrayList<>();
    private final UndoableOperationManager.UndoableOperationDelegate delegate = operations::add;
    private TestDesign design;
    private UndoableOperationManager undoManager;

    @Before
    public void openDesign() {
        open(DESIGN);
    }

    @After
    public void closeDesign() {
        undoManager.dispose();
        design.close();
    }

    /**
     * The delegate is set here, before any test invokes an operation, so the operation can reach
     * the list that lastOperation reads.
     */
    private void open(String html) {
        design = new TestDesign(html);
        undoManager = new UndoableOperationManager(TestDesign.CONTEXT_PATH);
        undoManager.setDelegate(delegate);
    }

    /**
     * Fails unless exactly one operation was recorded, so one invocation must make one undoable
     * step; because it is called again after undo and redo, it also checks that they add no entry.
     */
    private AbstractUndoableOperation lastOperation() {
        assertEquals(1, operations.size());
        return operations.get(0);
    }

    @Test
    public void add() throws DesignInvalidChangeException {
        // Inserting at index 1 pushes the label from index 1 to 2; undo must bring the count back
        // to 2 with the label at 1 again.
        Add.invoke(design.getModel(), TEXT_FIELD, "<vaadin-text-field></vaadin-text-field>",
                design.child(), 1);
        assertEquals(TEXT_FIELD, design.className(1));
        assertEquals(LABEL, design.className(2));

        lastOperation().undo();
        assertEquals(2, ModelUtil.getChildrenCount(design.child()));
        assertEquals(LABEL, design.className(1));

        lastOperation().redo();
        assertEquals(TEXT_FIELD, design.className(1));
    }

    @Test
    public void addWithoutParentReplacesTheRoot() throws DesignInvalidChangeException {
        // With no parent or index given, the new layout takes the root's place; undo must restore
        // the old root together with its children, checked through the label at index 1.
        Add.invoke(design.getModel(), HORIZONTAL,
                "<vaadin-horizontal-layout></vaadin-horizontal-layout>");
        assertEquals(HORIZONTAL, design.className());

        lastOperation().undo();
        assertEquals(LAYOUT, design.className());
        assertEquals(LABEL, design.className(1));

        lastOperation().redo();
        assertEquals(HORIZONTAL, design.className());
    }

    @Test
    public void move() throws DesignInvalidChangeException {
        // Moving the label from index 1 to index 0 of the same parent swaps the two children; undo
        // must restore button then label.
        Move.invoke(design.getModel(), design.child(1), design.child(), 0);
        assertEquals(LABEL, design.className(0));

        lastOperation().undo();
        assertEquals(BUTTON, design.className(0));
        assertEquals(LABEL, design.className(1));

        lastOperation().redo();
        assertEquals(LABEL, design.className(0));
    }

    @Test
    public void remove() throws DesignInvalidChangeException {
        Remove.invoke(design.getModel(), design.child(0));
        assertEquals(1, ModelUtil.getChildrenCount(design.child()));
        // Also checks the serialized HTML, so the button must be gone from the output and not just
        // from the child list.
        assertFalse(design.toHTML().contains("vaadin-button"));

        lastOperation().undo();
        assertEquals(BUTTON, design.className(0));
        assertEquals(2, ModelUtil.getChildrenCount(design.child()));

        lastOperation().redo();
        assertEquals(LABEL, design.className(0));
    }

    @Test
    public void property() throws DesignInvalidChangeException {
        // The button's text "One" reads back as its caption, which is the value undo is expected
        // to restore.
        Property.invoke(design.getModel(), design.child(0), "caption", "Save");
        assertEquals("Save", PropertyUtil.getPropertyValue(design.child(0), "caption"));

        lastOperation().undo();
        assertEquals("One", PropertyUtil.getPropertyValue(design.child(0), "caption"));

        lastOperation().redo();
        assertEquals("Save", PropertyUtil.getPropertyValue(design.child(0), "caption"));
    }

    @Test
    public void wrap() throws DesignInvalidChangeException {
        // The button must end up as the child at index 0 of a new horizontal layout that sits
        // where the button was.
        Wrap.invoke(design.getModel(), design.child(0), HORIZONTAL);
        assertEquals(HORIZONTAL, design.className(0));
        assertEquals(BUTTON, design.className(0, 0));

        lastOperation().undo();
        assertEquals(BUTTON, design.className(0));

        lastOperation().redo();
        assertEquals(BUTTON, design.className(0, 0));
    }

    @Test
    public void replaceWith() throws DesignInvalidChangeException {
        // The label staying at index 1 shows the children moved into the new layout in their
        // order.
        design.getModel().invoke(new ReplaceWith(HORIZONTAL, design.child()));
        assertEquals(HORIZONTAL, design.className());
        assertEquals(LABEL, design.className(1));

        lastOperation().undo();
        assertEquals(LAYOUT, design.className());
        assertEquals(BUTTON, design.className(0));

        lastOperation().redo();
        assertEquals(HORIZONTAL, design.className());
    }

    @Test
    public void replaceWithUndoKeepsParentProperties() throws DesignInvalidChangeException {
        closeDesign();
        // Gives the button parent properties, which are dropped when it moves to the new layout,
        // so comparing the full HTML after undo shows they were set again.
        open(DESIGN.replace("<vaadin-button>", "<vaadin-button :middle :expand>"));
        String html = design.toHTML();
        design.getModel().invoke(new ReplaceWith(HORIZONTAL, design.child()));

        lastOperation().undo();
        assertEquals(html, design.toHTML());
    }

    @Test
    public void setExpandedRoot() throws DesignInvalidChangeException {
        closeDesign();
        // Starts from an empty body, so there is no root before the operation and undo must leave
        // none.
        open("<!doctype html><html><head></head><body></body></html>");

        SetExpandedRoot.invoke(design.getModel(), LAYOUT,
                "<vaadin-vertical-layout></vaadin-vertical-layout>");
        assertEquals(LAYOUT, design.className());
        // The expanded root gets full width and height, which read back as "100.0%".
        assertEquals("100.0%", PropertyUtil.getPropertyValue(design.child(), "width"));
        assertEquals("100.0%", PropertyUtil.getPropertyValue(design.child(), "height"));

        lastOperation().undo();
        assertNull(ModelUtil.getRoot(design.getModel()));

        lastOperation().redo();
        assertEquals(LAYOUT, design.className());
    }
}
