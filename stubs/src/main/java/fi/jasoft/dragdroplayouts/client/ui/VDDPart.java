/*
 * Stand-in for DragDropLayouts: a part of a layout (a tab, a row, a cell, a
 * half) that a drop can be over.
 */
package fi.jasoft.dragdroplayouts.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;

/**
 * Wraps an element of a layout so that it can be emphasized like a child
 * widget. It is never attached.
 */
public class VDDPart extends Widget {

    public VDDPart(Element element) {
        setElement(element);
    }
}
