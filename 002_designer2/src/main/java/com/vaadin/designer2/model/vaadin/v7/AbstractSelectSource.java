/*
 * Designer model source for Vaadin 7 select components, whose declarative content reset consists
 * of removing all items from the wrapped component; the table source builds its own reset on top
 * of this one.
 */
package com.vaadin.designer2.model.vaadin.v7;

import com.vaadin.designer2.model.vaadin.HasContentPropertySource;
import com.vaadin.designer2.model.vaadin.SourceClass;
import com.vaadin.designer2.model.vaadin.VaadinDesignComponentSourceFactory;
import com.vaadin.v7.ui.AbstractSelect;

@SourceClass(AbstractSelect.class)
public class AbstractSelectSource extends HasContentPropertySource {

    public AbstractSelectSource(VaadinDesignComponentSourceFactory factory, AbstractSelect component) {
        super(factory, component);
    }

    @Override
    protected AbstractSelect getVaadinComponent() {
        return (AbstractSelect) super.getVaadinComponent();
    }

    @Override
    protected void clearCurrentDeclarativeContent() {
        getVaadinComponent().removeAllItems();
    }
}
