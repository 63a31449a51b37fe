/*
 * Designer model source for the Vaadin 7 Table, which takes no child components; it resets content
 * by removing all items through the select source and then giving the table a fresh, empty
 * IndexedContainer.
 */
package com.vaadin.designer2.model.vaadin.v7;

import com.vaadin.designer2.model.vaadin.SourceClass;
import com.vaadin.designer2.model.vaadin.VaadinDesignComponentSourceFactory;
import com.vaadin.v7.data.util.IndexedContainer;
import com.vaadin.v7.ui.Table;

@SourceClass(Table.class)
public class TableSource extends AbstractSelectSource {

    public TableSource(VaadinDesignComponentSourceFactory factory, Table component) {
        super(factory, component);
    }

    @Override
    public boolean canHaveChildComponents() {
        return false;
    }

    @Override
    protected Table getVaadinComponent() {
        return (Table) super.getVaadinComponent();
    }

    @Override
    protected void clearCurrentDeclarativeContent() {
        super.clearCurrentDeclarativeContent();
        // The new container also has no properties, so any columns from the previous content go
        // away with the old container.
        getVaadinComponent().setContainerDataSource(new IndexedContainer());
    }
}
