/*
 * Resolves theme requests from the editor's server to workspace files. resolveThemeResourceRequest
 * joins the servlet path and the path info, cuts the path at the themes segment and looks the rest
 * up under the project's web content folder. Only a missing styles.css that has a styles.scss
 * beside it goes through getCompiledTheme, which writes the single cache file and records its
 * source in cachedScssFile. Compile failures go to reportCompileError. getCompiledTheme is
 * synchronized, so requests on different server threads never compile at once or race on
 * cachedScssFile.
 */
package com.vaadin.designer2.eclipse;

import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.server.StaticResourceRequestHandler;
import com.vaadin.sass.internal.ScssStylesheet;
import com.vaadin.sass.internal.handler.SCSSDocumentHandlerImpl;
import com.vaadin.sass.internal.handler.SCSSErrorHandler;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Serves the theme files of a project: a request for VAADIN/themes/... is answered with the file of
 * that path under the project's web content folder, so the editor shows the project's own themes.
 * A theme's styles.css that the project does not have is compiled from its styles.scss into the
 * project's theme cache, .vaadin-designer2/designer-theme.css, which is served for that theme until
 * another theme is compiled into it or a theme file changes and the editor deletes it.
 */
public class ProjectResourceHandler implements StaticResourceRequestHandler {

    private static final Logger LOGGER = Logger
            .getLogger(ProjectResourceHandler.class.getName());

    /**
     * The leading slash makes indexOf match only a whole VAADIN segment. The resolved path starts
     * one character later, so it drops the slash.
     */
    private static final String THEMES_PATH = "/VAADIN/themes/"; //$NON-NLS-1$

    /**
     * The compiled stylesheet of a theme, e.g. "VAADIN/themes/mytheme/styles.css".
     */
    private static final String THEME_STYLES_PATTERN = "VAADIN/themes/[^/]+/styles\\.css"; //$NON-NLS-1$

    /**
     * A folder directly under the project root, created on the first successful compile.
     */
    private static final String THEME_CACHE_FOLDER = ".vaadin-designer2"; //$NON-NLS-1$

    private static final String THEME_CACHE_FILE = "designer-theme.css"; //$NON-NLS-1$

    /**
     * Held weakly, like the server that owns this handler.
     */
    private final WeakReference<IProject> project;

    /**
     * The styles.scss that the theme cache was last compiled from.
     */
    private IFile cachedScssFile;

    public ProjectResourceHandler(IProject project) {
        // Once the project object is collected, get returns null and every later request is
        // answered with null.
        this.project = new WeakReference<>(project);
    }

