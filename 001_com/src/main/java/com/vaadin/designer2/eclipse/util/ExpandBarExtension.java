/*
 * Sizes each group of an SWT ExpandBar to the height its control wants at the bar's present width.
 * Groups are found and added by their text through getItem and setItem. Adding a group, resizing
 * the bar or calling layout reruns the height update. The composite also holds an optional palette
 * status label, which it clears when a group collapses.
 */
package com.vaadin.designer2.eclipse.util;

import com.vaadin.designer2.eclipse.views.palette.PaletteGridViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;

/**
 * A composite filled by an {@link ExpandBar} of named groups. Each group's height follows its
 * control's preferred height at the bar's current width, so wrapping content is shown whole.
 */
public class ExpandBarExtension extends Composite {

    private final ExpandBar expandBar;

    /**
     * Null until setComponentStatus is called, and then the collapse listener does nothing.
     */
    private PaletteGridViewer.ComponentStatus componentStatus;

    public ExpandBarExtension(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        setBackground(parent.getBackground());
        expandBar = new ExpandBar(this, SWT.V_SCROLL);
        expandBar.setBackground(parent.getBackground());
        // A new width can change how the controls wrap, so every resize measures all heights
        // again.
        expandBar.addListener(SWT.Resize, event -> updateItemHeights());
        // A collapsed group hides the item under the mouse without a mouse exit, so the status
        // naming it is cleared here.
        expandBar.addListener(SWT.Collapse, event -> {
            if (componentStatus != null) {
                componentStatus.setComponentName(null);
            }
        });
    }

    /**
     * Sets the status label that names the component under the mouse.
     */
    public void setComponentStatus(
            PaletteGridViewer.ComponentStatus componentStatus) {
        this.componentStatus = componentStatus;
    }

    public ExpandBar getExpandBar() {
        return expandBar;
    }

    /**
     * @return the group with the given name, or null
     */
    public ExpandItem getItem(String groupName) {
        // Names are compared exactly, and the first group with the name wins.
        for (ExpandItem item : expandBar.getItems()) {
            if (item.getText().equals(groupName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Shows the control as the group with the given name, added at the end when there is no such
     * group yet.
     *
     * @param control
     *            a child of {@link #getExpandBar()}
     */
    public void setItem(String groupName, Composite control,
            boolean expanded) {
        ExpandItem item = getItem(groupName);
        if (item == null) {
            item = new ExpandItem(expandBar, SWT.NONE);
            item.setText(groupName);
        }
        item.setControl(control);
        item.setExpanded(expanded);
        // The group is measured at once, so it opens at its content's height without waiting for
        // the next resize or layout.
        updateItemHeight(item);
    }

    @Override
    public void layout() {
        super.layout();
        // Children that were laid out anew may want other heights, so the groups are measured
        // after the layout.
        updateItemHeights();
    }

    private void updateItemHeights() {
        for (ExpandItem item : expandBar.getItems()) {
            updateItemHeight(item);
        }
    }

    private void updateItemHeight(ExpandItem item) {
        Control control = item.getControl();
        if (control != null && !control.isDisposed()) {
            // The content width is the client width less the spacing on both sides, and never
            // below 1. A 200 pixel wide bar with spacing 4 measures at 192, and a bar not yet
            // sized measures at 1. SWT.DEFAULT as the height hint asks for the height that fits
            // that width.
            int width = Math.max(1, expandBar.getClientArea().width
                    - 2 * expandBar.getSpacing());
            item.setHeight(control.computeSize(width, SWT.DEFAULT, true).y);
        }
    }
}
