/*
 * Checks that a TestEditorUI shows editable components for the open design and updates them when
 * the model changes through Property, Remove and Add. The label's component reference is kept
 * across the changes to show that an existing component is reused, not rebuilt. The newly added
 * field is attached to this UI and maps back to its design id.
 */
package com.vaadin.designer2.model.vaadin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.TestDesign;
import com.vaadin.designer2.TestEditorUI;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.extension.Add;
import com.vaadin.designer2.model.extension.Property;
import com.vaadin.designer2.model.extension.Remove;
import com.vaadin.designer2.server.layouts.EditableVerticalLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.TextField;

import org.junit.Test;

/**
 * An editor UI shows the editable mirror of the global design model and follows its changes.
 */
public class VaadinEditorModelObserverTest {

    @Test
    public void mirrorFollowsTheGlobalModel() throws DesignInvalidChangeException {
        try (TestDesign design = new TestDesign("<!doctype html><html><head></head><body>"
                + "<vaadin-vertical-layout><vaadin-button>One</vaadin-button>"
                + "<vaadin-label>Two</vaadin-label></vaadin-vertical-layout></body></html>")) {
            // ui.component() is the shown root and component(1) its second child, the label.
            TestEditorUI ui = new TestEditorUI();
            assertTrue(ui.component() instanceof EditableVerticalLayout);
            Component label = ui.component(1);

            Property.invoke(design.getModel(), design.child(0), "caption", "Save");
            assertEquals("Save", ui.component(0).getCaption());

            Remove.invoke(design.getModel(), design.child(0));
            // After the button is removed, the same label object moves up to index 0.
            assertSame(label, ui.component(0));

            // Adding at index 0 of the root puts the text field before the label, which shifts to
            // 1.
            Add.invoke(design.getModel(), "com.vaadin.ui.TextField",
                    "<vaadin-text-field></vaadin-text-field>", design.child(), 0);
            assertTrue(ui.component(0) instanceof TextField);
            assertSame(label, ui.component(1));
            assertSame(ui, ui.component(0).getUI());
            assertEquals(design.child(0), ui.getComponentId(ui.component(0)));
        }
    }
}
