package com.vaadin.designer2.eclipse.internal;

import com.vaadin.designer2.eclipse.ClassHierarchyReflectiveInfo;
import com.vaadin.designer2.eclipse.ProjectComponents;
import com.vaadin.designer2.eclipse.VisualDesignerPlugin;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.model.vaadin.AddonComponents;
import com.vaadin.designer2.model.vaadin.CoreComponents;
import com.vaadin.designer2.server.ComponentClassGroups;
import com.vaadin.ui.AbstractComponent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.osgi.framework.Bundle;

/**
 * Internal implementation of ProjectComponents interface, detailed information related to interface methods can be
 * found there.
 * </p> Additional features:
 * </p> - background scheduling and discovery of Component availability
 *
 */
public class ProjectComponentsImpl extends Job implements ProjectComponents {

    public static final String COM_VAADIN_UI_THEMES_PCKG = "com.vaadin.ui.themes"; //$NON-NLS-1$

    private static final Logger LOG = Logger.getLogger(ProjectComponentsImpl.class.getName());

    private final AtomicReference<ComponentClassGroups> myGroups;
    private final List<ProjectComponentsChangeListener> myListeners;
    /**
     * Weak reference, so this job does not keep a deleted or closed project in memory; scanning
     * stops once it is gone.
     */
    private final WeakReference<IProject> myProject;

    /**
     * Create a new instance for a single project.
     *
     * @param project the project to use this instance component handler
     */
    ProjectComponentsImpl(IProject project) {
        super(Messages.Scanning_job_name);
        myProject = new WeakReference<>(project);
        // Copy-on-write lets listeners be added or removed from any thread, even during
        // notification; each notification iterates over a snapshot.
        myListeners = new CopyOnWriteArrayList<>();
        // Starts with EMPTY_GROUPS, so getComponents never returns null before the first scan
        // finishes.
        myGroups = new AtomicReference<>(ComponentClassGroups.EMPTY_GROUPS);

        // It's not a user job
        setUser(false);
    }

    /**
     * See {@link ProjectComponents#addProjectComponentsChangeListener(ProjectComponentsChangeListener)}
     */
    @Override
    public void addProjectComponentsChangeListener(ProjectComponentsChangeListener listener) {
        myListeners.add(listener);
    }

    /**
     * See {@link ProjectComponents#getComponents()}
     */
    @Override
    public ComponentClassGroups getComponents() {
        return myGroups.get();
    }

    /**
     * See {@link ProjectComponents#setComponents(ComponentClassGroups)}
     */
    @Override
    public void setComponents(ComponentClassGroups groups) {
        myGroups.set(groups);
    }

    /**
     * See {@link ProjectComponents#getProject()}
     */
    @Override
    public IProject getProject() {
        return myProject.get();
    }

    /**
     * See {@link ProjectComponents#runAsync()}
     */
    @Override
    public void runAsync() {
        schedule();
    }

    /**
     * See {@link ProjectComponents#removeProjectComponentsChangeListener(ProjectComponentsChangeListener)}
     */
    @Override
    public void removeProjectComponentsChangeListener(ProjectComponentsChangeListener listener) {
        myListeners.remove(listener);
    }

    /**
     * This is a {@link Job}-specific method. Scans the project components while the plugin bundle is active.
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        Bundle bundle = VisualDesignerPlugin.getInstance().getBundle();
        // Skips scanning when the plugin bundle is no longer active, still reporting OK so no
        // error is shown.
        if(bundle.getState() != Bundle.ACTIVE) {
            return Status.OK_STATUS;
        }
        monitor.beginTask(Messages.Scanning_job_task_start, 2);
        updateComponents();
        monitor.worked(1);
        monitor.done();
        return Status.OK_STATUS;
    }

    /**
     * Returns true if the job is neither scheduled nor running.
     */
    public boolean shouldSchedule() {
        // NONE means the job is not waiting, sleeping or running.
        if(getState() == Job.NONE) {
            return true;
        }
        return false;
    }

    private boolean isProjectOpen() {
        IProject project = getProject();
        if(project != null && project.isOpen()) {
            return true;
        }
        return false;
    }

