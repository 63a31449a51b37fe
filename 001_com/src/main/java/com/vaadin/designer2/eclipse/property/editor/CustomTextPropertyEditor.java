/*
 * Text property editor that adds a button presentation to its row in the property table. A click
 * asks the subclass for a dialog through createDialog and opens it. The boolean constructor passes
 * textFieldEnabled on to the superclass, so a subclass can turn off the text field and leave the
 * dialog as the editing route.
 */
package com.vaadin.designer2.eclipse.property.editor;

import org.eclipse.swt.widgets.Event;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.AbstractTextPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.presentation.ButtonPropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;
import org.eclipse.wb.internal.core.utils.ui.dialogs.ResizableDialog;

public abstract class CustomTextPropertyEditor
        extends AbstractTextPropertyEditor {

    /**
     * One presentation per editor instance. onClick forwards the clicked table and property, so
     * one shared editor can serve many rows.
     */
    private final PropertyEditorPresentation myPresentation = new ButtonPropertyEditorPresentation() {

        @Override
        protected void onClick(PropertyTable propertyTable, Property property,
                Event event) throws Exception {
            openDialog(propertyTable, property);
        }

    };

    public CustomTextPropertyEditor() {
    }

    public CustomTextPropertyEditor(boolean textFieldEnabled) {
        super(textFieldEnabled);
    }

    @Override
    public PropertyEditorPresentation getPresentation() {
        return myPresentation;
    }

    /**
     * Called on every click, so each click gets a new dialog. The dialog itself must write the
     * property, because the result of open is not used.
     */
    protected abstract ResizableDialog createDialog(PropertyTable propertyTable,
            Property property);

    private void openDialog(PropertyTable propertyTable, Property property)
            throws Exception {
        ResizableDialog dialog = createDialog(propertyTable, property);
        dialog.open();
    }
}
