/*
 * openError builds and opens the dialog, and since a JFace window blocks on open by default, it
 * returns only after the dialog is closed. buttonPressed then stores the inverted toggle under the
 * key and saves the scoped store.
 */
package com.vaadin.designer2.eclipse.util;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * A message dialog whose toggle, such as "Hide these messages in the future", is stored as the
 * opposite boolean preference: a checked toggle stores false under the key. The store is saved at
 * once.
 */
public class DesignerMessageDialogWithToggle extends MessageDialogWithToggle {

    private static final Logger LOGGER = Logger
            .getLogger(DesignerMessageDialogWithToggle.class.getName());

    private final ScopedPreferenceStore store;
    private final String key;

    private DesignerMessageDialogWithToggle(Shell parentShell, String title,
            String message, String toggleMessage, boolean toggleState,
            ScopedPreferenceStore store, String key) {
        // A single OK button at default index 0, the ERROR image kind and no title image.
        super(parentShell, title, null, message, ERROR,
                new String[] { IDialogConstants.OK_LABEL }, 0, toggleMessage,
                toggleState);
        this.store = store;
        this.key = key;
    }

    /**
     * Opens an error dialog with a toggle and waits until it is closed.
     *
     * @param key
     *            the boolean preference that gets the opposite of the toggle
     * @return the closed dialog
     */
    public static DesignerMessageDialogWithToggle openError(Shell parent,
            String title, String message, String toggleMessage,
            boolean toggleState, ScopedPreferenceStore store, String key) {
        DesignerMessageDialogWithToggle dialog = new DesignerMessageDialogWithToggle(
                parent, title, message, toggleMessage, toggleState, store,
                key);
        dialog.open();
        return dialog;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        super.buttonPressed(buttonId);
        // Only a button press stores the value, so closing the dialog another way, such as with
        // Escape, leaves the preference unchanged. A checked toggle stores false.
        store.setValue(key, !getToggleState());
        try {
            // A failed save is only logged, and the value stays set in the store in memory.
            store.save();
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Failed to store " + key, e); //$NON-NLS-1$
        }
    }
}
