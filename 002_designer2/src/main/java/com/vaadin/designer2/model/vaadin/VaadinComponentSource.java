/*
 * Wraps a live Vaadin component as a node of the design model. The constructor stores the
 * component, may attach an interaction-prevention extension, and recursively builds a child source
 * through the factory for each child that is not a layout placeholder. Property reads and writes
 * go either to the model's own storage in the superclass or to the wrapped component, using a
 * Property looked up from Properties; component access runs through VaadinSessionUtils on the
 * component's UI. write() fills the shared design context with local ids and custom attributes,
 * runs visitors that change the hierarchy, writes the design, then runs the restoring visitors in
 * a finally block. copy() cuts the parent link, deep-clones by Java serialization, and then gives
 * the whole copied tree one copy of the context, because the context field is transient and is
 * nulled on deserialization.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponentSource;
import com.vaadin.designer2.model.DesignComponentSourceVisitor;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.ModelPropertyValidationResult;
import com.vaadin.designer2.model.impl.DefaultDesignComponentSource;
import com.vaadin.designer2.server.Paper;
import com.vaadin.designer2.server.VaadinSessionUtils;
import com.vaadin.designer2.server.components.GenericAddon;
import com.vaadin.designer2.server.components.LayoutPlaceHolder;
import com.vaadin.designer2.server.extensions.InteractionPreventionExtension;
import com.vaadin.designer2.services.info.Property;
import com.vaadin.designer2.services.info.PropertyValidationResult;
import com.vaadin.designer2.ui.info.properties.ModelAttributeProperty;
import com.vaadin.designer2.ui.info.properties.ModelOnlyProperty;
import com.vaadin.designer2.ui.info.properties.ParentProperty;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.designer2.ui.info.properties.UserAttributeProperty;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractListing;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Link;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.RichTextArea;
import com.vaadin.ui.UI;
import com.vaadin.ui.Upload;
import com.vaadin.ui.declarative.Design;
import com.vaadin.ui.declarative.DesignContext;
import com.vaadin.v7.ui.NativeSelect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Model implementation that wraps actual Vaadin component instance.
 *
 */
// TODO: Create abstract model component source (i.e. without wrapper to actual
// component)
@SourceClass(Component.class)
public class VaadinComponentSource extends DefaultDesignComponentSource {

    private static final long serialVersionUID = -1;

    /**
     * Property name that getPropertyValue answers through getTitle() when no component property
     * claims it.
     */
    private static final String TITLE_PROPERTY_NAME = "title";

    /**
     * Component types that get an InteractionPreventionExtension in editable mode. The match uses
     * isAssignableFrom, so subclasses of these types also match.
     */
    @SuppressWarnings("unchecked")
    private static final List<Class<? extends Component>> INTERACTION_PREVENTED_CLASSES = Arrays.asList(
            AbstractField.class, AbstractListing.class, Upload.class,
            Link.class, MenuBar.class, com.vaadin.v7.ui.AbstractField.class,
            com.vaadin.v7.ui.Upload.class);

    /**
     * Exclusions are checked after the list above. A component whose class matches both lists is
     * left interactive.
     */
    @SuppressWarnings("unchecked")
    private static final List<Class<? extends Component>> INTERACTION_PREVENT_EXCLUDE = Arrays
            .asList(RichTextArea.class,
                    com.vaadin.v7.ui.RichTextArea.class,
                    NativeSelect.class);

    /**
     * The wrapped component. It is serialized along with the source when copy() clones it.
     */
    private final Component component;

    /**
     * Transient, so it is not carried into serialized copies. readObject nulls it, and copy()
     * assigns a copied context through setContext.
     */
    private transient DesignerDesignContext context;

    /**
     * Passed to the DesignComponentMapper that write() installs, and taken from the factory at
     * construction.
     */
    private final String serviceFactoryProviderId;

