/*
 * Adds a toolbar button with the workbench's shared warning icon and the show-warnings tooltip.
 * Clicking it opens the property dialog of the editor's project, on the page registered under a
 * fixed id.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.i18n.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class ShowEnvWarningsActionItem extends EditorToolBarController.VaadinEditorActionItem {

    public ShowEnvWarningsActionItem(VaadinEditorPart editorPart) {
        super(editorPart);
    }

    @Override
    public void createItem(final ToolBar toolBar) {
        ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
        toolItem.setToolTipText(Messages.Editor_toolbar_show_warnings);
        toolItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK));

        toolItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                IProject project = getProject();
                // The project is read at click time, and the dialog opens on the page with this
                // id, parented to the toolbar's shell.
                String id = "com.vaadin.designer2.eclipse.ProjectPreferencesPage";
                PreferenceDialog pref = PreferencesUtil.createPropertyDialogOn(toolBar.getShell(), project, id, null,
                        null);
                pref.open();
            }
        });
    }

}
