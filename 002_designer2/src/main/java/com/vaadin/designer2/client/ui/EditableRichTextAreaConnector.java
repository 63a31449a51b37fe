package com.vaadin.designer2.client.ui;

import com.vaadin.client.ui.richtextarea.RichTextAreaConnector;
import com.vaadin.designer2.server.components.EditableRichTextArea;
import com.vaadin.shared.ui.Connect;

/**
 * Connector for the editable rich text area, using
 * {@link VEditableRichTextArea} as its widget.
 */
@Connect(value = EditableRichTextArea.class, loadStyle = Connect.LoadStyle.LAZY)
public class EditableRichTextAreaConnector extends RichTextAreaConnector {

    /**
     * Vaadin creates the widget from this return type, so the cast holds.
     */
    @Override
    public VEditableRichTextArea getWidget() {
        return (VEditableRichTextArea) super.getWidget();
    }

}
