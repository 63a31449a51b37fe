package com.vaadin.designer2.model.vaadin;

/**
 * <p>
 * An interface for containers that are expected to use placeholders - temporary
 * placeholder components that are displayed as long as the container is empty.
 * <p>
 * Some components can't reasonably deal with being empty - or empty containers
 * with size undefined isn't very useful when trying to manage a design using
 * the layout editor. Such components implement this interface, and they'll
 * automatically have placeholder components inserted when they're empty, and
 * any placeholders removed when they aren't.
 */
public interface PlaceholderContainer {

    /**
     * Insert placeholders into this container if appropriate.
     */
    void insertPlaceholders();

    /**
     * Remove any placeholders from this container.
     */
    void removePlaceholders();
}
