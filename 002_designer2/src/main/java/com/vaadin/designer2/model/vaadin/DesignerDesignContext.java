package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.server.components.GenericAddon;
import com.vaadin.designer2.server.components.LayoutPlaceHolder;
import com.vaadin.designer2.server.layouts.AliasComponent;
import com.vaadin.designer2.ui.info.properties.NameProperty;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.designer2.ui.info.properties.compatibility.CompatibilityProperties;
import com.vaadin.ui.AbstractListing;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Layout;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.declarative.Design;
import com.vaadin.ui.declarative.DesignContext;
import com.vaadin.ui.declarative.DesignException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

/**
 * Design context for the editor. It checks tags and ids while reading, keeps components' inner
 * HTML so it can be written back, and compares aliased components against their real class for
 * defaults.
 */
public class DesignerDesignContext extends DesignContext {

    private static final Logger LOGGER = Logger.getLogger(DesignerDesignContext.class.getName());
    private final boolean useLegacyPrefixes;
    /**
     * Inner HTML associated with components, collected while reading the design.
     */
    private final Map<Component, String> innerHTMLMap = new HashMap<>();

    /**
     * Flag indicating if the stored inner HTML should always be written to the created element.
     * When this flag is not set, the stored inner HTML is used only when the created element has no content.
     */
    private boolean useInnerHtmlExplicitly = false;

    public DesignerDesignContext(boolean useLegacyPrefixes) {
        this.useLegacyPrefixes = useLegacyPrefixes;
        // Set in the constructor, so every context, including copies from getCopy, writes data for
        // all components.
        setShouldWriteDataDelegate(DesignerDataDelegate.get());
    }

    @Override
    public void readPackageMappings(final Document doc) {
        super.readPackageMappings(doc);
    }


    @Override
    public boolean shouldWriteChildren(final Component c, final Component defaultC) {
        // if placeholder is child, no content should be added. It should be represented by dnd placeholder only
        if (c instanceof HasComponents && hasPlaceHolderChild((HasComponents) c)) {
            return false;
        }

        return super.shouldWriteChildren(c, defaultC);
    }

    private boolean hasPlaceHolderChild(HasComponents hasComponents) {
        // A placeholder only counts when it is the sole child; alongside other children it is
        // written normally.
        return IterableUtils.size(hasComponents) == 1 && IterableUtils.get(hasComponents, 0) instanceof LayoutPlaceHolder;
    }

    @Override
    public Element createElement(Component childComponent) {
        Element tagElement = super.createElement(childComponent);
        // Containers, layouts and placeholders never get stored HTML; their content comes from
        // child elements.
        if (childComponent instanceof SingleComponentContainer
                || childComponent instanceof Layout
                || childComponent instanceof LayoutPlaceHolder) {
            return tagElement;
        }

        String innerHTML = getHtmlContent(childComponent);

        // write stored content if the element has none, or if forced with setUseInnerHtmlExplicitly.
        if (innerHTML != null && (useInnerHtmlExplicitly || StringUtils.isBlank(tagElement.html()))) {
            tagElement.html(innerHTML);
        }
        return tagElement;
    }

    private boolean isValidItemType(Element listingDesign) {
        String itemType = listingDesign.attr(Properties.ITEM_TYPE.getAttributeName());
        if (StringUtils.isNotEmpty(itemType)) {
            String innerHtml = listingDesign.html();

            // With an item type, inline content is allowed only for "java.lang.String". Without
            // the attribute, any content passes.
            return "java.lang.String".equals(itemType) || StringUtils.isEmpty(innerHtml);
        }

        return true;
    }

    @Override
    public Component readDesign(Element componentDesign) {
        // Each tag must map to a component and back to the same tag before reading; an extra
        // component is created just for this check.
        validateComponentElement(componentDesign);

        Component component = super.readDesign(componentDesign);


        // The id is checked after reading because it is only known from the created component.
        String componentName = getComponentLocalId(component);
        if (!NameProperty.isValidName(componentName)) {
            throw new DesignException("The following global id includes invalid character: " + componentName
                    + "\nPlease provide an id as a valid Java identifier.");
        }

        // Grid is exempt from the item type check.
        if (component instanceof AbstractListing && !(component instanceof Grid)
                && !isValidItemType(componentDesign)) {
            String tagName = '<' + componentDesign.tagName() + '>';
            throw new DesignException(tagName + " can only have inline content when item type is String.\n"
                    + "Remove the content, or change the item type to String.");
        }

        // Collect the inner HTML or the value to the contentProperty if exist
        saveComponentContent(componentDesign, component);

        return component;
    }

