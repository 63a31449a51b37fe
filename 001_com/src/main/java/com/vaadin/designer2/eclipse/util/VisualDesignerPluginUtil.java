/*
 * Static helpers for an Eclipse plugin that hosts a visual designer. They cover workbench context
 * activation, error dialogs, background error logging with optional collection for mail reports,
 * and project inspection. Project inspection includes natures, source roots, the Vaadin version
 * taken from classpath jar names, the web content path and a project class loader. There are also
 * bundle-resource lookups for templates, snippets and file listings, plus OS and JVM checks.
 * Shared state is small: MAIL_SENDER buffers the statuses recorded by handleBackgroundException,
 * which the listener, buffer-check and sendErrorsMail methods then act on, and browserUserAgent is
 * written by setBrowserUserAgent and read by getSystemInfo.
 */
package com.vaadin.designer2.eclipse.util;

import com.vaadin.designer2.eclipse.VisualDesignerPlugin;
import com.vaadin.designer2.eclipse.preferences.DesignerVersion;
import com.vaadin.designer2.eclipse.preferences.VisualDesignerPreferences;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.model.vaadin.DesignerDesignContext;
import com.vaadin.designer2.model.vaadin.VaadinComponentSource;
import com.vaadin.designer2.model.vaadin.VaadinDesignComponentSourceFactory;
import com.vaadin.designer2.services.VaadinVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.lang3.JavaVersion;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JarPackageFragmentRoot;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jst.ws.internal.common.J2EEUtils;
import org.eclipse.osgi.service.localization.LocaleProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.ui.services.IServiceLocator;
import org.jsoup.Jsoup;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;
import org.osgi.util.tracker.ServiceTracker;

public class VisualDesignerPluginUtil {

    /**
     * Project-relative folder used by getWebContentPath as the fallback when the project is not a
     * J2EE web component.
     */
    private static final org.eclipse.core.runtime.Path RELATIVE_RESOURCES_PATH = new org.eclipse.core.runtime.Path(
            "src/main/resources");

    public static final String FEEDBACK_EMAIL_ADDRESS = "designer" + "+" //$NON-NLS-1$ //$NON-NLS-2$
            + "feedback" //$NON-NLS-1$
            + "@" //$NON-NLS-1$
            + "mail.example";//$NON-NLS-1$

    private static final Logger LOGGER = Logger
            .getLogger(VisualDesignerPluginUtil.class.getCanonicalName());
    /**
     * Single shared sender for the whole class; its buffer is filled by handleBackgroundException
     * and read by isErrorBufferEmpty, sendErrorsMail and the registered ErrorBufferListeners.
     */
    private static final SmartErrorMailSender MAIL_SENDER = new SmartErrorMailSender();

    /**
     * Matches classpath file names of the form vaadin-server-<version>.jar;
     * getProjectVaadinVersion uses it to read a project's Vaadin version.
     */
    private static final JarInformation VAADIN_SERVER_JAR_INFO = new JarInformation(
            "vaadin-server-");

    /**
     * Starts empty, so getSystemInfo reports an empty browser string until setBrowserUserAgent has
     * been called.
     */
    private static String browserUserAgent = "";

    /**
     * Describes a file name pattern of prefix, then version, then postfix, and extracts the
     * version part from matching names.
     */
    private static class JarInformation {
        protected final String filenamePrefix;
        protected final String filenamePostfix;

        public JarInformation(String filenamePrefix) {
            this(filenamePrefix, ".jar");
        }

        public JarInformation(String filenamePrefix, String filenamePostfix) {
            this.filenamePrefix = filenamePrefix;
            this.filenamePostfix = filenamePostfix;
        }

        /**
         * Only the last path segment is examined, e.g. "/lib/vaadin-server-7.5.0.jar" gives
         * "vaadin-server-7.5.0.jar", then "7.5.0" after stripping. Prefix and postfix are passed
         * to replaceAll as regular expressions. With ".jar" the dot matches any character, but the
         * endsWith check has already made sure the last four characters are literally ".jar".
         */
        public VaadinVersion fileToVersion(String path) {
            String filename = FilenameUtils.getName(path);
            if (filename.startsWith(filenamePrefix) && filename.endsWith(
                    filenamePostfix)) {
                return new VaadinVersion(filename
                        .replaceAll("^" + filenamePrefix, "")
                        .replaceAll(filenamePostfix + "$", ""));
            } else {
                // Non-matching names give null, which callers treat as "not this jar" and skip.
                return null;
            }
        }
    }

