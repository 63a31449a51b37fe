package com.vaadin.designer2.eclipse.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.project.IMavenProjectRegistry;

/**
 * Provides helper methods to retrieve the appropriate source folder for
 * resources and code for a given java element.
 *
 */
@SuppressWarnings("restriction")
public final class SourceFolderUtils {

    private final static Logger LOGGER = Logger.getLogger(SourceFolderUtils.class.getCanonicalName());

    private SourceFolderUtils() {
    }

    /**
     * Gets the first resources folder for the given maven project.
     *
     * @param p
     *            project to get the default maven resource root folder of
     * @return default maven resource root for the given maven project.
     */
    public static IPath getMavenResourcesRootFolder(IProject p) {
        // The result comes from the filter search, so it may be a fallback folder rather than a
        // declared Maven resource location.
        if (VisualDesignerPluginUtil.isMavenProject(p)) {
            return getResourcesRootFolder(JavaCore.create(p)).getPath();
        } else {
            throw new IllegalArgumentException(
                    "The provided project is not maven project");
        }
    }

    /**
     * Gets the resources folders for the given maven project.
     *
     * @param p
     *            project to get the resource folders for
     * @return IPath[] holding all resources folders for the given project.
     */
    public static IPath[] getMavenResourcesRootFolders(IProject p) {
        // A Maven project whose facade cannot be created also gets IllegalArgumentException.
        if (VisualDesignerPluginUtil.isMavenProject(p)) {
            IMavenProjectFacade facade = getMavenFacade(p);
            if (facade != null) {
                return facade.getResourceLocations();
            }
        }
        throw new IllegalArgumentException(
                "The provided project is not maven project");
    }

    /**
     * Get the first source folder for the given maven project.
     *
     * @param p
     *            project to get the default maven souce root folder of
     * @return default source root for the given maven project.
     */
    public static IPath getMavenSourceRootFolder(IProject p) {
        if (VisualDesignerPluginUtil.isMavenProject(p)) {
            return getSourceRootFolder(JavaCore.create(p)).getPath();
        } else {
            throw new IllegalArgumentException(
                    "The provided project is not maven project");
        }
    }

    /**
     * Gets the source folders for the given maven project.
     *
     * @param p
     *            project to get the resource folders for
     * @return IPath[] holding all source folders for the given project.
     */
    public static IPath[] getMavenSourceRootFolders(IProject p) {
        if (VisualDesignerPluginUtil.isMavenProject(p)) {
            IMavenProjectFacade facade = getMavenFacade(p);
            if (facade != null) {
                return facade.getCompileSourceLocations();
            }
        }
        throw new IllegalArgumentException(
                "The provided project is not maven project");
    }

    /**
     * Returns the appropriate resource folder for the given java element: a
     * Maven resource location or a folder that excludes everything. See
     * {@link #getSourceFolder(IJavaElement, SourceFilter)} for the search
     * order and fallbacks.
     *
     * @param elem
     *            The java element, may be <code>null</code>.
     * @return Returns the appropriate folder or <code>null</code> if no folder
     *         found.
     */
    public static IPackageFragmentRoot getResourcesRootFolder(IJavaElement elem) {
        if (elem == null) {
            return null;
        }
        try {
            IMavenProjectFacade facade = getMavenFacade(elem.getJavaProject()
                    .getProject());
            // With no facade, the filter rejects every folder, and only the exclusion-pattern
            // check can accept one.
            MavenFilter filter = new MavenFilter(facade == null ? null
                    : facade.getResourceLocations());
            // A folder passes if either filter accepts it: it is a declared Maven resource
            // location, or it excludes everything with a "**" pattern.
            return getSourceFolder(
                    elem,
                    new CompoundSourceFilter(new SourceFilter[] { filter,
                            new ResourceFilter() }));
        } catch (JavaModelException e) {
            LOGGER.log(Level.WARNING, "No resource folder.",
                    e);
            return null;
        }
    }

    /**
     * Returns the appropriate source folder for the given java element: a
     * folder that is not a Maven resource location, a Maven compile source
     * location or a folder that does not exclude everything. See
     * {@link #getSourceFolder(IJavaElement, SourceFilter)} for the search
     * order and fallbacks.
     *
     * @param elem
     *            The java element, may be <code>null</code>.
     * @return Returns the appropriate folder or <code>null</code> if no folder
     *         found.
     */
    public static IPackageFragmentRoot getSourceRootFolder(IJavaElement elem) {
        if (elem == null) {
            return null;
        }
        try {
            IMavenProjectFacade facade = getMavenFacade(elem.getJavaProject()
                    .getProject());
            MavenFilter filter = new MavenFilter(facade == null ? null
                    : facade.getCompileSourceLocations());
            // With no facade this filter rejects everything, so its negation accepts every folder,
            // and the element's own folder is chosen.
            MavenFilter resourcesFilter = new MavenFilter(facade == null ? null
                    : facade.getResourceLocations());
            // A folder passes if it is not a Maven resource location, or is a compile source
            // location, or does not exclude everything. A declared resource folder therefore
            // passes only through the last check, when it has no leading "**" exclusion.
            return getSourceFolder(
                    elem,
                    new CompoundSourceFilter(new SourceFilter[] {
                            new NegateFilter(resourcesFilter),
                            filter,
                            new NegateFilter(new ResourceFilter()) // fail
                                                                   // safe case
                            }));
        } catch (JavaModelException e) {
            LOGGER.log(Level.WARNING, "No java folder.", e);
            return null;
        }
    }

