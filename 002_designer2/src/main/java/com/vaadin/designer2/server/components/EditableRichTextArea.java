package com.vaadin.designer2.server.components;

import com.vaadin.designer2.server.layouts.AliasComponent;
import com.vaadin.ui.RichTextArea;

/**
 * The rich text area used in the editor in place of {@link RichTextArea}.
 */
@AliasComponent(RichTextArea.class)
public class EditableRichTextArea extends RichTextArea {
}