    /**
     * Invoke {@link IContextService#activateContext(String)} on the
     * {@link IServiceLocator}.
     * 
     * @param serviceLocator
     *            The service locator used. Available to workbench parts as
     *            getSite(), and the workbench itself implements this interface.
     * @param contextID
     *            The ID of the context to activate
     * @return The context activation token, or <code>null</code> if the
     *         activation failed.
     */
    public static IContextActivation activateContext(
            IServiceLocator serviceLocator, String contextID) {
        // getService can return null or an object of another type; the instanceof check covers
        // both and leads to the null return below.
        Object contextService = serviceLocator
                .getService(IContextService.class);
        if (contextService instanceof IContextService) {
            return ((IContextService) contextService).activateContext(contextID);
        }
        // Context could not be activated
        return null;
    }

    /**
     * Activates the designer's fixed context id; the returned token is what deactivateContext
     * expects.
     */
    public static IContextActivation activateDesignerContext(
            IServiceLocator serviceLocator) {
        return activateContext(serviceLocator,
                "com.vaadin.designer2.eclipse.context");
    }

    public static boolean addErrorBufferListener(ErrorBufferListener listener) {
        return MAIL_SENDER.addErrorBufferListener(listener);
    }

    /**
     * Recursively creates missing ancestor folders first, because creating a folder fails when its
     * parent is missing. The recursion stops at a non-folder parent such as the project. A failure
     * is only logged, so callers cannot tell whether the folder now exists.
     */
    public static void createFolder(IFolder folder) {
        if (!folder.exists()) {
            IContainer parent = folder.getParent();
            if (parent instanceof IFolder) {
                createFolder((IFolder) parent);
            }
            try {
                // force=true keeps going even if the file system is out of sync with the
                // workspace; local=true creates the folder on disk as well.
                folder.create(true, true, new NullProgressMonitor());
            } catch (CoreException e) {
                LOGGER.log(Level.SEVERE, "Can't create folder", e);
            }
        }
    }

    /**
     * Requires a non-null token; activateContext returns null when no context service exists, and
     * passing that here throws NullPointerException.
     */
    public static void deactivateContext(IContextActivation contextActivation) {
        contextActivation.getContextService().deactivateContext(
                contextActivation);
    }

    public static void displayError(String message, Throwable ex, Shell shell) {
        // The dialog appears only for a visible shell; the warning is logged either way, so
        // hidden-shell errors still reach the log.
        if (shell.isVisible()) {
            MessageDialog.openError(shell, Messages.Editor_error_dialog_title,
                    message);
        }
        LOGGER.log(Level.WARNING, message, ex);
    }

    /**
     * Same as the simpler displayError, but the dialog carries a toggle whose state is stored
     * under optionKey in the given project's preference store.
     */
    public static void displayError(IProject project, String message,
            Throwable ex, Shell shell, String optionCaption, boolean optionState,
            String optionKey) {
        if (shell.isVisible()) {
            VisualDesignerPreferences preferences = VisualDesignerPreferences
                    .get();
            ScopedPreferenceStore projectPreferences = preferences
                    .getProjectPreferences(project);
            DesignerMessageDialogWithToggle.openError(shell,
                    Messages.Editor_error_dialog_title, message, optionCaption,
                    optionState, projectPreferences, optionKey);
        }
        LOGGER.log(Level.WARNING, message, ex);
    }

    public static void displayExceptionMessage(final Exception ex,
            final String message, final Shell shell) {
        // For a CoreException the cause is appended, using its message if present and its toString
        // otherwise. Example: message "Save" and exception "Build failed" caused by "disk full"
        // gives "Save:\nBuild failed\ncaused by\ndisk full". Other exceptions show only their own
        // message.
        if (ex instanceof CoreException) {
            String exceptionMessage = ex.getMessage();
            if (ex.getCause() != null && ex.getCause().getMessage() != null) {
                exceptionMessage += "\ncaused by\n" + ex.getCause().getMessage();
            } else if (ex.getCause() != null) {
                exceptionMessage += "\ncaused by\n" + ex.getCause();
            }
            MessageDialog.openInformation(shell, VisualDesignerPlugin.NAME,
                    message + ":\n" + exceptionMessage);
        } else {
            ex.printStackTrace();
            MessageDialog.openInformation(shell, VisualDesignerPlugin.NAME,
                    message + ":\n" + ex.getMessage());
        }
    }

    /**
     * Keeps only source roots, ordered from the deepest path to the shallowest. For example,
     * /proj/src/main/java (4 segments) comes before /proj/src (2 segments), so a lookup through
     * this order sees nested roots before their enclosing ones.
     */
    public static IPackageFragmentRoot[] getAllSourcePackageFragmentRootsSorted(
            IJavaProject javaProject) throws JavaModelException {
        IPackageFragmentRoot[] roots = javaProject.getPackageFragmentRoots();

        List<IPackageFragmentRoot> sourceRootsList = new ArrayList<>();
        for (IPackageFragmentRoot root : roots) {
            if (root.getKind() == IPackageFragmentRoot.K_SOURCE) {
                sourceRootsList.add(root);
            }
        }

        IPackageFragmentRoot[] sourceRoots = sourceRootsList
                .toArray(new IPackageFragmentRoot[sourceRootsList.size()]);

        Arrays.sort(sourceRoots, new Comparator<IPackageFragmentRoot>() {
            @Override
            public int compare(IPackageFragmentRoot o1,
                    IPackageFragmentRoot o2) {
                // The order is descending by segment count; roots with equal depth keep their
                // original project order, because Arrays.sort on objects is stable.
                return o2.getPath().segmentCount() - o1.getPath().segmentCount();
            }
        });

        return sourceRoots;
    }

