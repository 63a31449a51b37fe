/*
 * Entry point that SmartErrorMailSenderTest runs in a separate JVM. It starts the headless
 * platform, records one error status carrying an exception, and asks the sender to mail the
 * buffered errors. It then calls System.exit, which ends the process even while platform threads
 * still run, so the parent's waitFor can return.
 */
package com.vaadin.designer2.eclipse.util;

import com.vaadin.designer2.eclipse.HeadlessPlatform;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Mails one error report on the headless platform, for {@link SmartErrorMailSenderTest}.
 */
public final class MailReport {

    private MailReport() {
    }

    public static void main(String[] args) throws Exception {
        HeadlessPlatform.start();
        SmartErrorMailSender sender = new SmartErrorMailSender();
        sender.remember(new Status(IStatus.ERROR, "com.vaadin.designer2",
                "Failed to save", new IllegalStateException("boom")), null);
        sender.sendErrorsMail(null);
        System.exit(0);
    }
}
