/*
 * Typed wrappers around Adapters.adapt. The two project lookups return whatever adapter is
 * available for the project and the interface, and they return null when there is none.
 */
package com.vaadin.designer2.eclipse.util;

import com.vaadin.designer2.eclipse.ProjectComponents;
import com.vaadin.designer2.eclipse.ThemesSupport;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Looks up the adapters of projects and other elements, such as the project jobs that the plug-in
 * sets up for each project.
 */
public final class AdapterUtils {

    private AdapterUtils() {
    }

    /**
     * @return the component scan job of the project
     */
    public static ProjectComponents getProjectComponents(IProject project) {
        return getAdapter(project, ProjectComponents.class);
    }

    /**
     * @return the built-in style scan job of the project
     */
    public static ThemesSupport getThemesSupport(IProject project) {
        return getAdapter(project, ThemesSupport.class);
    }

    /**
     * @return the element itself if it is of the given type, else its adapter to that type, or
     *         null
     */
    public static <T> T getAdapter(IAdaptable element, Class<T> adapterType) {
        // Adapters.adapt also asks the element's own getAdapter and then the registered adapter
        // factories.
        return Adapters.adapt(element, adapterType);
    }
}
