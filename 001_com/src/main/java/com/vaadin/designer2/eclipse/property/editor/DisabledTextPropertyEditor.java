/*
 * Shared text property editor built with its text field turned off, whose tooltips come from
 * DesignerPropertyTooltipProvider.
 */
package com.vaadin.designer2.eclipse.property.editor;

import org.eclipse.wb.internal.core.model.property.editor.AbstractTextPropertyEditor;
import org.eclipse.wb.internal.core.model.property.table.PropertyTooltipProvider;

public class DisabledTextPropertyEditor extends AbstractTextPropertyEditor {

    private static final DisabledTextPropertyEditor INSTANCE = new DisabledTextPropertyEditor();

    private DisabledTextPropertyEditor() {
        // The same flag that CustomTextPropertyEditor passes on as textFieldEnabled; false
        // switches the text field off.
        super(false);
    }

    public static DisabledTextPropertyEditor getInstance() {
        return INSTANCE;
    }

    @Override
    protected PropertyTooltipProvider createPropertyTooltipProvider() {
        // Tooltip text therefore comes only from DesignerProperty rows.
        return DesignerPropertyTooltipProvider.getInstance();
    }
}
