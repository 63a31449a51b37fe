package com.vaadin.designer2.eclipse.property.editor;

import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.shared.ui.MarginInfo;

import java.util.logging.Logger;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.PropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.presentation.ButtonPropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;
import org.eclipse.wb.internal.core.utils.ui.DrawUtils;

/**
 * Property editor for margin values.
 *
 */
public final class MarginPropertyEditor extends PropertyEditor {
    /**
     * The three state icons are shared by every property this editor paints; TRUE_IMAGE's width
     * also sets the click area in activate().
     */
    private static final Image FALSE_IMAGE = ViewUtil.getPropertiesIcon("false");
    private static final PropertyEditor INSTANCE = new MarginPropertyEditor();
    private static final Image NOT_BOOLEAN_IMAGE = ViewUtil.getPropertiesIcon("not-boolean");
    private static final Image TRUE_IMAGE = ViewUtil.getPropertiesIcon("true");
    /**
     * Builds a presentation using a button that opens the margin dialog.
     */
    private final PropertyEditorPresentation myPresentation = new ButtonPropertyEditorPresentation() {

        @Override
        protected void onClick(PropertyTable propertyTable, Property property, Event event) throws Exception {
            openDialog(propertyTable, property);
        }
    };

    private MarginPropertyEditor() {
    }

    public static PropertyEditor getInstance() {
        return INSTANCE;
    }

    /**
     * Toggles the value via {@link #invertValue(Property)} when the image is
     * clicked.
     */
    @Override
    public boolean activate(PropertyTable propertyTable, Property property, Point location) throws Exception {
        // check if clicked on the image
        if (location == null || location.x < TRUE_IMAGE.getBounds().width + 2) {
            // A null location counts as a click on the icon. The hit width is the icon width plus
            // the same 2-pixel gap that paint() leaves before the text.
            if (invertValue(property)) {
                propertyTable.redraw();
            }
        }
        // Returning false for every click keeps no in-place editor active, so the value changes
        // only through the toggle or the dialog.
        return false;
    }

    @Override
    public PropertyEditorPresentation getPresentation() {
        return myPresentation;
    }

    /**
     * Paints text in addition to image display.
     */
    @Override
    public void paint(Property property, GC gc, int x, int y, int width, int height) throws Exception {
        Object value = property.getValue();
        // Only Integer bit masks are drawn; any other value paints nothing and is logged.
        if (value instanceof Integer) {
            int info = ((Integer) value).intValue();
            if (isTrue(info)) {
                paint(gc, x, y, width, height, TRUE_IMAGE, "");
            } else if (isFalse(info)) {
                paint(gc, x, y, width, height, FALSE_IMAGE, "");
            } else {
                // A partial margin shows the neutral icon and its four flags, e.g. top and bottom
                // only gives "[true, false, true, false]".
                paint(gc, x, y, width, height, NOT_BOOLEAN_IMAGE, getStringValue(info));
            }
        } else {
            Logger.getLogger(MarginPropertyDialog.class.getName()).severe(
                    new StringBuilder("Unexpected property instance: ").append(value).toString());
        }
    }

    /**
     * Flags are listed in top, right, bottom, left order.
     */
    private String getStringValue(int bitMask) {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        MarginInfo info = new MarginInfo(bitMask);
        builder.append(info.hasTop()).append(", ").append(info.hasRight()).append(", ").append(info.hasBottom())
                .append(", ").append(info.hasLeft()).append(']');
        return builder.toString();
    }

    /**
     * Toggles the property value: no margin becomes full margin, any other
     * value becomes no margin.
     *
     * @param property
     *            The {@link Property} to change.
     * @return {@code true} if the property is of type {@link Integer}
     * @throws Exception
     */
    private boolean invertValue(Property property) throws Exception {
        Object value = property.getValue();
        if (value instanceof Integer) {
            int margin = ((Integer) value).intValue();
            // Only 0 counts as off, so a partial mask such as top-only becomes 0, not full.
            if (isFalse(margin)) {
                property.setValue(getFullMarginMask());
            } else {
                property.setValue(0);
            }

            return true;
        }
        return false;
    }

    private boolean isFalse(int bitMask) {
        if (bitMask == 0) {
            return true;
        }
        return false;
    }

    private boolean isTrue(int bitMask) {
        if (getFullMarginMask() == bitMask) {
            return true;
        }
        return false;
    }

    private int getFullMarginMask() {
        // The full mask comes from MarginInfo(true), not a fixed constant, so isTrue() follows
        // whatever that class treats as all sides.
        return new MarginInfo(true).getBitMask();
    }

    /**
     * Initiates a creation and the opening of a {@link MarginPropertyDialog}.
     *
     * @param propertyTable
     *            The property table the interact with.
     * @param property
     *            The property to edit.
     * @throws Exception
     */
    private void openDialog(PropertyTable propertyTable, Property property) throws Exception {
        MarginPropertyDialog dialog = new MarginPropertyDialog(propertyTable.getShell(), property);
        dialog.open();
    }

    /**
     * Paints multi-state image with text if default image.
     */
    private void paint(GC gc, int x, int y, int width, int height, Image image, String text) {
        DrawUtils.drawImageCV(gc, image, x, y, height);
        // This 2-pixel gap must match the hit width checked in activate().
        int imageWidth = image.getBounds().width + 2;
        x += imageWidth;
        // The text width shrinks by the same amount so the text stays inside the cell.
        width -= imageWidth;
        DrawUtils.drawStringCV(gc, text, x, y, width, height);
    }
}
