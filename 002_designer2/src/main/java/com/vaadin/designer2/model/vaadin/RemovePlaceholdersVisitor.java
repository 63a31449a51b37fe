package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponentSource;
import com.vaadin.designer2.model.DesignComponentSourceVisitor;

/**
 * 
 * Removes the placeholder components from component sources implementing the
 * {@link PlaceholderContainer} interface.
 * 
 */
public class RemovePlaceholdersVisitor extends DesignComponentSourceVisitor {

    /**
     * Only PlaceholderContainer sources are affected. All other sources pass through unchanged.
     */
    protected void visitSource(DesignComponentSource source) {
        if (source instanceof PlaceholderContainer) {
            PlaceholderContainer container = (PlaceholderContainer) source;
            container.removePlaceholders();
        }
    }
}