    /**
     * Asks the OSGi service registry, through the designer bundle's context, for a LocaleProvider.
     * It falls back to the JVM default locale when there is no such service, the service object is
     * null, or it returns no locale.
     */
    public static Locale getCurrentLocale() {
        ServiceReference[] references = null;
        Bundle bundle = Platform.getBundle("com.vaadin.designer2");
        BundleContext bundleContext = bundle.getBundleContext();
        try {
            // The filter is null, so all services registered under the LocaleProvider class name
            // are returned; InvalidSyntaxException can only come from a filter string, hence the
            // empty catch.
            references = bundleContext.getAllServiceReferences(null,
                    LocaleProvider.class.getName());
        } catch (InvalidSyntaxException e) {
            // no exception to handle
        }
        if (references == null || references.length < 1) {
            return Locale.getDefault();
        }
        // Only the first reference is used when several providers are registered.
        Object service = bundleContext.getService(references[0]);
        LocaleProvider localeProvider = (LocaleProvider) service;
        if (localeProvider != null) {
            Locale currentLocale = localeProvider.getLocale();
            bundleContext.ungetService(references[0]);
            if (currentLocale != null) {
                return currentLocale;
            }
        }
        return Locale.getDefault();
    }

    /**
     * Throws instead of returning null, so callers must pass an id known to the workbench or to
     * JDT UI shared images.
     */
    public static Image getDefaultIcon(String iconId) {
        /*
         * Look the image up in the workbench first, and if it is not found
         * there, in the Java UI plugin.
         */
        Image image = PlatformUI.getWorkbench().getSharedImages().getImage(
                iconId);
        if (image != null) {
            return image;
        }
        image = JavaUI.getSharedImages().getImage(iconId);
        if (image != null) {
            return image;
        }
        throw new IllegalArgumentException(
                "No image with id " + iconId + " exists");
    }

    /**
     * Passing no extension lists every file in the folder.
     */
    public static Collection<File> getFiles(String resourceFolder) {
        return getFiles(resourceFolder, null);
    }

    /**
     * Lists files in a folder within the plugin
     *
     * @param resourceFolder
     *            the folder to search in
     * @param extension
     *            file name suffix, or null to show all files
     * @return a collection of files matching the given extension
     */
    public static Collection<File> getFiles(String resourceFolder,
            String extension) {
        // The folder is resolved on the class path with a leading '/', then converted by
        // FileLocator into a file URL so it can be listed as a java.io.File. Any exception on the
        // way is reported as a background error and an empty list is returned.
        try {
            URL entryForPath = VisualDesignerPluginUtil.class
                    .getResource('/' + resourceFolder);
            URL fileURL = FileLocator.toFileURL(entryForPath);
            File folder = new File(fileURL.getPath());

            if (folder.isDirectory()) {
                Collection<File> files = new ArrayList<>();
                // The null directory filter means subdirectories are not searched, so only files
                // directly inside the folder are listed; the extension is matched as a plain name
                // suffix, e.g. ".html".
                Collection<File> listFiles = FileUtils.listFiles(folder,
                        extension != null
                                ? FileFilterUtils.suffixFileFilter(extension)
                                : FileFilterUtils.trueFileFilter(),
                        null);
                // Copies the listing into a new ArrayList, so the caller receives a mutable
                // collection.
                files.addAll(listFiles);
                return files;
            }
        } catch (Exception e) {
            VisualDesignerPluginUtil.handleBackgroundException(null, IStatus.ERROR,
                    "Failed to get file listing", e); //$NON-NLS-1$

        }
        // Also reached when the resolved path exists but is not a directory.
        return Collections.emptyList();
    }

    @Deprecated
    public static InputStream getHtmlTemplateStream(String templateFileName)
            throws java.io.IOException {
        // Returns null when the template is absent; otherwise the caller owns the opened stream
        // and must close it.
        String templateURI = "" + "/com/vaadin/designer2/templates"
                + "/" + templateFileName;
        URL templateURL = VisualDesignerPluginUtil.class.getResource(templateURI);
        if (templateURL == null) {
            return null;
        } else {
            InputStream templateStream = null;
            templateStream = templateURL.openStream();
            return templateStream;
        }
    }

