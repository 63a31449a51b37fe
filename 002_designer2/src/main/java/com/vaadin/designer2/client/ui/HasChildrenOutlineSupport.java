package com.vaadin.designer2.client.ui;

/**
 * Layouts implementing this can be told to outline their children. The recursive variants walk
 * into nested implementers as well.
 */
public interface HasChildrenOutlineSupport {

    /**
     * Paints all "lines" between any children.
     */
    public void showChildOutlines();

    /**
     * Paints all "lines" between any children, and recursively for all
     * children's children.
     */
    public void showChildOutlinesRecursive();

    /**
     * Removes all "lines" between any children.
     */
    public void hideChildOutlines();

    /**
     * Removes all "lines" between any children, and recursively for all
     * children's children.
     */
    public void hideChildOutlinesRecursive();

}
