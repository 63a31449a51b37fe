/*
 * Workbench part listener bound to one VaadinEditor. It turns the first open, visible and close
 * notifications for that editor into the editorOpen, editorVisible and editorClosed hooks that
 * subclasses override. Each hook fires at most once per listener, because a flag is set after it
 * runs. Notifications for any other part are filtered out by isExpectedEditor.
 */
package com.vaadin.designer2.eclipse.editors;

import java.lang.ref.WeakReference;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

public abstract class AbstractEditorPartListener implements IPartListener2 {

	private boolean alreadyClosed;
	private boolean alreadyOpened;
	private boolean alreadyVisible;
	/**
	 * Held weakly, so this listener does not stop the editor from being collected. Once it is
	 * collected, get() returns null and isExpectedEditor no longer matches any part.
	 */
	private final WeakReference<VaadinEditor> editor;

	public AbstractEditorPartListener(VaadinEditor editor) {
		alreadyClosed = false;
		alreadyOpened = false;
		alreadyVisible = false;
		this.editor = new WeakReference<>(editor);
	}

	public boolean isPartVisible() {
		return alreadyVisible;
	}

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		if (alreadyClosed || !isExpectedEditor(partRef))
			return;
		editorClosed(editor.get());
		// The flag is set only after the hook returns. If the hook throws, the flag stays unset
		// and a later close notification would call it again.
		alreadyClosed = true;
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		if (alreadyOpened || !isExpectedEditor(partRef))
			return;
		editorOpen(editor.get());
		alreadyOpened = true;
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
		if (alreadyVisible || !isExpectedEditor(partRef))
			return;
		editorVisible(editor.get());
		alreadyVisible = true;
	}

	protected void editorClosed(VaadinEditor vaadinEditor) {
	}

	protected void editorOpen(VaadinEditor vaadinEditor) {
	}

	protected void editorVisible(VaadinEditor vaadinEditor) {
	}

	protected final VaadinEditor getEditor() {
		return editor.get();
	}

	protected boolean isExpectedEditor(IWorkbenchPartReference partReference) {
		IWorkbenchPart part = partReference.getPart(false);
		if (!(part instanceof VaadinEditor))
			return false;
		VaadinEditor editor = (VaadinEditor) part;
		return editor == this.editor.get();
	}
}
