/*
 * Tree visitor that, for each FormLayout source it visits, turns every direct child's empty-string
 * caption into null.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponentSource;
import com.vaadin.designer2.model.DesignComponentSourceVisitor;
import com.vaadin.designer2.ui.info.properties.Properties;

/**
 * FormLayout added child component caption should be cleared if empty.
 *
 */
public class ClearCaptionInFLVisitor extends DesignComponentSourceVisitor {
    /**
     * The match is on the exact class name, so subclasses of FormLayout are not treated here.
     */
    private static final String FORM_LAYOUT = "com.vaadin.ui.FormLayout";

    @Override
    protected void visitSource(DesignComponentSource source) {
        if (FORM_LAYOUT.equals(source.getClassName())) {
            for (DesignComponentSource child : source.getChildren()) {
                // Only an empty string is reset, and null or non-empty captions stay as they are.
                if ("".equals(child.getPropertyValue(Properties.CAPTION.getName()))) {
                    child.setPropertyValue(Properties.CAPTION.getName(), null);
                }
            }
        }
    }
}
