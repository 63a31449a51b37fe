/*
 * Maps Vaadin components to declarative design tag names and back, extending the default mapper
 * with two extra cases. When writing, a GenericAddon takes its prefix from the design context, or
 * else from the viewport service's namespace properties, or else gets a new prefix built from its
 * package, which is then registered in those namespaces. A component carrying AliasComponent or
 * ModelAliasComponent is tagged as the core class it stands for. When reading, a tag the default
 * mapper rejects becomes a GenericAddon, with its class name rebuilt from those same namespaces.
 * The viewport service is looked up through the stored provider id on each use, so the namespaces
 * it holds are the state shared by both directions.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.server.components.GenericAddon;
import com.vaadin.designer2.server.layouts.AliasComponent;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.Design;
import com.vaadin.ui.declarative.DesignContext;
import com.vaadin.ui.declarative.DesignException;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;

public class DesignComponentMapper extends Design.DefaultComponentMapper {

    private static final Logger LOGGER = Logger.getLogger(DesignComponentMapper.class.getName());
    /**
     * Key passed to ServiceFactory.getService in addonToTag and tagNameToClassName to reach the
     * ViewPortService whose namespaces are read and extended.
     */
    private final String serviceFactoryProviderId;

    public DesignComponentMapper(String serviceFactoryProviderId) {
        this.serviceFactoryProviderId = serviceFactoryProviderId;
    }

    /**
     * GenericAddon is tested before the alias annotations, and only components matching neither
     * case fall through to the default mapping.
     */
    @Override
    public String componentToTag(Component component, DesignContext context) {
        if (component instanceof GenericAddon) {
            return addonToTag((GenericAddon) component, context);
        }
        if (isAliased(component)) {
            return aliasedComponentToTag(component, context);
        }
        return super.componentToTag(component, context);
    }

    private String addonToTag(GenericAddon addon, DesignContext context) {
        String className = addon.getAddonClassName();
        String simpleName = addon.getAddonSimpleClassName();
        String packageName = ClassUtils.getPackageName(className);
        ViewPortService viewPortService = ServiceFactory.getService(serviceFactoryProviderId, ViewPortService.class);
        String prefix = context.getPackagePrefix(packageName);
        // Reverse lookup by package name, taking the first namespace entry in iteration order
        // whose value matches.
        if (StringUtils.isBlank(prefix)) {
            // Context does not have the prefix, search in existing in properties
            for (Map.Entry<String, String> entry : viewPortService.getProperties().getNamespaces().entrySet()) {
                if (entry.getValue().equals(packageName)) {
                    prefix = entry.getKey();
                    break;
                }
            }
        }
        // Example: package com.example.foo gives prefix com_example_foo. It is added to the
        // viewport namespaces rather than the context, so tagNameToClassName can map the prefix
        // back when the tag is read.
        if (StringUtils.isBlank(prefix)) {
            prefix = packageName.replace('.', '_');
            viewPortService.getProperties().addNamespace(prefix, packageName);
        }
        // Example: prefix com_example_foo with simple name MyButton gives
        // com_example_foo-my-button.
        return prefix + "-" + mapClassNameToElementName(simpleName);
    }

    private boolean isAliased(Component component) {
        Class<? extends Component> clazz = component.getClass();
        return clazz.isAnnotationPresent(AliasComponent.class) || clazz.isAnnotationPresent(ModelAliasComponent.class);
    }

    private Class<? extends Component> getAliasClass(Component component) {
        if (component.getClass().isAnnotationPresent(AliasComponent.class)) {
            return component.getClass().getAnnotation(AliasComponent.class).value();
        }
        if (component.getClass().isAnnotationPresent(ModelAliasComponent.class)) {
            return component.getClass().getAnnotation(ModelAliasComponent.class).value();
        }
        // Reached only if neither annotation is present, which isAliased rules out before
        // aliasedComponentToTag calls this.
        throw new IllegalStateException("Unknown alias annotation in class " + component.getClass());
    }

    private String aliasedComponentToTag(Component component, DesignContext context) {
        Class<? extends Component> aliasClass = getAliasClass(component);
        // Only aliases of core component classes get a tag; any other alias target throws
        // IllegalArgumentException.
        if (CoreComponents.isComponentClassInCore(aliasClass.getName())) {
            return getCoreTagName(context, aliasClass);
        } else {
            throw new IllegalArgumentException("Assuming we cannot alias other than core components");
        }
    }

    private String getCoreTagName(DesignContext context, Class<? extends Component> aliasClass) {
        String packageName = aliasClass.getPackage().getName();
        String prefix = context.getPackagePrefix(packageName);
        // Unlike addonToTag, a missing prefix here is registered in the design context, not in the
        // viewport namespaces.
        if (prefix == null) {
            prefix = packageName.replace('.', '_');
            context.addPackagePrefix(prefix, packageName);
        }
        return prefix + "-" + mapClassNameToElementName(aliasClass.getSimpleName());
    }

    @Override
    public Component tagToComponent(String tagName, Design.ComponentFactory componentFactory, DesignContext context) {
        try {
            return super.tagToComponent(tagName, componentFactory, context);
        } catch (DesignException e) {
            LOGGER.log(Level.FINE, "Unable to map tag to component, creating addon component for " + tagName);
            // If the tag has no prefix or its prefix is not a known namespace, tagNameToClassName
            // throws a DesignException of its own, and that one leaves this method.
            return new GenericAddon(tagNameToClassName(tagName));
        }
    }

    /**
     * Each uppercase letter after the first is preceded by a hyphen and lowercased. "MyButton"
     * gives "my-button", and "HTMLView" gives "h-t-m-l-view".
     */
    private String mapClassNameToElementName(String className) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < className.length(); i++) {
            Character c = className.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    result.append("-");
                }
                result.append(Character.toLowerCase(c));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Reverses the tag mapping. "com_example_foo-my-button" splits at its first hyphen into prefix
     * com_example_foo and "my-button". Each part is capitalized to give "MyButton", and the prefix
     * is resolved through the namespaces to give "com.example.foo.MyButton".
     */
    private String tagNameToClassName(String tagName) {
        String[] parts = tagName.split("-", 2);
        if (parts.length < 2) {
            throw new DesignException("The tagname '" + tagName + "' is invalid: missing prefix.");
        }
        String prefixName = parts[0];
        String[] classNameParts = parts[1].split("-");
        ViewPortService viewPortService = ServiceFactory.getService(serviceFactoryProviderId, ViewPortService.class);
        String packageName = viewPortService.getProperties().getNamespaces().get(prefixName);
        if (packageName == null) {
            throw new DesignException("Unknown tag: " + tagName);
        }
        StringBuilder className = new StringBuilder();
        for (String classNamePart : classNameParts) {
            className.append(StringUtils.capitalize(classNamePart));
        }
        return packageName + "." + className;
    }
}
