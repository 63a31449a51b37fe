package com.vaadin.designer2.client.events;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;

/**
 * Base class with a convenience method for checking if an event's target is
 * editable or not.
 *
 */
public abstract class EditableTargetHandler {

    /**
     * Elements with a value property are editable unless readOnly. Any other element
     * counts only if it reports isContentEditable.
     */
    protected boolean isEditableTarget(NativeEvent event) {
        // A missing target or one that is not an element is never editable.
        if (event.getEventTarget() == null
                || !Element.is(event.getEventTarget())) {
            return false;
        }
        Element target = Element.as(event.getEventTarget());
        boolean readOnly = target.getPropertyBoolean("readOnly");
        boolean contentEditable = target.getPropertyBoolean("isContentEditable");
        return hasValueProperty(target) ? !readOnly : contentEditable;
    }

    protected native boolean hasValueProperty(Element el) /*-{
        return "value" in el;
    }-*/;
}
