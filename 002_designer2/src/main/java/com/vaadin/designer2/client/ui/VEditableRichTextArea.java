/*
 * Disables every button in the rich text area's toolbar once, when the widget is built. The
 * constructor reads the toolbar's private wrapped widget through a JSNI accessor. It then walks
 * that widget tree depth first, disabling each CustomButton and descending into any other
 * container.
 */
package com.vaadin.designer2.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.CustomButton;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ui.VRichTextArea;

import java.util.Iterator;

/**
 * Rich text area shown in the designer with all its toolbar buttons disabled.
 */
public class VEditableRichTextArea extends VRichTextArea {

    public VEditableRichTextArea() {
        // The toolbar is a Composite, so its buttons are inside the wrapped
        // widget.
        disableButtons((HasWidgets) getCompositeWidget(formatter));
    }

    /**
     * Buttons are disabled and containers are searched recursively; other widgets are left alone.
     * Only the constructor calls this, so buttons added to the toolbar later stay enabled.
     */
    private void disableButtons(HasWidgets hasWidgets) {
        Iterator<Widget> iterator = hasWidgets.iterator();
        while (iterator.hasNext()) {
            Widget child = iterator.next();
            if (child instanceof CustomButton) {
                ((CustomButton) child).setEnabled(false);
            } else if (child instanceof HasWidgets) {
                disableButtons((HasWidgets) child);
            }
        }
    }

    /**
     * Reads Composite's private widget field directly. The cast in the constructor relies on that
     * widget being a container.
     */
    private native Widget getCompositeWidget(Composite c) /*-{
        return c.@com.google.gwt.user.client.ui.Composite::widget;
    }-*/;
}
