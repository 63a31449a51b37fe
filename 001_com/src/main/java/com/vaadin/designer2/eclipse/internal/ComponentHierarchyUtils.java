package com.vaadin.designer2.eclipse.internal;

import com.vaadin.designer2.eclipse.ClassHierarchyReflectiveInfo;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.SingleComponentContainer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;

/**
 * Provides inspection utility for the Vaadin component.
 *
 */
public class ComponentHierarchyUtils {

    /**
     * Check if a type is a sub-class of a ComponentContainer in provided project classpath hierarchy (including external jars)
     *
     * @param project the project to check
     * @param componentClassName the fully-qualified component class name to check if it's a Component Container
     * @return true, if given component in the context of given project is in fact a sub-class of ComponentContainer
     */
    public static boolean isComponentContainer(IProject project, String componentClassName) {
        // Matches only an exact fully-qualified name among the resolved supertypes; see
        // isSubclassOf.
        return isSubclassOf(project, componentClassName, ComponentContainer.class.getName());
    }

    /**
     * Check if a type is a design class in provided project classpath hierarchy (including external jars)
     *
     * This carries quite a bit of overhead with it, to find component's hierarchy and check types.
     *
     * @param project the project to check
     * @param componentClassName the fully-qualified component class name to check if it's a design
     * @return true, if given component in the context of given project is in fact a design class
     */
    public static boolean isDesign(IProject project, String componentClassName) {
        // Builds the full supertype hierarchy; a lookup failure yields null and the answer false.
        ClassHierarchyReflectiveInfo<?> hierarchy = getHierarchy(project, componentClassName);
        if(hierarchy == null) {
            return false;
        }
        IType type = hierarchy.getComponentType();
        // A hierarchy that could not resolve the component's own type is treated as "not a
        // design".
        if(type == null) {
            return false;
        }
        return ClassHierarchyReflectiveInfo.isDesignClass(type);
    }


    /**
     * Check if a type is a sub-class of or implements a Layout in provided project classpath hierarchy (including external jars)
     *
     * @param project the project to check
     * @param componentClassName the fully-qualified component class name to check if it's a Component Container
     * @return true, if given component in the context of given project is in fact a sub-class of or implement a Layout
     */
    public static boolean isLayout(IProject project, String componentClassName) {
        // Each check builds the hierarchy separately, so a class that is not a ComponentContainer
        // causes the hierarchy to be computed twice.
        return isComponentContainer(project, componentClassName) ||
                isSingleComponentContainer(project, componentClassName);
    }

    /**
     * Check if a type is a sub-class of a SingleComponentContainer in provided project classpath hierarchy (including external jars)
     *
     * @param project the project to check
     * @param componentClassName the fully-qualified component class name to check if it's a Component Container
     * @return true, if given component in the context of given project is in fact a sub-class of SingleComponentContainer
     */
    public static boolean isSingleComponentContainer(IProject project, String componentClassName) {
        return isSubclassOf(project, componentClassName, SingleComponentContainer.class.getName());
    }

    /**
     * Check if a type is a sub-class of an arbitrary class in provided project classpath hierarchy (including external jars)
     *
     * @param project the project to check
     * @param componentClassName the fully-qualified component class name to check
     * @param parentClassName fully-qualified name of the target parent class name / interface
     * @return true, if given component in the context of given project is in fact a sub-class of or an implementation of the target parent class / interface name
     */
    public static boolean isSubclassOf(IProject project, String componentClassName, String parentClassName) {
        ClassHierarchyReflectiveInfo<?> hierarchy = getHierarchy(project, componentClassName);
        // A failed lookup (null hierarchy) or a missing supertype list both give false rather than
        // an exception.
        if(hierarchy == null || hierarchy.getComponents() == null) {
            return false;
        }
        for(IType type : hierarchy.getComponents()) {
            // Compared by fully-qualified name only, so a match depends on the parent name being
            // exact, for example "com.vaadin.ui.ComponentContainer".
            if(parentClassName.equals(type.getFullyQualifiedName())) {
                return true;
            }
        }
        return false;
    }

    private static ClassHierarchyReflectiveInfo<?> getHierarchy(IProject project, String className) {
        try {
            return ClassHierarchyReflectiveInfo.getClassHierarchy(project, className, ClassHierarchyReflectiveInfo.RelationType.SUPER_TYPES);
        } catch(CoreException e) {
            // Errors are reported through the background handler and then treated as "not found",
            // so every public check in this class answers false instead of throwing.
            VisualDesignerPluginUtil.handleBackgroundException(project, IStatus.ERROR, "Unable to discover supertypes hierarchy", e);
        }
        return null;
    }

}