    /**
     * Creates a new Vaadin component source for the given component and tries
     * to create all child sources.
     *
     * @param factory
     *            the factory used to create children sources
     * @param component
     *            the actual Vaadin component to wrap
     */
    public VaadinComponentSource(VaadinDesignComponentSourceFactory factory,
            Component component) {
        // The model stores the class name resolved by CoreComponents.getRealComponentClass, which
        // need not be the runtime class.
        super(VaadinComponentSource.resolveClassName(component));
        this.context = factory.getContext();
        this.serviceFactoryProviderId = factory.getServiceFactoryProviderId();
        this.component = component;
        // Extensions are only added when the factory is editable and the component is an
        // AbstractComponent.
        if (factory.isEditable()
                && component instanceof AbstractComponent) {
            VaadinComponentSource.preventInteractionWithComponent(
                    (AbstractComponent) component);
        }

        if (component instanceof HasComponents) {
            HasComponents hasComponents = (HasComponents) component;
            // Iterates a list snapshot of the container's children rather than the live iterator.
            List<Component> childComponents = IteratorUtils
                    .toList(hasComponents.iterator());

            for (Component child : childComponents) {
                // Placeholders get no source. Every other child gets one from the factory, whose
                // constructor builds that child's own subtree in turn.
                if (!(child instanceof LayoutPlaceHolder)) {
                    attachChild(factory.createComponentSource(child));
                }
            }
        }
    }

    private static void preventInteractionWithComponent(
            AbstractComponent component) {
        // Both lists must agree: the class has to match some prevented type and no excluded type.
        boolean isInteractionPrevented = isAssignableFromList(
                INTERACTION_PREVENTED_CLASSES, component)
                && !isAssignableFromList(INTERACTION_PREVENT_EXCLUDE,
                        component);

        if (isInteractionPrevented) {
            new InteractionPreventionExtension().extend(component);
        }
    }

    private static boolean isAssignableFromList(
            List<Class<? extends Component>> list, AbstractComponent component) {
        // True if any listed class is the component's runtime class or one of its supertypes.
        return list.stream().anyMatch(
                clazz -> clazz.isAssignableFrom(component.getClass()));
    }

    private static String resolveClassName(Component component) {
        Class<? extends Component> componentClass = CoreComponents
                .getRealComponentClass(component.getClass());
        return componentClass.getName();
    }

    @Override
    public void addChild(DefaultDesignComponentSource child) {
        // All three child mutators throw IllegalArgumentException when the wrapped component is
        // not a HasComponents.
        validateCanHaveChildren();
        super.addChild(child);
    }

    @Override
    public void addChild(DefaultDesignComponentSource child, int index) {
        validateCanHaveChildren();
        super.addChild(child, index);
    }

    @Override
    public boolean removeChild(DefaultDesignComponentSource child) {
        validateCanHaveChildren();
        return super.removeChild(child);
    }

    @Override
    public void setPropertyValue(final String propertyName,
            final Serializable propertyValue) {
        Property<Component, Serializable> property = getProperty(propertyName);
        // Names with no valid component property, and model-only properties, are stored in the
        // model. All others are applied directly to the component.
        if (property == null || property instanceof ModelOnlyProperty) {
            super.setPropertyValue(propertyName, propertyValue);
        } else {
            // The setter runs inside session access on the component's UI, and the source is
            // marked dirty after the value is applied.
            access(() -> {
                property.setValue(component, propertyValue);
                markAsDirty();
            });
        }
    }

    @Override
    public Serializable getPropertyValue(String propertyName) {
        Property<Component, Serializable> property = getProperty(propertyName);
        if (property == null || property instanceof ModelOnlyProperty) {
            // "title" is computed through the getTitle() fallback chain instead of being read from
            // model storage.
            if (TITLE_PROPERTY_NAME.equals(propertyName)) {
                return getTitle();
            }
            return super.getPropertyValue(propertyName);
        } else {
            // A MutableObject carries the value out of the Runnable, because the lambda cannot
            // assign a local variable.
            MutableObject<Serializable> returnValue = new MutableObject<>();
            access(new Runnable() {

                @Override
                public void run() {
                    returnValue.setValue(property.getValue(component));
                }
            });
            return returnValue.getValue();
        }
    }

