package org.eclipse.m2e.core.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for m2e: the Maven projects of the workspace.
 */
public interface IMavenProjectRegistry {

    /**
     * @return the facade of a known Maven project, or null
     */
    IMavenProjectFacade getProject(IProject project);

    /**
     * @return the facade of the project, or null if it is no Maven project
     */
    IMavenProjectFacade create(IProject project, IProgressMonitor monitor);
}
