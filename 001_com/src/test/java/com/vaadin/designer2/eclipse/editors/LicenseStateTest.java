package com.vaadin.designer2.eclipse.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.eclipse.HeadlessPlatform;
import com.vaadin.designer2.eclipse.util.ToolBarExtension;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.license.AbstractLicenseValidationService;
import com.vaadin.designer2.services.license.LicenseState;
import com.vaadin.designer2.services.license.LicenseValidationService;

import java.util.ArrayList;
import java.util.List;

import licenseserver.LicenseServerStandIn;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * What the editor shows when the licence server refuses the key: the red status bar of the
 * toolbar and the dialog for an unlicensed product.
 */
public class LicenseStateTest {

    @Test
    public void refusedLicenseShowsUnlicensedBarAndDialog() throws Exception {
        HeadlessPlatform.start();
        // With port 0, the URL below is built from getPort rather than from a fixed number.
        LicenseServerStandIn server = new LicenseServerStandIn(0);
        server.start();
        System.setProperty(
                AbstractLicenseValidationService.LICENSE_SERVER_URL_PROPERTY,
                "http://localhost:" + server.getPort() + "/license");
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        // statusText reads this toolbar's first CLabel child as the status bar.
        ToolBarExtension toolBar = new ToolBarExtension(shell, null, true);
        LicenseDialogHandler dialogHandler = new LicenseDialogHandler(null);
        LicenseValidationService validation = ServiceFactory
                .getSharedService(LicenseValidationService.class);
        validation.addLicenseValidationListener(dialogHandler);
        List<String> dialogs = new ArrayList<>();
        // Reschedules itself after each run, so it keeps closing shells until cancelled in the
        // finally block; the test shell and shells already disposed are skipped.
        Runnable closeDialogs = new Runnable() {
            @Override
            public void run() {
                for (Shell open : display.getShells()) {
                    if (open != shell && !open.isDisposed()) {
                        dialogs.add(open.getText());
                        open.close();
                    }
                }
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, closeDialogs);
        try {
            validation.validateLicense();

            // Sleeps when no events are pending and stops once the label has text and a dialog was
            // seen, or after 30 s; the asserts that follow then show which part is missing.
            long end = System.currentTimeMillis() + 30000;
            while ((statusText(toolBar) == null || dialogs.isEmpty())
                    && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }

            assertEquals(LicenseState.INVALID, validation.getState());
            assertFalse(validation.getState().isSavingAllowed());
            assertEquals(Messages.Editor_unlicensed_message, statusText(toolBar));
            assertTrue(dialogs.toString(), dialogs.contains(
                    Messages.License_dialog_unlicensed_caption));
        } finally {
            // A negative delay cancels the pending run of closeDialogs.
            display.timerExec(-1, closeDialogs);
            validation.removeLicenseValidationListener(dialogHandler);
            shell.dispose();
            server.stop();
        }
    }

    /**
     * Returns the first CLabel's text, or null while the toolbar has none, which the wait loop
     * treats as not shown yet.
     */
    private static String statusText(ToolBarExtension toolBar) {
        for (Control child : toolBar.getChildren()) {
            if (child instanceof CLabel) {
                return ((CLabel) child).getText();
            }
        }
        return null;
    }
}
