package com.vaadin.designer2.server.components.v7;

import com.vaadin.designer2.server.layouts.AliasComponent;
import com.vaadin.v7.ui.ColorPickerArea;

/**
 * The Vaadin 7 color picker area used in the editor in place of {@link ColorPickerArea}.
 */
@AliasComponent(ColorPickerArea.class)
public class CompatibilityEditableColorPickerArea extends ColorPickerArea {
}
