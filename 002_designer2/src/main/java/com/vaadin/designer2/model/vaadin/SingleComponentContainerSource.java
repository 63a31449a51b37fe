/*
 * Wraps a Vaadin SingleComponentContainer as a design source holding at most one child, keeping
 * the model's child list and the container's content in step. Adding a child removes the default
 * undefined size before setting the content, and removing it clears the content and applies that
 * size again. A DefaultComponentSizeHandler does both steps, also sees every property read and
 * write, and backs removeDefaultSize and setDefaultSize through its beforeWrite and afterWrite
 * hooks.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignExpandStrategy;
import com.vaadin.designer2.model.HasDesignExpandStrategy;
import com.vaadin.designer2.model.impl.DefaultDesignComponentSource;
import com.vaadin.ui.SingleComponentContainer;

import java.io.Serializable;

@SourceClass(SingleComponentContainer.class)
public class SingleComponentContainerSource extends VaadinComponentSource
        implements HasDefaultSize, HasDesignExpandStrategy {

    /**
     * Holds the default-size state for this source and is shared by child add and remove, property
     * access and the write hooks below.
     */
    private final DefaultComponentSizeHandler defaultSizeHandler = new DefaultComponentSizeHandler(this);

    public SingleComponentContainerSource(VaadinDesignComponentSourceFactory factory, SingleComponentContainer container) {
        super(factory, container);
    }

    @Override
    protected SingleComponentContainer getVaadinComponent() {
        return (SingleComponentContainer) super.getVaadinComponent();
    }

    @Override
    public void addChild(final DefaultDesignComponentSource child) {
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException("Child must be a VaadinComponentSource");
        }
        // Only an empty container accepts a child, so a second add fails here and names the class
        // of the child already present.
        if (!canAddChildComponent()) {
            throw new IllegalArgumentException("Cannot add " + child.getClassName()
                                               + " as content. Container already contains "
                                               + super.getChild(0).getClassName());
        }

        final VaadinComponentSource childSource = (VaadinComponentSource) child;
        // The Vaadin content is set first and the model child list is updated after it, so the
        // type and capacity checks above leave both untouched when they throw.
        access(new Runnable() {

            @Override
            public void run() {
                // This is the reverse of removeChild, which applies the default undefined size
                // again once the container is empty.
                defaultSizeHandler.removeDefaultUndefinedSize();
                getVaadinComponent().setContent(childSource.getVaadinComponent());
            }
        });
        super.addChild(child);
    }

    /**
     * The index is ignored because only one slot exists, so every insert takes the same path as
     * addChild(child).
     */
    @Override
    public void addChild(DefaultDesignComponentSource child, int index) {
        addChild(child);
    }

    @Override
    public boolean removeChild(DefaultDesignComponentSource child) {
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException("Child must be a ComponentSource");
        }

        final VaadinComponentSource childSource = (VaadinComponentSource) child;
        // Only the current content can be removed; any other child falls through to the exception
        // and stays in the model.
        if (getVaadinComponent().getContent() == childSource.getVaadinComponent()) {
            access(new Runnable() {
                @Override
                public void run() {
                    getVaadinComponent().setContent(null);
                    // The now empty container gets its default undefined size back, undoing the
                    // step taken in addChild.
                    defaultSizeHandler.applyDefaultUndefinedSize();
                }
            });
            return super.removeChild(child);
        }
        throw new IllegalArgumentException("The component removed is not the content of this container.");
    }

    @Override
    public boolean canHaveChildComponents() {
        return true;
    }

    @Override
    public boolean canAddChildComponent() { 
        return super.getChildrenCount() == 0;
    }

    public int getMaximumChildComponents() {
        return 1;
    }

    public DesignExpandStrategy getDesignExpandStrategy() {
        return new DefaultDesignExpandStrategy();
    }

    @Override
    public void setPropertyValue(String propertyName, Serializable propertyValue) {
        super.setPropertyValue(propertyName, propertyValue);
        // Each write is stored by the superclass first and then passed on to the size handler as
        // well.
        defaultSizeHandler.setPropertyValue(propertyName, propertyValue);
    }

    @Override
    public Serializable getPropertyValue(String propertyName) {
        // A non-null value from the size handler overrides the stored property; null falls through
        // to the superclass value.
        Serializable propertyValue = defaultSizeHandler.getPropertyValue(propertyName);
        if (propertyValue != null) {
            return propertyValue;
        }

        return super.getPropertyValue(propertyName);
    }

    @Override
    public void removeDefaultSize() {
        defaultSizeHandler.beforeWrite();
    }

    @Override
    public void setDefaultSize() {
        defaultSizeHandler.afterWrite();
    }
}
