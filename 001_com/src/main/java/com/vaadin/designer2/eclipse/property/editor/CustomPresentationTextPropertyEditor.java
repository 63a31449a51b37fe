/*
 * Text property editor whose presentation object is given by the caller and handed back unchanged
 * whenever the property table asks for one, so any presentation can be reused.
 */
package com.vaadin.designer2.eclipse.property.editor;

import org.eclipse.wb.internal.core.model.property.editor.AbstractTextPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;

public class CustomPresentationTextPropertyEditor extends AbstractTextPropertyEditor {

    /**
     * Fixed at construction; a null argument is stored as is.
     */
    private final PropertyEditorPresentation presentation;

    public CustomPresentationTextPropertyEditor(
            PropertyEditorPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public PropertyEditorPresentation getPresentation() {
        return presentation;
    }

}
