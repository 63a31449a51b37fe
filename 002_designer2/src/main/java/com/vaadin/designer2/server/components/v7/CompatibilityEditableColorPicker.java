package com.vaadin.designer2.server.components.v7;

import com.vaadin.designer2.server.layouts.AliasComponent;
import com.vaadin.v7.ui.ColorPicker;

/**
 * The Vaadin 7 color picker used in the editor in place of {@link ColorPicker}.
 */
@AliasComponent(ColorPicker.class)
public class CompatibilityEditableColorPicker extends ColorPicker {
}
