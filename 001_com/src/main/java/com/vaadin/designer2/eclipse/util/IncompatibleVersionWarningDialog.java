/*
 * Shows a design version conflict warning with a clickable link row under the message; a
 * minor-version helper asks Yes/Cancel and reports the choice, while the migration helper only
 * informs with OK.
 */
package com.vaadin.designer2.eclipse.util;

import com.vaadin.designer2.i18n.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class IncompatibleVersionWarningDialog extends MessageDialog {

    private static final String TITLE = Messages.Editor_design_versioning_conflict;
    private static final String[] YES_CANCEL_LABELS = {IDialogConstants.YES_LABEL, IDialogConstants.CANCEL_LABEL};
    private static final String[] OK_LABEL = {IDialogConstants.OK_LABEL};
    private final String linkText;

    public IncompatibleVersionWarningDialog(Shell parentShell, String message, String linkText, String[] buttons) {
        // No dialog image is passed, and the default button is index 0, which is the first entry
        // of buttons.
        super(parentShell, TITLE, null, message, MessageDialog.WARNING, buttons, 0);
        this.linkText = linkText;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Clears any shell image left by the inherited configuration.
        shell.setImage(null);
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        Link label = new Link(parent, SWT.NONE);
        // linkText may contain anchor tags, and only those parts become clickable.
        label.setText(linkText);
        label.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                // For a Link selection, event.text carries the clicked anchor's href, or the
                // anchor text when it has no href.
                VisualDesignerPluginUtil.openURL(event.text);
            }
        });
        return label;
    }

    public static boolean openMinorVersionWarning(Shell parentShell, String message) {
        IncompatibleVersionWarningDialog warningDialog = new IncompatibleVersionWarningDialog(parentShell, message, Messages.Editor_design_version_release_notes, YES_CANCEL_LABELS);
        // open() returns the pressed button's index. Yes is index 0, which equals OK_ID, so Yes
        // gives true. Cancel (index 1) or closing the dialog gives false.
        if (warningDialog.open() == IDialogConstants.OK_ID) {
            return true;
        } else {
            return false;
        }
    }

    public static void openMigrationWarning(Shell parentShell) {
        IncompatibleVersionWarningDialog warningDialog = new IncompatibleVersionWarningDialog(parentShell, Messages.Editor_legacy_design_version_description, Messages.Editor_legacy_design_version_link, OK_LABEL);
        warningDialog.open();
    }

}
