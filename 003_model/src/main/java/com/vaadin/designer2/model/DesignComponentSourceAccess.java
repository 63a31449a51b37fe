package com.vaadin.designer2.model;

/**
 * Interface for getting {@link DesignComponentSource}s that are associated with {@link DesignComponent}s.
 *
 * @param <SOURCE> the type of the component source
 */
public interface DesignComponentSourceAccess<SOURCE extends DesignComponentSource> {
    
    /**
     * Gets the source for a component.
     *
     * @param component
     *            the component for which to get the source
     * @return the component source
     */
    SOURCE getSource(DesignComponent component);
}
