/*
 * Runs component-changing tasks under the session lock of the UI the components belong to,
 * choosing how to run each task by whether there is a session and who holds its lock. access may
 * let the task run later, accessAndWait returns only after it has run, and accessIfAttached adds a
 * check that the UI is attached. All three run the task directly on the calling thread when no
 * lock applies or the lock is already held.
 */
package com.vaadin.designer2.server;

import com.vaadin.server.VaadinSession;
import com.vaadin.ui.UI;

/**
 * Runs code that changes components under the lock of their UI's session. Model sources call it
 * from any thread: the IDE's threads as well as the server's request threads.
 */
public final class VaadinSessionUtils {

    private VaadinSessionUtils() {
    }

    /**
     * Runs the task under the session lock. Without a UI (components not shown anywhere, e.g. a
     * model read from a file) or when the current thread already holds the lock, it runs at once.
     * Otherwise it runs now if the lock is free, or once the thread holding it releases it.
     */
    public static void access(UI ui, Runnable runnable) {
        // A null UI and a UI with no session both end up with a null session and take the direct
        // path below.
        VaadinSession session = ui == null ? null : ui.getSession();
        // When this thread already holds the lock, the task runs here on the calling thread before
        // the method returns, rather than going through the UI.
        if (session == null || session.hasLock()) {
            runnable.run();
        } else {
            ui.access(runnable);
        }
    }

    /**
     * Runs the task under the session lock and returns when it has run, waiting for the lock if
     * needed.
     */
    public static void accessAndWait(UI ui, Runnable runnable) {
        VaadinSession session = ui == null ? null : ui.getSession();
        if (session == null || session.hasLock()) {
            runnable.run();
        } else {
            // Blocks the calling thread until the lock is free and the task has run.
            ui.accessSynchronously(runnable);
        }
    }

    /**
     * Like {@link #access(UI, Runnable)}, but does nothing when there is no UI or it is not
     * attached to a session.
     */
    public static void accessIfAttached(UI ui, Runnable runnable) {
        // The attachment test comes before access, so a detached UI drops the task instead of
        // running it unlocked.
        if (ui != null && ui.isAttached()) {
            access(ui, runnable);
        }
    }
}
