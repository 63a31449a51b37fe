/*
 * Process-wide register of the sessions of external UIs. A daemon timer runs every minute and, for
 * each registered session, runs the Vaadin service's session cleanup inside session.access, which
 * closes UIs whose heartbeats have stopped. Sessions are added and removed by callers through the
 * singleton.
 */
package com.vaadin.designer2.server;

import com.vaadin.server.VaadinSession;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the sessions of the designs opened from other hosts (the external, non-editor UI), and
 * cleans them up every minute: a browser that has ended sends no more requests, so only this
 * closes its UIs once their heartbeats have stopped, which uncounts their connections.
 */
public final class ExternalUISessionAccessor {

    private static final ExternalUISessionAccessor INSTANCE = new ExternalUISessionAccessor();

    /**
     * Cleanup period in milliseconds: one minute, also the delay before the first run.
     */
    private static final long CLEANUP_PERIOD = 60000;

    /**
     * A copy-on-write set lets sessions be added or removed while the timer thread iterates it.
     */
    private final Set<VaadinSession> sessions = new CopyOnWriteArraySet<>();

    private ExternalUISessionAccessor() {
        // A daemon timer does not keep the JVM alive; it is created once, with the singleton.
        new Timer("External UI session cleanup", true).schedule(new TimerTask() {
            @Override
            public void run() {
                for (VaadinSession session : sessions) {
                    // Cleanup runs inside session.access, so it holds the session lock instead of
                    // touching the session from the timer thread.
                    session.access(() -> session.getService().cleanupSession(session));
                }
            }
        }, CLEANUP_PERIOD, CLEANUP_PERIOD);
    }

    public static ExternalUISessionAccessor getInstance() {
        return INSTANCE;
    }

    public void addSession(VaadinSession session) {
        sessions.add(session);
    }

    public void removeSession(VaadinSession session) {
        sessions.remove(session);
    }
}
