/*
 * Turns license validation results into modal license dialogs for a designer editor. openDialog
 * only asks the shared validation service to validate; any dialog is opened later from
 * licenseValidated, chosen by the state and posted to the UI thread. When the user confirms a
 * dialog, the entered key is stored and validation reruns tagged with a private job id, and an
 * evaluation result for that job does not reopen the trial dialog. A static flag allows only one
 * license dialog at a time across all handlers.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.eclipse.licensing.dialog.AbstractLicenseDialog;
import com.vaadin.designer2.eclipse.licensing.dialog.LicenseExpiredDialog;
import com.vaadin.designer2.eclipse.licensing.dialog.TrialLicenseDialog;
import com.vaadin.designer2.eclipse.licensing.dialog.UnlicensedDialog;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.license.LicenseState;
import com.vaadin.designer2.services.license.LicenseStorageService;
import com.vaadin.designer2.services.license.LicenseValidationListener;
import com.vaadin.designer2.services.license.LicenseValidationService;

import java.lang.ref.WeakReference;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class LicenseDialogHandler implements LicenseValidationListener {
    /**
     * Identity token compared with !=, so only this exact object marks a validation started by
     * updateLicense.
     */
    private static final Object dialogJobId = new Object();
    /**
     * Static, so it is shared by every editor's handler; it is read and set only inside runnables
     * posted to the UI thread.
     */
    private static boolean dialogOpen;

    private final WeakReference<VaadinEditor> editorRef;

    public LicenseDialogHandler(VaadinEditor editor) {
        editorRef = new WeakReference<>(editor);
    }

    public void openDialog() {
        getLicenseValidationService().validateLicense();
    }

    @Override
    public void licenseValidated(Object jobId, LicenseState state) {
        switch (state) {
            case NOT_VALIDATED:
            case LICENSED:
                // We are ok
                break;
            case INVALID:
                licenseInvalid();
                break;
            case EXPIRED:
                licenseExpired();
                break;
            case EVALUATION:
                // Without this check, confirming the trial dialog would revalidate, get EVALUATION
                // again and reopen the same dialog.
                if (dialogJobId != jobId) {
                    licenseEvaluation();
                }
                break;
            default:
                throw new IllegalArgumentException(new StringBuilder(
                        "LicenseState ").append(state)
                                .append(" is not handled by the code")
                                .toString());
        }
    }

    private void licenseEvaluation() {
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                openLicenseDialog(new TrialLicenseDialog(getShell()));

            }
        });
    }

    private void licenseExpired() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                openLicenseDialog(new LicenseExpiredDialog(getShell()));

            }
        });
    }

    private void licenseInvalid() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                openLicenseDialog(new UnlicensedDialog(getShell()));

            }
        });

    }

    /**
     * Falls back to the active shell once the editor has been collected, and that can be null if
     * no shell is active.
     */
    private Shell getShell() {
        VaadinEditor editor = editorRef.get();
        if (editor != null) {
            return editor.getSite().getShell();
        } else {
            return Display.getDefault().getActiveShell();
        }
    }

    /**
     * A dialog requested while another is open is dropped, not queued. The flag is cleared in
     * finally, so a failing open or storage call does not block later dialogs.
     */
    private void openLicenseDialog(AbstractLicenseDialog dialog) {
        if (dialogOpen) {
            return;
        }
        dialogOpen = true;
        try {
            dialog.setKey(getStorageService().getLicenseKey());
            if (dialog.open() == Window.OK) {
                updateLicense(dialog.getKey());
            }
        } finally {
            dialogOpen = false;
        }
    }

    private static void updateLicense(String key) {
        getStorageService().setLicenseKey(key);
        getLicenseValidationService().validateLicense(dialogJobId);
    }

    private static LicenseStorageService getStorageService() {
        return ServiceFactory.getSharedService(LicenseStorageService.class);
    }

    private static LicenseValidationService getLicenseValidationService() {
        return ServiceFactory
                .getSharedService(LicenseValidationService.class);
    }

}
