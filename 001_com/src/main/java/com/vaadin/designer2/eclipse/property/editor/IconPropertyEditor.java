/*
 * Shared icon property editor. It inherits the button presentation of CustomTextPropertyEditor,
 * and each click opens a new IconPropertyDialog for the clicked property, parented to the property
 * table's shell.
 */
package com.vaadin.designer2.eclipse.property.editor;

import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.PropertyEditor;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;
import org.eclipse.wb.internal.core.utils.ui.dialogs.ResizableDialog;

public class IconPropertyEditor extends CustomTextPropertyEditor {

    /**
     * One editor serves every icon property, because the property arrives with each click.
     */
    private static final PropertyEditor INSTANCE = new IconPropertyEditor();

    public static PropertyEditor getInstance() {
        return INSTANCE;
    }

    @Override
    protected ResizableDialog createDialog(PropertyTable propertyTable,
            Property property) {
        return new IconPropertyDialog(propertyTable.getShell(), property);
    }
}
