package com.vaadin.designer2.services.currenthtml5drag;

import com.vaadin.designer2.services.Service;
import com.vaadin.designer2.services.annotations.SharedService;

/**
 * A shared service responsible for tracking current HTML5 drag and drop events.
 * HTML5 drag and drop is handled in Browser and internally represented as
 * Strings.
 */
@SharedService
public interface CurrentHtml5DragService extends Service {
    /**
     * Set current html5 dragged component name
     *
     * @param newCurrentHTML5DraggedComponent
     */
    void setCurrentHTML5DraggedComponent(String newCurrentHTML5DraggedComponent);

    /**
     * Get current html5 dragged component name - null if no html5 drag and
     * dropping is in progress.
     *
     * @return current dragged component name or null if no drag state.
     */
    String getCurrentHTML5DraggedComponent();
}
