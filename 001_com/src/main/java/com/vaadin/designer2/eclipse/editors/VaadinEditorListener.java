package com.vaadin.designer2.eclipse.editors;

public interface VaadinEditorListener {

    /**
     * The three views an editor can switch between.
     */
    enum EditorMode {
        EDIT, PREVIEW, SOURCE
    }

    /**
     * Invoked when {@link EditorMode} of the editor is changed.
     */
    void onEditorModeChanged(EditorMode mode);

}
