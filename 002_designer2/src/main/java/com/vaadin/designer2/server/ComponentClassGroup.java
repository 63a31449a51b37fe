package com.vaadin.designer2.server;

import java.util.Collections;
import java.util.List;

/**
 * A bean wrapper class for a selection group.
 */
public class ComponentClassGroup {

    // Serialized by gson
    private List<String> classes;

    /**
     * Create a new group from the given list of strings. The class names are
     * not validated, unlike when using {@link ComponentClassGroups}.
     *
     * @param classes
     *            the list of class names
     */
    public ComponentClassGroup(List<String> classes) {
        // Wrapped as a read-only view, so changes to the caller's list remain visible. Gson sets
        // the field directly and bypasses this wrapper.
        this.classes = Collections.unmodifiableList(classes);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ComponentClassGroup) {
            ComponentClassGroup group= (ComponentClassGroup) obj;
            // Equality and hash depend on the class names in order.
            return classes.equals(group.classes);
        }
        return false;

    }

    public List<String> getClasses() {
        return classes;
    }

    @Override
    public int hashCode() {
        return classes.hashCode();
    }

}
