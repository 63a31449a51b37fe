package com.vaadin.designer2.server.components.v7;

import com.vaadin.designer2.server.layouts.AliasComponent;
import com.vaadin.v7.ui.RichTextArea;

/**
 * The Vaadin 7 rich text area used in the editor in place of {@link RichTextArea}.
 */
@AliasComponent(RichTextArea.class)
public class CompatibilityEditableRichTextArea extends RichTextArea {
}
