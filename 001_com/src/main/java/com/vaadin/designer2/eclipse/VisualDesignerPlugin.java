/*
 * Activator that links each accessible project to its own jobs and server through session
 * properties. start registers the service factory, sends the plug-in info, runs initProject on
 * every accessible project and then adds the workspace listener. stop undoes this: it removes the
 * listener, cancels and clears each project's properties through stopProject, and drops the
 * provider and the log handler. The constructor sets the static instance and stop clears it, so
 * getInstance is non-null from construction until stop. Session properties live only in memory, so
 * this setup is made again on every start.
 */
package com.vaadin.designer2.eclipse;

import com.vaadin.designer2.eclipse.editors.LogHandler;
import com.vaadin.designer2.eclipse.internal.EclipseApplicationServer;
import com.vaadin.designer2.eclipse.internal.ProjectJobFactory;
import com.vaadin.designer2.eclipse.licensing.EclipseLicenseValidationService;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ServiceFactoryProvider;
import com.vaadin.designer2.services.analytics.AnalyticsService;
import com.vaadin.designer2.services.annotations.SharedServiceProvider;
import com.vaadin.sass.internal.ScssStylesheet;

import java.util.logging.Handler;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the plug-in. On start it sets up every open project, and every project opened or
 * added later, with its component scan job, its built-in style scan job and its editor application
 * server. It is also the provider of the shared services.
 */
@SharedServiceProvider
public class VisualDesignerPlugin extends AbstractUIPlugin
        implements ServiceFactoryProvider {

    /**
     * The plug-in's name, used as a dialog title.
     */
    public static final String NAME = Messages.Plugin_title;

    /**
     * Project session property holding the project's {@link EclipseApplicationServer}.
     */
    public static final QualifiedName SERVER_QNAME = new QualifiedName(
            "com.vaadin.designer2", "server"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * File session property marking a design that failed validation: {@link Boolean#FALSE} for an
     * invalid design, unset for a valid one.
     */
    public static final QualifiedName VALIDATION_MARK_QN = new QualifiedName(
            "com.vaadin.designer2", "validationMark"); //$NON-NLS-1$ //$NON-NLS-2$

    private static final String SERVICE_FACTORY_ID = "com.vaadin.designer2"; //$NON-NLS-1$

    /**
     * The running plug-in, null before it is created and after it is stopped.
     */
    static VisualDesignerPlugin instance;

    /**
     * Added only after the open projects are set up in start, and removed first in stop.
     */
    private final IResourceChangeListener projectListener = new ProjectResourceChangeListener();

    /**
     * Attached to projectLogger in start and detached in stop.
     */
    private final Handler logHandler = new LogHandler();

    /**
     * The parent logger of the project's classes, held so that it keeps the handler.
     */
    private final Logger projectLogger = Logger
            .getLogger("com.vaadin.designer2"); //$NON-NLS-1$

    /**
     * Created in start, so getServiceFactory returns null before the plug-in has started.
     */
    private ServiceFactory serviceFactory;

    public VisualDesignerPlugin() {
        // The instance is set here rather than in start, so getInstance already works while start
        // runs.
        instance = this;
    }

    /**
     * @return the running plug-in, or null when it is not running
     */
    public static VisualDesignerPlugin getInstance() {
        return instance;
    }

    /**
     * Sets up a project: its component scan job and its built-in style scan job under the adapter
     * keys read by the adapter factory, and its editor application server under
     * {@link #SERVER_QNAME}.
     *
     * @param project
     *            an open project
     * @param context
     *            the plug-in's bundle context
     */
    static void initProject(IProject project, BundleContext context) {
        // stopProject clears these same three properties later.
        try {
            project.setSessionProperty(
                    VisualDesignerPluginUtil
                            .getQualifiedName(ProjectComponents.class),
                    ProjectJobFactory.createProjectComponentsJob(project));
            project.setSessionProperty(
                    VisualDesignerPluginUtil
                            .getQualifiedName(ThemesSupport.class),
                    ProjectJobFactory.createThemesSupportJob(project));
            // Setting the property again replaces any server held under this key before.
            project.setSessionProperty(SERVER_QNAME,
                    new EclipseApplicationServer(project));
        } catch (CoreException e) {
            // One try covers all three, so a failure on one property leaves the properties after
            // it unset. For example, a failing first call leaves the project with neither jobs nor
            // server.
            VisualDesignerPluginUtil.handleBackgroundException(project,
                    IStatus.ERROR, "Failed to set up project " //$NON-NLS-1$
                            + project.getName(),
                    e);
        }
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // The SASS compiler re-reads the logging configuration, which takes every handler off,
        // when its stylesheet class loads: loaded first, it leaves the handler on.
        Class.forName(ScssStylesheet.class.getName());
        projectLogger.addHandler(logHandler);

        serviceFactory = new ServiceFactory(this);
        serviceFactory.registerServiceImpl(EclipseLicenseValidationService.class);
        ServiceFactory.registerServiceFactoryProvider(this);
        // Sends the bundle name, the bundle version and the plug-in version once on each start.
        ServiceFactory.getSharedService(AnalyticsService.class).sendPluginInfo(
                VisualDesignerPluginUtil.getEclipseBundleName(),
                VisualDesignerPluginUtil.getEclipseBundleVersion(),
                VisualDesignerPluginUtil.getPluginVersion());

        // Closed projects are skipped, because setSessionProperty throws for a project that is not
        // open.
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot()
                .getProjects()) {
            if (project.isAccessible()) {
                initProject(project, context);
            }
        }
        // Registered for POST_CHANGE only, so events come after each workspace change is complete.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(
                projectListener, IResourceChangeEvent.POST_CHANGE);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The finally block makes super.stop run even when a project's cleanup throws. In that
        // case the later projects, the provider registration, the log handler and instance stay as
        // they were.
        try {
            // Removed first, so no project events arrive while the projects are being taken down.
            ResourcesPlugin.getWorkspace()
                    .removeResourceChangeListener(projectListener);
            for (IProject project : ResourcesPlugin.getWorkspace().getRoot()
                    .getProjects()) {
                if (project.isAccessible()) {
                    stopProject(project);
                }
            }
            ServiceFactory.unregisterServiceFactoryProvider(this);
            projectLogger.removeHandler(logHandler);
            instance = null;
        } finally {
            super.stop(context);
        }
    }

    /**
     * Cancels the project's jobs and removes what {@link #initProject(IProject, BundleContext)} set
     * up.
     */
    private static void stopProject(IProject project) throws CoreException {
        // The same keys that initProject used for the two jobs.
        QualifiedName[] jobKeys = {
                VisualDesignerPluginUtil
                        .getQualifiedName(ProjectComponents.class),
                VisualDesignerPluginUtil.getQualifiedName(ThemesSupport.class) };
        for (QualifiedName key : jobKeys) {
            Object job = project.getSessionProperty(key);
            // A property that is not a Job is not cancelled but is still cleared below. A missing
            // property is null and fails the instanceof test.
            if (job instanceof Job) {
                ((Job) job).cancel();
            }
            project.setSessionProperty(key, null);
        }
        // Only the property is cleared; the server object itself gets no call here.
        project.setSessionProperty(SERVER_QNAME, null);
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return serviceFactory;
    }

    @Override
    public String getServiceFactoryId() {
        return SERVICE_FACTORY_ID;
    }
}
