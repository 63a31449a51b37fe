/*
 * Binds the editable compatibility rich text area to its client widget and narrows getWidget to
 * CompatibilityVEditableRichTextArea by a cast.
 */
package com.vaadin.designer2.client.ui.v7;

import com.vaadin.designer2.server.components.v7.CompatibilityEditableRichTextArea;
import com.vaadin.shared.ui.Connect;
import com.vaadin.v7.client.ui.richtextarea.RichTextAreaConnector;

@Connect(CompatibilityEditableRichTextArea.class)
public class CompatibilityEditableRichTextAreaConnector extends RichTextAreaConnector {
    @Override
    public CompatibilityVEditableRichTextArea getWidget() {
        return (CompatibilityVEditableRichTextArea) super.getWidget();
    }
}
