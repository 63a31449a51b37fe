/*
 * Text editor for numeric properties: a Double value is shown through its toString, and edited
 * text is handed to the property as the raw string typed.
 */
package com.vaadin.designer2.eclipse.property.editor;

import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.AbstractTextPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.PropertyEditor;

public class DoublePropertyEditor extends AbstractTextPropertyEditor {

    /**
     * Shared instance; the protected constructor still allows subclasses.
     */
    public static final PropertyEditor INSTANCE = new DoublePropertyEditor();

    protected DoublePropertyEditor() {
    }

    @Override
    public String getText(Property property) throws Exception {
        Object value = property.getValue();
        if (value instanceof Double) {
            return value.toString();
        }

        // Any non-Double value, including null, yields null text.
        return null;
    }

    @Override
    protected boolean setEditorText(Property property, String text)
            throws Exception {
        // No parsing happens here, so the String itself reaches setValue.
        property.setValue(text);
        return true;
    }

}
