package com.vaadin.designer2.server.components;

import com.vaadin.designer2.server.layouts.AliasComponent;
import com.vaadin.ui.ColorPickerArea;

/**
 * The color picker area used in the editor in place of {@link ColorPickerArea}.
 */
@AliasComponent(ColorPickerArea.class)
public class EditableColorPickerArea extends ColorPickerArea {
}
