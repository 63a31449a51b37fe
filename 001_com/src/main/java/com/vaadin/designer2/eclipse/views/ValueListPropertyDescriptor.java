/*
 * Describes a property whose value is chosen from a map of values to display labels. The cell
 * editor is a read-only combo box. It converts between the combo's selected index and the matching
 * map key, so callers set and get the keys themselves. The label provider shows the mapped label
 * only for Alignment values.
 */
package com.vaadin.designer2.eclipse.views;

import com.vaadin.ui.Alignment;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ValueListPropertyDescriptor extends PropertyDescriptor {

  /**
   * Keys are the property values; strings are the labels shown to the user.
   */
  private Map<Object, String> options;
  
  public ValueListPropertyDescriptor(Object id, String displayName, Map<Object, String> options) {
    super(id, displayName);
    this.options = options;
    setLabelProvider(new LabelProvider() {
      
      @Override
      public String getText(Object element) {
        // Any value that is not an Alignment is shown as an empty string, even if the map has a
        // label for it.
        return element instanceof Alignment ? ValueListPropertyDescriptor.this.options.get(element) : "";
      }
      
    });
  }

  @Override
  public CellEditor createPropertyEditor(Composite parent) {
    // The keys and labels are both read from the same key array, so combo index i always refers to
    // keys[i].
    final Object[] keys = options.keySet().toArray();
    final String[] values = new String[options.size()];
    for (int i = 0; i < values.length; ++i) {
      values[i] = options.get(keys[i]);
    }
    CellEditor e = new ComboBoxCellEditor(parent, values, SWT.READ_ONLY) {
      
      @Override
      protected Object doGetValue() {
        
        Integer selectedIndex = (Integer) super.doGetValue();
        // A negative index means nothing is selected, and it is reported as a null value.
        if (selectedIndex < 0) {
          return null;
        } else {
          return keys[selectedIndex];
        }
      }

      @Override
      protected void doSetValue(Object value) {
        // A value not among the keys maps to index -1, which leaves the combo with no selection.
        super.doSetValue(ArrayUtils.indexOf(keys, value));
      }
      
    };
    if (getValidator() != null) {
      e.setValidator(getValidator());
    }

    return e;
  }
  
}
