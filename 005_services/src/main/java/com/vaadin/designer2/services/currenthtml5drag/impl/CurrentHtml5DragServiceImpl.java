package com.vaadin.designer2.services.currenthtml5drag.impl;

import com.vaadin.designer2.services.AbstractService;
import com.vaadin.designer2.services.currenthtml5drag.CurrentHtml5DragService;

/**
 * Simple stateful impl. Not thread safe, so if more than 1 drop target is
 * active the state will not be reliable.
 *
 * TODO: maybe better to attach this to drop event to get exact current drag
 * component?
 */
public class CurrentHtml5DragServiceImpl extends AbstractService implements CurrentHtml5DragService {

    /**
     * Static, so every instance and window shares one value. Volatile makes the latest write
     * visible to all threads. Concurrent drags simply overwrite each other. Null means no drag in
     * progress.
     */
    private volatile static String currentHtml5DraggedComponent = null;

    @Override
    public void setCurrentHTML5DraggedComponent(String newCurrentHTML5DraggedComponent) {
        setCurrentHtml5DraggedComponentStatically(newCurrentHTML5DraggedComponent);
    }

    private static void setCurrentHtml5DraggedComponentStatically(String newCurrentHTML5DraggedComponent) {
        currentHtml5DraggedComponent = newCurrentHTML5DraggedComponent;
    }

    @Override
    public String getCurrentHTML5DraggedComponent() {
        return currentHtml5DraggedComponent;
    }

}