    @Override
    public Class<?> getPropertyType(String propertyName) {
        Property<Component, Serializable> property = getProperty(propertyName);
        // Unlike get and set, a model-only property here still answers with its own value class.
        if (property != null) {
            return property.getValueClass();
        }
        return super.getPropertyType(propertyName);
    }

    @Override
    public List<String> getProperties() {
        // The TreeSet removes duplicates and sorts the names. Component-property names and
        // model-stored names are merged and returned as an alphabetical, unmodifiable list.
        Set<String> properties = new TreeSet<>();

        for (Property<Component, Serializable> property : Properties.ALL) {
            if (property.isValid(component)) {
                properties.add(property.getName());
            }
        }
        properties.addAll(super.getProperties());
        return Collections.unmodifiableList(new ArrayList<>(properties));
    }

    @Override
    public List<String> getParentProperties() {
        // Keeps properties that are valid for this component and are flagged as parent properties,
        // in Properties.ALL order.
        List<Property<Component, Serializable>> properties = new ArrayList<>();
        for (Property<Component, Serializable> property : Properties.ALL) {
            if (property.isValid(component) && property.isParentProperty()) {
                properties.add(property);
            }
        }
        return toNamesList(properties);
    }

    /**
     * Gets all properties names that are valid for the given parent class.
     * <p>
     * Note that not all valid properties are returned from this method but only
     * those related with given parent class.
     *
     * @param parentClass
     *            the parent class to filter the properties with
     * @return list of valid properties that are valid inside the parent class
     */
    public List<String> getParentProperties(Class<?> parentClass) {
        List<Property<Component, Serializable>> properties = new ArrayList<>();
        for (Property<Component, Serializable> property : Properties.ALL) {
            // Checks only the component's class, not the instance, and then asks each parent
            // property whether the given parent class is valid. The cast relies on
            // isParentProperty() being true only for ParentProperty instances.
            if (property.isValidClass(component.getClass())
                    && property.isParentProperty()
                    && ((ParentProperty) property)
                            .isParentClassValid(parentClass)) {
                properties.add(property);
            }
        }
        return toNamesList(properties);
    }

    private Property<Component, Serializable> getProperty(String name) {
        // The lookup key combines the component's class name with its parent's class name, which
        // is null when the component has no parent.
        String componentFQN = component.getClass().getName();
        String componentParentFQN = null;
        if (component.getParent() != null) {
            componentParentFQN = component.getParent().getClass().getName();
        }
        // TODO: cache property
        // TODO: Extract properties from this class
        Property<Component, Serializable> property = Properties
                .getPropertyByName(name, componentFQN, componentParentFQN);
        // Returns null when the property exists but is not valid for this particular component.
        return property.isValid(component) ? property : null;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        // Use the designer's own component factory and component mapper when
        // writing the design.
        Design.setComponentFactory(new DesignComponentFactory());
        // These are static settings on Design, so they stay in effect for later Design calls after
        // this method returns.
        Design.setComponentMapper(new DesignComponentMapper(
                serviceFactoryProviderId));

        DesignerDesignContext context = getContext();
        // Set the component that will be serialized in the context so that only
        // part of the hierarchy is serialized.
        context.setRootComponent(component);
        // Visitors modify the component hierarchy, so the changes are restored
        // after writing, also when writing fails.
        // TODO: Visitor should not modify component hierarchy in any way
        setLocalIdsToContext(context);
        // Local ids and custom attributes are pushed into the context for the whole subtree before
        // the visitors that alter the hierarchy run.
        setCustomAttributesToContext(context);
        accept(new WriteContentToContextVisitor(context));
        accept(new RemovePlaceholdersVisitor());
        accept(new RemoveDefaultSizeVisitor());
        accept(new ClearCaptionInFLVisitor());
        try {
            // Only the hierarchy under the root component set above is written.
            Design.write(context, out);
        } finally {
            accept(new InsertPlaceholdersVisitor());
            accept(new SetDefaultSizeVisitor());
        }
    }

