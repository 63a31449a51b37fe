package com.vaadin.designer2.client.layouts;

import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ui.dd.VDragEvent;

/**
 *
 * Interface defining a strategy for calculating the drop location.
 */
public interface DropLocationCalculationStrategy<T> {

  /**
   * Returns the drop location of type T for the given drag over the given widget.
   */
  T getCalculatedDropLocation(Widget widget, VDragEvent drag);

}