    /**
     * Looks for a hand-written snippet at /com/vaadin/designer2/snippets/<className>.html, e.g.
     * "/com/vaadin/designer2/snippets/com.vaadin.ui.Button.html". It generates one from the
     * component source when that resource is missing, unreadable or blank.
     */
    public static String getComponentTemplateSnippet(
            String serviceFactoryProviderId, String className) {
        String templateURI = "" + "/com/vaadin/designer2/snippets" + "/"
                + className + ".html";
        URL templateURL = VisualDesignerPluginUtil.class.getResource(templateURI);
        if (templateURL == null) {
            return createSnippetFromSource(serviceFactoryProviderId, className);
        } else {
            String snippet = null;
            try (InputStream stream = templateURL.openStream()) {
                snippet = IOUtils.toString(stream, StandardCharsets.UTF_8);
            } catch (IOException e) {
                VisualDesignerPluginUtil.handleBackgroundException(null, IStatus.ERROR,
                        "Failed to get snippet for " + className, e); //$NON-NLS-1$
            }
            // A read failure leaves snippet null, which isBlank also treats as blank, so it falls
            // back to generation as well.
            if (StringUtils.isBlank(snippet)) {
                LOGGER.warning("Custom template is missing for " + className
                        + ". Falling back to default template.");
                snippet = createSnippetFromSource(serviceFactoryProviderId,
                        className);
            }
            return snippet;
        }
    }

