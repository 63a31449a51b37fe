/*
 * Builds a modal question with two buttons and a remember toggle on JFace's
 * MessageDialogWithToggle. openDialog builds it, opens it and returns it once it has closed, so
 * the caller can read both the chosen button and the toggle state.
 */
package com.vaadin.designer2.eclipse.views;

import com.vaadin.designer2.i18n.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks whether to show the designer's perspective for a new design. The toggle hides the question
 * in the future.
 */
public class OpenPerspectiveDialog extends MessageDialogWithToggle {

    /**
     * The id of the first button, "show perspective".
     */
    private static final int SHOW_PERSPECTIVE_ID = 0;

    private OpenPerspectiveDialog(Shell parentShell) {
        // The arguments give no image, the question icon, the first button as the default and a
        // toggle that starts unchecked.
        super(parentShell, Messages.Perspective_open_dialog_title, null,
                Messages.Perspective_open_request, QUESTION,
                new String[] { Messages.Perspective_show_perspective,
                        Messages.Perspective_ignore_perspective },
                SHOW_PERSPECTIVE_ID, Messages.Perspective_remember_option,
                false);
    }

    /**
     * Opens the dialog and waits until it is closed.
     *
     * @return the closed dialog
     */
    public static OpenPerspectiveDialog openDialog(Shell shell) {
        OpenPerspectiveDialog dialog = new OpenPerspectiveDialog(shell);
        dialog.open();
        return dialog;
    }

    /**
     * @return true if the dialog was closed with "show perspective"
     */
    public boolean isOpenPerspectiveSelected() {
        // Buttons whose labels are not the standard ones get return codes counted from
        // IDialogConstants.INTERNAL_ID by their index, so the first button closes with INTERNAL_ID
        // + 0. The second button, or any other way of closing, gives another code and false.
        return getReturnCode() == IDialogConstants.INTERNAL_ID + SHOW_PERSPECTIVE_ID;
    }
}
