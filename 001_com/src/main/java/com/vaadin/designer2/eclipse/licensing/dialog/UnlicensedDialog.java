/*
 * Supplies the unlicensed-version texts from Messages to the shared license dialog. This is the
 * only dialog in the group that overrides both the header and the footer, so its dialog area has a
 * row above and a row below the link and key field.
 */
package com.vaadin.designer2.eclipse.licensing.dialog;

import com.vaadin.designer2.i18n.Messages;

import org.eclipse.swt.widgets.Shell;

/**
 * The dialog that asks for a license for the unlicensed version.
 *
 */
public class UnlicensedDialog extends AbstractLicenseDialog {

    public UnlicensedDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected String getFooter() {
        return Messages.License_dialog_unlicensed_footer;
    }

    @Override
    protected String getHeader() {
        return Messages.License_dialog_unlicensed_header;
    }

    @Override
    protected String getCaption() {
        return Messages.License_dialog_unlicensed_caption;
    }

    @Override
    protected String getLicenseUrlTitle() {
        return Messages.License_dialog_unlicensed_url_title;
    }

    @Override
    protected String getOKButtonTitle() {
        return Messages.License_dialog_unlicensed_ok;
    }

}