    @Override
    protected boolean canBeSerialized() {
        // Always true for Vaadin component sources.
        return true;
    }

    /**
     * Depth-first search by identity. Returns the model id of the first source whose component is
     * the given instance, or null. Children that are not VaadinComponentSource are skipped
     * together with their subtrees.
     */
    public DesignModel.DesignComponentId getId(Component component) {
        if (component == getVaadinComponent()) {
            return getComponent().getId();
        }

        for (DesignComponentSource childSource : getChildren()) {
            if (childSource instanceof VaadinComponentSource) {
                DesignModel.DesignComponentId childId = ((VaadinComponentSource) childSource)
                        .getId(component);
                if (childId != null) {
                    return childId;
                }
            }
        }
        return null;
    }

    public Component getComponent(DesignModel.DesignComponentId componentId) {
        // Ids are compared by reference, so an equal but distinct id object does not match.
        if (getComponent().getId() == componentId) {
            return getVaadinComponent();
        }
        for (DesignComponentSource childSource : getChildren()) {
            if (childSource instanceof VaadinComponentSource) {
                Component component = ((VaadinComponentSource) childSource)
                        .getComponent(componentId);
                if (component != null) {
                    return component;
                }
            }
        }
        return null;
    }

    /**
     * Checks if this VaadinComponent source is capable of adding component as
     * child.
     *
     * @return true if child can be added
     */
    public boolean canHaveChildComponents() {
        return component instanceof HasComponents;
    }

    /**
     * Checks if custom component can be added to this source as a child
     * component
     *
     * @return true if custom component can be added
     */
    public boolean canAddChildComponent() {
        // Currently gives the same answer as canHaveChildComponents().
        return canHaveChildComponents();
    }

    @Override
    public VaadinComponentSource copy() {
        // The parent is saved so that the finally block can restore it whether the clone succeeds
        // or fails.
        DefaultDesignComponentSource removedParentSource = getParent();
        try {
            // The ColorPickerVisitor runs over the whole tree from the topmost ancestor, inside
            // session access when the component is attached to a UI.
            UI ui = getVaadinComponent().getUI();
            if (ui != null) {
                VaadinSessionUtils.access(ui,
                        () -> visitRoot(new ColorPickerVisitor()));
            } else {
                visitRoot(new ColorPickerVisitor());
            }
            // Serialization follows references, so cutting the parent link keeps the ancestors out
            // of the clone.
            setParent(null);
            VaadinComponentSource copy;
            // Attached components are cloned inside the UI session with the UI content detached.
            // Detached components are cloned directly.
            if (ui != null) {
                copy = copyIfAttached();
            } else {
                copy = SerializationUtils.clone(this);
            }
            // The clone's context is null after readObject, so every source in the copied tree
            // receives one shared copy of this context.
            setContext(copy);
            return copy;
        } catch (SerializationException e) {
            throw new IllegalStateException(
                    "Serialization of " + this + " failed", e);
        } finally {
            setParent(removedParentSource);
        }
    }

    @Override
    public ModelPropertyValidationResult validate(String propertyName,
            Serializable value) {
        // Names without a valid component property fall back to model validation. A missing
        // message becomes null in the result.
        Property<Component, Serializable> property = getProperty(propertyName);
        if (property == null) {
            return super.validate(propertyName, value);
        }
        PropertyValidationResult propertyValidationResult = validateProperty(value, property);
        return new ModelPropertyValidationResult(propertyValidationResult.isSuccess(),
                propertyValidationResult.getMessage().orElse(null));
    }

