/*
 * Wraps an SWT tool item, updating its image, text and tooltip. It keeps its own selection
 * listener list, which subclasses notify through the protected fire methods.
 */
package com.vaadin.designer2.eclipse.util;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.ToolItem;

public class SelectableToolItem {

    protected ToolItem toolItem;

    /**
     * These listeners are not registered on the tool item itself. They hear only what a subclass
     * fires, and a listener added twice is called twice.
     */
    private List<SelectionListener> listeners = new LinkedList<SelectionListener>();

    public SelectableToolItem(ToolItem toolItem) {
        super();
        this.toolItem = toolItem;
    }

    public void addSelectionListener(SelectionListener listener) {
        listeners.add(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    public void setIcon(Image icon) {
        toolItem.setImage(icon);
        // A new image or text can change the item's size, so the composite holding the tool bar is
        // laid out again. A tooltip needs no relayout.
        toolItem.getParent().getParent().layout();
    }

    public void setText(String text) {
        toolItem.setText(text);
        toolItem.getParent().getParent().layout();
    }

    public void setToolTipText(String text) {
        toolItem.setToolTipText(text);
    }

    protected void fireDefaultSelectionEvent(SelectionEvent event) {
        for (SelectionListener selectionListener : listeners) {
            selectionListener.widgetDefaultSelected(event);
        }
    }

    protected void fireSelectionEvent(SelectionEvent event) {
        for (SelectionListener selectionListener : listeners) {
            selectionListener.widgetSelected(event);
        }
    }

}
