package com.vaadin.designer2.server;

import com.vaadin.server.VaadinSession;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the sessions of the designs opened from other hosts (the external, non-editor UI).
 */
public final class ExternalUISessionAccessor {

    private static final ExternalUISessionAccessor INSTANCE = new ExternalUISessionAccessor();

    private final Set<VaadinSession> sessions = new CopyOnWriteArraySet<>();

    private ExternalUISessionAccessor() {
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
