/*
 * Tests the error mail sender in two ways. The first feeds statuses straight to remember and
 * counts buffer listener calls, showing that warnings and blacklisted messages are dropped and
 * that the same error given twice is buffered once. The second runs MailReport in a child JVM
 * whose PATH starts with a shell script named xdg-email. The script writes its second argument,
 * the mailto link, to the file named by MAIL_OUT, and the test decodes the subject and body from
 * that link.
 */
package com.vaadin.designer2.eclipse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.i18n.Messages;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.Test;

public class SmartErrorMailSenderTest {

    @Test
    public void onlyNewErrorsOffTheBlacklistAreBuffered() {
        SmartErrorMailSender sender = new SmartErrorMailSender();
        // A one-element array lets the anonymous listener increment a count held by the enclosing
        // method.
        int[] added = new int[1];
        sender.addErrorBufferListener(new ErrorBufferListener() {
            @Override
            public void errorAdded() {
                added[0]++;
            }

            @Override
            public void bufferEmptied() {
            }
        });

        // A warning is dropped; the push-connection and file-not-found errors are dropped too, the
        // latter even with an exception attached, so the buffer stays empty.
        sender.remember(new Status(IStatus.WARNING, "p", "Only a warning"), null);
        sender.remember(new Status(IStatus.ERROR, "p",
                "Exception in push connection"), null);
        sender.remember(new Status(IStatus.ERROR, "p", "File not found: x.css",
                new IllegalStateException()), null);
        assertTrue(sender.isErrorBufferEmpty());

        IllegalStateException boom = new IllegalStateException("boom");
        // Same message and the same exception object twice gives one errorAdded call, so the
        // repeat is not buffered again.
        sender.remember(new Status(IStatus.ERROR, "p", "Failed", boom), null);
        sender.remember(new Status(IStatus.ERROR, "p", "Failed", boom), null);
        assertFalse(sender.isErrorBufferEmpty());
        assertEquals(1, added[0]);
    }

    /**
     * The mail goes to the mail client through xdg-email; a stand-in script on the PATH of a
     * second JVM writes down the mailto link it gets.
     */
    @Test
    public void mailHoldsSystemInfoAndEachErrorWithItsStackTrace()
            throws Exception {
        // Made absolute so that the entry placed on the child's PATH is an absolute directory.
        File dir = new File("target/mail-report").getAbsoluteFile();
        dir.mkdirs();
        File mailto = new File(dir, "mailto.txt");
        // Deleted first so that a file left by an earlier run cannot end the wait loop below.
        mailto.delete();
        File script = new File(dir, "xdg-email");
        // The script ignores its first argument and writes "$2" with printf '%s', which adds no
        // newline, so the file holds exactly the link.
        Files.write(script.toPath(), "#!/bin/sh\nprintf '%s' \"$2\" > \"$MAIL_OUT\"\n"
                .getBytes(StandardCharsets.UTF_8));
        script.setExecutable(true);

        // Same java binary and classpath as the test JVM, with the child's platform area set to
        // its own folder under target.
        ProcessBuilder builder = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Dheadless.platform.area=target/test-platform-mail",
                MailReport.class.getName());
        Map<String, String> environment = builder.environment();
        // Prepending the directory makes this script the first xdg-email found.
        environment.put("PATH", dir + File.pathSeparator + environment.get("PATH"));
        environment.put("MAIL_OUT", mailto.getPath());
        builder.redirectErrorStream(true);
        // The child's output, merged with its error stream, goes to output.txt for inspection when
        // the test fails.
        builder.redirectOutput(new File(dir, "output.txt"));
        Process process = builder.start();
        // waitFor with a timeout returns false when the child is still running after 120 s.
        assertTrue("mail report timed out", process.waitFor(120, TimeUnit.SECONDS));
        long end = System.currentTimeMillis() + 10000;
        while (!mailto.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        String link = new String(Files.readAllBytes(mailto.toPath()),
                StandardCharsets.UTF_8);
        // In the link the @ of the address appears as %40, and the query starts right after the
        // address.
        assertTrue(link, link.startsWith("mailto:"
                + SmartErrorMailSender.FEEDBACK_EMAIL_ADDRESS.replace("@", "%40") + "?"));
        // The subject runs from after "subject=" (8 characters) up to "&body=", and the body is
        // everything after "&body=" (6 characters); for "?subject=A%20B&body=C" the subject
        // decodes to "A B" and the body to "C".
        String subject = decode(link.substring(link.indexOf("subject=") + 8,
                link.indexOf("&body=")));
        String body = decode(link.substring(link.indexOf("&body=") + 6));
        // The subject ends with the designer version, 2.0.0.test on the headless platform, which
        // the body's Designer line also carries.
        assertEquals(Messages.Mail_subject_report_error + " 2.0.0.test", subject);
        assertTrue(body, body.startsWith(Messages.Mail_body_report_error + "\n"));
        assertTrue(body, body.contains("Designer: 2.0.0.test\n"));
        // Each error appears as "Error: ", a line break, the status message, then the stack trace
        // starting with the exception's toString.
        assertTrue(body, body.contains("Error: \nFailed to save\n"
                + "java.lang.IllegalStateException: boom\n"));
    }

    private static String decode(String text) throws Exception {
        return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
    }
}
