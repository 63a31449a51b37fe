/*
 * Wires the workbench's global Delete, Cut, Copy and Paste actions to the design editor. When a
 * VaadinEditorPart page becomes active in edit mode, each of these global ids gets an action that
 * asks the editor's KeyboardActionsService whether the operation is possible and, if so, performs
 * it. Outside edit mode all global handlers are cleared. The editor then adds its own handlers,
 * and the action bars are refreshed.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.services.KeyboardActionsService;
import com.vaadin.designer2.services.ServiceFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

public class VaadinEditorContributor extends MultiPageEditorActionBarContributor {
    @Override
    public void setActivePage(IEditorPart part) {
        IActionBars actionBars = getActionBars();
        // Pages that are not design editors, or missing action bars, leave the current handlers as
        // they were.
        if (actionBars != null && part instanceof VaadinEditorPart) {
            VaadinEditorPart editor = (VaadinEditorPart) part;
            if (editor.isInEditMode()) {
                actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), new DeleteAction(editor));
                actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), new CutAction(editor));
                actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), new CopyAction(editor));
                actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), new PasteAction(editor));

            } else {
                // Clears every global handler, not just the four set above.
                actionBars.clearGlobalActionHandlers();
            }
            // Runs after the handlers are set or cleared, so the editor works on the updated bars;
            // updateActionBars then makes the result visible.
            editor.setActions(actionBars);
            actionBars.updateActionBars();
        }
    }

    private abstract class EditorAction extends Action {

        /**
         * The editor whose service factory id selects the KeyboardActionsService.
         */
        private final VaadinEditorPart part;

        public EditorAction(VaadinEditorPart part) {
            this.part = part;
        }

        /**
         * Keys pressed in the design's browser are handled by the design page itself, which sends
         * them to the same service, so the action runs here only for the Edit menu and for keys
         * pressed elsewhere.
         */
        @Override
        public void runWithEvent(Event event) {
            // A null event or any non-key event, such as a menu click, always runs the action; a
            // key press runs it only when the focused control is not a Browser.
            if (event == null || event.type != SWT.KeyDown
                    || !(event.display.getFocusControl() instanceof Browser)) {
                run();
            }
        }

        /**
         * Looked up on each call, so it follows the editor's current service factory id.
         */
        protected final KeyboardActionsService getKeyboardActionsService() {
            return ServiceFactory.getService(part.getEditor().getServiceFactoryId(),
                    KeyboardActionsService.class);
        }
    }

    private class DeleteAction extends EditorAction {

        public DeleteAction(VaadinEditorPart part) {
            super(part);
        }

        @Override
        public void run() {
            // Each action checks its matching can-method first and does nothing when that check
            // returns false.
            if (getKeyboardActionsService().canDelete()) {
                getKeyboardActionsService().delete();
            }
        }
    }

    private class CopyAction extends EditorAction {

        public CopyAction(VaadinEditorPart part) {
            super(part);
        }

        @Override
        public void run() {
            if (getKeyboardActionsService().canCopy()) {
                getKeyboardActionsService().copy();
            }
        }
    }

    private class CutAction extends EditorAction {

        public CutAction(VaadinEditorPart part) {
            super(part);
        }

        @Override
        public void run() {
            if (getKeyboardActionsService().canCut()) {
                getKeyboardActionsService().cut();
            }
        }
    }

    private class PasteAction extends EditorAction {

        public PasteAction(VaadinEditorPart part) {
            super(part);
        }

        @Override
        public void run() {
            if (getKeyboardActionsService().canPaste()) {
                getKeyboardActionsService().paste();
            }
        }
    }
}
