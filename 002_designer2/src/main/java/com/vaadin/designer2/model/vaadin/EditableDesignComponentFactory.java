package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.server.layouts.AliasComponent;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.DesignContext;

/**
 * Designer specific component instance factory.
 * <p>
 * Allows changing component classes used in current implementation of designer.
 * This works by checking, if a replacement/editable class was registered via
 * the annotation for the original class.
 * </p>
 */
public class EditableDesignComponentFactory extends DesignComponentFactory {

    /**
     * A registered editable replacement takes precedence, so a design that names a real class gets
     * the designer class instantiated.
     */
    @Override
    protected Class<? extends Component> resolveComponentClass(
            String qualifiedClassName, DesignContext context) {

        Class<? extends Component> editableClassForRealClass = getEditableClassForRealClass(
                qualifiedClassName);
        if (editableClassForRealClass != null) {
            return editableClassForRealClass;
        }
        return super.resolveComponentClass(qualifiedClassName, context);

    }

    /**
     * Returns corresponding editable class for registered real class.
     * <p>
     * If such editable class is not registered null will be returned.
     *
     * @param className
     *            a real class name
     * @return editable class or null
     */
    public static Class<? extends Component> getEditableClassForRealClass(
            String className) {
        // Linear scan over all core classes, matched by the canonical name of each class's alias
        // target; the first match wins. A class without AliasComponent maps to itself, so its own
        // name returns it.
        for (Class<? extends AbstractComponent> clazz : CoreComponents.ALL_COMPONENT_CLASSES) {
            Class<?> componentClass = getRealClassForEditableClass(clazz);
            if (componentClass.getCanonicalName().equals(className)) {
                return clazz;
            }
        }
        return null;
    }

    /**
     * Returns the class named by AliasComponent, otherwise the class itself, so the result is
     * never null.
     */
    public static Class<? extends Component> getRealClassForEditableClass(
            Class<? extends Component> clazz) {
        if (clazz.isAnnotationPresent(AliasComponent.class)) {
            return clazz.getAnnotation(AliasComponent.class).value();
        } else {
            return clazz;
        }
    }

}
