package com.vaadin.designer2.model;

/**
 * An extendable visitor class that visits the given structure of
 * {@link DesignComponent}s depth first.
 */
public abstract class DesignComponentVisitor {

    /**
     * Defaults to visitComponent, so a visitor that overrides only visitComponent still sees every
     * node.
     */
    protected void visitParentComponent(DesignComponent parentComponent) {
        visitComponent(parentComponent);
    }

    protected abstract void visitComponent(DesignComponent component);
}