    /**
     * Collect the inner HTML or the value to the contentProperty if exist.
     * @param componentDesign element representing component
     * @param component component to be stored
     */
    private void saveComponentContent(Element componentDesign, Component component) {
        if (!isValidForContentProperty(component)) {
            return;
        }

        String componentInnerHtml = componentDesign.html();

        // Empty inner HTML does not overwrite an entry already stored for this component.
        if (StringUtils.isNotEmpty(componentInnerHtml)) {
            setHtmlContent(componentInnerHtml, component);
        }
    }

    private boolean isValidForContentProperty(Component component) {
        return Properties.CONTENT.isValid(component) || CompatibilityProperties.CONTENT.isValid(component);
    }

    private void validateComponentElement(Node componentElement) {
        String tag = componentElement.nodeName();
        Design.ComponentMapper componentMapper = Design.getComponentMapper();
        Component component = componentMapper.tagToComponent(tag, Design.getComponentFactory(), this);
        if (!Objects.equals(tag, componentMapper.componentToTag(component, this))) {
            String errorMessage = MessageFormat.format(
                    ModelMessages.Editor_wrong_error_tag_message, tag);
            throw new DesignException(errorMessage);
        }
    }

    @Override
    public void readDesign(Element componentDesign, Component component) {
        super.readDesign(componentDesign, component);

        // Collect the inner HTML or the value to the contentProperty if exist
        saveComponentContent(componentDesign, component);
    }

    /**
     * Usually the inner HTML from {@link #getHtmlContent(Component)} is used only if the created element
     * has no content. When this method is invoked with true, the inner HTML from
     * {@link #getHtmlContent(Component)} is always used.
     *
     * @param useInnerHtmlExplicitly true if inner HTML from this class should be used explicitly.
     */
    public void setUseInnerHtmlExplicitly(boolean useInnerHtmlExplicitly) {
        this.useInnerHtmlExplicitly = useInnerHtmlExplicitly;
    }

    public void setHtmlContent(String htmlContent, Component component) {
        innerHTMLMap.put(component, htmlContent);
    }

    public String getHtmlContent(Component component) {
        return innerHTMLMap.get(component);
    }

    protected boolean isLegacyPrefixEnabled() {
        return useLegacyPrefixes;
    }

    @Override
    public <T> T getDefaultInstance(Component component) {
        // An add-on's default is rebuilt from its class name rather than through the component
        // factory.
        if (component instanceof GenericAddon) {
            return (T) new GenericAddon(((GenericAddon) component).getAddonClassName());
        }
        Component realComponent = getRealComponent(component);
        Design.ComponentFactory originalFactory = Design.getComponentFactory();
        // The global factory is swapped only for this call. Defaults are then taken from the real
        // class behind an alias, not from the alias.
        Design.setComponentFactory(new ClassResolvingComponentFactory());
        T defaultInstance = super.getDefaultInstance(realComponent);
        Design.setComponentFactory(originalFactory);
        return defaultInstance;
    }

    /**
     * AliasComponent wins if both annotations are present. If instantiation fails, the error is
     * logged and the next check or the component itself is used.
     */
    private Component getRealComponent(Component component) {
        if (component.getClass().isAnnotationPresent(AliasComponent.class)) {
            try {
                return component.getClass().getAnnotation(AliasComponent.class).value().newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                LOGGER.log(Level.SEVERE, "Unable to instantiate alias of " + component, e);
            }
        }
        if (component.getClass().isAnnotationPresent(ModelAliasComponent.class)) {
            try {
                return component.getClass().getAnnotation(ModelAliasComponent.class).value().newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                LOGGER.log(Level.SEVERE, "Unable to instantiate alias of " + component, e);
            }
        }
        return component;
    }

    // Copies the legacy prefix setting, the inner HTML map and the explicit inner HTML flag
    DesignerDesignContext getCopy() {
        DesignerDesignContext copy = new DesignerDesignContext(useLegacyPrefixes);
        // Entries are copied into a new map, so later puts on either context don't affect the
        // other; the component keys are shared.
        copy.innerHTMLMap.putAll(innerHTMLMap);
        copy.useInnerHtmlExplicitly = useInnerHtmlExplicitly;
        return copy;
    }

}
