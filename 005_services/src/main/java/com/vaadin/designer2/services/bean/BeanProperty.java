/*
 * An immutable pair of a property name and its caption, both fixed at construction and returned
 * unchanged.
 */
package com.vaadin.designer2.services.bean;

/**
 * A property of a bean class: its name and the caption to show for it.
 */
public class BeanProperty {

    private final String name;
    private final String caption;

    public BeanProperty(String name, String caption) {
        this.name = name;
        this.caption = caption;
    }

    public String getName() {
        return name;
    }

    public String getCaption() {
        return caption;
    }
}
