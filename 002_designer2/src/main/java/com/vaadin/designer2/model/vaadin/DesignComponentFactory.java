package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.server.components.GenericAddon;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.DesignContext;
import com.vaadin.ui.declarative.DesignException;

import org.apache.commons.lang3.ClassUtils;

/**
 * Custom {@link ComponentFactory} to create model components that are aliases for full-functioning
 * vaadin components.
 */
public class DesignComponentFactory extends ClassResolvingComponentFactory {

    @Override
    public Component createComponent(String fullyQualifiedClassName, DesignContext context) {
        try {
            return super.createComponent(fullyQualifiedClassName, context);
        } catch (DesignException e) {
            // Only a com.vaadin.ui name rethrows. Any other failing class, such as a compatibility
            // or add-on class, becomes a GenericAddon that keeps its class name.
            if(isVaadinCorePackage(fullyQualifiedClassName))
                throw e;
            else {
                // create generic component for compatibility or addons, to enable non-destructive write
                return new GenericAddon(fullyQualifiedClassName);
            }
        }
    }

    @Override
    protected Class<? extends Component> resolveComponentClass(String qualifiedClassName, DesignContext context) {
        try {
            // first look for the model component
            Class<? extends Component> modelClassForRealClass = getModelClassForRealClass(qualifiedClassName);
            if (modelClassForRealClass != null) {
                return modelClassForRealClass;
            }

            // otherwise resolve normally
            return super.resolveComponentClass(qualifiedClassName, context);
        } catch (DesignException e) {
            if(isVaadinCorePackage(qualifiedClassName))
                throw e;
            else
                return GenericAddon.class;
        }
    }

    /**
     * Convenience method to check if the given class name is part of the vaadin framework; meaning it can be considered core
     */
    public boolean isVaadinCorePackage(String qualifiedClassName) {
        // Only an exact package match counts as core, so subpackages and com.vaadin.v7.ui are not
        // core.
        String packageName = ClassUtils.getPackageCanonicalName(qualifiedClassName);
        return packageName.equals("com.vaadin.ui");
    }

    /**
     * Checks if the class of a real live vaadin component corresponds to a Model Component class.
     * @param className The fully qualified real live vaadin component class name
     * @return A {@link ModelAliasComponent} if one exists whose alias value is the className or null if not
     */
    public static Class<? extends Component> getModelClassForRealClass(String className) {
        // The first match in list order wins. A non-alias entry resolves to itself, so for example
        // "com.vaadin.ui.Button" returns Button.class, not null.
        for (Class<? extends AbstractComponent> clazz : CoreComponents.ALL_COMPONENT_CLASSES) {
            Class<?> componentClass = getRealClassForModelClass(clazz);
            if (componentClass.getCanonicalName().equals(className)) {
                return clazz;
            }
        }
        return null;
    }

    /**
     * Gets the real (live vaadin component) value from a model component class.
     * @param clazz the model component class
     * @return The real class or the param class if no alias is present
     */
    public static Class<? extends Component> getRealClassForModelClass(Class<? extends Component> clazz) {
        // The annotation value is the real class. A class without the annotation is returned
        // unchanged.
        if (clazz.isAnnotationPresent(ModelAliasComponent.class)){
            return clazz.getAnnotation(ModelAliasComponent.class).value();
        }
        return clazz;
    }
    
}