    @Override
    public Optional<String> getPropertyTooltip(String propertyName) {
        // A tooltip stored in the model takes priority over the property's own tooltip.
        Optional<String> tooltipOverride = super.getPropertyTooltip(propertyName);
        if (tooltipOverride.isPresent()) {
            return tooltipOverride;
        }
        Property<Component, Serializable> property = getProperty(propertyName);
        return property == null ? Optional.empty() : property.getTooltip();
    }

    /**
     * Fallback order: stored name, component id, caption, add-on simple class name, then the real
     * class's simple name. Example: no name, id null, caption "Save" gives "Save". A caption of "
     * " would be returned as it is, because only null and empty strings are rejected.
     */
    public String getTitle() {
        String title = (String) super.getPropertyValue(Properties.NAME.getName());
        if (isTitleValid(title)) {
            return title;
        }
        title = component.getId();
        if (isTitleValid(title)) {
            return title;
        }
        title = component.getCaption();
        if (isTitleValid(title)) {
            return title;
        }
        if (component instanceof GenericAddon) {
            return ((GenericAddon) component).getAddonSimpleClassName();
        }
        return CoreComponents.getRealComponentClass(component.getClass()).getSimpleName();
    }

    private void setContext(VaadinComponentSource copy) {
        // One context copy is shared by all sources in the copied tree. The copy has no parent, so
        // visitRoot starts at the copy itself.
        DesignerDesignContext contextCopy = context.getCopy();
        copy.visitRoot(new DesignComponentSourceVisitor() {
            @Override
            protected void visitSource(DesignComponentSource source) {
                if (source instanceof VaadinComponentSource) {
                    ((VaadinComponentSource) source).context = contextCopy;
                }
            }
        });
    }

    private void visitRoot(DesignComponentSourceVisitor visitor) {
        // Climbs parent links to the top, so the visitor sees the entire tree, including ancestors
        // and siblings of this source.
        DefaultDesignComponentSource root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        root.accept(visitor);
    }

    private PropertyValidationResult validateProperty(Serializable value,
            Property<Component, Serializable> property) {
            // Model-only properties validate against the model component from getComponent(). All
            // others validate against the wrapped Vaadin component.
            if (property instanceof ModelOnlyProperty) {
                return ((ModelOnlyProperty) property).modelValidate(getComponent(), value);
            }
        return property.validate(getVaadinComponent(), value);
    }

    private VaadinComponentSource copyIfAttached() throws SerializationException {
        UI ui = getVaadinComponent().getUI();

        MutableObject<VaadinComponentSource> result = new MutableObject<>();
        MutableObject<SerializationException> error = new MutableObject<>();

        // Runs in the UI session and waits. The result and any SerializationException are passed
        // out through MutableObjects and rethrown on the caller's thread.
        VaadinSessionUtils.accessAndWait(ui, new Runnable() {

            @Override
            public void run() {
                Component content = ui.getContent();
                // Temporarily detach the UI content and the root of the
                // enclosing Paper so that they are not serialized along with
                // this source; both are restored afterwards.
                ui.setContent(null);
                Component thisComponent = getVaadinComponent();
                Paper paper = null;
                // Walks up to the first Paper ancestor. On a break, thisComponent is the Paper's
                // direct child and is put back as its root in the finally block. If there is no
                // Paper, paper stays null and nothing is reattached.
                while (thisComponent.getParent() != null) {
                    if (thisComponent.getParent() instanceof Paper) {
                        paper = (Paper) thisComponent.getParent();
                        paper.setRoot(null);
                        break;
                    }
                    thisComponent = thisComponent.getParent();
                }

                try {
                    result.setValue(SerializationUtils.clone(VaadinComponentSource.this));
                } catch(SerializationException e) {
                    error.setValue(e);
                }  finally {
                    if (paper != null) {
                        paper.setRoot(thisComponent);
                    }
                    ui.setContent(content);
                }
            }
        });

        // The error is rethrown only after the UI content and the Paper root have been restored.
        if (error.getValue() != null) {
            throw error.getValue();
        }
        return result.getValue();
    }

