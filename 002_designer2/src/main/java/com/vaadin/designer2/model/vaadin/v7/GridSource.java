/*
 * Designer model source for the Vaadin 7 Grid, which accepts no child components and, when its
 * declarative content is reset, strips the container of all properties and items and then removes
 * every grid column.
 */
package com.vaadin.designer2.model.vaadin.v7;

import com.vaadin.designer2.model.vaadin.HasContentPropertySource;
import com.vaadin.designer2.model.vaadin.SourceClass;
import com.vaadin.designer2.model.vaadin.VaadinDesignComponentSourceFactory;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.ui.Grid;

@SourceClass(Grid.class)
public class GridSource extends HasContentPropertySource {

    public GridSource(VaadinDesignComponentSourceFactory factory, Grid component) {
        super(factory, component);
    }

    @Override
    public boolean canHaveChildComponents() {
        return false;
    }

    @Override
    protected Grid getVaadinComponent() {
        return (Grid) super.getVaadinComponent();
    }

    @Override
    protected void clearCurrentDeclarativeContent() {
        Grid grid = getVaadinComponent();
        Container.Indexed container = grid.getContainerDataSource();
        // Taking an array copy of the ids first means the loop does not iterate the same
        // collection that removeContainerProperty changes.
        Object[] propertyIds = container.getContainerPropertyIds().toArray();
        for (Object propertyId : propertyIds) {
            container.removeContainerProperty(propertyId);
        }

        grid.getContainerDataSource().removeAllItems();
        // Runs after the container has been emptied, so the grid ends with neither data nor
        // columns.
        grid.removeAllColumns();
    }
}
