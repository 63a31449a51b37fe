/*
 * Design component factory that loads component classes named in a design through the class loader
 * that loaded this factory, instead of the thread's context class loader, so the result does not
 * depend on the calling thread.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.Design;
import com.vaadin.ui.declarative.DesignContext;
import com.vaadin.ui.declarative.DesignException;

/**
 * Component factory that resolves component classes with the class loader of the designer
 * itself, rather than with the thread's context class loader, so designs are read the same way
 * on every thread (request threads of the server and the IDE's own threads).
 */
public class ClassResolvingComponentFactory extends Design.DefaultComponentFactory {

    /**
     * Throws DesignException when the class is unknown or is not a component.
     */
    @Override
    protected Class<? extends Component> resolveComponentClass(
            String qualifiedClassName, DesignContext context) {
        try {
            // Initializing the class runs its static initializers; asSubclass throws
            // ClassCastException for a class that is not a Component, which the catch wraps like a
            // missing class.
            return Class.forName(qualifiedClassName, true,
                    ClassResolvingComponentFactory.class.getClassLoader())
                    .asSubclass(Component.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new DesignException(
                    "Unable to load component for design: " + qualifiedClassName,
                    e);
        }
    }
}
