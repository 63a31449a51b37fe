/*
 * Designer model source that wraps a BeanGrid. It forwards the service provider id to the grid,
 * clears the columns and data when the declarative content is reset, and whenever the item type
 * property changes it serializes the grid's current declarative form back into the content
 * property. That serialization temporarily makes the grid the root of the shared design context
 * and puts the real root back inside UI access.
 */
package com.vaadin.designer2.model.vaadin.grid;

import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.designer2.model.vaadin.AbstractListingSource;
import com.vaadin.designer2.model.vaadin.DesignComponentFactory;
import com.vaadin.designer2.model.vaadin.DesignComponentMapper;
import com.vaadin.designer2.model.vaadin.DesignerDesignContext;
import com.vaadin.designer2.model.vaadin.HasContentPropertySource;
import com.vaadin.designer2.model.vaadin.ServiceAwareSource;
import com.vaadin.designer2.model.vaadin.SourceClass;
import com.vaadin.designer2.model.vaadin.VaadinDesignComponentSourceFactory;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.declarative.Design;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

@SourceClass(BeanGrid.class)
public class GridSource extends AbstractListingSource implements ServiceAwareSource {
    private static final Logger LOGGER = Logger.getLogger(HasContentPropertySource.class.getName());

    /**
     * Create a new component source wrapped around the given component instance.
     * @param factory the factory that created this model instance
     * @param component the component instance to wrap
     */
    public GridSource(VaadinDesignComponentSourceFactory factory, BeanGrid component) {
        super(factory, component);
    }

    @Override
    public boolean canHaveChildComponents() {
        return false;
    }

    @Override
    public void setServiceFactoryProviderId(String providerId) {
        // The grid needs this id to reach the BeanService when it resolves its columns from the
        // bean type.
        getVaadinComponent().setServiceProviderId(providerId);
    }

    @Override
    protected BeanGrid getVaadinComponent() {
        return (BeanGrid) super.getVaadinComponent();
    }

    @Override
    protected void clearCurrentDeclarativeContent() {
        Grid grid = getVaadinComponent();
        List<Grid.Column> columns = grid.getColumns();
        for (Grid.Column column : columns) {
            grid.removeColumn(column);
        }

        // An empty data provider removes any items left over from the previous content.
        grid.setDataProvider(new ListDataProvider(Collections.emptyList()));
    }

    @Override
    protected void itemTypeChanged(Serializable propertyValue) {
        // The new value itself is not used here; the content is rebuilt from the grid's current
        // state.
        refreshContentProperty();
    }

    private void refreshContentProperty() {
        final DesignerDesignContext context = getContext();

        // Sets the design generators
        Design.setComponentFactory(new DesignComponentFactory());
        Design.setComponentMapper(new DesignComponentMapper(
                getServiceFactoryProviderId()));

        // Sets the component as root of the context temporarily
        Component realRootComponent = context.getRootComponent();
        // With the grid as root, the design written below is relative to this grid, and local ids
        // and custom attributes are recorded in the context for it.
        context.setRootComponent(getVaadinComponent());
        setLocalIdsToContext(getContext());
        setCustomAttributesToContext(getContext());

        // Writes the design and restores the real root within UI access
        access(() -> {
            Document doc = new Document("");
            Element fake = doc.createElement("fake");
            // writeDesign fills the wrapper element, and jsoup's html() returns the wrapper's
            // inner markup, so only the child nodes written into it become the content value, not
            // attributes placed on the wrapper itself.
            getVaadinComponent().writeDesign(fake, getContext());
            context.setHtmlContent("", getVaadinComponent());
            setPropertyValueInternal(Properties.CONTENT.getName(), fake.html());
            // The real root is restored inside the same access block, so until that block has run
            // the context still has the grid as its root.
            context.setRootComponent(realRootComponent);
        });
    }
}
