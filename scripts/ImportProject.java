/*
 * Starts an Equinox framework with the given configuration and workspace folders, finds the
 * org.eclipse.core.resources bundle among its bundles and drives the workspace API by reflection.
 * It loads the .project description from <workspace>/<name>, creates the project if the workspace
 * does not know it yet, opens it, waits until the auto-build and charset jobs are done, saves the
 * workspace and shuts the framework down. Arguments are positional, so fewer than three gives
 * ArrayIndexOutOfBoundsException, and a framework without the resources bundle fails at
 * findFirst().get().
 */
import java.io.File;
import java.util.Arrays;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;

/**
 * Imports the project in a workspace folder into that workspace, without a workbench, as File &gt; Import &gt;
 * Existing Projects does: {@code java -cp <org.eclipse.osgi jar> ImportProject.java <configuration> <workspace> <name>}.
 * The workspace's resources bundle is reached by reflection, since it lives inside the started framework.
 */
public class ImportProject {

    public static void main(String[] args) throws Exception {
        // startup returns the system bundle's context, whose getBundles lists every installed
        // bundle; the resources bundle is picked by its symbolic name.
        Bundle resources = Arrays.stream(EclipseStarter.startup(new String[] { "-configuration", args[0],
                "-data", args[1], "-consoleLog" }, null).getBundles())
                .filter(b -> "org.eclipse.core.resources".equals(b.getSymbolicName())).findFirst().get();
        Class<?> workspaceType = resources.loadClass("org.eclipse.core.resources.IWorkspace");
        Class<?> rootType = resources.loadClass("org.eclipse.core.resources.IWorkspaceRoot");
        Class<?> projectType = resources.loadClass("org.eclipse.core.resources.IProject");
        Class<?> descriptionType = resources.loadClass("org.eclipse.core.resources.IProjectDescription");
        Class<?> pathType = resources.loadClass("org.eclipse.core.runtime.IPath");
        Class<?> monitorType = resources.loadClass("org.eclipse.core.runtime.IProgressMonitor");

        Class<?> plugin = resources.loadClass("org.eclipse.core.resources.ResourcesPlugin");
        Object workspace = plugin.getMethod("getWorkspace").invoke(null);
        Object dotProject = resources.loadClass("org.eclipse.core.runtime.Path")
                .getMethod("fromOSString", String.class)
                .invoke(null, new File(new File(args[1], args[2]), ".project").getAbsolutePath());
        Object description = workspaceType.getMethod("loadProjectDescription", pathType).invoke(workspace, dotProject);
        // The project lies in the workspace folder itself: its default location
        descriptionType.getMethod("setLocation", pathType).invoke(description, (Object) null);
        Object root = workspaceType.getMethod("getRoot").invoke(workspace);
        Object project = rootType.getMethod("getProject", String.class).invoke(root, args[2]);
        // create runs only for a project new to the workspace, so running the script again just
        // opens and saves.
        if (!(Boolean) projectType.getMethod("exists").invoke(project)) {
            // Null stands for no progress monitor, here and in the calls below.
            projectType.getMethod("create", descriptionType, monitorType).invoke(project, description, null);
        }
        projectType.getMethod("open", monitorType).invoke(project, (Object) null);
        // Opening the project starts its build, and its encoding setting one more: the save waits for them
        Class<?> jobManagerType = resources.loadClass("org.eclipse.core.runtime.jobs.IJobManager");
        Object jobManager = resources.loadClass("org.eclipse.core.runtime.jobs.Job").getMethod("getJobManager")
                .invoke(null);
        Object[] families = { plugin.getField("FAMILY_AUTO_BUILD").get(null), resources
                .loadClass("org.eclipse.core.internal.resources.CharsetDeltaJob").getField("FAMILY_CHARSET_DELTA")
                .get(null) };
        // Joining one family can leave jobs of the other still queued, so passes repeat until a
        // pass, checking before each join, finds both families empty.
        for (boolean busy = true; busy;) {
            busy = false;
            for (Object family : families) {
                busy |= ((Object[]) jobManagerType.getMethod("find", Object.class).invoke(jobManager, family)).length > 0;
                jobManagerType.getMethod("join", Object.class, monitorType).invoke(jobManager, family, null);
            }
        }
        // save(true, ...) is a full save, which writes the workspace state so that a later start
        // sees the imported project.
        workspaceType.getMethod("save", boolean.class, monitorType).invoke(workspace, true, null);
        EclipseStarter.shutdown();
    }
}
