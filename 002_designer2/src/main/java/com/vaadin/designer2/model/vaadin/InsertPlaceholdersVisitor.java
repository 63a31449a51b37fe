/*
 * Walks design sources and asks each PlaceholderContainer to insert its placeholder replacements.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponentSource;
import com.vaadin.designer2.model.DesignComponentSourceVisitor;

/**
 * Visitor to insert placeholder-replacements
 * 
 */
public class InsertPlaceholdersVisitor extends DesignComponentSourceVisitor {

    @Override
    protected void visitSource(DesignComponentSource source) {
        // replace Placeholders
        if (source instanceof PlaceholderContainer) {
            PlaceholderContainer container = (PlaceholderContainer) source;
            container.insertPlaceholders();
        }
    }

}
