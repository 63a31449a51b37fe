package com.vaadin.designer2.eclipse;

import com.vaadin.designer2.server.ComponentClassGroups;

import org.eclipse.core.resources.IProject;

/**
 * Provides a type for the ProjectComponent resolution
 *
 */
public interface ProjectComponents extends DesignerProjectJob {

    /**
     * Project component changes are noted
     *
     */
    class ProjectComponentsChangeEvent {

        /**
         * Both values are fixed at construction.
         */
        private final ComponentClassGroups groups;

        private final IProject project;

        public ProjectComponentsChangeEvent(IProject project,
                ComponentClassGroups groups) {
            this.project = project;
            this.groups = groups;
        }

        public ComponentClassGroups getGroups() {
            return groups;
        }

        public IProject getProject() {
            return project;
        }
    }

    /**
     * A listener for project component change events
     *
     */
    interface ProjectComponentsChangeListener {
        /**
         * Receives the project together with its new component groups.
         */
        void projectComponentsChanged(ProjectComponentsChangeEvent e);
    }

    void addProjectComponentsChangeListener(
            ProjectComponentsChangeListener listener);

    /**
     * Current component groups of the project.
     */
    ComponentClassGroups getComponents();

    /**
     * Sets the components of the project
     *
     * @param groups
     *            the new ComponentClassGroups for the project
     */
    void setComponents(ComponentClassGroups groups);

    void removeProjectComponentsChangeListener(
            ProjectComponentsChangeListener listener);
}
