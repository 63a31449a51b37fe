package com.vaadin.designer2.client.ui.v7;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.CustomButton;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.v7.client.ui.VRichTextArea;
import com.vaadin.v7.client.ui.richtextarea.VRichTextToolbar;

import java.util.Iterator;

/**
 * Class mimicking {@link com.vaadin.v7.client.ui.VRichTextArea} implementation
 * in editable mode.
 *
 */
public class CompatibilityVEditableRichTextArea extends VRichTextArea {

    /**
     * When the toolbar exists, all of its buttons are disabled once, at construction time.
     */
    public CompatibilityVEditableRichTextArea() {
        // Disable the buttons still enabled by default
        VRichTextToolbar toolbar = getToolbar();
        if (toolbar != null) {
            disableButtons(toolbar);
        }
    }

    /**
     * Disables all the buttons inside the given HasWidget recursively.
     *
     * @param hasWidgets
     *            The container whose buttons are disabled.
     */
    private void disableButtons(HasWidgets hasWidgets) {
        Iterator<Widget> iterator = hasWidgets.iterator();
        while (iterator.hasNext()) {
            Widget child = iterator.next();
            // A CustomButton is disabled and not searched further; other containers are searched
            // recursively.
            if (child instanceof CustomButton) {
                CustomButton button = (CustomButton) child;
                button.setEnabled(false);
            } else if (child instanceof HasWidgets) {
                disableButtons((HasWidgets) child);
            }
        }
    }

    /**
     * Disables all the buttons inside the given {@link VRichTextToolbar}.
     *
     * @param richTextToolbar
     *            The rich text toolbar container with the button widgets.
     */
    private void disableButtons(VRichTextToolbar richTextToolbar) {
        // The toolbar is a Composite, so its buttons are inside the wrapped widget, not direct
        // children.
        Widget compositeWidget = getCompositeWidget(richTextToolbar);
        if (compositeWidget instanceof HasWidgets) {
            disableButtons((HasWidgets) compositeWidget);
        }
    }

    /**
     * Composite keeps its wrapped widget in a private field, so it is read through JSNI.
     */
    private native Widget getCompositeWidget(Composite c) /*-{
		return c.@com.google.gwt.user.client.ui.Composite::widget;
    }-*/;

    /**
     * Returns the {@link VRichTextToolbar} instance shown in this text area, if
     * any is used.
     *
     * @return Toolbar instance or {@code null} if not in use.
     */
    private VRichTextToolbar getToolbar() {
        // Only direct children of the wrapped widget are checked, and the first toolbar found is
        // returned.
        Widget widget = getWidget();
        if (widget instanceof HasWidgets) {
            HasWidgets hasWidgets = (HasWidgets) widget;
            Iterator<Widget> iterator = hasWidgets.iterator();
            while (iterator.hasNext()) {
                Widget child = iterator.next();
                if (child instanceof VRichTextToolbar) {
                    return (VRichTextToolbar) child;
                }
            }
        }
        return null;
    }

}
