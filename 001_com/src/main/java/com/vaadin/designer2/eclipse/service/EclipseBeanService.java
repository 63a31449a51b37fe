/*
 * Builds the property list of a class named by its fully qualified name. findType resolves the
 * name in the project's Java model. getBeanPropertyList then walks the class and its supertypes,
 * and collectProperties keeps each getter's name, found by getPropertyName, in a TreeSet that
 * sorts the names and drops duplicates. setProject must be called first: with no project, or a
 * closed or non-Java one, every bean is reported as not found.
 */
package com.vaadin.designer2.eclipse.service;

import com.vaadin.designer2.services.AbstractService;
import com.vaadin.designer2.services.BeanService;
import com.vaadin.designer2.services.bean.BeanNotFoundException;
import com.vaadin.designer2.services.bean.BeanProperty;
import com.vaadin.shared.util.SharedUtil;

import java.beans.Introspector;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Bean service of an editor: finds the bean properties of a class of the editor's project through
 * JDT, without loading the class. A bean property is a public getter without parameters, declared
 * in the class or a supertype other than {@link Object}; "isX" getters count for boolean values.
 */
public class EclipseBeanService extends AbstractService implements BeanService {

    private static final Logger LOGGER = Logger
            .getLogger(EclipseBeanService.class.getName());

    /**
     * Null until setProject is called.
     */
    private IProject project;

    /**
     * Sets the project whose class path holds the beans.
     */
    public void setProject(IProject project) {
        this.project = project;
    }

    /**
     * @return the properties sorted by name, each with its name made human friendly as caption
     */
    @Override
    public List<BeanProperty> getBeanPropertyList(String beanName)
            throws BeanNotFoundException {
        IType type = findType(beanName);
        if (type == null) {
            throw new BeanNotFoundException(beanName);
        }
        // A sorted set, so a property declared in both a class and its supertype, such as an
        // overridden getName, is listed once and in name order.
        TreeSet<String> names = new TreeSet<>();
        try {
            // Building the hierarchy can throw, and that failure is reported as the bean not being
            // found.
            ITypeHierarchy hierarchy = type
                    .newSupertypeHierarchy(new NullProgressMonitor());
            collectProperties(type, names);
            // getAllSupertypes gives superclasses and interfaces alike. Only java.lang.Object is
            // skipped, so its getClass never shows up as a "class" property.
            for (IType supertype : hierarchy.getAllSupertypes(type)) {
                if (!Object.class.getName()
                        .equals(supertype.getFullyQualifiedName())) {
                    collectProperties(supertype, names);
                }
            }
        } catch (JavaModelException e) {
            LOGGER.log(Level.WARNING, "Failed to read bean " + beanName, e); //$NON-NLS-1$
            throw new BeanNotFoundException(beanName);
        }
        List<BeanProperty> properties = new ArrayList<>();
        for (String name : names) {
            properties.add(new BeanProperty(name,
                    SharedUtil.propertyIdToHumanFriendly(name)));
        }
        return properties;
    }

    private IType findType(String beanName) {
        // A null or closed project finds no type, and the caller turns that into
        // BeanNotFoundException.
        if (project == null || !project.isOpen()) {
            return null;
        }
        IJavaProject javaProject = JavaCore.create(project);
        try {
            // findType returns null for a name that is not on the project's build path.
            return javaProject.exists() ? javaProject.findType(beanName)
                    : null;
        } catch (JavaModelException e) {
            LOGGER.log(Level.WARNING, "Failed to find bean " + beanName, e); //$NON-NLS-1$
            return null;
        }
    }

    private static void collectProperties(IType type, TreeSet<String> names)
            throws JavaModelException {
        for (IMethod method : type.getMethods()) {
            String name = getPropertyName(type, method);
            if (name != null) {
                names.add(name);
            }
        }
    }

    /**
     * @return the name of the property read by the method, or null if it is no getter
     */
    private static String getPropertyName(IType type, IMethod method)
            throws JavaModelException {
        int flags = method.getFlags();
        // Interface methods count as public even without the flag, since interface members are
        // implicitly public.
        boolean isPublic = Flags.isPublic(flags) || type.isInterface();
        if (!isPublic || Flags.isStatic(flags) || method.isConstructor()
                || method.getNumberOfParameters() != 0) {
            return null;
        }
        String methodName = method.getElementName();
        String returnType = method.getReturnType();
        // getX counts for any non-void return type, and the length check rules out a method named
        // just "get".
        if (methodName.startsWith("get") && methodName.length() > 3 //$NON-NLS-1$
                && !Signature.SIG_VOID.equals(returnType)) {
            // decapitalize lowers the first letter unless the first two letters are both upper
            // case. For example, getFirstName gives firstName, but getURL gives URL.
            return Introspector.decapitalize(methodName.substring(3));
        } else if (methodName.startsWith("is") && methodName.length() > 2 //$NON-NLS-1$
                && Signature.SIG_BOOLEAN.equals(returnType)) {
            return Introspector.decapitalize(methodName.substring(2));
        }
        return null;
    }
}
