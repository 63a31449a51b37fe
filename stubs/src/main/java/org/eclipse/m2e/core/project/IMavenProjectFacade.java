package org.eclipse.m2e.core.project;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for m2e: the folders of a Maven project.
 */
public interface IMavenProjectFacade {

    /**
     * @return the resource folders, project relative
     */
    IPath[] getResourceLocations();

    /**
     * @return the compile source folders, project relative
     */
    IPath[] getCompileSourceLocations();
}
