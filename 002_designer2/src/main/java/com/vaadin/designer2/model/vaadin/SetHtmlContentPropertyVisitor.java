package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponentSource;
import com.vaadin.designer2.model.DesignComponentSourceVisitor;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.designer2.ui.info.properties.compatibility.CompatibilityProperties;
import com.vaadin.ui.Component;

import org.apache.commons.lang3.StringUtils;

/**
 * Visits all {@link VaadinComponentSource}s and sets their <i>content</i> property value
 * based on their HTML content. Apply with caution, custom content might be set!
 *
 * Because of that, this does nothing on {@link #visitParentSource(DesignComponentSource)}.
 * This visitor should be called as late as possible, so no other can
 * overwrite the HTML content set by this visitor.
 *
 */
public class SetHtmlContentPropertyVisitor extends DesignComponentSourceVisitor {

    private final DesignerDesignContext context;

    public SetHtmlContentPropertyVisitor(DesignerDesignContext context) {
        this.context = context;
    }

    /**
     * The cast assumes every visited source is a VaadinComponentSource.
     */
    protected void visitSource(DesignComponentSource source) {
        VaadinComponentSource vaadinSource = (VaadinComponentSource) source;
        String content = context.getHtmlContent(vaadinSource.getVaadinComponent());
        // Null or empty HTML content leaves the content property untouched, so an existing value
        // is not overwritten with nothing.
        if (StringUtils.isNotEmpty(content) && isValidForContentProperty(vaadinSource.getVaadinComponent())) {
            // The value is always stored under Properties.CONTENT's name, even when only the
            // compatibility content property matched.
            vaadinSource.setPropertyValue(Properties.CONTENT.getName(), content);
        }
    }

    /**
     * This empty override means parent sources never get a content property from this visitor.
     */
    protected void visitParentSource(DesignComponentSource source) {
        //nop, see the javadoc
    }

    /**
     * Checks the two different <i>content</i> properties.
     * @return true if either <i>content</i> property is valid for the given <code>vaadinComponent</code>.
     */
    private boolean isValidForContentProperty(Component vaadinComponent) {
        return Properties.CONTENT.isValid(vaadinComponent) || CompatibilityProperties.CONTENT.isValid(vaadinComponent);
    }
}
