package com.vaadin.designer2.client.extensions;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.UmbrellaException;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.designer2.server.extensions.ClientLoggingExtension;
import com.vaadin.shared.ui.Connect;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A connector for server-side logger, will listen to client-side exceptions and
 * send them to server for logging.
 *
 */
@Connect(ClientLoggingExtension.class)
public class ClientLoggingExtensionConnector
        extends AbstractExtensionConnector {

    private static final long serialVersionUID = -1;

    /**
     * Gets the given throwable and all its causes as string. See
     * {@link Throwable#getStackTrace()}.
     *
     * @param e
     * @param newline
     *            Separator to separate cause from stack trace
     * @param indent
     *            Indentation string
     * @return The throwable stack trace and all its causes
     */
    public static String getThrowableAsString(Throwable e, String newline,
            String indent) {
        // A null throwable gives an empty string rather than the leading newline.
        if (e == null) {
            return "";
        }

        // The output always starts with a newline. The first entry has no "Caused by" prefix, and
        // later ones do.
        final StringBuffer s = new StringBuffer(newline);
        String causedBy = "";
        Throwable currentCause = e;
        int causeCounter = 0;
        // At most ten throwables of the cause chain are written. This also stops a chain that
        // loops back on itself.
        while (causeCounter < 10 && currentCause != null) {
            s.append(causedBy);
            causedBy = newline + "Caused by: ";

            s.append(currentCause.getClass().getName());
            s.append(": ");
            s.append(currentCause.getMessage());
            final StackTraceElement[] stackElems = currentCause.getStackTrace();
            if (stackElems != null) {
                for (int i = 0; i < stackElems.length; i++) {
                    s.append(newline);
                    s.append(indent);
                    s.append("at ");
                    s.append(stackElems[i].toString());
                }
            }

            currentCause = currentCause.getCause();
            causeCounter++;
        }

        // Reached after ten entries, whether or not a further cause exists.
        if (causeCounter >= 10) {
            s.append(newline);
            s.append(newline);
            s.append("Exceeded the maximum number of causes.");
        }
        return s.toString();
    }

    /**
     * One object serves as both the uncaught exception handler and a root logger handler, so
     * onUnregister can remove it from both.
     */
    private final transient LogHandler logHandler;

    // only create one handler instance
    public ClientLoggingExtensionConnector() {
        this.logHandler = new LogHandler();
    }

    @Override
    public void onUnregister() {
        // Resets GWT's uncaught exception handler to none and detaches from the root logger.
        GWT.setUncaughtExceptionHandler(null);
        Logger.getLogger("").removeHandler(logHandler);
        super.onUnregister();
    }

    @Override
    protected void extend(final ServerConnector target) {
        // Attaching to the root logger lets records from every logger that uses parent handlers
        // reach publish.
        GWT.setUncaughtExceptionHandler(logHandler);
        Logger.getLogger("").addHandler(logHandler);
    }

    /**
     * Sends the Throwable stacktrace to the server for logging.
     *
     * @param e
     *            the throwable to log.
     */
    private void sendToServer(final Throwable e) {
        final Throwable unwrapped = unwrap(e);
        getRpcProxy(ClientLoggingExtensionServerRpc.class)
                .handleException(getThrowableAsString(unwrapped, "\n", "\t"));
    }

    /**
     * Unwrap the Throwable recursively to reveal the source of the exception
     * and thus log more meaningful errors on server.
     *
     * @param e
     *            the throwable to unwrap and return.
     * @return the unwrapped Throwable.
     */
    private Throwable unwrap(final Throwable e) {
        // An UmbrellaException with exactly one cause is unwrapped recursively. One with several
        // causes is sent whole.
        if (e instanceof UmbrellaException) {
            final UmbrellaException ue = (UmbrellaException) e;
            // if the exception has 1 cause take that one
            if (ue.getCauses().size() == 1) {
                return unwrap(ue.getCauses().iterator().next());
            }
        }
        return e;
    }

    private class LogHandler extends Handler
            implements GWT.UncaughtExceptionHandler {

        @Override
        public void close() {
            // do nothing
        }

        @Override
        public void flush() {
            // do nothing
        }

        @Override
        public void onUncaughtException(final Throwable e) {
            sendToServer(e);
        }

        @Override
        public void publish(final LogRecord record) {
            // Only SEVERE records that carry a throwable are sent. Records without one are
            // dropped.
            if (record != null && record.getLevel() == Level.SEVERE
                    && record.getThrown() != null) {
                sendToServer(record.getThrown());
            }
        }
    }

}
