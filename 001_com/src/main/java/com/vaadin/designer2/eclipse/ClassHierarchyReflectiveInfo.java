/*
 * Collects the types of an Eclipse Java project that stand in a chosen relation to a named base
 * type: its subtypes, its supertypes, or its whole type hierarchy. The constructor does all the
 * work: it resolves the base type in the project, builds a JDT type hierarchy, and keeps in an
 * insertion-ordered set the related types that lie in a search scope built from the project and
 * its referenced projects and that pass isTypeValid. getClassHierarchy accepts every related type,
 * while getComponentHierarchy keeps only AbstractComponent subclasses that are concrete, not
 * deprecated, not anonymous or member classes, and not UI or Window classes. When the project is
 * closed, is not a Java project, or cannot resolve the base type, components stays null and
 * isValid returns false. The static helpers check single types, for design-root annotations or for
 * being usable components, without building a whole hierarchy.
 */
package com.vaadin.designer2.eclipse;

import com.vaadin.annotations.DesignRoot;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;

/**
 * Utility class for inspecting relevant base type hierarchies from different
 * compilation units (i.e. projects).
 *
 * @param <T>
 *            base class that related types should be searched for
 */
public class ClassHierarchyReflectiveInfo<T> {

    public enum RelationType {
        ALL_TYPES, SUB_TYPES, SUPER_TYPES
    }

    /**
     * getAnnotation matches the name as it is written in the source, so the annotation is looked
     * up by both its qualified and its simple name.
     */
    private static final String DESIGNROOT_NAME = DesignRoot.class
            .getCanonicalName();

    private static final String DESIGNROOT_SIMPLENAME = DesignRoot.class
            .getSimpleName();

    /**
     * Stays null until the base type resolves; a LinkedHashSet keeps the hierarchy's order and
     * drops repeated types.
     */
    protected Collection<IType> components;

    private IType componentType;

    private ClassHierarchyReflectiveInfo(IProject project, Class<T> baseClass)
            throws CoreException {
        this(project, baseClass.getCanonicalName(), RelationType.SUB_TYPES);
    }

    private ClassHierarchyReflectiveInfo(IProject project, String baseClass,
            RelationType relationType) throws CoreException {
        // Each early return leaves components null, which isValid, containsClass and getComponents
        // all reflect.
        if (!project.isOpen()
                || !VisualDesignerPluginUtil.isJavaProject(project)) {
            return;
        }
        IJavaProject javaProject = JavaCore.create(project);
        if (javaProject == null) {
            return;
        }
        this.componentType = javaProject.findType(baseClass);
        if (this.componentType == null) {
            return;
        }
        this.components = new LinkedHashSet<>();
        init(javaProject, componentType, relationType);
    }

    /**
     * Get all {@link IType}-occurrences of classes and interfaces related to a
     * specific base class within the project.
     *
     * @param project
     *            The Project to search
     * @param baseClass
     *            The base class
     * @param relationType
     *            The relation to the base class, see
     *            {@link RelationType#ALL_TYPES},
     *            {@link RelationType#SUB_TYPES},
     *            {@link RelationType#SUPER_TYPES}
     * @return The class hierarchy wrapper object
     */
    public static <T> ClassHierarchyReflectiveInfo<T> getClassHierarchy(
            IProject project, String baseClass, RelationType relationType)
            throws CoreException {
        // Anonymous subclass whose filter accepts every related type in the project scope,
        // abstract ones included.
        return new ClassHierarchyReflectiveInfo<T>(project, baseClass,
                relationType) {
            @Override
            protected boolean isTypeValid(ITypeHierarchy typeHierarchy,
                    IType type) throws CoreException {
                return true;
            }
        };
    }

    /**
     * Get the Component type hierarchy.
     */
    public static ClassHierarchyReflectiveInfo<AbstractComponent> getComponentHierarchy(
            IProject project) throws CoreException {
        // Subtypes of AbstractComponent, filtered by the component rules rather than by the plain
        // class rules.
        return new ClassHierarchyReflectiveInfo<AbstractComponent>(project,
                AbstractComponent.class) {
            @Override
            protected boolean isTypeValid(ITypeHierarchy typeHierarchy,
                    IType type) throws CoreException {
                return ClassHierarchyReflectiveInfo.isValidComponent(typeHierarchy, type);
            }
        };
    }

    public static boolean isDesignClass(IType type) {
        return isAnnotationPresent(type, DESIGNROOT_SIMPLENAME)
                || isAnnotationPresent(type, DESIGNROOT_NAME);
    }

