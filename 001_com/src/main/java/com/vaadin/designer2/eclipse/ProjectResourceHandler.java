package com.vaadin.designer2.eclipse;

import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.server.StaticResourceRequestHandler;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Serves the theme files of a project: a request for VAADIN/themes/... is answered with the file of
 * that path under the project's web content folder, so the editor shows the project's own themes.
 */
public class ProjectResourceHandler implements StaticResourceRequestHandler {

    private static final Logger LOGGER = Logger
            .getLogger(ProjectResourceHandler.class.getName());

    private static final String THEMES_PATH = "/VAADIN/themes/"; //$NON-NLS-1$

    /**
     * Held weakly, like the server that owns this handler.
     */
    private final WeakReference<IProject> project;

    public ProjectResourceHandler(IProject project) {
        this.project = new WeakReference<>(project);
    }

    /**
     * @return the URL of the project's file for the requested theme resource, or null when the
     *         request is for no theme resource or the project has no such file
     */
    @Override
    public URL resolveThemeResourceRequest(HttpServletRequest request,
            HttpServletResponse response) {
        String path = StringUtils.defaultString(request.getServletPath())
                + StringUtils.defaultString(request.getPathInfo());
        int themesIndex = path.indexOf(THEMES_PATH);
        IProject currentProject = project.get();
        if (themesIndex < 0 || currentProject == null
                || !currentProject.isAccessible()) {
            return null;
        }
        // The path from VAADIN on, e.g. "VAADIN/themes/mytheme/styles.css".
        String resourcePath = path.substring(themesIndex + 1);
        if (resourcePath.contains("..")) { //$NON-NLS-1$
            return null;
        }
        IPath webContent = VisualDesignerPluginUtil
                .getWebContentPath(currentProject);
        if (webContent == null) {
            return null;
        }
        IFile file = currentProject.getWorkspace().getRoot()
                .getFile(webContent.append(resourcePath));
        URI location = file.exists() ? file.getLocationURI() : null;
        if (location == null) {
            return null;
        }
        try {
            return location.toURL();
        } catch (MalformedURLException e) {
            LOGGER.log(Level.WARNING, "No URL for " + location, e); //$NON-NLS-1$
            return null;
        }
    }
}
