/*
 * Loads an HTML design into a tree of Vaadin component sources and serializes it back as formatted
 * HTML. The constructor and initialize both install the Design component factory and mapper, parse
 * the stream with jsoup, read package mappings into a DesignerDesignContext, read the single body
 * child into a root Component and wrap it as the root source. Validation of change events first
 * rejects a name property change whose new value is already used in the tree, unless a removal in
 * the same event frees that name, then defers to the superclass. The view port service, looked up
 * by provider id, decides legacy mode and supplies the properties used to format serialized HTML.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignChange;
import com.vaadin.designer2.model.DesignChangeProperty;
import com.vaadin.designer2.model.DesignChangeRemove;
import com.vaadin.designer2.model.DesignComponentSourceFactory;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModelEvent;
import com.vaadin.designer2.model.DesignSourceChange;
import com.vaadin.designer2.model.impl.DefaultDesignModelSource;
import com.vaadin.designer2.model.impl.DesignHierarchyClone;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.VaadinVersion;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.ui.info.properties.NameProperty;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.Design;
import com.vaadin.ui.declarative.DesignException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class VaadinDesignModelSource
        extends DefaultDesignModelSource<VaadinComponentSource> {

    private static final Logger LOGGER = Logger
            .getLogger(VaadinDesignModelSource.class.getCanonicalName());

    private final HtmlDocumentFormatter htmlDocumentFormatter;
    private final VaadinDesignComponentSourceFactory factory;
    private final boolean editable;
    /**
     * Not final because initialize replaces it; processDesign reads into whichever context is
     * current, and validateRootComponentName inspects that same context.
     */
    private DesignerDesignContext designContext;
    /**
     * Key for looking up the view port service through ServiceFactory; it is also handed to the
     * component source factory and the component mapper.
     */
    private final String serviceFactoryProviderId;

    /**
     * Constructs a HTML design source.
     *
     * @param serviceFactoryProviderId
     *            the id of service factory provider
     * @param design
     *            the {@link InputStream} for html content
     * @param editable
     *            the flag to setup the editable mode for resulted components. If
     *            {@code true} then resulted components will be initialized
     *            using {@link EditableDesignComponentFactory}
     */
    public VaadinDesignModelSource(String serviceFactoryProviderId,
            InputStream design, boolean editable) {
        // Must be assigned before isLegacyMode runs on the next line, because that call looks up
        // the view port service by this id.
        this.serviceFactoryProviderId = serviceFactoryProviderId;

        designContext = new DesignerDesignContext(isLegacyMode());
        factory = new VaadinDesignComponentSourceFactory(designContext,
                serviceFactoryProviderId, editable);
        htmlDocumentFormatter = new HtmlDocumentFormatter();
        this.editable = editable;
        // A null stream leaves no root set here; initialize can load content later.
        if (design != null) {
            try {
                processDesignAndHandleExceptions(design);
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE,
                        "Impossible to create instance of the design source model",
                        e);
                // IOException is logged and rethrown unchecked, while DesignException from parsing
                // or reading passes through unwrapped.
                throw new RuntimeException(e);
            }
        }
    }

    public void initialize(DesignSourceChange info) {
        // A fresh context keeps package mappings and the root component of earlier content from
        // carrying over into the new design.
        designContext = new DesignerDesignContext(isLegacyMode());

        String content = info.getContent();
        // The content string is turned into a UTF-8 stream, which try-with-resources closes after
        // processing.
        try (InputStream designStream = IOUtils.toInputStream(content,
                StandardCharsets.UTF_8)) {
            processDesignAndHandleExceptions(designStream);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE,
                    "Impossible to initialize the design source model", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void validate(DesignModelEvent event)
            throws DesignInvalidChangeException {
        // Name uniqueness is checked first, so a duplicate name fails before any superclass
        // validation runs.
        ensureNamePropertyIsUnique(event);
        super.validate(event);
    }

    private boolean isLegacyMode() {
        VaadinVersion vaadinVersion = getViewPortService().getProperties()
                .getVaadinVersion();
        // An unknown version (null) counts as non-legacy.
        return vaadinVersion != null && vaadinVersion.isLessThanRecommended();
    }

    /**
     * Only the first matching change is checked: it must set the name property to a different,
     * non-blank value already present in the tree. For example, renaming a button to "ok" while
     * another component is named "ok" throws, unless the same event also removes the component
     * named "ok". With no root there is nothing to clash with.
     */
    private void ensureNamePropertyIsUnique(DesignModelEvent event)
            throws DesignInvalidChangeException {
        VaadinComponentSource root = getRoot();
        if (root == null) {
            return;
        }

        Optional<DesignChangeProperty> firstNonUniqueNameChange = event
                .getChanges().stream().filter(DesignChangeProperty.class::isInstance)
                .map(DesignChangeProperty.class::cast)
                .filter(VaadinDesignModelSource::isNamePropertyChange)
                .filter(VaadinDesignModelSource::hasChangedValue)
                .filter(VaadinDesignModelSource::notBlankValue)
                .filter(notUniqueNameValueFilter(root)).findFirst();

        if (firstNonUniqueNameChange.isPresent()
                && !isNameRemoved(
                        firstNonUniqueNameChange.get().getNewValue()
                                .toString(),
                        event)) {
            throw new DesignInvalidChangeException(
                    firstNonUniqueNameChange.get(),
                    "non unique name property change detected");
        }
    }

    private static boolean isNamePropertyChange(DesignChangeProperty change) {
        String propertyName = change.getPropertyName();
        return Properties.NAME.getName().equals(propertyName);
    }

    private static boolean hasChangedValue(DesignChangeProperty change) {
        Serializable oldValue = change.getOldValue();
        Serializable newValue = change.getNewValue();
        return !Objects.equals(oldValue, newValue);
    }

    private static boolean notBlankValue(DesignChangeProperty change) {
        Serializable newValue = change.getNewValue();
        // The new value is cast to String; a null value counts as blank and is filtered out.
        return !StringUtils.isBlank((String) newValue);
    }

    private static Predicate<DesignChangeProperty> notUniqueNameValueFilter(
            VaadinComponentSource root) {
        // Names are collected once, when the predicate is built, so every change is tested against
        // the tree as it stood before this event.
        Set<String> names = NameProperty
                .getNames(root.getComponent());
        return change -> names.contains(change.getNewValue());
    }

    private VaadinComponentSource createSource(Component component,
            DesignerDesignContext context) {
        return factory.createComponentSource(component, context);
    }

    /**
     * True when any removal in the event targets a component whose current name equals the given
     * one.
     */
    private boolean isNameRemoved(String name, DesignModelEvent event) {
        return event.getChanges().stream()
                .filter(DesignChangeRemove.class::isInstance)
                .map(DesignChangeRemove.class::cast)
                .filter(removeChange -> name.equals(removeChange.getComponent()
                        .getPropertyValue(Properties.NAME.getName())))
                .findAny().isPresent();
    }

    /**
     * The factory and mapper are installed before parsing because Design keeps them as static
     * state that is read while the design is read. Any other exception is wrapped in
     * DesignException, so callers handle a single exception type.
     */
    private void processDesignAndHandleExceptions(InputStream design)
            throws IOException {
        setComponentFactoryAndMapper();
        try {
            processDesign(design);
        } catch (Exception e) {
            if (e instanceof DesignException) {
                // Rethrown as-is to keep its original type and message.
                throw e;
            }
            throw new DesignException(e.getMessage(), e);
        }
    }

    private void setComponentFactoryAndMapper() {
        // Editable sources get components from EditableDesignComponentFactory; read-only ones get
        // them from DesignComponentFactory.
        if (editable) {
            Design.setComponentFactory(new EditableDesignComponentFactory());
        } else {
            Design.setComponentFactory(new DesignComponentFactory());
        }
        Design.setComponentMapper(
                new DesignComponentMapper(serviceFactoryProviderId));

    }

    private void processDesign(InputStream design) {
        Document doc = parse(design);
        designContext.readPackageMappings(doc);

        Element root = doc.body();
        Elements children = root.children();
        // For example, a body with two top-level elements throws with the message ending "but
        // found 2.".
        if (children.size() > 1) {
            throw new DesignException(
                    "The first level of a component hierarchy should contain at most one root component, but found "
                            + children.size() + ".");
        }
        // An empty body yields a null element, which leads to a null root further down.
        Element element = children.size() == 0 ? null : children.first();
        // if no children then root will be null and handled during reading
        if (element != null) {
            // to avoid registering root and getting exception
            element.removeAttr("_id");
        }

        // let's keep a reference on root component
        Component componentRoot = element == null ? null
                : designContext.readDesign(element);
        // The root is recorded in the context, even when null, so validateRootComponentName can
        // check it later.
        designContext.setRootComponent(componentRoot);

        if (componentRoot != null) {
            // The factory wraps the root component, using the context that read it.
            setRoot(createSource(componentRoot, designContext));
        } else {
            setRoot(null);
        }
    }

    public DesignComponentSourceFactory<VaadinComponentSource> getFactory() {
        return factory;
    }

    @Override
    protected DesignHierarchyClone<VaadinComponentSource> createHierarchyClone(
            List<DesignChange> changes) {
        return super.createHierarchyClone(
                changes);
    }

    @Override
    protected String serializeModel() {
        // The superclass HTML is passed through the formatter together with the current view port
        // properties.
        String html = super.serializeModel();
        return getFormattedHtml(html);
    }

    private String getFormattedHtml(String html) {
        return htmlDocumentFormatter.format(html,
                getViewPortService().getProperties());
    }

    private ViewPortService getViewPortService() {
        // The service is looked up on every call rather than cached.
        return ServiceFactory
                .getService(serviceFactoryProviderId, ViewPortService.class);
    }

    public final Component getRootComponent() {
        VaadinComponentSource source = getRoot();
        // Returns null when the design has no root.
        return source == null ? null : source.getVaadinComponent();
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Throws DesignException when the root component has a non-empty local id in the context; an
     * empty id and an empty design both pass.
     */
    public void validateRootComponentName() {
        Component rootComponent = designContext.getRootComponent();
        if (rootComponent != null) {
            String rootComponentName = designContext
                    .getComponentLocalId(rootComponent);
            if (StringUtils.isNotEmpty(rootComponentName)) {
                throw new DesignException(
                        "The root layout should not have a name: "
                                + rootComponentName
                                + "\nPlease remove _id attribute from the root layout.");
            }
        }
    }

    public static Document parse(InputStream html) {
        try {
            // The stream is parsed as UTF-8 with jsoup's HTML parser and an empty base URI; an
            // IOException becomes a DesignException, so read errors surface the same way as design
            // errors.
            return Jsoup.parse(html, StandardCharsets.UTF_8.name(), "",
                    Parser.htmlParser());
        } catch (IOException e) {
            throw new DesignException("The html document cannot be parsed.", e);
        }
    }

}