    public static boolean isValidComponent(IType type)
            throws JavaModelException {
        String componentName = Component.class.getCanonicalName();
        // Builds a hierarchy of this type's ancestors only; a type that does not implement
        // Component, directly or through a supertype, yields false without any further checks.
        ITypeHierarchy supertypeHierarchy = type
                .newSupertypeHierarchy(new NullProgressMonitor());
        for (IType superInterfaceType : supertypeHierarchy
                .getAllSuperInterfaces(type)) {
            if (superInterfaceType.getFullyQualifiedName()
                    .equals(componentName)) {
                // The same hierarchy is reused for the UI and Window superclass checks.
                return isValidComponent(supertypeHierarchy, type);
            }
        }
        return false;
    }

    private static boolean isAnnotationPresent(IType type,
            String annotationName) {
        IAnnotation annotation = type.getAnnotation(annotationName);
        // getAnnotation returns a handle even when no such annotation is declared, so exists()
        // decides.
        if (annotation != null && annotation.exists()) {
            return true;
        }
        return false;
    }

    private static boolean isSubclassOf(Class<?> superclass,
            ITypeHierarchy typeHierarchy, IType type) {
        // The type itself counts, so UI and Window are rejected along with their subclasses.
        if (type.getFullyQualifiedName().equals(superclass.getName())) {
            return true;
        }
        for (IType superclassType : typeHierarchy.getAllSuperclasses(type)) {
            if (superclassType.getFullyQualifiedName()
                    .equals(superclass.getName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValidClass(IType type) throws JavaModelException {
        // Only types that exist can fail: an existing abstract, deprecated, anonymous or member
        // type gives false, and any other type gives true.
        return !(type.exists() && (Flags.isAbstract(type.getFlags())
                || Flags.isDeprecated(type.getFlags()) || type.isAnonymous()
                || type.isMember()));
    }

    private static boolean isValidComponent(ITypeHierarchy typeHierarchy,
            IType type) throws JavaModelException {
        return isValidClass(type)
                && !(isSubclassOf(UI.class, typeHierarchy, type)
                        || isSubclassOf(Window.class,
                                typeHierarchy, type));
    }

    /**
     * Check whether a component is part of the hierarchy.
     *
     * @param className
     *            fully qualified name of the class
     * @param includeBaseClass
     *            whether the base class itself counts as part of the hierarchy
     * @return true if part of hierarchy; false otherwise
     */
    public boolean containsClass(String className, boolean includeBaseClass) {
        // The empty check comes first, so with no components found even the base class gives
        // false; for example, AbstractComponent with no accepted subtypes makes
        // containsClass("com.vaadin.ui.AbstractComponent", true) false.
        if (!isValid()) {
            return false;
        }
        if (includeBaseClass
                && componentType.getFullyQualifiedName().equals(className)) {
            return true;
        }
        for (IType clazz : components) {
            if (clazz.getFullyQualifiedName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return All found components excluding the base class.
     */
    public Iterable<IType> getComponents() {
        // Null when construction stopped early, so callers should check isValid first.
        return components;
    }

    public IType getComponentType() {
        return componentType;
    }

    /**
     * @return true If any components have been found
     */
    public boolean isValid() {
        return components != null && components.size() > 0;
    }

    /**
     * Default filter, used unless a subclass overrides it; both factories override it.
     */
    protected boolean isTypeValid(ITypeHierarchy typeHierarchy, IType type)
            throws CoreException {
        return isValidClass(type);
    }

    private void init(IJavaProject javaProject, IType componentType,
            RelationType relationType)
                    throws JavaModelException, CoreException {
        ITypeHierarchy typeHierarchy = null;
        // SUPER_TYPES needs only ancestors, so a supertype hierarchy is enough; subtypes and the
        // whole hierarchy need the full type hierarchy.
        switch (relationType) {
        case SUPER_TYPES:
            typeHierarchy = componentType
                    .newSupertypeHierarchy(new NullProgressMonitor());
            break;
        case ALL_TYPES:
        case SUB_TYPES:
        default:
            typeHierarchy = componentType
                    .newTypeHierarchy(new NullProgressMonitor());
            break;
        }
        if (typeHierarchy == null) {
            return;
        }
        IType[] allRelatedTypes = null;
        switch (relationType) {
        case SUPER_TYPES:
            allRelatedTypes = typeHierarchy.getAllSupertypes(componentType);
            break;
        case SUB_TYPES:
            allRelatedTypes = typeHierarchy.getAllSubtypes(componentType);
            break;
        case ALL_TYPES:
        default:
            allRelatedTypes = typeHierarchy.getAllTypes();
            break;
        }
        // The true flag adds referenced projects to the scope, so types from projects this one
        // depends on are kept as well.
        IJavaSearchScope projectScope = SearchEngine.createJavaSearchScope(
                new IJavaElement[] { javaProject }, true);
        for (IType type : allRelatedTypes) {
            if (projectScope.encloses(type) && isTypeValid(typeHierarchy, type))
                components.add(type);
        }

    }
}
