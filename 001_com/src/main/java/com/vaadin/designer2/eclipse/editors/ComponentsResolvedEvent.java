/*
 * Carries one VaadinEditorPart, fixed at construction in a final field and returned by getEditor.
 */
package com.vaadin.designer2.eclipse.editors;

public class ComponentsResolvedEvent {
	private final VaadinEditorPart editor;

	public ComponentsResolvedEvent(VaadinEditorPart editor) {
		this.editor = editor;
	}

	public VaadinEditorPart getEditor() {
		return editor;
	}
}