    /**
     * Looks the project up in the registry without creating a facade. It is true only when the
     * registry already knows the project.
     */
    public static boolean isMavenProject(IJavaElement javaElement) {
        IMavenProjectRegistry pm = MavenPlugin.getMavenProjectRegistry();
        if (pm.getProject(javaElement.getJavaProject().getProject()) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * May return null; every caller handles that case.
     */
    private static IMavenProjectFacade getMavenFacade(IProject p) {
        IMavenProjectRegistry pm = MavenPlugin.getMavenProjectRegistry();
        return pm.create(p, new NullProgressMonitor());
    }

    /**
     * Returns the folder of the given java element if it passes the filter,
     * otherwise the first source folder of its project that passes. Falls back
     * to the element's own folder, then the first source folder, then the
     * project root.
     *
     * @param elem
     *            The java element - should not be <code>null</code>.
     * @param filter
     *            The filter a folder has to pass.
     * @return Returns the appropriate folder or <code>null</code> if the
     *         element has no java project.
     */
    private static IPackageFragmentRoot getSourceFolder(IJavaElement elem,
            SourceFilter filter) throws JavaModelException {

        // Search order: the element's own folder if it passes, then the first passing source
        // folder. If none pass, the element's own folder, then the first source folder, then the
        // project root.
        IPackageFragmentRoot initRoot = JavaModelUtil
                .getPackageFragmentRoot(elem);
        if (initRoot != null && filter.isOK(initRoot)) {
            return initRoot;
        }
        IJavaProject jproject = elem.getJavaProject();
        if (jproject == null) {
            return null;
        }

        List<IPackageFragmentRoot> sourceFolders = getSourceFolders(jproject);

        for (IPackageFragmentRoot sourceFolder : sourceFolders) {
            if (filter.isOK(sourceFolder)) {
                return sourceFolder;
            }
        }
        // When no folder passes the filter, the element's own folder is preferred over the
        // project's first source folder.
        if (initRoot != null) {
            return initRoot;
        }

        if (sourceFolders.size() > 0) {
            return sourceFolders.get(0);
        }
        // fall back to root folder
        return jproject.getPackageFragmentRoot(jproject.getResource());
    }

    private static List<IPackageFragmentRoot> getSourceFolders(
            IJavaProject jproject) throws JavaModelException {
        List<IPackageFragmentRoot> sourceFolders = new LinkedList<IPackageFragmentRoot>();
        // A missing or nonexistent project yields an empty list, which sends the caller to its
        // fallbacks.
        if (jproject == null || !jproject.exists()) {
            return sourceFolders;
        }
        IPackageFragmentRoot[] roots = jproject.getPackageFragmentRoots();
        for (int i = 0; i < roots.length; i++) {
            // Only source roots are kept; jars and binary class folders are skipped.
            if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
                sourceFolders.add(roots[i]);
            }
        }
        return sourceFolders;
    }

    private static boolean isExclusionPatternPresent(
            IPackageFragmentRoot sourceFolder) throws JavaModelException {

        IPath[] exclusionPatterns = sourceFolder.getResolvedClasspathEntry()
                .getExclusionPatterns();
        if (exclusionPatterns == null || exclusionPatterns.length <= 0) {
            return false;
        }
        for (IPath path : exclusionPatterns) {
            if (path.segmentCount() > 0 && path.segment(0).equals("**")) {
                return true;
            }
        }
        return false;
    }

    public interface SourceFilter {

        boolean isOK(IPackageFragmentRoot sourceFolder)
                throws JavaModelException;

    }

    /**
     * Combines filters with OR. The first accepting filter ends the check, and an empty array
     * rejects every folder. The array is copied, so later changes by the caller have no effect.
     */
    public static final class CompoundSourceFilter implements SourceFilter {
        private SourceFilter[] filters;

        public CompoundSourceFilter(SourceFilter[] filters) {
            this.filters = Arrays.copyOf(filters, filters.length);
        }

        @Override
        public boolean isOK(IPackageFragmentRoot sourceFolder)
                throws JavaModelException {
            for (SourceFilter sourceFilter : filters) {
                if (sourceFilter.isOK(sourceFolder)) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Accepts folders whose exclusion patterns start with "**". These folders hold only non-Java
     * resources.
     */
    public static class ResourceFilter implements SourceFilter {

        @Override
        public boolean isOK(IPackageFragmentRoot sourceFolder)
                throws JavaModelException {

            return isExclusionPatternPresent(sourceFolder);
        }

    }

    /**
     * Matches folders against project-relative Maven locations. A null location array rejects
     * every folder.
     */
    private static class MavenFilter implements SourceFilter {
        private IPath[] sourcesLocations;

        public MavenFilter(IPath[] sourcesLocations) {
            this.sourcesLocations = sourcesLocations;
        }

        @Override
        public boolean isOK(IPackageFragmentRoot sourceFolder)
                throws JavaModelException {
            if (sourcesLocations != null) {
                // For example, the folder path /proj/src/main/java becomes src/main/java and then
                // matches that location.
                for (IPath iPath : sourcesLocations) {
                    // drop the leading project segment to compare with the
                    // project-relative locations
                    if (sourceFolder.getPath().removeFirstSegments(1)
                            .equals(iPath)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }

    }

    /**
     * Inverts the delegate's answer. Exceptions from the delegate pass through unchanged.
     */
    private static class NegateFilter implements SourceFilter {

        private final SourceFilter myDelegate;

        public NegateFilter(SourceFilter delegate) {
            myDelegate = delegate;
        }

        @Override
        public boolean isOK(IPackageFragmentRoot sourceFolder)
                throws JavaModelException {
            return !myDelegate.isOK(sourceFolder);
        }

    }
}
