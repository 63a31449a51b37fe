package org.eclipse.m2e.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.project.IMavenProjectRegistry;

/**
 * Stand-in for m2e: a registry that knows no Maven projects.
 */
public final class MavenPlugin {

    /**
     * Both lookups give null here, whereas m2e's registry returns a facade for each Maven project
     * in the workspace.
     */
    private static final IMavenProjectRegistry REGISTRY = new IMavenProjectRegistry() {

        @Override
        public IMavenProjectFacade getProject(IProject project) {
            return null;
        }

        @Override
        public IMavenProjectFacade create(IProject project,
                IProgressMonitor monitor) {
            return null;
        }
    };

    private MavenPlugin() {
    }

    public static IMavenProjectRegistry getMavenProjectRegistry() {
        return REGISTRY;
    }
}
