/*
 * Builds the perspective's starting layout around the editor area. Each ratio splits the space of
 * the part it is placed beside, and the left or top piece gets that ratio. So the package explorer
 * gets the left fifth, the folder gets the right quarter, and the palette gets the bottom three
 * tenths.
 */
package com.vaadin.designer.eclipse;

import com.vaadin.designer2.eclipse.views.palette.ComponentPalette;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The perspective that the New Design wizard offers to open: the editor area with the project
 * explorer on the left, the outline and properties on the right and the component palette below.
 */
public class VaadinPerspective implements IPerspectiveFactory {

    @Override
    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        layout.addView("org.eclipse.jdt.ui.PackageExplorer", IPageLayout.LEFT, 0.2f, //$NON-NLS-1$
                editorArea);
        // The outline and properties views share one folder, so they stack there as tabs.
        IFolderLayout right = layout.createFolder("right", IPageLayout.RIGHT, 0.75f, //$NON-NLS-1$
                editorArea);
        right.addView(IPageLayout.ID_OUTLINE);
        right.addView(IPageLayout.ID_PROP_SHEET);
        layout.addView(ComponentPalette.ID_PALETTE, IPageLayout.BOTTOM, 0.7f, editorArea);
    }
}
