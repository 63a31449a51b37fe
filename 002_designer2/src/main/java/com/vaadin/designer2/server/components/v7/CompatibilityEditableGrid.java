package com.vaadin.designer2.server.components.v7;

import com.vaadin.designer2.server.layouts.AliasComponent;
import com.vaadin.v7.ui.Grid;

/**
 * The Vaadin 7 grid used in the editor in place of {@link Grid}.
 */
@AliasComponent(Grid.class)
public class CompatibilityEditableGrid extends Grid {
}
