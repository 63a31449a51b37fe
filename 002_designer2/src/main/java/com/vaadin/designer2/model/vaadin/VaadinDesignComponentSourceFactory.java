/*
 * Builds VaadinComponentSource trees for Vaadin components. createComponentSource picks the first
 * class in SOURCES whose @SourceClass type accepts the component's runtime class, calls its
 * (factory, component) constructor by reflection, and then applies four visitors: three built with
 * a design context and one with the provider id. Components are created by an editable or a plain
 * DesignComponentFactory according to the editable flag, which the sources also read to decide on
 * interaction prevention. The snippet overload parses a single root element, reads it into a new
 * temporary context, and renames names that clash with those under an existing root.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponentSource;
import com.vaadin.designer2.model.DesignComponentSourceFactory;
import com.vaadin.designer2.model.DesignComponentSourceVisitor;
import com.vaadin.designer2.model.vaadin.grid.GridSource;
import com.vaadin.designer2.model.vaadin.v7.AbstractSelectSource;
import com.vaadin.designer2.model.vaadin.v7.TableSource;
import com.vaadin.designer2.ui.info.properties.NameProperty;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.DesignException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VaadinDesignComponentSourceFactory
        implements DesignComponentSourceFactory<VaadinComponentSource> {

    private static final Logger LOGGER = Logger
            .getLogger(VaadinDesignComponentSourceFactory.class.getName());

    private static final List<Class<? extends VaadinComponentSource>> SOURCES = Arrays
            .asList(AbsoluteLayoutSource.class, GridLayoutSource.class,
                    SplitPanelSource.class, OrderedLayoutSource.class,
                    TabSheetSource.class, SingleComponentContainerSource.class,
                    ComponentContainerSource.class, GridSource.class,
                    ImageSource.class, AbstractEmbeddedSource.class,
                    MenuBarSource.class, AbstractColorPickerSource.class,
                    LabelSource.class, AbstractListingSource.class,
                    TableSource.class, AbstractSelectSource.class,
                    com.vaadin.designer2.model.vaadin.v7.LabelSource.class,
                    com.vaadin.designer2.model.vaadin.v7.GridSource.class,
                    GenericAddonSource.class,
                    // Should stay the last
                    VaadinComponentSource.class);

    private final DesignComponentFactory componentFactory;

    private final DesignerDesignContext designerDesignContext;

    private final boolean editable;

    private final String serviceFactoryProviderId;

    public VaadinDesignComponentSourceFactory(DesignerDesignContext context,
            String serviceFactoryProviderId, boolean editable) {
        this.designerDesignContext = context;
        this.editable = editable;
        this.serviceFactoryProviderId = serviceFactoryProviderId;
        // The editable flag chooses which component factory creates new components from class
        // names.
        componentFactory = editable ? new EditableDesignComponentFactory()
                : new DesignComponentFactory();
    }

    public String getServiceFactoryProviderId() {
        return serviceFactoryProviderId;
    }

    @Override
    public VaadinComponentSource createComponentSource(String className) {
        // The new component is wrapped using the factory's own design context.
        Component component = componentFactory.createComponent(className,
                designerDesignContext);
        return createComponentSource(component, designerDesignContext);
    }

    @Override
    public VaadinComponentSource createComponentSource(
            DesignComponentSource rootSource, String className,
            String snippet) {

        // Create new instance of the target component.
        Component component = componentFactory.createComponent(className,
                designerDesignContext);

        // Parse the design.
        Document doc = VaadinDesignModelSource
                .parse(IOUtils.toInputStream(snippet, StandardCharsets.UTF_8));
        Element root = doc.body();
        Elements children = root.children();
        // More than one top-level element is rejected. An empty body gives a null element to
        // readDesign.
        if (children.size() > 1) {
            throw new DesignException(
                    "The first level of a component hierarchy should contain at most one root component, but found "
                            + children.size() + ".");
        }
        Element element = children.size() == 0 ? null : children.first();

        // Restore the snippet.
        DesignerDesignContext tempContext = new DesignerDesignContext(
                designerDesignContext.isLegacyPrefixEnabled());
        tempContext.readDesign(element, component);

        // Create the component source.
        VaadinComponentSource componentSource = createComponentSource(component,
                tempContext);

        // Update name if name is already in use
        ensureNamePropertyIsUniqueToRootSource(rootSource, componentSource);

        return componentSource;
    }

    private void applyVisitorsToSource(VaadinComponentSource source,
            DesignerDesignContext context) {
        source.accept(new SetNamePropertyVisitor(context));
        source.accept(new SetHtmlContentPropertyVisitor(context));
        source.accept(new SetAttributePropertyVisitor(context));
        source.accept(new SetServiceFactoryProviderId(
                getServiceFactoryProviderId()));
    }

    private static void ensureNamePropertyIsUniqueToRootSource(
            DesignComponentSource rootSource,
            DesignComponentSource snippetSource) {
        // A null root means there is nothing to clash with, so names are kept.
        if (rootSource == null)
            return;
        final String nameProperty = Properties.NAME.getName();
        final Set<String> names = NameProperty
                .getNames(rootSource.getComponent());
        snippetSource.accept(new DesignComponentSourceVisitor() {
            @Override
            protected void visitSource(DesignComponentSource source) {
                String name = (String) source.getPropertyValue(nameProperty);
                // A clashing name is replaced by generateNextValue and added to the set, so later
                // sources in the snippet avoid it too. Names that do not clash are not added, so
                // two snippet sources sharing a new name both keep it.
                if (names.contains(name)) {
                    String newName = NameProperty.generateNextValue(name,
                            names);
                    names.add(newName);
                    source.setPropertyValue(nameProperty, newName);
                }
            }
        });
    }

    public VaadinComponentSource createComponentSource(Component component) {
        return createComponentSource(component, designerDesignContext);
    }

    public VaadinComponentSource createComponentSource(Component component,
            DesignerDesignContext context) {
        Class<? extends Component> componentClass = component.getClass();

        for (Class<? extends VaadinComponentSource> sourceClass : SOURCES) {
            boolean hasSourceClassAnnotation = sourceClass
                    .isAnnotationPresent(SourceClass.class);
            // Entries without the annotation are logged and skipped, not treated as errors.
            if (!hasSourceClassAnnotation) {
                LOGGER.log(Level.SEVERE,
                        "Ignored. as it did not have LayoutSource annotation");
                continue;
            }
            SourceClass source = sourceClass.getAnnotation(SourceClass.class);
            Class<? extends Component> sourceClassValue = source.value();
            if (sourceClassValue.isAssignableFrom(componentClass)) {
                try {
                    Constructor<? extends VaadinComponentSource> constructor = sourceClass
                            .getConstructor(this.getClass(), sourceClassValue);
                    VaadinComponentSource componentSource = constructor
                            .newInstance(this, component);
                    applyVisitorsToSource(componentSource, context);
                    return componentSource;
                } catch (NoSuchMethodException | SecurityException
                        | InstantiationException | IllegalAccessException
                        | IllegalArgumentException
                        | InvocationTargetException e) {
                    // Any reflection failure, including an exception thrown inside the source
                    // constructor, is rethrown as IllegalStateException.
                    throw new IllegalStateException(
                            "Failed to initialize source", e);
                }

            }
        }

        // Reached only when no listed annotation type is assignable from the component's class.
        throw new IllegalStateException(
                "Failed to find source for component " + component);
    }

    /**
     * Get the design context. {@link VaadinComponentSource}s can use it to
     * manipulate the design attributes of the corresponding design components.
     * 
     * @return the context
     */
    public DesignerDesignContext getContext() {
        return designerDesignContext;
    }

    public boolean isEditable() {
        // Read by the VaadinComponentSource constructor to decide whether to add interaction
        // prevention.
        return editable;
    }

}
