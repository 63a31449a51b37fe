package com.vaadin.designer2.server.components;

import com.vaadin.designer2.model.vaadin.grid.BeanGrid;
import com.vaadin.designer2.server.layouts.AliasComponent;
import com.vaadin.ui.Grid;

/**
 * The grid used in the editor in place of {@link Grid}: a {@link BeanGrid}, so its columns come
 * from its bean type as in the preview.
 */
@AliasComponent(Grid.class)
public class EditableGrid extends BeanGrid {
}