    /**
     * Gets the actual Vaadin Component instance that this VaadinComponentSource
     * is wrapping,
     * <p>
     * Note: intended for internal use only
     *
     * @see {@link #getComponent()}
     *
     * @return the actual Vaadin Component
     */
    protected Component getVaadinComponent() {
        return component;
    }

    protected void access(Runnable runnable) {
        // Uses whatever UI the component is attached to at the time of the call.
        VaadinSessionUtils.access(getVaadinComponent().getUI(), runnable);
    }

    protected boolean isTitleValid(String title) {
        // Null and "" are invalid. Whitespace-only titles are accepted.
        return !StringUtils.isEmpty(title);
    }

    protected DesignerDesignContext getContext() {
        return context;
    }

    protected String getServiceFactoryProviderId() {
        return serviceFactoryProviderId;
    }

    protected void setLocalIdsToContext(DesignContext context) {
        // Only attached sources write a local id. A blank or missing name sets the id to null
        // instead of leaving an old one in place.
        if (isAttached()) {
            String localId = (String) getPropertyValue(
                    Properties.NAME.getName());
            if (StringUtils.isNotBlank(localId)) {
                context.setComponentLocalId(component, localId);
            } else {
                context.setComponentLocalId(component, null);
            }
        }
        // Recurses into every child with a cast, so every child must be a VaadinComponentSource or
        // a ClassCastException is thrown.
        for (DesignComponentSource child : getChildren()) {
            ((VaadinComponentSource) child).setLocalIdsToContext(context);
        }
    }

    protected void setCustomAttributesToContext(DesignContext context) {
        // Only names stored in the model are examined, and each is dispatched by the type of its
        // component property.
        for (String propName : super.getProperties()) {
            Property<Component, Serializable> property = getProperty(propName);
            if (property instanceof UserAttributeProperty) {
                setUserAttributeValue(context, propName);
            } else if (property instanceof ModelAttributeProperty) {
                setModelAttributeValue(context, propName,
                        ((ModelAttributeProperty) property).getAttributeName());
            }
        }
        for (DesignComponentSource child : getChildren()) {
            ((VaadinComponentSource) child).setCustomAttributesToContext(context);
        }
    }

    private void setModelAttributeValue(DesignContext context, String propName,
            String attributeName) {
        // Objects.toString turns null into "", so an unset value and an empty value both remove
        // the attribute from the component's custom attribute map instead of writing it.
        String value = Objects.toString(super.getPropertyValue(propName), "");
        if (StringUtils.isNotEmpty(value)) {
            context.setCustomAttribute(component, attributeName, value);
        } else {
            Map<String, String> componentAttributes = context
                    .getCustomAttributes(component);
            if (componentAttributes != null) {
                componentAttributes.remove(attributeName);
            }
        }
    }

    private void setUserAttributeValue(DesignContext context,
            String propName) {
        String value = Objects.toString(super.getPropertyValue(propName), "");
        // User attributes are always written, even when the value is empty.
        context.setCustomAttribute(component, propName, value);
    }

    private List<String> toNamesList(
            Iterable<Property<Component, Serializable>> properties) {
        // A null input gives an empty list. Otherwise the names keep their iteration order in an
        // unmodifiable list.
        if (properties == null) {
            return Collections.emptyList();
        }
        List<String> list = new LinkedList<>();
        for (Property<Component, Serializable> property : properties) {
            list.add(property.getName());
        }
        return Collections.unmodifiableList(list);
    }

    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // The context is never carried through deserialization. copy() supplies a fresh copy
        // afterwards through setContext.
        context = null;
    }

    private void validateCanHaveChildren() {
        // Guards addChild and removeChild so that only HasComponents wrappers accept child
        // sources.
        if (!canHaveChildComponents()) {
            throw new IllegalArgumentException(
                    "This component source does not support child sources");
        }
    }

}
