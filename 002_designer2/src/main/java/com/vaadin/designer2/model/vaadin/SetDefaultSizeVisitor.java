package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponentSource;
import com.vaadin.designer2.model.DesignComponentSourceVisitor;

/**
 * This visitor uses the {@link HasDefaultSize#setDefaultSize()} to ask sources to default
 * sizes.  This visitor is the counterpart to {@link RemoveDefaultSizeVisitor} and they should
 * be used together to write any raw design, which might have unspecified sizes on components.
 * <p>
 * It is required to start with {@link RemoveDefaultSizeVisitor}, to clean any previously set size.
 *
 * @see HasDefaultSize
 * @see RemoveDefaultSizeVisitor
 */
public class SetDefaultSizeVisitor extends DesignComponentSourceVisitor {

    /**
     * Only HasDefaultSize sources are changed. Run this after RemoveDefaultSizeVisitor so that any
     * earlier default size is cleared before it is applied again.
     */
    protected void visitSource(DesignComponentSource source) {
        if (source instanceof HasDefaultSize) {
            ((HasDefaultSize) source).setDefaultSize();
        }
    }
    
}
