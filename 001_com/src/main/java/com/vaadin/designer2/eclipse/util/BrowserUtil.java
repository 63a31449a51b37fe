/*
 * Every public query first calls probe. On the first call, probe creates and disposes a Browser in
 * a throwaway shell on the display thread and records either its type or the SWTError code. Later
 * calls reuse browserStatus and browserType. A first call from a non-UI thread blocks in syncExec
 * until the UI thread has run the probe.
 */
package com.vaadin.designer2.eclipse.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells which embedded browser SWT gives on this machine. The browser is probed once, by creating
 * one in a hidden shell.
 */
public final class BrowserUtil {

    /**
     * The status of a browser that could be created.
     */
    private static final int STATUS_OK = 0;

    /**
     * Set only after the probe has written the other two fields, and volatile, so a thread that
     * reads true also sees those writes.
     */
    private static volatile boolean probed;
    private static int browserStatus;
    private static String browserType;

    private BrowserUtil() {
    }

    /**
     * @return the browser's type, as named by SWT, with its version where SWT tells it, or the
     *         reason no browser could be created
     */
    public static String getBrowserDescription() {
        probe();
        if (browserStatus != STATUS_OK) {
            // A failed probe leaves browserType null, so the status code is reported instead.
            return "none (SWT error " + browserStatus + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        // The property is only read here. Without it, the type is returned alone.
        String version = System
                .getProperty("org.eclipse.swt.internal.webkitgtk.version"); //$NON-NLS-1$
        return version == null ? browserType
                : browserType + ' ' + version;
    }

    /**
     * @return true if a browser can be created and it is not Internet Explorer
     */
    public static boolean isBrowserSupported() {
        probe();
        return browserStatus == STATUS_OK && !isIE();
    }

    /**
     * @return the SWT error code met when creating a browser, such as
     *         {@link SWT#ERROR_NO_HANDLES} when there is no browser to use, or 0
     */
    public static int getBrowserStatus() {
        probe();
        return browserStatus;
    }

    /**
     * @return true if the browser is Internet Explorer
     */
    public static boolean isIE() {
        probe();
        return "ie".equals(browserType); //$NON-NLS-1$
    }

    private static void probe() {
        if (probed) {
            return;
        }
        Display display = Display.getDefault();
        // Widgets must be made on the display's thread, so other threads hand the work over with
        // syncExec.
        if (display.getThread() == Thread.currentThread()) {
            createBrowser(display);
        } else {
            display.syncExec(() -> createBrowser(display));
        }
        probed = true;
    }

    private static void createBrowser(Display display) {
        // The shell only hosts the probe and is disposed whether or not the browser could be made.
        Shell shell = new Shell(display);
        try {
            Browser browser = new Browser(shell, SWT.NONE);
            browserType = browser.getBrowserType();
            browserStatus = STATUS_OK;
        } catch (SWTError e) {
            browserStatus = e.code;
        } finally {
            shell.dispose();
        }
    }
}
