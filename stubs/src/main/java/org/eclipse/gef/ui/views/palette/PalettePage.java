package org.eclipse.gef.ui.views.palette;

import org.eclipse.ui.part.IPage;

/**
 * Stand-in for GEF's palette view: the page an editor gives as its adapter for this type, shown by
 * the {@link PaletteView} while the editor is active.
 */
public interface PalettePage extends IPage {
}
