/*
 * Joins a push ToolItem to a Popup created on the toolbar's shell. Each click repacks and shows
 * the popup, then passes the event on to the selection listeners. The popup's shell is disposed
 * together with the toolbar.
 */
package com.vaadin.designer2.eclipse.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A push tool item that shows a {@link Popup} below itself when clicked. Subclasses fill the
 * popup's shell.
 */
public class DefaultPopupToolItem extends SelectableToolItem {

    private final Popup popup;

    public DefaultPopupToolItem(ToolBar toolBar) {
        super(new ToolItem(toolBar, SWT.PUSH));
        popup = new Popup(toolBar.getShell());
        toolItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showPopup();
                // Listeners hear the click only after the popup is already visible.
                fireSelectionEvent(e);
            }
        });
        toolBar.addDisposeListener(e -> {
            // The check is there because the popup's shell may already be disposed when the
            // toolbar goes.
            if (!popup.getShell().isDisposed()) {
                popup.getShell().dispose();
            }
        });
    }

    public Popup getPopup() {
        return popup;
    }

    /**
     * Fits the popup to its content again, below the item and inside the item's monitor.
     */
    public void repack() {
        Shell shell = popup.getShell();
        shell.pack();
        Rectangle itemBounds = toolItem.getBounds();
        Point location = toolItem.getParent().toDisplay(itemBounds.x,
                itemBounds.y + itemBounds.height);
        Rectangle monitor = toolItem.getParent().getMonitor().getClientArea();
        Point size = shell.getSize();
        // Only x is clamped. For example, a monitor at x 0 with width 1920, a popup 300 wide and
        // an item at x 1800 give min(1800, 1620) = 1620. y stays just below the item even where
        // the popup runs past the monitor.
        location.x = Math.max(monitor.x,
                Math.min(location.x, monitor.x + monitor.width - size.x));
        popup.setLocation(location);
    }

    /**
     * Shows the popup below the item, kept inside the item's monitor.
     */
    private void showPopup() {
        repack();
        popup.setVisible(true);
    }
}
