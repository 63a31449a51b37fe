/*
 * Reacts to POST_CHANGE workspace events by walking the resource delta, collecting projects that
 * were just added or opened and are accessible, and passing each to
 * VisualDesignerPlugin.initProject with the plugin's bundle context. Other event types are
 * ignored. If the delta visit throws, the error goes to the background exception handler, and
 * projects collected before the failure are still initialized.
 */
package com.vaadin.designer2.eclipse;

import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * Listens for projects added to or opened in the eclipse workspace
 *
 */
final class ProjectResourceChangeListener implements IResourceChangeListener {
    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.
     * eclipse.core.resources.IResourceChangeEvent)
     */
    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        // Initialize projects that were added or opened
        switch (event.getType()) {
        // Only POST_CHANGE is handled; other event types fall through to the default case and do
        // nothing.
        case IResourceChangeEvent.POST_CHANGE:
            List<IProject> newProjects = getNewProjects(event.getDelta());
            for (IProject newProject : newProjects) {
                // Reads the plugin's static instance, so that instance must already be set when
                // workspace events start arriving.
                VisualDesignerPlugin.initProject(newProject,
                        VisualDesignerPlugin.instance.getBundle()
                                .getBundleContext());
            }
            break;
        default:
            break;

        }

    }

    private List<IProject> getNewProjects(IResourceDelta delta) {
        final List<IProject> newProjects = new LinkedList<IProject>();

        try {
            delta.accept(new IResourceDeltaVisitor() {
                public boolean visit(IResourceDelta delta)
                        throws CoreException {
                    if (delta.getResource().getType() == IResource.PROJECT) {
                        // The OPEN flag marks a change in open state, set when a project is closed
                        // as well as opened, so the isAccessible check below drops projects that
                        // were just closed.
                        if (delta.getKind() == IResourceDelta.ADDED
                                || (delta.getFlags() & IResourceDelta.OPEN) != 0) {
                            IProject newProject = (IProject) delta.getResource();
                            if (newProject.isAccessible()) {
                                newProjects.add(newProject);
                            }
                        }
                    }
                    // Returns true only for the workspace root, so the visitor descends just one
                    // level: projects are visited, their contents are not.
                    return delta.getResource()
                            .getType() == IResource.ROOT;
                }
            });
        } catch (CoreException ce) {
            VisualDesignerPluginUtil.handleBackgroundException(ce);
        }

        return newProjects;
    }
}
