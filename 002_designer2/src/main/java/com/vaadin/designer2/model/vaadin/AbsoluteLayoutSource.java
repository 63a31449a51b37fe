/*
 * Design-model source for an AbsoluteLayout that narrows the wrapped component type and ignores
 * the insertion index when adding children.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.impl.DefaultDesignComponentSource;
import com.vaadin.ui.AbsoluteLayout;

@SourceClass(AbsoluteLayout.class)
public class AbsoluteLayoutSource extends ComponentContainerSource {

    public AbsoluteLayoutSource(VaadinDesignComponentSourceFactory factory,
            AbsoluteLayout container) {
        super(factory, container);
    }

    @Override
    protected AbsoluteLayout getVaadinComponent() {
        return (AbsoluteLayout) super.getVaadinComponent();
    }

    @Override
    public void addChild(final DefaultDesignComponentSource child, int index) {
        // The index is dropped, and the child is appended through the index-less addChild.
        super.addChild(child);
    }
}
