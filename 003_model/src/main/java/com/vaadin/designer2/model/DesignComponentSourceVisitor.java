package com.vaadin.designer2.model;

/**
 * An extendable visitor class that visits the given structure of
 * {@link DesignComponentSource}s depth first.
 */
public abstract class DesignComponentSourceVisitor {

    /**
     * Defaults to visitSource, so a visitor that overrides only visitSource still sees every node.
     */
    protected void visitParentSource(DesignComponentSource source) {
        visitSource(source);
    }

    protected abstract void visitSource(DesignComponentSource source);
}
