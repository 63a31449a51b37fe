/*
 * Dialog for editing a layout margin stored as an integer bit mask. Four toggle buttons, one per
 * side, form a cross around an empty centre, and each starts selected according to the current
 * mask. On OK the four toggle states are packed back into a mask through MarginInfo and written to
 * the property. createButton fills a map of buttons by side, and okPressed reads it.
 */
package com.vaadin.designer2.eclipse.property.editor;

import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.shared.ui.MarginInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.internal.core.model.property.Property;

public final class MarginPropertyDialog extends Dialog {

    // Images
    private static final Image MARGIN_BOTTOM = ViewUtil
            .getPropertiesIcon("margin_bottom");
    /**
     * Like MARGIN_BOTTOM above, these icons are static, so they are loaded once when the class
     * initialises and are shared by all dialog instances.
     */
    private static final Image MARGIN_LEFT = ViewUtil
            .getPropertiesIcon("margin_left");
    private static final Image MARGIN_RIGHT = ViewUtil
            .getPropertiesIcon("margin_right");
    private static final Image MARGIN_TOP = ViewUtil
            .getPropertiesIcon("margin_top");
    // Properties
    private final Map<MarginPosition, Button> myMarginButtons;
    /**
     * Expected to hold an Integer margin bit mask; createButton casts its value to Integer.
     */
    private final Property myProperty;

    private final SelectionListener mySelectionListener = new SelectionListener() {

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
        }
    };

    public MarginPropertyDialog(Shell parentShell, Property property)
            throws Exception {
        super(parentShell);
        myProperty = property;
        myMarginButtons = new HashMap<>();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.Margin_property_editor_title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        initUI(area);
        return area;
    }

    @Override
    protected void okPressed() {
        // Each lookup relies on initUI having created a button for that side; a missing key would
        // give null and a NullPointerException.
        boolean top = myMarginButtons.get(MarginPosition.TOP).getSelection();
        boolean bottom = myMarginButtons.get(MarginPosition.BOTTOM)
                .getSelection();
        boolean left = myMarginButtons.get(MarginPosition.LEFT).getSelection();
        boolean right = myMarginButtons.get(MarginPosition.RIGHT)
                .getSelection();

        // A failed write is only logged and the dialog still closes, unlike IconPropertyDialog,
        // which shows the error and stays open.
        try {
            myProperty.setValue(getBitMask(top, right, bottom, left));
        } catch (Exception e) {
            Logger.getLogger(MarginPropertyDialog.class.getName()).log(
                    Level.SEVERE, null, e);
        }

        super.okPressed();
    }

    /**
     * Arguments go in MarginInfo's order: top, right, bottom, left. For example, with only top and
     * left toggled, this builds MarginInfo(true, false, false, true) and returns its mask.
     */
    private int getBitMask(boolean top, boolean right, boolean bottom,
            boolean left) {
        return new MarginInfo(top, right, bottom, left).getBitMask();
    }

    private Label addEmptySpace(Composite parent) {
        return new Label(parent, SWT.NONE);
    }

    private Button createButton(Composite parent, MarginPosition position) {
        Button button = new Button(parent, SWT.TOGGLE);
        GridData hints = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        button.setLayoutData(hints);
        button.setData(position);
        // Registered before the value is read, so okPressed can find the button even when reading
        // fails.
        myMarginButtons.put(position, button);
        try {
            // Assumes an Integer value. A null or another type throws, the catch below ignores it,
            // and the button keeps no image, tooltip or initial selection.
            int margin = (Integer) myProperty.getValue();
            switch (position) {
            case BOTTOM:
                button.setImage(MARGIN_BOTTOM);
                button.setToolTipText(Messages.Margin_property_editor_margin_bottom);
                button.setSelection(hasBottom(margin));
                break;
            case LEFT:
                button.setImage(MARGIN_LEFT);
                button.setToolTipText(Messages.Margin_property_editor_margin_left);
                button.setSelection(hasLeft(margin));
                break;
            case RIGHT:
                button.setImage(MARGIN_RIGHT);
                button.setToolTipText(Messages.Margin_property_editor_margin_right);
                button.setSelection(hasRight(margin));
                break;
            case TOP:
                button.setImage(MARGIN_TOP);
                button.setToolTipText(Messages.Margin_property_editor_margin_top);
                button.setSelection(hasTop(margin));
                break;
            default:
                break;
            }
        } catch (Exception e) {
            // Button is left unconfigured if the value can't be read
        }
        button.addSelectionListener(mySelectionListener);
        return button;
    }

    /**
     * Each has* method builds a fresh MarginInfo from the mask and reads one side. For a mask with
     * only top set, hasTop is true and the other three are false.
     */
    private boolean hasBottom(int bitMask) {
        return getInfo(bitMask).hasBottom();
    }

    private boolean hasLeft(int bitMask) {
        return getInfo(bitMask).hasLeft();
    }

    private boolean hasRight(int bitMask) {
        return getInfo(bitMask).hasRight();
    }

    private boolean hasTop(int bitMask) {
        return getInfo(bitMask).hasTop();
    }

    /**
     * Decodes the integer mask that getBitMask produces, so reading and writing use the same bit
     * layout.
     */
    private MarginInfo getInfo(int bitMask) {
        return new MarginInfo(bitMask);
    }

    /**
     * Reuses the GridLayout made by Dialog.createDialogArea and widens it to five columns; cells
     * fill row by row, so the order of calls draws the cross. Row 1: tall spacer, blank, TOP,
     * blank, tall spacer. Row 2 has three free cells: LEFT, blank, RIGHT. Row 3: blank, BOTTOM,
     * blank.
     */
    private void initUI(Composite parent) {
        GridLayout layout = (GridLayout) parent.getLayout();
        layout.numColumns = 5;
        Label label = addEmptySpace(parent);
        // Spans three rows and grabs extra space on both sides, which keeps the cross centred; the
        // second tall spacer does the same on the right.
        GridData labelHints = new GridData(SWT.FILL, SWT.CENTER, true, true, 1,
                3);
        label.setLayoutData(labelHints);
        addEmptySpace(parent);
        createButton(parent, MarginPosition.TOP);
        addEmptySpace(parent);
        label = addEmptySpace(parent);
        labelHints = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 3);
        label.setLayoutData(labelHints);
        createButton(parent, MarginPosition.LEFT);
        addEmptySpace(parent);
        createButton(parent, MarginPosition.RIGHT);
        addEmptySpace(parent);
        createButton(parent, MarginPosition.BOTTOM);
        addEmptySpace(parent);
    }

    /**
     * Used as the keys of myMarginButtons and as each button's data; the order of the constants
     * plays no part in the mask.
     */
    enum MarginPosition {
        BOTTOM, LEFT, RIGHT, TOP;
    }
}
