package com.vaadin.designer2.model;

/**
 * An interface for classes that allows to access {@code DesignExpandStrategy}.
 * <p>
 * Implementing this interface indicate that a particular class has its own
 * expand strategy.
 */
public interface HasDesignExpandStrategy {

    /**
     * Returns a {@code DesignExpandStrategy} attached to this instance.
     *
     * @return a {@code DesignExpandStrategy} attached to this instance
     */
    DesignExpandStrategy getDesignExpandStrategy();
}
