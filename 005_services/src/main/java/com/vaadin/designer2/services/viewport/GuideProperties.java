package com.vaadin.designer2.services.viewport;

/**
 * Properties related to ruler guides.
 *
 */
public interface GuideProperties {

    /**
     * Stored as GUIDELINES_VISIBLE; defaults to false in EditorProperties.
     */
    boolean isMovingGuides();

    void setMovingGuides(boolean movingGuides);

}
