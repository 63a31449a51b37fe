package com.vaadin.designer2.eclipse;

import org.eclipse.core.resources.IProject;

/**
 * A common interface class that provides additional methods for jobs that run
 * for at least one project
 *
 */
public interface DesignerProjectJob {

    /**
     * Runs the job
     */
    void runAsync();

    /**
     *
     * @return the project that the job is running for
     */
    IProject getProject();

}
