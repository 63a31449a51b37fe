/*
 * Supplies the trial texts from Messages to the shared license dialog: a header, the caption, the
 * link title and the OK title. The inherited empty footer means no footer row is shown.
 */
package com.vaadin.designer2.eclipse.licensing.dialog;

import com.vaadin.designer2.i18n.Messages;

import org.eclipse.swt.widgets.Shell;

/**
 * The dialog that asks for a license for the trial version.
 *
 */
public class TrialLicenseDialog extends AbstractLicenseDialog {

    public TrialLicenseDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected String getHeader() {
        return Messages.License_dialog_trial_header;
    }

    @Override
    protected String getCaption() {
        return Messages.License_dialog_trial_caption;
    }

    @Override
    protected String getLicenseUrlTitle() {
        return Messages.License_dialog_trial_url_title;
    }

    @Override
    protected String getOKButtonTitle() {
        return Messages.License_dialog_trial_ok;
    }

}
