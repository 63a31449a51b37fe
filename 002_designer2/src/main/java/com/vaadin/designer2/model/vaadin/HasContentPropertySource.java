package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.Design;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for components with a content property.
 *
 *
 */
public class HasContentPropertySource extends VaadinComponentSource {

    private static final Logger LOGGER = Logger
            .getLogger(HasContentPropertySource.class.getName());

    /**
     * Create a new source. Should be used from the subclasses.
     *
     * @param factory
     *            component source factory
     * @param component
     *            component to create source for
     */
    protected HasContentPropertySource(VaadinDesignComponentSourceFactory factory, Component component) {
        super(factory, component);
    }

    /**
     * The value is stored first, then the component is rebuilt from CONTENT. The cast requires
     * CONTENT values to be strings.
     */
    @Override
    public void setPropertyValue(String propertyName,
            final Serializable propertyValue) {
        super.setPropertyValue(propertyName, propertyValue);
        if (Properties.CONTENT.getName().equals(propertyName)) {
            refreshComponentFromDeclarative((String) propertyValue);
        }
    }

    /**
     * Set property value to {@code DesignComponentSource} without refreshing
     * the component from the declarative content.
     *
     * @param propertyName
     *            a property name
     * @param propertyValue
     *            a value to set
     */
    protected void setPropertyValueInternal(String propertyName,
            Serializable propertyValue) {
        // Lets subclasses update the stored value without triggering a rebuild from the
        // declarative content.
        super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Empty method to clear declarative content in subclasses.
     */
    protected void clearCurrentDeclarativeContent() {
    }

    /**
     * Rebuilds the component by writing a design rooted at this component with the new content and
     * reading it back into the same component. The factory and mapper are set statically on Design
     * and stay set afterwards.
     */
    private void refreshComponentFromDeclarative(String content) {
        DesignerDesignContext context = getContext();

        Design.setComponentFactory(new DesignComponentFactory());
        Design.setComponentMapper(
                new DesignComponentMapper(getServiceFactoryProviderId()));

        // The context root is swapped to this component so that the write covers only it. The old
        // root is restored only in the finally block inside access, so the swap lasts until that
        // block runs.
        Component rootComponent = context.getRootComponent();
        context.setRootComponent(getVaadinComponent());

        setLocalIdsToContext(getContext());
        setCustomAttributesToContext(getContext());

        // Attaches the new content as this component's HTML before it is written out.
        context.setHtmlContent(content, getVaadinComponent());

        access(() -> {
            // Subclasses clear their current content before the read, so the read does not add to
            // what is already there.
            clearCurrentDeclarativeContent();

            try (ByteArrayOutputStream out = new ByteArrayOutputStream();) {
                // Write the inner html explicitly so that the content is part
                // of the written design
                context.setUseInnerHtmlExplicitly(true);
                // Reading into the existing component replaces its declarative state with the
                // freshly written design.
                Design.write(context, out);
                Design.read(new ByteArrayInputStream(out.toByteArray()),
                        getVaadinComponent());
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE,
                        "Unable to refresh component from declarative", e);
            } finally {
                // The flag needs to be reset in order to not store the inner
                // content in declarative storage
                context.setUseInnerHtmlExplicitly(false);
                context.setRootComponent(rootComponent);
            }
        });
    }
}
