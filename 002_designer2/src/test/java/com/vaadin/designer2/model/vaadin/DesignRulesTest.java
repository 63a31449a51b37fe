/*
 * Checks the editing rules through the model of a TestDesign built from HTML. It covers
 * PropertyUtil.validate answers for grid columns, split positions and a date value, and shows that
 * a taken name becomes save1 when set through PropertyUtil but makes Property.invoke throw. It
 * also checks that GridLayoutPosition grows the grid and refuses an occupied cell, and that a
 * vertical layout's expand strategy sets height and expand ratio. Each test opens its design in
 * try-with-resources, so the design is closed even when an assertion fails. Children are reached
 * by index from the root, so design.child(0) is the root's first child.
 */
package com.vaadin.designer2.model.vaadin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vaadin.designer2.TestDesign;
import com.vaadin.designer2.model.DesignExpandStrategy;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.extension.GridLayoutPosition;
import com.vaadin.designer2.model.extension.Property;
import com.vaadin.designer2.ui.info.properties.PropertyUtil;

import org.junit.Test;

/**
 * The rules the editing jobs rest on: property validation, unique names, grid layout positions
 * and expanding.
 */
public class DesignRulesTest {

    /**
     * HEAD and TAIL wrap each test's markup into a whole HTML document, so tests differ only in
     * the root component and its children.
     */
    private static final String HEAD = "<!doctype html><html><head></head><body>";
    private static final String TAIL = "</body></html>";

    @Test
    public void propertyValuesAreValidated() {
        // The three children sit at indexes 0, 1 and 2 of the vertical layout root, which is how
        // child(0), child(1) and child(2) reach them below.
        try (TestDesign design = new TestDesign(HEAD + "<vaadin-vertical-layout>"
                + "<vaadin-grid-layout></vaadin-grid-layout>"
                + "<vaadin-horizontal-split-panel></vaadin-horizontal-split-panel>"
                + "<vaadin-date-field range-start=\"2020-01-01\"></vaadin-date-field>"
                + "</vaadin-vertical-layout>" + TAIL)) {
            DesignComponentId grid = design.child(0);
            // Zero columns fails with a message naming the lower bound of one column, a
            // non-numeric value fails as well, and 2 passes.
            assertEquals("GridLayout must have at least 1 column",
                    PropertyUtil.validate(grid, "columns", "0").getMessage().get());
            assertFalse(PropertyUtil.validate(grid, "columns", "two").isSuccess());
            assertTrue(PropertyUtil.validate(grid, "columns", "2").isSuccess());

            DesignComponentId splitPanel = design.child(1);
            // A value in em and a bare word are both refused while 120px passes, so the check
            // looks at the unit as well as the number.
            assertFalse(PropertyUtil.validate(splitPanel, "splitPosition", "30em").isSuccess());
            assertFalse(PropertyUtil.validate(splitPanel, "splitPosition", "wide").isSuccess());
            assertTrue(PropertyUtil.validate(splitPanel, "splitPosition", "120px").isSuccess());

            // A date field's value may be cleared within its range.
            assertTrue(PropertyUtil.validate(design.child(2), "value", null).isSuccess());
        }
    }

    @Test
    public void namesStayUnique() throws DesignInvalidChangeException {
        // The first button already holds the name save, so the second button cannot take it
        // unchanged.
        try (TestDesign design = new TestDesign(HEAD + "<vaadin-vertical-layout>"
                + "<vaadin-button _id=\"save\"></vaadin-button><vaadin-button></vaadin-button>"
                + "</vaadin-vertical-layout>" + TAIL)) {
            // Setting through PropertyUtil does not fail on a taken name: the value is changed to
            // save1, as the next line checks.
            PropertyUtil.setPropertyValue(design.child(1), "name", "save");
            assertEquals("save1", PropertyUtil.getPropertyValue(design.child(1), "name"));
            try {
                // Property.invoke with the same taken name throws DesignInvalidChangeException
                // instead, and the catch block checks that save1 is left as it was.
                Property.invoke(design.getModel(), design.child(1), "name", "save");
                fail("A name in use was accepted");
            } catch (DesignInvalidChangeException expected) {
                assertEquals("save1", PropertyUtil.getPropertyValue(design.child(1), "name"));
            }
        }
    }

    @Test
    public void gridLayoutPositions() throws DesignInvalidChangeException {
        // The grid starts with one row holding two cells: the button at 0,0 and the label at 0,1,
        // placed by the row and column markup.
        try (TestDesign design = new TestDesign(HEAD + "<vaadin-grid-layout><row>"
                + "<column><vaadin-button></vaadin-button></column>"
                + "<column><vaadin-label></vaadin-label></column>"
                + "</row></vaadin-grid-layout>" + TAIL)) {
            // A position outside the grid grows it.
            GridLayoutPosition.invoke(design.getModel(), design.child(0), "2,0");
            // Row index 2 needs rows 0 to 2, so rows grows from 1 to 3; the first number of a
            // position is the row.
            assertEquals(3, PropertyUtil.getPropertyValue(design.child(), "rows"));
            assertEquals("2,0", PropertyUtil.getPropertyValue(design.child(0), "gridPosition"));
            // An occupied cell is refused.
            try {
                // 0,1 is the label's cell from the markup, so the change throws and the button
                // keeps 2,0.
                PropertyUtil.setPropertyValue(design.child(0), "gridPosition", "0,1");
                fail("An occupied cell was accepted");
            } catch (DesignInvalidChangeException expected) {
                assertEquals("2,0",
                        PropertyUtil.getPropertyValue(design.child(0), "gridPosition"));
            }
        }
    }

    @Test
    public void expandInVerticalLayout() {
        // The layout's width is left undefined by width-auto while its height is fixed at 400px,
        // so only vertical expansion has room.
        try (TestDesign design = new TestDesign(HEAD
                + "<vaadin-vertical-layout width-auto height=\"400px\">"
                + "<vaadin-button></vaadin-button></vaadin-vertical-layout>" + TAIL)) {
            DesignComponentId root = design.child();
            DesignComponentId button = design.child(0);
            // The strategy belongs to the parent layout and acts on a child; it is read from the
            // root's component inside invokeWithResult.
            DesignExpandStrategy strategy = design.getModel()
                    .invokeWithResult(access -> access.getComponent(root).getExpandStrategy());

            // Expanding vertically sets the child's height to 100.0% and its expand ratio to 1;
            // unexpanding puts the ratio back to 0.
            strategy.expandVertically(button);
            assertEquals("100.0%", PropertyUtil.getPropertyValue(button, "height"));
            assertEquals(1f, PropertyUtil.getPropertyValue(button, "expandRatio"));
            assertTrue(strategy.isVerticallyExpanded(button));

            strategy.unexpandVertically(button);
            assertEquals(0f, PropertyUtil.getPropertyValue(button, "expandRatio"));
            assertFalse(strategy.isVerticallyExpanded(button));

            // The layout's width is undefined, so there is no room to expand into.
            assertFalse(strategy.isHorizontalExpandEnabled(button));
            // Expanding horizontally while it is not enabled does not throw and leaves the button
            // unexpanded.
            strategy.expandHorizontally(button);
            assertFalse(strategy.isHorizontallyExpanded(button));
        }
    }
}
