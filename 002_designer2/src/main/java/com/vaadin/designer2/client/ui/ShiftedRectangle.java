/*
 * A content element together with its left and top shift values.
 */
package com.vaadin.designer2.client.ui;

import com.google.gwt.dom.client.Element;

public interface ShiftedRectangle {
    Element getContentElement();
    int getLeftShift();
    int getTopShift();
}
