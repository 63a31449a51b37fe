package com.vaadin.designer2.model;

/**
 * Also notified for operations that recorded no changes.
 */
public interface DesignModelOperationListener {

    /**
     * Notifies listener that an operation has been invoked.
     *
     * @param event
     *            command operation event
     */
    void onOperationInvoked(DesignModelOperationEvent event);
}
