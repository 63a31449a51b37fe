/*
 * Hands one provider id, fixed at construction, to each visited source that implements
 * ServiceAwareSource; other sources are passed over unchanged.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponentSource;
import com.vaadin.designer2.model.DesignComponentSourceVisitor;

public class SetServiceFactoryProviderId extends DesignComponentSourceVisitor {

    private final String providerId;

    public SetServiceFactoryProviderId(String providerId) {
        this.providerId = providerId;
    }

    protected void visitSource(DesignComponentSource source) {
        if(source instanceof ServiceAwareSource) {
            ((ServiceAwareSource)source).setServiceFactoryProviderId(providerId);
        }
    }
}
