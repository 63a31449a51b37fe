/*
 * Picks the property-sheet editor for one component property from whether it is disabled, its
 * value class, whether it has a fixed set of accepted values, and its name. getEditor runs a
 * single ordered chain of checks and returns a shared editor instance, with a plain string editor
 * as the fallback. The type helpers treat a boxed class and its primitive the same way. Editors
 * for properties with accepted values are built from the property's options and cached per
 * property.
 */
package com.vaadin.designer2.eclipse.views;

import com.vaadin.designer2.eclipse.property.editor.DisabledTextPropertyEditor;
import com.vaadin.designer2.eclipse.property.editor.DoublePropertyEditor;
import com.vaadin.designer2.eclipse.property.editor.IconPropertyEditor;
import com.vaadin.designer2.eclipse.property.editor.MarginPropertyEditor;
import com.vaadin.designer2.eclipse.property.editor.StylePropertyEditor;
import com.vaadin.designer2.services.info.Property;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.shared.ui.colorpicker.Color;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.wb.internal.core.model.property.editor.BooleanPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.ColorPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.CompatibilityColorPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.DatePropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.EnumPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.EnumerationValuesPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.FloatPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.IntegerPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.LocalDatePropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.LocalDateTimePropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.PropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.TypePropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.string.StringPropertyEditor;

public class PropertyEditorFactory {

  /**
   * One editor per property key, shared by every factory instance because the map is static;
   * entries are never removed.
   */
  private static final Map<Property<Component,Serializable>, EnumerationValuesPropertyEditor> ENUM_EDITORS =
      new HashMap<>();

  /**
   * The first matching branch wins, so order decides the result. A disabled property always gets
   * the read-only text editor. Float and double types are checked before accepted values, so such
   * a property never gets a choice list. A property with accepted values gets the choice editor
   * even if its name is TEXTFIELD_MAX_LENGTH, MARGIN and so on. ITEM_TYPE is matched by name only
   * after every type check has failed.
   */
  public PropertyEditor getEditor(Property<Component,Serializable> componentProperty, boolean isDisabled) {
    final String propertyName = componentProperty.getName();
    final Class<? extends Serializable> propertyType = componentProperty.getValueClass();

    if (isDisabled) {
      return DisabledTextPropertyEditor.getInstance();
    } else if (isFloatType(propertyType)) {
      return FloatPropertyEditor.INSTANCE;
    }  else if (isDoubleType(propertyType)) {
      return DoublePropertyEditor.INSTANCE;
    } else if (!componentProperty.getAcceptedValues().isEmpty()) {
      return getEnumEditor(componentProperty);
    } else if (Properties.TEXTFIELD_MAX_LENGTH.getName().equals(propertyName)) {
      // Matched by name rather than by type, so this property gets the integer editor whatever its
      // value class is.
      return IntegerPropertyEditor.INSTANCE;
    } else if (Properties.MARGIN.getName().equals(propertyName)) {
      return MarginPropertyEditor.getInstance();
    } else if (Properties.ICON.getName().equals(propertyName)
        || Properties.TAB_ICON.getName().equals(propertyName)) {
      return IconPropertyEditor.getInstance();
    } else if (Properties.STYLE_NAME.getName().equals(propertyName)) {
      return StylePropertyEditor.getInstance();
    } else if (Date.class.isAssignableFrom(propertyType)) {
      return DatePropertyEditor.INSTANCE;
    } else if (LocalDate.class.isAssignableFrom(propertyType)) {
      return LocalDatePropertyEditor.INSTANCE;
    } else if (LocalDateTime.class.isAssignableFrom(propertyType)) {
      return LocalDateTimePropertyEditor.INSTANCE;
    } else if (isBooleanType(propertyType)) {
      return BooleanPropertyEditor.INSTANCE;
    } else if (isIntegerType(propertyType)) {
      return IntegerPropertyEditor.INSTANCE;
    } else if(Enum.class.isAssignableFrom(propertyType)) {
      return EnumPropertyEditor.INSTANCE;
    } else if (Color.class.isAssignableFrom(propertyType)){
      return ColorPropertyEditor.INSTANCE;
    } else if (com.vaadin.v7.shared.ui.colorpicker.Color.class.isAssignableFrom(propertyType)){
      return CompatibilityColorPropertyEditor.INSTANCE;
    } else if (Properties.ITEM_TYPE.getName().equals(propertyName)) {
      return TypePropertyEditor.INSTANCE;
    } else {
      return StringPropertyEditor.INSTANCE;
    }
  }

  private boolean isDoubleType(final Class<?> propertyType) {
    // isAssignableFrom on Double.TYPE matches only the primitive double class, so both double and
    // Double value classes are covered.
    return Double.class.isAssignableFrom(propertyType) || Double.TYPE.isAssignableFrom(propertyType);
  }

  private boolean isBooleanType(final Class<?> propertyType) {
    return Boolean.class.isAssignableFrom(propertyType) || Boolean.TYPE.isAssignableFrom(propertyType);
  }

  private boolean isIntegerType(final Class<?> propertyType) {
    return Integer.class.isAssignableFrom(propertyType) || Integer.TYPE.isAssignableFrom(propertyType);
  }

  private boolean isFloatType(final Class<?> propertyType) {
    return Float.class.isAssignableFrom(propertyType) || Float.TYPE.isAssignableFrom(propertyType);
  }

  private EnumerationValuesPropertyEditor getEnumEditor(Property<Component,Serializable> key) {
    // The editor is built only on the first request for a key, using the options at that moment.
    // Later calls return the cached editor even if the options have changed. Lookup relies on the
    // property's equals and hashCode.
    return ENUM_EDITORS.computeIfAbsent(key, k -> new EnumerationValuesPropertyEditor(getAttributeValue(k.getOptions())));
  }
  
  /**
   * Flattens the options into consecutive triples of label, value and label, in the map's
   * iteration order. For example, {A→"Left", B→"Right"} becomes ["Left", A, "Left", "Right", B,
   * "Right"]. An empty map gives an empty array.
   */
  private static Object[] getAttributeValue(Map<Serializable,String> map) {
    Object[] attributeValue = new Object[map.size() * 3];
    int i = 0;
    for (Map.Entry<Serializable,String> entry : map.entrySet()) {
      String name = entry.getValue();
      attributeValue[i] = name;
      attributeValue[i + 1] = entry.getKey();
      attributeValue[i + 2] = name;
      i = i + 3;
    }
    return attributeValue;
  }
}
