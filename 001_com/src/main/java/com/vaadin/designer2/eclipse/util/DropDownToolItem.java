/*
 * The item and every menu entry pass their selections through fireSelectionEvent, so one set of
 * listeners serves both. The pop-up menu belongs to the toolbar's shell and is disposed together
 * with the toolbar. Entries are told apart only by their text.
 */
package com.vaadin.designer2.eclipse.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A drop-down tool item with a menu of text entries. A click on the item opens the menu. The
 * selection listeners hear both the item's clicks (the event's widget is the tool item) and the
 * chosen menu entries (the event's widget is the menu item).
 */
public class DropDownToolItem extends SelectableToolItem {

    private final Menu menu;

    public DropDownToolItem(ToolBar toolBar) {
        super(new ToolItem(toolBar, SWT.DROP_DOWN));
        menu = new Menu(toolBar.getShell(), SWT.POP_UP);
        toolItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Places the menu at the item's bottom-left corner, converted from toolbar to
                // display coordinates.
                Rectangle bounds = toolItem.getBounds();
                menu.setLocation(toolItem.getParent().toDisplay(bounds.x,
                        bounds.y + bounds.height));
                menu.setVisible(true);
                // Fired for any click on the item, on its body or on its arrow, and the menu is
                // already shown by then.
                fireSelectionEvent(e);
            }
        });
        toolBar.addDisposeListener(e -> menu.dispose());
    }

    /**
     * Adds an entry at the end of the menu.
     */
    public void addItem(String text) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                fireSelectionEvent(e);
            }
        });
    }

    /**
     * Adds a separator at the end of the menu.
     */
    public void addSeparator() {
        // Separators get no listener and no text, and getItem skips them.
        new MenuItem(menu, SWT.SEPARATOR);
    }

    /**
     * @return the first entry with the given text, or null
     */
    public MenuItem getItem(String text) {
        for (MenuItem item : menu.getItems()) {
            // Separators are excluded by their style bit. Among entries with the same text, the
            // first one added wins.
            if ((item.getStyle() & SWT.SEPARATOR) == 0
                    && item.getText().equals(text)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes every entry and separator.
     */
    public void removeAll() {
        for (MenuItem item : menu.getItems()) {
            // getItems returns an array of its own, so disposing each item does not disturb the
            // loop.
            item.dispose();
        }
    }
}
