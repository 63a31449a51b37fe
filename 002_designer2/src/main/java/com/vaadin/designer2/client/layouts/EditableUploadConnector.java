/*
 * Client connector for the server's EditableUpload that keeps the upload control unusable. It
 * turns off the file input and the submit button at init, after every state change and after every
 * UIDL update. Each time, it does so after the base connector has done its own handling.
 */
package com.vaadin.designer2.client.layouts;

import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.UIDL;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.upload.UploadConnector;
import com.vaadin.designer2.server.layouts.EditableUpload;
import com.vaadin.shared.ui.Connect;

@Connect(EditableUpload.class)
public class EditableUploadConnector extends UploadConnector {
    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);

        // Runs after the base handling, so the file input and submit button end up disabled
        // whatever this update set.
        getWidget().fu.getElement().setPropertyBoolean("disabled", true);
        getWidget().submitButton.setEnabled(false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
        super.updateFromUIDL(uidl, client);

        // The same disabling follows the older UIDL update path as well, so both update routes
        // leave the controls off.
        getWidget().fu.getElement().setPropertyBoolean("disabled", true);
        getWidget().submitButton.setEnabled(false);
    }

    /**
     * Applies the same disabling when the connector is initialized.
     */
    protected void init() {
        getWidget().fu.getElement().setPropertyBoolean("disabled", true);
        getWidget().submitButton.setEnabled(false);
    }
}
