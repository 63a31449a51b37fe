package com.vaadin.designer2.eclipse.views.palette;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;

/**
 * A group in the palette view that shows the components as a grid with icon and
 * caption.
 *
 */
class PaletteGridGroup extends AbstractPaletteGroup {

    static final int SPACING_FACTOR = 8;

    /**
     * Delegates to the superclass constructor that takes no orientation or spacing arguments,
     * unlike the list group.
     */
    PaletteGridGroup(IProject project, Composite parent,
            List<String> componentNames) {
        super(project, parent, componentNames);
    }

    /**
     * Grid groups build icon items, while list groups build text items.
     */
    @Override
    protected ComponentPaletteItem createItem(String name) {
        return ComponentPaletteItem.createIconItem(getProject(), this, name);
    }

}
