/*
 * Collects error statuses reported against projects into a buffer that keeps only the newest 15.
 * It skips other severities, blacklisted errors and errors already seen. Listeners are told of
 * each insert and of each emptying. Sending builds one plain-text mail body from a header, system
 * info and each buffered error's message and stack trace, passes it to the plugin mail helper, and
 * then clears the buffer. The buffer and the set of seen errors share the buffer's lock.
 */
package com.vaadin.designer2.eclipse.util;

import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.services.ErrorBlacklist;
import com.vaadin.designer2.services.ReportedError;
import com.vaadin.designer2.services.VaadinVersion;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.collections4.queue.CircularFifoQueue;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * {@linkplain SmartErrorMailSender} stores up to 15 errors and sends
 * them as a single e-mail.
 *
 */
public class SmartErrorMailSender {

    public static final String FEEDBACK_EMAIL_ADDRESS = "feedback@designer.example";

    private static final int ERROR_BUFFER_SIZE = 15;

    private final CopyOnWriteArraySet<ErrorBufferListener> listeners = new CopyOnWriteArraySet<ErrorBufferListener>();

    /**
     * CircularFifoQueue evicts the oldest entry when a 16th is added, so at most the last 15
     * errors are sent.
     */
    private final Queue<ProjectError> errorBuffer = new CircularFifoQueue<ProjectError>(
            ERROR_BUFFER_SIZE);

    /**
     * This set is never cleared, so an error equal to one already seen is not buffered again, even
     * after a send.
     */
    private final Set<ReportedError> reportedErrors = new HashSet<ReportedError>();

    public boolean addErrorBufferListener(ErrorBufferListener listener) {
        return listeners.add(listener);
    }

    public boolean isErrorBufferEmpty() {
        synchronized (errorBuffer) {
            return errorBuffer.isEmpty();
        }
    }

    public void remember(final IStatus status, final IProject project) {
        if (status.getSeverity() != IStatus.ERROR) {
            return;
        }
        final String message = status.getMessage();
        final Throwable throwable = status.getException();
        ReportedError e = new ReportedError(message, throwable);
        if (ErrorBlacklist.contains(e)) {
            return; // ignore
        }
        // The seen-check and the insert happen together under the lock, so two threads reporting
        // an equal error add it only once.
        synchronized (errorBuffer) {
            if (!reportedErrors.contains(e)) {
                // add only unique errors
                reportedErrors.add(e);
                errorBuffer.add(new ProjectError(status, project));
                fireBufferInsert();
            }
        }
    }

    public boolean removeErrorBufferListener(ErrorBufferListener listener) {
        return listeners.remove(listener);
    }

    public void sendErrorsMail(IProject project) {
        // Snapshot, send, clear and notification all run under the lock, so no error can arrive
        // between the snapshot and the clear and be lost.
        synchronized (errorBuffer) {
            ProjectError[] errors = errorBuffer
                    .toArray(new ProjectError[errorBuffer.size()]);
            sendErrorsMail(project, errors);
            errorBuffer.clear();
            fireBufferEmptied();
        }
    }

    private void sendErrorsMail(IProject project, ProjectError[] errors) {
        Set<VaadinVersion> versions = extractVaadinVersions(project, errors);
        StringWriter stringWriter = new StringWriter();
        PrintWriter bodyWriter = new PrintWriter(stringWriter);
        bodyWriter.println(Messages.Mail_body_report_error);
        bodyWriter.println(VisualDesignerPluginUtil.getSystemInfo(project));
        for (ProjectError error : errors) {
            bodyWriter.println();
            // Version lines appear only when the errors span several versions. For example, a
            // calling project on version A plus an error from a project on B makes a set of two.
            // Errors all from the calling project make a set of one, which prints no lines.
            if (versions.size() > 1 && error.getVersion() != null) {
                bodyWriter.print("Vaadin: ");
                bodyWriter.println(error.getVersion());
            }
            bodyWriter.println("Error: ");
            IStatus status = error.getStatus();
            bodyWriter.println(status.getMessage());
            bodyWriter
                    .println(status.getException() == null ? "No stacktrace available."
                            : ExceptionUtils.getStackTrace(status
                                    .getException()));
        }
        bodyWriter.close();
        VisualDesignerPluginUtil.sendMail(Messages.Mail_subject_report_error
                + " " + VisualDesignerPluginUtil.getPluginVersion(),
                FEEDBACK_EMAIL_ADDRESS, stringWriter.toString());
    }

    private static Set<VaadinVersion> extractVaadinVersions(IProject project,
            ProjectError[] errors) {
        // The calling project's version goes into the set but is not assigned to any error. Errors
        // without a project get no version.
        Set<VaadinVersion> versions = new HashSet<VaadinVersion>();
        if (project != null) {
            versions.add(VisualDesignerPluginUtil
                    .getProjectVaadinVersion(project));
        }
        for (ProjectError error : errors) {
            IProject errorProject = error.getProject();
            if (errorProject != null) {
                VaadinVersion version = VisualDesignerPluginUtil
                        .getProjectVaadinVersion(errorProject);
                versions.add(version);
                // Storing the version on the error is what the body loop later reads.
                error.setVersion(version);
            }
        }
        return versions;
    }

    private void fireBufferEmptied() {
        for (ErrorBufferListener listener : listeners) {
            listener.bufferEmptied();
        }
    }

    private void fireBufferInsert() {
        for (ErrorBufferListener listener : listeners) {
            listener.errorAdded();
        }
    }

    private static class ProjectError {

        private final IProject project;
        private final IStatus status;
        private VaadinVersion version;

        ProjectError(IStatus status, IProject project) {
            this.status = status;
            this.project = project;
        }

        public IProject getProject() {
            return project;
        }

        public IStatus getStatus() {
            return status;
        }

        public VaadinVersion getVersion() {
            return version;
        }

        public void setVersion(VaadinVersion version) {
            this.version = version;
        }
    }

}
