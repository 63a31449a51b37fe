package com.vaadin.designer2.model.vaadin;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

/**
 * Container for add-on components that should be available for the designer.
 *
 */
public class AddonComponents {

    private static final Logger LOGGER = Logger
            .getLogger(AddonComponents.class.getName());
    /**
     * The concurrent queue allows registration from several threads. Queue.add always returns
     * true, so duplicates are kept and logged again.
     */
    private final Queue<String> addOnComponents = new ConcurrentLinkedQueue<>();

    public List<String> getAddonComponentsClassNames() {
        // Returns a copy, so callers never see later registrations.
        return new ArrayList<>(addOnComponents);
    }

    public void registerAddonComponentClass(String className) {
        // only register classes that are not part of vaadin core
        if (!CoreComponents.isComponentClassInCore(className)) {
            if (addOnComponents.add(className)) {
                LOGGER.info("Add-on component " + className + " found.");
            }
        }
    }
}
