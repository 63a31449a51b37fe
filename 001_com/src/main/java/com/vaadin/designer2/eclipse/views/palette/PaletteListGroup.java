/*
 * Lists palette components vertically as text items, passing SWT.VERTICAL and 10 to the base
 * group. The grid viewer uses this class for its project components group.
 */
package com.vaadin.designer2.eclipse.views.palette;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class PaletteListGroup extends AbstractPaletteGroup {

    PaletteListGroup(IProject project, Composite parent,
            List<String> componentNames) {
        super(project, SWT.VERTICAL, parent, componentNames, 10);
    }

    @Override
    protected ComponentPaletteItem createItem(String name) {
        return ComponentPaletteItem.createTextItem(getProject(), this, name);
    }

}
