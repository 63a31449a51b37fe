/*
 * Supplies the expired-trial texts from Messages to the shared license dialog: a header, the
 * caption, the link title and the OK title. The inherited empty footer means no footer row
 * appears.
 */
package com.vaadin.designer2.eclipse.licensing.dialog;

import com.vaadin.designer2.i18n.Messages;

import org.eclipse.swt.widgets.Shell;

/**
 * The dialog that asks for a license for an expired trial version.
 *
 */
public class LicenseExpiredDialog extends AbstractLicenseDialog {

    public LicenseExpiredDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected String getHeader() {
        return Messages.License_dialog_expired_header;
    }

    @Override
    protected String getCaption() {
        return Messages.License_dialog_expired_caption;
    }

    @Override
    protected String getLicenseUrlTitle() {
        return Messages.License_dialog_expired_url_title;
    }

    @Override
    protected String getOKButtonTitle() {
        return Messages.License_dialog_expired_ok;
    }

}
