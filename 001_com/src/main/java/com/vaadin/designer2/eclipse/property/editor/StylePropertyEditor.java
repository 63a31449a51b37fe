package com.vaadin.designer2.eclipse.property.editor;

import org.eclipse.swt.widgets.Event;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.AbstractTextPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.PropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.presentation.ButtonPropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * Property editor for style attribute values.
 *
 */
public final class StylePropertyEditor extends AbstractTextPropertyEditor {

	/**
	 * There is one shared instance, created through the private constructor.
	 */
	private static final PropertyEditor INSTANCE = new StylePropertyEditor();
	/**
	 * Builds a presentation using a button that opens the style dialog.
	 */
	private final PropertyEditorPresentation presentation = new ButtonPropertyEditorPresentation() {

		@Override
		protected void onClick(PropertyTable propertyTable, Property property, Event event) throws Exception {
			// The button opens the style dialog, which writes the property value itself when OK
			// succeeds.
			openDialog(propertyTable, property);
		}
	};

	private StylePropertyEditor() {
	}

	/**
	 * Returns the Singleton instance of this {@link PropertyEditor}.
	 *
	 * @return Singleton instance of this {@link PropertyEditor}.
	 */
	public static PropertyEditor getInstance() {
		return INSTANCE;
	}

	@Override
	public PropertyEditorPresentation getPresentation() {
		return presentation;
	}

	/**
	 * Initiates a creation and the opening of a {@link StylePropertyDialog}.
	 *
	 * @param propertyTable
	 *            The property table the interact with.
	 * @param property
	 *            The property to edit.
	 * @throws Exception
	 */
	private void openDialog(PropertyTable propertyTable, Property property) throws Exception {
		// The dialog takes the table's shell as parent. Nothing is returned here, because the
		// dialog sets the value itself.
		StylePropertyDialog dialog = new StylePropertyDialog(propertyTable.getShell(), property);
		dialog.open();
	}

}
