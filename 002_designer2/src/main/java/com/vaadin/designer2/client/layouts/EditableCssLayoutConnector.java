/*
 * Binds the server's EditableCssLayout to the drag-and-drop CSS layout connector, casting the base
 * widget to VEditableCssLayout.
 */
package com.vaadin.designer2.client.layouts;

import com.vaadin.designer2.server.layouts.EditableCssLayout;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.csslayout.DDCssLayoutConnector;

@Connect(EditableCssLayout.class)
public class EditableCssLayoutConnector extends DDCssLayoutConnector {

    @Override
    public VEditableCssLayout getWidget() {
        return (VEditableCssLayout) super.getWidget();
    }
}
