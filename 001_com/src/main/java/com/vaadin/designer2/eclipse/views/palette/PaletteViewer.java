package com.vaadin.designer2.eclipse.views.palette;

import com.vaadin.designer2.server.ComponentClassGroups;

import org.eclipse.swt.widgets.Control;

/**
 * Abstract Interface for other viewers that can be injected, to support
 * different layout of the palette
 * 
 */
public interface PaletteViewer {

    /**
     * Narrows the shown components to those matching the given text.
     */
    public void filter(String text);

    public ComponentClassGroups getComponents();

    public Control getControl();

    public void setComponents(ComponentClassGroups componentClassGroups);

    public void setDelegate(ComponentActionDelegate delegate);

}
