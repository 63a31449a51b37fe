/*
 * A checked exception whose message carries the name of the bean class that could not be found.
 */
package com.vaadin.designer2.services.bean;

/**
 * Thrown when a bean class can't be found.
 */
public class BeanNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception for a bean class name.
     *
     * @param beanName
     *            the fully qualified name of the bean class that was not found
     */
    public BeanNotFoundException(String beanName) {
        // The message is "Bean not found: " followed by the name as given, including "null" for a
        // null name.
        super("Bean not found: " + beanName);
    }
}
