/*
 * Splits a fully qualified class name into its simple name once, when the object is made.
 */
package com.vaadin.designer2.eclipse.java;

/**
 * The simple and the fully qualified name of a class.
 */
class DetailedType {

    /**
     * The simple name, e.g. "Button" for "com.vaadin.ui.Button".
     */
    final String className;

    /**
     * The fully qualified name.
     */
    final String fullClassName;

    DetailedType(String fullClassName) {
        this.fullClassName = fullClassName;
        // A name without a dot gives lastIndexOf -1, so the whole name becomes the simple name.
        this.className = fullClassName
                .substring(fullClassName.lastIndexOf('.') + 1);
    }
}