    /**
     * Writes the generated component source into memory, decodes it as UTF-8 and keeps only the
     * inner HTML of the parsed body. Any document wrapper produced by Jsoup is dropped. Returns
     * null if writing fails.
     */
    private static String createSnippetFromSource(String serviceFactoryProviderId,
            String className) {

        VaadinComponentSource source = new VaadinDesignComponentSourceFactory(
                new DesignerDesignContext(false), serviceFactoryProviderId, false)
                        .createComponentSource(className);
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            source.write(outputStream);
            String fullSnippet = new String(outputStream.toByteArray(),
                    StandardCharsets.UTF_8);
            // Jsoup wraps fragments in html/head/body as needed; body().html() returns just the
            // body's children as markup.
            return Jsoup.parse(fullSnippet).body().html();

        } catch (IOException e) {
            LOGGER.severe("Failed to create default template");
            return null;
        }

    }

    /**
     * Lower-cased so that isMac, isWindows and isUnix can match with plain substring checks.
     */
    public static String getOS() {
        return System.getProperty("os.name").toLowerCase();
    }

    public static String getOSVersion() {
        return System.getProperty("os.version").toLowerCase();
    }

    /**
     * Compares each root's project-relative path, stored without the project name, against
     * storedRoot. For example, /proj/src/main/java becomes "src/main/java". The first match in the
     * deepest-first order is returned, or null when none matches.
     */
    public static IPackageFragmentRoot getPackageFragmentRootByName(
            IJavaProject javaProject, String storedRoot)
                    throws JavaModelException {
        for (IPackageFragmentRoot packageFragmentRoot : VisualDesignerPluginUtil
                .getAllSourcePackageFragmentRootsSorted(javaProject)) {
            String rootPath = packageFragmentRoot.getPath()
                    .removeFirstSegments(1).toString();
            if (rootPath.equals(storedRoot)) {
                return packageFragmentRoot;
            }
        }
        return null;
    }

    public static String getPluginVersion() {
        Bundle bundle = Platform.getBundle("com.vaadin.designer2");
        Version bundleVersion = bundle.getVersion();
        return bundleVersion.toString();
    }

    /**
     * Walks up the parent chain until it reaches an IJavaProject; gives null for a null element or
     * one without a Java project ancestor.
     */
    public static IJavaProject getRootJavaProject(IJavaElement javaElement) {
        IJavaElement parent = javaElement;
        while (parent != null && !(parent instanceof IJavaProject)) {
            parent = parent.getParent();
        }
        return (IJavaProject) parent;
    }

    /**
     * Direct resource and Java element types are checked first. Other adaptables are asked in turn
     * for IResource, IProject, IJavaElement and then IJavaProject. Null is returned when nothing
     * applies.
     */
    public static IProject getProject(Object element) {
        if (element instanceof IResource) {
            IResource resource = (IResource) element;
            return resource.getProject().getProject();
        }
        if (element instanceof IJavaElement) {
            IJavaElement javaElement = (IJavaElement) element;
            return javaElement.getJavaProject().getProject();
        }
        if (element instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) element;
            IResource resource = adaptable.getAdapter(IResource.class);
            if (resource != null) {
                return resource.getProject();
            } else {
                IProject project = adaptable.getAdapter(IProject.class);
                if (project != null) {
                    return project;
                } else {
                    IJavaElement javaElement = adaptable
                            .getAdapter(IJavaElement.class);
                    if (javaElement != null) {
                        return javaElement.getJavaProject().getProject();
                    } else {
                        IJavaProject javaProject = adaptable
                                .getAdapter(IJavaProject.class);
                        if (javaProject != null) {
                            return javaProject.getProject();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * True only when the root is on its own project's classpath and the target package exists in
     * that root. A null packageFragment stands for the default package (empty name).
     */
    public static boolean canCreateJavaFile(
            IPackageFragmentRoot packageFragmentRoot,
            IPackageFragment packageFragment) {
        IJavaProject project = VisualDesignerPluginUtil
                .getRootJavaProject(packageFragmentRoot);
        boolean onClasspath = project == null ? false
                : project.isOnClasspath(packageFragmentRoot);
        if (onClasspath) {
            IPackageFragment realPackageFragment = packageFragmentRoot
                    .getPackageFragment(
                            packageFragment == null ? "" : packageFragment
                                    .getElementName());
            return realPackageFragment != null
                    && realPackageFragment.exists();
        } else {
            return false;
        }
    }

    /**
     * Opens a service tracker for this call only and closes it before returning. When proxies are
     * disabled the result is an empty array, not null.
     */
    public static IProxyData[] getProxyData(URI uri) {
        Bundle bundle = Platform.getBundle("com.vaadin.designer2");
        BundleContext bundleContext = bundle.getBundleContext();
        ServiceTracker proxyTracker = new ServiceTracker(bundleContext,
                IProxyService.class.getName(), null);
        proxyTracker.open();
        IProxyService service = (IProxyService) proxyTracker.getService();
        final IProxyData[] datas;
        if (service.isProxiesEnabled()) {
            datas = service.select(uri);
        } else {
            datas = new IProxyData[0];
        }
        proxyTracker.close();
        return datas;
    }

    /**
     * The assertion only holds for top-level classes, since nested classes have '$' in getName but
     * '.' in the canonical name. The key is (package name, simple name in lower case), e.g.
     * com.a.Foo gives ("com.a", "foo").
     */
    public static QualifiedName getQualifiedName(Class<?> clazz) {
        assert clazz.getCanonicalName().equals(clazz.getName());
        return new QualifiedName(clazz.getPackage().getName(),
                clazz.getSimpleName()
                        .toLowerCase(VisualDesignerPluginUtil.getCurrentLocale()));
    }

    /**
     * The version is null for a null project or when no vaadin-server jar is found; in that case
     * the Vaadin line is left out of the report.
     */
    public static String getSystemInfo(IProject project) {
        final VaadinVersion version = getProjectVaadinVersion(project);
        return getSystemInfo(version);
    }

    /**
     * Builds a multi-line report with OS, browser, Java, Eclipse product, designer plugin version
     * and, if known, the Vaadin version. Lines are joined with the platform line separator and
     * there is no trailing separator.
     */
    public static String getSystemInfo(final VaadinVersion version) {
        final StringBuilder builder = new StringBuilder();
        builder.append("OS: ").append(System.getProperty("os.name")).append(' ')
                .append(System.getProperty("os.version")).append(' ')
                .append(System.getProperty("os.arch"))
                .append(System.lineSeparator());
        builder.append("Browser: ");
        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();
        // When this preference is set, the stored user agent string is reported instead of the
        // description from BrowserUtil.
        if (preferences.isUsingJxBrowser()) {
            builder.append(browserUserAgent);
        } else {
            builder.append(BrowserUtil.getBrowserDescription());
        }
        builder.append(System.lineSeparator());
        builder.append("Java: ").append(System.getProperty("java.version"))
                .append(System.lineSeparator());
        builder.append("Eclipse: ").append(getEclipseBundleName()).append(' ')
                .append(getEclipseBundleVersion()).append(System.lineSeparator());
        builder.append("Designer: ").append(getPluginVersion());
        if (version != null) {
            builder.append(System.lineSeparator()).append("Vaadin: ")
                    .append(version);
        }

        return builder.toString();
    }

    /**
     * Resolves <home>/.vaadin/designer/<subfolder> but returns it only if it already exists. It
     * gives null otherwise or when the home folder is missing; createUserDataFolder creates it.
     */
    public static File getUserDataFolder(String subfolder) {
        File home = getUserHome();
        if (home == null) {
            return null;
        }

        File config = new File(home, ".vaadin");
        File designer = new File(config, "designer");
        File folder = new File(designer, subfolder);
        if (folder.exists()) {
            return folder;
        } else {
            return null;
        }
    }

    /**
     * Returns null when user.home points to a path that does not exist.
     */
    public static File getUserHome() {
        String homeProperty = System.getProperty("user.home");
        File file = new File(homeProperty);
        if (file.exists()) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * mkdirs also creates .vaadin and designer if needed; its result is ignored, so a failure to
     * create goes unnoticed.
     */
    public static void createUserDataFolder(String subfolder) {
        File home = getUserHome();
        if (home == null) {
            return;
        }

        File config = new File(home, ".vaadin");
        File designer = new File(config, "designer");
        File folder = new File(designer, subfolder);

        folder.mkdirs();
    }

    /**
     * This is the Vaadin version of the library the plugin itself runs with, as opposed to
     * getProjectVaadinVersion, which reads a project's classpath.
     */
    public static VaadinVersion getBundleVaadinVersion() {
        return new VaadinVersion(com.vaadin.shared.Version.getFullVersion());
    }

    /**
     * Scans the Java project's package fragment roots in order; the first whose file name matches
     * vaadin-server-*.jar decides the version. Returns null for a null or non-Java project, on a
     * Java model error, or when nothing matches.
     */
    public static VaadinVersion getProjectVaadinVersion(IProject project) {
        if (project == null) {
            return null;
        }

        final IJavaProject javaProject = JavaCore.create(project);
        if (!javaProject.exists()) {
            return null;
        }

        IJavaElement[] children;
        try {
            children = javaProject.getChildren();
        } catch (JavaModelException e) {
            LOGGER.log(Level.WARNING,
                    "Failed to retrieve project's Vaadin version", e);
            return null;
        }

        for (IJavaElement child : children) {
            String name = null;
            // Jar roots are named by the last segment of their path, which also covers jars
            // outside the workspace that have no IResource; other roots count only when they are a
            // workspace file.
            if (child instanceof JarPackageFragmentRoot) {
                JarPackageFragmentRoot jar = (JarPackageFragmentRoot) child;
                name = jar.getPath().lastSegment();
            } else {
                IResource resource = child.getResource();
                if (resource instanceof IFile) {
                    name = resource.getName();
                }
            }

            if (name != null) {
                VaadinVersion version = VAADIN_SERVER_JAR_INFO
                        .fileToVersion(name);
                if (version != null) {
                    return version;
                }
            }

        }

        return null;
    }

    /**
     * Searches only the active page of the active window; getView(false) does not restore the
     * part, so a view that was never instantiated yields null.
     */
    public static IViewPart getView(final String id) {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final IWorkbenchPage page = workbench.getActiveWorkbenchWindow()
                .getActivePage();
        final IViewReference viewReferences[] = page.getViewReferences();

        for (int i = 0; i < viewReferences.length; i++) {
            if (id.equals(viewReferences[i].getId())) {
                return viewReferences[i].getView(false);
            }
        }
        return null;
    }

    /**
     * Builds a status under the designer plugin id and logs it when the plugin instance exists.
     * When the error-reporting preference is on, it also hands the status to MAIL_SENDER, tagged
     * with the project, which may be null.
     */
    public static void handleBackgroundException(IProject project, int severity,
            String message, Throwable t) {
        IStatus status;
        if (t == null) {
            status = new Status(severity, "com.vaadin.designer2", message);
        } else {
            status = new Status(severity, "com.vaadin.designer2", message, t);
        }
        if (VisualDesignerPlugin.getInstance() != null) {
            VisualDesignerPlugin.getInstance().getLog().log(status);
        }
        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();
        if (preferences.isErrorReportingActive()) {
            MAIL_SENDER.remember(status, project);
        }
    }

    /**
     * Records the throwable at WARNING severity with no project; t must be non-null because its
     * message is read.
     */
    public static void handleBackgroundException(Throwable t) {
        handleBackgroundException(null, IStatus.WARNING, t.getMessage(), t);
    }

    public static boolean isErrorBufferEmpty() {
        return MAIL_SENDER.isErrorBufferEmpty();
    }

    /**
     * Requires both a JVM accepted by isJVMCompatible and an SWT build not running on GTK 3.
     */
    public static boolean isCompatibleEnvironment() {
        if (isJVMCompatible() && !isGTK3()) {
            return true;
        }
        return false;
    }

    public static boolean isJVMCompatible() {

        // Accepts Java 8 or newer only when the VM name does not start with "OpenJDK".
        if (SystemUtils.isJavaVersionAtLeast(JavaVersion.JAVA_1_8)
                && !SystemUtils.JAVA_VM_NAME.startsWith("OpenJDK")) {
            return true;
        }
        return false;
    }

    public static boolean isGTK3() {
        // SWT sets this property on GTK builds; when it is absent, for example on Windows or
        // macOS, the result is false.
        String gtkVersion = System.getProperty("org.eclipse.swt.internal.gtk.version");
        if (gtkVersion != null && gtkVersion.startsWith("3")) {
            return true;
        }
        return false;
    }

    /**
     * hasNature throws CoreException for a closed or missing project; that case is logged and
     * reported as not a Java project.
     */
    public static boolean isJavaProject(IProject project) {
        boolean javaProject;
        try {
            javaProject = project.hasNature("org.eclipse.jdt.core.javanature");
        } catch (CoreException e) {
            LOGGER.log(Level.WARNING, "Error for project " + project.getName(), e);
            javaProject = false;
        }
        return javaProject;
    }

    public static boolean isMac() {
        if (getOS().indexOf("mac") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Check whether currently operating system is Mac OS X Yosemite (10.10)
     *
     * @return <code>true</code> if currently Yosemite, <code>false</code>
     *         if not
     */
    public static boolean isYosemite() {
        // Matches version strings starting with "10.10", e.g. "10.10.5", on macOS only.
        if (isMac() && getOSVersion().startsWith("10.10")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMavenProject(IProject project) {
        boolean mavenProject;
        try {
            // As with isJavaProject, a closed or missing project gives false after a logged
            // warning.
            mavenProject = project.hasNature("org.eclipse.m2e.core.maven2Nature");
        } catch (CoreException e) {
            LOGGER.log(Level.WARNING, "Error for project " + project.getName(), e);
            mavenProject = false;
        }
        return mavenProject;
    }

    /**
     * Support currently depends only on the Java nature; Maven and Vaadin natures are not
     * required.
     */
    public static boolean isSupportedProject(IProject project) {
        return isJavaProject(project);
    }

    public static boolean isUnix() {
        // Substring checks on the lower-cased os.name, e.g. "linux" matches "nux" and "aix"
        // matches "aix".
        if (getOS().indexOf("nix") >= 0 || getOS().indexOf("nux") >= 0
                || getOS().indexOf("aix") >= 0) {
            return true;
        }
        return false;
    }

    public static boolean isVaadinProject(IProject project) {
        boolean vaadinProject;
        try {
            // A CoreException for a closed or missing project is logged and treated as false.
            vaadinProject = project
                    .hasNature("com.vaadin.integration.eclipse.widgetsetNature");
        } catch (CoreException e) {
            LOGGER.log(Level.WARNING, "Error for project " + project.getName(), e);
            vaadinProject = false;
        }
        return vaadinProject;
    }

    public static boolean isWindows() {
        if (getOS().indexOf("win") >= 0) {
            return true;
        }
        return false;
    }

    public static void openURL(String url) {
        try {
            // Opens the URL in the workbench's external browser; a malformed URL or a browser that
            // cannot be started is only logged.
            PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()
                    .openURL(new URL(url));
        } catch (PartInitException | MalformedURLException e) {
            LOGGER.log(Level.SEVERE, "Invalid preview URL", e);
        }
    }

    public static void openView(String id) {
        try {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .showView(id);
        } catch (PartInitException e) {
            LOGGER.log(Level.WARNING, "View " + id + " was not opened.", e);
        }
    }

    public static void setColors(Control control, Color background,
            Color foreground) {
        control.setBackground(background);
        control.setForeground(foreground);
    }

    public static boolean removeErrorBufferListener(ErrorBufferListener listener) {
        return MAIL_SENDER.removeErrorBufferListener(listener);
    }

    /**
     * Send the collected errors by mail.
     *
     * @param project
     *            project to add to the report
     */
    public static void sendErrorsMail(IProject project) {
        MAIL_SENDER.sendErrorsMail(project);
    }

    /**
     * Builds a mailto URI with each part percent-encoded, e.g. subject "a b" becomes
     * "subject=a%20b". On Unix-like systems it is handed to xdg-email with --utf8, elsewhere to
     * SWT Program.launch. Failures are only logged, never thrown.
     */
    public static void sendMail(String subject, String to, final String message) {
        String mailto = new StringBuilder()
                .append("mailto:") //$NON-NLS-1$
                .append(encode(to))
                .append("?subject=") //$NON-NLS-1$
                .append(encode(subject))
                .append("&body=") //$NON-NLS-1$
                .append(encode(message))
                .toString();

        if (isUnix()) {
            try {
                Runtime.getRuntime()
                        .exec(new String[] { "xdg-email", "--utf8", mailto });
            } catch (IOException e) {
                LOGGER.log(Level.WARNING,
                        "Failed to send email to " + mailto);//$NON-NLS-1$
            }
        } else {
            boolean launched = Program.launch(mailto);
            if (!launched) {
                LOGGER.log(Level.WARNING,
                        "Failed to send email to " + mailto);//$NON-NLS-1$
            }
        }
    }

    public static IPath getWebContentPath(IProject project) {
        // Web components use their configured web content folder; otherwise src/main/resources is
        // used if it exists in the project, and null is returned when neither applies.
        if (J2EEUtils.isWebComponent(project)) {
            return J2EEUtils.getWebContentPath(project);
        } else if (project.exists(VisualDesignerPluginUtil.RELATIVE_RESOURCES_PATH)) {
            return project.getFolder(VisualDesignerPluginUtil.RELATIVE_RESOURCES_PATH)
                    .getFullPath();
        } else {
            return null;
        }
    }

    /**
     * Returns just the folder name, e.g. "resources" for /proj/src/main/resources, or null when no
     * web content path is found.
     */
    public static String getWebContentPathLastSegment(IProject project) {
        IPath webContentPath = getWebContentPath(project);
        return webContentPath == null ? null : webContentPath.lastSegment();
    }

    /**
     * URLEncoder does form encoding, which turns spaces into '+'. Replacing '+' with %20 gives the
     * encoding mailto URIs need. A literal '+' in the input has already become %2B, so it is not
     * affected. Null input is encoded as an empty string.
     */
    private static String encode(String p) {
        if (p == null) {
            p = ""; //$NON-NLS-1$
        }
        try {
            return URLEncoder.encode(p, StandardCharsets.UTF_8.name())
                    .replace("+", "%20"); //$NON-NLS-1$//$NON-NLS-2$
        } catch (UnsupportedEncodingException e) {
            // The Java platform guarantees UTF-8 support, so this branch is not expected to run.
            throw new RuntimeException("Could not encode string " + p);//$NON-NLS-1$
        }
    }

    private static InputStream openPluginFileAsStream(String filePath)
            throws IOException {
        Bundle bundle = VisualDesignerPlugin.getInstance().getBundle();
        // Opens a file packaged in the designer bundle; false means the path is used literally,
        // without $nl$ or $os$ variable substitution.
        return FileLocator.openStream(bundle, new Path(filePath), false);
    }

    public static String getEclipseBundleName() {
        // Returns an empty string when the eclipse.product property is not set.
        return System.getProperty("eclipse.product", "");
    }

    /**
     * Finds the products extension whose unique id equals the running product id and reports the
     * version of the bundle that contributes it. Returns "undefined" when the extension point,
     * extension or bundle version cannot be found.
     */
    public static String getEclipseBundleVersion() {
        String product = System.getProperty("eclipse.product");
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry
                .getExtensionPoint("org.eclipse.core.runtime.products");
        String version = null;
        if (point != null) {
            version = getBundleVersion(product, point);
        }
        if (version == null) {
            return "undefined";
        }
        return version;
    }

    public static void setBrowserUserAgent(String browserUserAgent) {
        // Stored in a static field, so the value is shared by every caller and is reported by all
        // later getSystemInfo calls.
        VisualDesignerPluginUtil.browserUserAgent = browserUserAgent;
    }

    /**
     * Returns the first matching extension's contributor bundle version; it returns null if that
     * contributor has no resolvable bundle or version.
     */
    private static String getBundleVersion(String id, IExtensionPoint point) {
        for (IExtension ext : point.getExtensions()) {
            if (id.equals(ext.getUniqueIdentifier())) {
                IContributor contributor = ext.getContributor();
                if (contributor != null) {
                    Bundle bundle = Platform.getBundle(contributor.getName());
                    if (bundle != null && bundle.getVersion() != null) {
                        return bundle.getVersion().toString();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds a URLClassLoader over the project's resolved classpath so project classes can be
     * loaded from the IDE. Source entries are replaced by their output folder, or the project
     * default output, so compiled classes are found rather than sources. Returns null on a Java
     * model error, and the caller owns the new loader.
     */
    public static ClassLoader getProjectClassLoader(final IJavaProject project) {
        return AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
            @Override
            public ClassLoader run() {
                final IClasspathEntry[] classpath;
                try {
                    // true means unresolvable entries are skipped rather than raising an error.
                    classpath = project.getResolvedClasspath(true);
                    final List<URL> urlList = new ArrayList<>();
                    for (final IClasspathEntry entry : classpath) {
                        IPath path = entry.getPath();
                        if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                            path = entry.getOutputLocation() != null
                                    ? entry.getOutputLocation()
                                    : project.getOutputLocation();
                        }
                        // Workspace-relative paths are turned into file system locations so that
                        // URLClassLoader can open them.
                        path = toLocation(project, path);
                        try {
                            final URL url = path.toFile().toURI().toURL();
                            urlList.add(url);
                        } catch (MalformedURLException e) {
                            // Ignore
                        }
                    }
                    // The parent is the loader that loaded the JDT project implementation class,
                    // so classes visible to that loader are resolved through the parent first.
                    final ClassLoader parentClassLoader = project.getClass()
                            .getClassLoader();
                    final URL[] urls = urlList.toArray(new URL[urlList.size()]);
                    return new URLClassLoader(urls,
                            parentClassLoader);
                } catch (JavaModelException e) {
                    LOGGER.log(Level.SEVERE,
                            "Failed to create classloader for project", e);
                    return null;
                }
            }
        });
    }

    public static boolean isDesigner1Installed() {
        return DesignerVersion.DESIGNER1.isAvailable();
    }

    /**
     * Maps a workspace path such as /proj/bin to its location on disk. Paths with no workspace
     * member, or members without a location, are returned unchanged, which keeps external jar
     * paths as they are.
     */
    private static IPath toLocation(IJavaProject project, IPath path) {
        IResource resource = project.getProject().getWorkspace().getRoot()
                .findMember(path);
        return resource != null && resource.getLocation() != null
                ? resource.getLocation() : path;
    }

}
