/*
 * Forwards each visited component source to the wrapped component visitor as its DesignComponent,
 * so component visitors reuse the source traversal, with parent and plain visits mapped one to
 * one.
 */
package com.vaadin.designer2.model;

/**
 * Adapter that converts events to {@link DesignComponentVisitor} API.
 * 
 */
class SourceVisitorAdapter extends DesignComponentSourceVisitor {

    private final DesignComponentVisitor visitor;

    SourceVisitorAdapter(DesignComponentVisitor visitor) {
        this.visitor = visitor;
    }

    @Override
    protected void visitParentSource(DesignComponentSource parentSource) {
        visitor.visitParentComponent(parentSource.getComponent());
    }

    @Override
    protected void visitSource(DesignComponentSource source) {
        visitor.visitComponent(source.getComponent());
    }
}
