package com.vaadin.designer;

/**
 * Designer interface for services discoverable by Visual Designer.
 *
 * Currently only used for marking.
 *
 */
public interface Designer {

}
