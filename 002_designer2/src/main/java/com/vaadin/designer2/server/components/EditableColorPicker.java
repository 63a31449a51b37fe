package com.vaadin.designer2.server.components;

import com.vaadin.designer2.server.layouts.AliasComponent;
import com.vaadin.ui.ColorPicker;

/**
 * The color picker used in the editor in place of {@link ColorPicker}.
 */
@AliasComponent(ColorPicker.class)
public class EditableColorPicker extends ColorPicker {
}