    /**
     * Will notify all of the interested listeners of the components change event.
     *
     * @param event event instance, which should be published to listeners
     */
    private void notifyProjectComponentsChange(ProjectComponentsChangeEvent event) {

        for(ProjectComponentsChangeListener listener : myListeners) {
            listener.projectComponentsChanged(event);
        }
    }

    /**
     * Retrieves all components from the classpath and builds and {@link ComponentClassGroups} based on results.
     *
     * @return component groups instance (can be EMPTY if the parsing failed)
     */
    private ComponentClassGroups scanProject() {
        IProject project = getProject();
        if(project != null && isProjectOpen()) {
            try {
                ClassHierarchyReflectiveInfo<AbstractComponent> classInfo = ClassHierarchyReflectiveInfo.getComponentHierarchy(project);
                AddonComponents addons = new AddonComponents();
                // An invalid hierarchy yields no add-ons, but the core component list is still
                // returned.
                if(classInfo.isValid()) {
                    // outputs list of the available components in the project classpath
                    RootIdentity coreComponentIdentity = new RootIdentity();
                    for(IType type : classInfo.getComponents()) {
                        // Only types from the first root that passes the core check count as core.
                        // Every other root, including a second vaadin-server jar, is treated as an
                        // add-on.
                        boolean coreComponent = coreComponentIdentity.isExpectedRoot((IPackageFragmentRoot) type.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT));
                        if(!coreComponent) {
                            addons.registerAddonComponentClass(type.getFullyQualifiedName());
                        }
                    }
                }
                // Core names always come from the fixed CoreComponents list, not from the scan.
                return new ComponentClassGroups(CoreComponents.getComponentClassNames(), addons.getAddonComponentsClassNames());
            } catch(CoreException e) {
                // After a failure the scan returns EMPTY_GROUPS, which can replace earlier
                // non-empty groups and notify listeners of that change.
                VisualDesignerPluginUtil.handleBackgroundException(getProject(), IStatus.ERROR, "Failed to setup component list", e);
            }
        }
        return ComponentClassGroups.EMPTY_GROUPS;
    }

    /**
     * Scans the project and notifies listeners if necessary.
     */
    private void updateComponents() {
        IProject project = getProject();
        if(project == null) {
            return;
        }

        ComponentClassGroups components = scanProject();
        ComponentClassGroups oldComponents = myGroups.get();

        // Listeners are notified only when the scan result actually differs from the current
        // groups.
        if(!Objects.equals(components, oldComponents)) {
            // compareAndSet against the value read before comparing. If setComponents replaced the
            // groups in the meantime, this scan's result is dropped and no event is fired.
            boolean wasChanged = myGroups.compareAndSet(oldComponents, components);
            if(wasChanged) {
                notifyProjectComponentsChange(new ProjectComponentsChangeEvent(project, components));
            }
        }
    }

    /**
     * Tracks current RootIdentity of IPackageFragmentRoot; Used to separate out Core Components from Add-on Components
     */
    private static class RootIdentity {

        private IPackageFragmentRoot validRoot;

        /**
         * Match root for same identity. Mixed usage may return unexpected results.
         *
         * @return true, if the root matches previously stored root or this root is considered core component (when tested first time)
         */
        public boolean isExpectedRoot(IPackageFragmentRoot root) {
            // The first root that passes the check becomes the core root for this instance. Until
            // then, roots failing the check return false.
            if(validRoot == null) {
                if(isExpectedRootCheck(root)) {
                    validRoot = root;
                    return true;
                }
            }
            return Objects.equals(validRoot, root);
        }

        /**
         * Returns true if the classpath fragment belongs to the core component set.
         *
         * @return true, if package fragment is considered a Vaadin core component package
         */
        private boolean isExpectedRootCheck(IPackageFragmentRoot root) {
            try {
                // Only binary (jar) roots can be core; source folders never are.
                if(root.getKind() != IPackageFragmentRoot.K_BINARY) {
                    return false;
                }
                // Matches by file name prefix; for example, a root named "vaadin-server-8.1.0.jar"
                // qualifies.
                if(root.getElementName().startsWith("vaadin-server-")) { //$NON-NLS-1$
                    return true;
                }
            } catch(JavaModelException e) {
                // A Java model error is logged and the root is treated as not core.
                LOG.log(Level.SEVERE, "Invalid package fragment root.", e);
            }
            return false;
        }

    }

}
