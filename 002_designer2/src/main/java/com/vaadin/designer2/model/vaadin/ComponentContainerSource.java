/*
 * Design-model source for component containers that keeps the Vaadin container's children in step
 * with the design tree. Each add or remove changes the Vaadin container inside access and then
 * updates the model through the superclass. A DefaultComponentSizeHandler tracks a default
 * undefined size. It is dropped when a child is added, reapplied when the last child leaves, and
 * consulted on property reads and writes. Inserting at an index works by removing the later
 * children, appending the new one and then re-adding them.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponentSource;
import com.vaadin.designer2.model.DesignExpandStrategy;
import com.vaadin.designer2.model.HasDesignExpandStrategy;
import com.vaadin.designer2.model.impl.DefaultDesignComponentSource;
import com.vaadin.ui.ComponentContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SourceClass(ComponentContainer.class)
public class ComponentContainerSource extends VaadinComponentSource
        implements HasDefaultSize, HasDesignExpandStrategy {

    /**
     * One handler per source, created with this source, and shared by the add, remove and property
     * paths.
     */
    protected final DefaultComponentSizeHandler defaultSizeHandler = new DefaultComponentSizeHandler(
            this);

    public ComponentContainerSource(VaadinDesignComponentSourceFactory factory,
            ComponentContainer container) {
        super(factory, container);
    }

    @Override
    protected ComponentContainer getVaadinComponent() {
        return (ComponentContainer) super.getVaadinComponent();
    }

    @Override
    public void addChild(DefaultDesignComponentSource child) {
        // The Vaadin component of the child is needed, so any other source type is rejected before
        // anything changes.
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException(
                    "Child must be a ComponentSource");
        }
        VaadinComponentSource childSource = (VaadinComponentSource) child;
        access(new Runnable() {
            @Override
            public void run() {
                // The default undefined size is removed before the child is added to the
                // container.
                defaultSizeHandler.removeDefaultUndefinedSize();
                getVaadinComponent().addComponent(childSource.getVaadinComponent());
            }
        });

        // super.addChild updates the design model's child list, separate from the Vaadin
        // container.
        super.addChild(child);
    }

    @Override
    public void addChild(final DefaultDesignComponentSource child,
            final int index) {
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException(
                    "Child must be a ComponentSource");
        }
        VaadinComponentSource childSource = (VaadinComponentSource) child;
        access(new Runnable() {
            @Override
            public void run() {
                // This removes the children at positions index onward from the container and
                // remembers their parent properties. For example, with children A, B, C and index
                // 1, B and C are stashed.
                Stash stash = new Stash(getComponentsFromIndex(index));

                defaultSizeHandler.removeDefaultUndefinedSize();
                // addComponent appends, which is why the later children are taken out first. The
                // container now holds A and then X.
                getVaadinComponent().addComponent(childSource.getVaadinComponent());

                // Re-adding B and C appends them after X, giving A, X, B, C, and restores the
                // parent properties saved for each.
                stash.apply();
            }
        });
        super.addChild(child, index);
    }

    @Override
    public boolean removeChild(DefaultDesignComponentSource child) {
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException(
                    "Child must be a ComponentSource");
        }
        VaadinComponentSource childSource = (VaadinComponentSource) child;
        access(new Runnable() {
            @Override
            public void run() {
                getVaadinComponent().removeComponent(childSource.getVaadinComponent());
                // When the last child leaves, the default undefined size is applied again.
                if (getVaadinComponent().getComponentCount() == 0) {
                    defaultSizeHandler.applyDefaultUndefinedSize();
                }
            }
        });
        return super.removeChild(child);
    }

    @Override
    public DesignExpandStrategy getDesignExpandStrategy() {
        // A new strategy object is returned on every call, and nothing is cached.
        return new DefaultDesignExpandStrategy();
    }

    @Override
    public void setPropertyValue(String propertyName,
            Serializable propertyValue) {
        super.setPropertyValue(propertyName, propertyValue);
        // The size handler is told about the value only after super has applied it.
        defaultSizeHandler.setPropertyValue(propertyName, propertyValue);
    }

    @Override
    public Serializable getPropertyValue(String propertyName) {
        // A non-null value from the size handler overrides the stored value, and null falls
        // through to the superclass.
        Serializable propertyValue = defaultSizeHandler
                .getPropertyValue(propertyName);
        if (propertyValue != null) {
            return propertyValue;
        }
        return super.getPropertyValue(propertyName);
    }

    @Override
    public void removeDefaultSize() {
        // The HasDefaultSize hooks map onto the handler's beforeWrite and afterWrite.
        defaultSizeHandler.beforeWrite();
    }

    @Override
    public void setDefaultSize() {
        defaultSizeHandler.afterWrite();
    }

    /**
     * Returns a list containing all the child components starting from
     * <i>index</i> onwards.
     *
     * @param index
     *            The index of the first element from which the returned List
     *            should contain elements.
     *
     * @return List containing all the component starting from <i>index</i>
     *         onwards.
     */
    private List<DesignComponentSource> getComponentsFromIndex(int index) {
        List<DesignComponentSource> children = getChildren();
        // An index equal to the size yields an empty list, while a negative or larger index makes
        // subList throw IndexOutOfBoundsException.
        List<DesignComponentSource> sublist = children.subList(index, children.size());
        // The view is copied so that later changes to the child list do not alter what the stash
        // holds.
        return new ArrayList<>(sublist);
    }

    /**
     * The constructor takes each given child out of the Vaadin container at once. apply re-adds
     * the children in the same order, restoring each one's saved parent properties right after its
     * re-add.
     */
    private class Stash {
        private final List<StashEntry> entries = new ArrayList<>();

        Stash(Collection<DesignComponentSource> components) {
            for (DesignComponentSource component : components) {
                entries.add(new StashEntry(component));
                // The cast relies on every child being a VaadinComponentSource, which the add
                // methods of this class enforce.
                VaadinComponentSource childSource = (VaadinComponentSource) component;
                getVaadinComponent()
                        .removeComponent(childSource.getVaadinComponent());
            }
        }

        void apply() {
            for (StashEntry entry : entries) {
                VaadinComponentSource childSource = (VaadinComponentSource) entry
                        .getComponent();

                // Each re-add appends, so the stashed children keep their original relative order.
                getVaadinComponent().addComponent(childSource.getVaadinComponent());

                entry.apply();
            }
        }
    }

    private static class StashEntry {
        final DesignComponentSource component;
        final List<Property> parentProperties = new ArrayList<>();

        StashEntry(DesignComponentSource component) {
            this.component = component;
            // Parent property values are read here, before the constructor of Stash removes the
            // component from the container.
            List<String> parentPropertiesList = component.getParentProperties();
            for (String property : parentPropertiesList) {
                parentProperties
                        .add(new Property(property, component.getPropertyValue(property)));
            }
        }

        DesignComponentSource getComponent() {
            return component;
        }

        void apply() {
            for (Property property : parentProperties) {
                // The values are written back through the child's setPropertyValue once it is in
                // the container again.
                component.setPropertyValue(property.getName(), property.getValue());
            }
        }
    }

    /**
     * Immutable name and value pair, where the value may be null.
     */
    private static class Property {
        final String name;
        final Serializable value;

        Property(String name, Serializable value) {
            this.name = name;
            this.value = value;
        }

        String getName() {
            return name;
        }

        Serializable getValue() {
            return value;
        }
    }

}
