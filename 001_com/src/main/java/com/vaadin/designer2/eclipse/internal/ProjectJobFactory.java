package com.vaadin.designer2.eclipse.internal;

import com.vaadin.designer2.eclipse.ProjectComponents;
import com.vaadin.designer2.eclipse.ThemesSupport;

import org.eclipse.core.resources.IProject;

/**
 * Produces Project-specific services, performing background Classpath analysis and monitoring.
 *
 */
public final class ProjectJobFactory {

    /**
     * Only static factory methods; the class is never instantiated.
     */
    private ProjectJobFactory() {
        // prevent init of the class
    }

    /**
     * Creates a new {@link ProjectComponents} instance for the provided project.
     *
     * @param project target project
     * @return new component handler instance
     */
    public static ProjectComponents createProjectComponentsJob(IProject project) {
        // Returns a new, unscheduled job on every call; scanning starts only when runAsync is
        // invoked.
        return new ProjectComponentsImpl(project);
    }

    /**
     * Creates a new {@link ThemesSupport} instance for the provided project.
     *
     * @param project target project
     * @return new support instance
     */
    public static ThemesSupport createThemesSupportJob(IProject project) {
        // Creates a new instance on each call; nothing is cached per project.
        return new ThemesSupportImpl(project);
    }

}
