package com.vaadin.designer2.eclipse.views;

import org.eclipse.ui.views.properties.IPropertySheetEntry;

/**
 * Implemented by property descriptors that must react when a value is selected or deselected in an
 * open properties view.
 */
public interface ValueSelectedAwareDescriptor {
  
  /**
   * Called whenever the user (de-)selects a value on an open properties view
   */
  void valueSelected(IPropertySheetEntry entry);

}
