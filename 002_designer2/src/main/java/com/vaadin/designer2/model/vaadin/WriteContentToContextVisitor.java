/*
 * Visits component sources, and for each one that has the content property, passes that property's
 * value to the design context as the HTML content of its Vaadin component. Parent sources get no
 * extra handling.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponentSource;
import com.vaadin.designer2.model.DesignComponentSourceVisitor;
import com.vaadin.designer2.ui.info.properties.Properties;

/**
 * Writes the content property of visited sources to the design context.
 */
public class WriteContentToContextVisitor extends DesignComponentSourceVisitor {

    private DesignerDesignContext context;

    public WriteContentToContextVisitor(DesignerDesignContext designContext) {
        this.context = designContext;
    }

    protected void visitSource(DesignComponentSource source) {
        // Every visited source must be a VaadinComponentSource; any other type fails this cast.
        VaadinComponentSource vaadinSource = (VaadinComponentSource) source;
        if (vaadinSource.getProperties()
                .contains(Properties.CONTENT.getName())) {
            // The content value is cast to String.
            String content = (String) vaadinSource
                    .getPropertyValue(Properties.CONTENT.getName());
            context.setHtmlContent(content, vaadinSource.getVaadinComponent());
        }
    }

    protected void visitParentSource(DesignComponentSource source) {
    }

}
