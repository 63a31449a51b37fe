package com.vaadin.designer2.services.viewport;

/**
 * Properties related to rulers.
 *
 */
public interface RulerProperties {

    /**
     * Defaults to true in EditorProperties.
     */
    boolean isRulersVisible();

    void setRulersVisible(boolean rulersVisible);

}
