package com.vaadin.designer2.model;

import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModel.DesignModelReadAccess;

/**
 * Interface for expanding components.
 * <p>
 * An implementation of this has to be provided by the component source.
 */
public interface DesignExpandStrategy {

    /**
     * Expands the component horizontally.
     *
     * @param source the id of the component
     */
    void expandHorizontally(DesignComponentId source);

    /**
     * Expands the component vertically.
     *
     * @param source the id of the component
     */
    void expandVertically(DesignComponentId source);

    /**
     * Tells if the component can be vertically expanded.
     *
     * @param source the id of the component
     * @return <code>true</code> if is expandable.
     */
    boolean isVerticalExpandEnabled(DesignComponentId source);

    /**
     * Same question as the one-argument form, with a DesignModelReadAccess also passed in. The id
     * names the component being checked.
     */
    boolean isVerticalExpandEnabled(DesignComponentId id, DesignModelReadAccess access);
    
    /**
     * Tells if the component can be horizontally expanded.
     *
     * @param source the id of the component
     * @return <code>true</code> if is expandable.
     */
    boolean isHorizontalExpandEnabled(DesignComponentId source);

    /**
     * Same question as the one-argument form, with a DesignModelReadAccess also passed in.
     */
    boolean isHorizontalExpandEnabled(DesignComponentId id, DesignModelReadAccess access);
        
    /**
     * Tells if the component is horizontally expanded.
     *
     * @param source the id of the component
     * @return <code>true</code> if is expanded.
     */
    boolean isHorizontallyExpanded(DesignComponentId source);

    boolean isHorizontallyExpanded(DesignComponentId id, DesignModelReadAccess access);

    /**
     * Tells if the component is vertically expanded.
     *
     * @param source the id of the component
     * @return <code>true</code> if is expanded.
     */
    boolean isVerticallyExpanded(DesignComponentId source);
    
    public boolean isVerticallyExpanded(DesignComponentId id, DesignModelReadAccess access);

    /**
     * Counterpart of expandVertically; it takes the component id.
     */
    void unexpandVertically(DesignComponentId id);

    /**
     * Counterpart of expandHorizontally; it takes the component id.
     */
    void unexpandHorizontally(DesignComponentId id);
}