    /**
     * @return the URL of the project's file for the requested theme resource, or null when the
     *         request is for no theme resource or the project has no such file
     */
    @Override
    public URL resolveThemeResourceRequest(HttpServletRequest request,
            HttpServletResponse response) {
        // defaultString turns a null servlet path or path info into an empty one. For example,
        // servlet path "" and path info "/VAADIN/themes/mytheme/styles.css" give that path
        // unchanged.
        String path = StringUtils.defaultString(request.getServletPath())
                + StringUtils.defaultString(request.getPathInfo());
        int themesIndex = path.indexOf(THEMES_PATH);
        IProject currentProject = project.get();
        // Paths outside the themes get no answer, and neither do projects that are gone, closed or
        // deleted.
        if (themesIndex < 0 || currentProject == null
                || !currentProject.isAccessible()) {
            return null;
        }
        // The path from VAADIN on, e.g. "VAADIN/themes/mytheme/styles.css".
        String resourcePath = path.substring(themesIndex + 1);
        // A project without a web content folder serves no theme file at all, not even a compiled
        // one.
        IPath webContent = VisualDesignerPluginUtil
                .getWebContentPath(currentProject);
        if (webContent == null) {
            return null;
        }
        // getFile on the workspace root takes a path whose first segment is the project, so
        // webContent must be such a full path and not one relative to the project.
        IFile file = currentProject.getWorkspace().getRoot()
                .getFile(webContent.append(resourcePath));
        // matches tests the whole path, so only a theme's top-level styles.css is compiled. A file
        // such as VAADIN/themes/mytheme/sub/styles.css is not, and neither is a styles.css that
        // the project really has.
        if (!file.exists() && resourcePath.matches(THEME_STYLES_PATTERN)) {
            // The source sits beside the requested file: .../mytheme/styles.css becomes
            // .../mytheme/styles.scss.
            IFile scssFile = currentProject.getWorkspace().getRoot().getFile(
                    file.getFullPath().removeFileExtension()
                            .addFileExtension("scss")); //$NON-NLS-1$
            if (scssFile.exists()) {
                // This is null after a failed compile, and the exists check below turns that into
                // a null answer.
                file = getCompiledTheme(currentProject, scssFile);
            }
        }
        // getLocationURI is null for a file with no local location, which also gives a null
        // answer.
        URI location = file != null && file.exists() ? file.getLocationURI()
                : null;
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

    /**
     * @return the project's theme cache, compiled from the given styles.scss when it does not
     *         exist yet or holds another theme, or null when the theme does not compile
     */
    private synchronized IFile getCompiledTheme(IProject project,
            IFile scssFile) {
        // There is one cache file per project, so a request for another theme's styles compiles
        // over the previous theme's css.
        IFolder cacheFolder = project.getFolder(THEME_CACHE_FOLDER);
        IFile cacheFile = cacheFolder.getFile(THEME_CACHE_FILE);
        // cachedScssFile starts as null, so a cache file already on disk when this handler was
        // made is compiled again on its first request.
        if (cacheFile.exists() && scssFile.equals(cachedScssFile)) {
            return cacheFile;
        }
        // Imports are looked up on the file system first, relative to the importing file, so
        // "../valo/valo.scss" is the project's own valo when it has one, and then on the class
        // path, which holds vaadin-themes' VAADIN/themes/valo.
        SCSSErrorHandler errorHandler = new SCSSErrorHandler();
        try {
            ScssStylesheet stylesheet = ScssStylesheet.get(
                    scssFile.getLocation().toOSString(), null,
                    new SCSSDocumentHandlerImpl(), errorHandler);
            // A null stylesheet is not compiled, and the check below counts it as a failure.
            if (stylesheet != null) {
                stylesheet.compile();
            }
            // The compiler logs most faults to its error handler instead of throwing.
            if (stylesheet == null || errorHandler.isErrorsDetected()) {
                reportCompileError(project, null);
                return null;
            }
            // The folder must exist first, because create fails for a file whose parent folder is
            // missing.
            VisualDesignerPluginUtil.createFolder(cacheFolder);
            ByteArrayInputStream css = new ByteArrayInputStream(
                    stylesheet.printState().getBytes(StandardCharsets.UTF_8));
            if (cacheFile.exists()) {
                // With force true, a cache file out of sync with the disk is overwritten instead
                // of failing. No local history is kept.
                cacheFile.setContents(css, true, false, null);
            } else {
                cacheFile.create(css, true, null);
            }
            // This is recorded only after the write succeeds, so a write that throws leaves the
            // old source here and the next request compiles again.
            cachedScssFile = scssFile;
            return cacheFile;
        } catch (Exception e) {
            reportCompileError(project, e);
            return null;
        }
    }

    /**
     * Logs the failure and tells the user, on the UI thread, since requests run on the server's
     * threads.
     */
    private static void reportCompileError(IProject project, Throwable cause) {
        // cause is null when the compiler reported errors only through its error handler.
        VisualDesignerPluginUtil.handleBackgroundException(project,
                IStatus.ERROR, Messages.Error_scss_exception_message, cause);
        Display display = Display.getDefault();
        // asyncExec returns at once, so the request thread is not held while the dialog is open.
        // The active shell is read only when the dialog runs.
        display.asyncExec(() -> MessageDialog.openError(
                display.getActiveShell(), Messages.Error_scss_exception_title,
                Messages.Error_scss_exception_message));
    }
}
