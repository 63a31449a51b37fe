/*
 * Builds an OSGi framework in the test JVM. start wipes the platform area and finds the needed
 * bundles among the class path jars by their manifests. It installs those bundles in place and
 * writes a manifest-only bundle for the plug-in. It then starts the framework and the listed
 * bundles, waits for the workspace service and starts the plug-in last. Each bundle is recorded by
 * its class path location, which getBundle looks up, and createProject and createFile then build
 * test content in the running workspace.
 */
package com.vaadin.designer2.eclipse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.internal.util.PrefUtil;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.util.tracker.ServiceTracker;

/**
 * A headless Eclipse platform, started once in the test JVM: the runtime, preferences, jobs,
 * resources with a workspace under target/test-platform (or the folder named by the system property
 * headless.platform.area), JDT core and the proxy service, plus the plug-in
 * bundle com.vaadin.designer2 with its real activator. No workbench runs. The bundles' classes
 * are the test class path's own (boot delegation), so the tests share the platform's singletons.
 * This class also tells the framework which bundle a class of the class path belongs to.
 */
public class HeadlessPlatform implements FrameworkUtilHelper {

    /**
     * Bundles in start order.
     */
    private static final String[] BUNDLES = { "org.osgi.util.function",
            "org.osgi.util.promise", "org.osgi.service.component",
            "org.apache.felix.scr", "org.eclipse.equinox.common",
            "org.osgi.service.prefs", "org.eclipse.equinox.registry",
            "org.eclipse.equinox.preferences", "org.eclipse.core.jobs",
            "org.eclipse.core.contenttype", "org.eclipse.equinox.app",
            "org.eclipse.core.runtime", "com.sun.jna",
            "com.sun.jna.platform", "org.eclipse.core.filesystem",
            "org.eclipse.core.expressions", "org.eclipse.core.resources",
            "org.eclipse.equinox.security", "org.eclipse.core.net",
            "org.eclipse.core.commands", "org.eclipse.text",
            "org.eclipse.jdt.core.compiler.batch", "org.eclipse.jdt.core" };

    /**
     * This is both the folder name and the symbolic name of the written plug-in bundle.
     */
    private static final String PLUGIN_ID = "com.vaadin.designer2";

    /**
     * Bundles by the URL of the class path entry their classes come from.
     */
    private static final Map<String, Bundle> BUNDLES_BY_CODE_SOURCE = new HashMap<>();

    /**
     * Null until a start has fully succeeded, so it serves both as the started flag and as the
     * handle.
     */
    private static Framework framework;

    /**
     * Starts the platform, once per JVM.
     */
    public static synchronized void start() throws Exception {
        if (framework != null) {
            return;
        }
        File area = new File(System.getProperty("headless.platform.area",
                "target/test-platform")).getAbsoluteFile();
        // The area of an earlier run is removed, so each JVM starts with empty storage and an
        // empty workspace.
        FileUtils.deleteDirectory(area);
        Map<String, String> config = new HashMap<>();
        config.put("org.osgi.framework.storage",
                new File(area, "storage").getPath());
        config.put("osgi.instance.area",
                new File(area, "workspace").toURI().toString());
        // Boot delegation of every package makes bundles load classes from the parent loader, and
        // osgi.parentClassloader set to app makes that loader the application class loader.
        config.put("org.osgi.framework.bootdelegation", "*");
        config.put("osgi.parentClassloader", "app");
        // The first FrameworkFactory that ServiceLoader finds on the class path is used, and
        // without one next() throws.
        Framework newFramework = ServiceLoader.load(FrameworkFactory.class)
                .iterator().next().newFramework(config);
        // init comes first because the bundle context, which is needed to install bundles, exists
        // only after it.
        newFramework.init();
        BundleContext context = newFramework.getBundleContext();

        Map<String, URL> jars = findBundleJars();
        List<Bundle> bundles = new ArrayList<>();
        for (String name : BUNDLES) {
            URL jar = jars.get(name);
            if (jar == null) {
                throw new IllegalStateException(
                        "Bundle " + name + " is not on the test class path");
            }
            // The reference: prefix installs the jar where it is, without copying it into storage.
            Bundle bundle = context.installBundle("reference:" + jar);
            // The key is the same file URL string that a class's code source gives, so getBundle
            // can match it.
            BUNDLES_BY_CODE_SOURCE.put(jar.toString(), bundle);
            bundles.add(bundle);
        }
        Bundle plugin = context.installBundle(
                "reference:" + createPluginBundle(area).toURI());
        // The plug-in's classes come from wherever VisualDesignerPlugin was loaded, such as the
        // build's classes folder, so that location maps to the plug-in bundle.
        BUNDLES_BY_CODE_SOURCE.put(
                VisualDesignerPlugin.class.getProtectionDomain()
                        .getCodeSource().getLocation().toString(),
                plugin);
        newFramework.start();
        for (Bundle bundle : bundles) {
            // START_TRANSIENT starts each bundle for this run only, in the order of BUNDLES.
            bundle.start(Bundle.START_TRANSIENT);
        }
        ServiceTracker<IWorkspace, IWorkspace> workspace = new ServiceTracker<>(
                context, IWorkspace.class, null);
        workspace.open();
        // Waits at most 60 seconds for an IWorkspace service to be registered.
        if (workspace.waitForService(60000) == null) {
            throw new IllegalStateException("No workspace");
        }
        // The plug-in starts last, so its activator finds the workspace already running.
        plugin.start(Bundle.START_TRANSIENT);
        // Stands in for the workbench, which hands its API preference store to editors.
        PrefUtil.setUICallback(new PrefUtil.ICallback() {
            private final ScopedPreferenceStore store = new ScopedPreferenceStore(
                    InstanceScope.INSTANCE, "org.eclipse.ui");

            @Override
            public IPreferenceStore getPreferenceStore() {
                return store;
            }

            @Override
            public void savePreferences() {
                // Nothing to keep
            }
        });
        // The field is set only at the end, so a start that threw leaves it null and a later call
        // starts again from scratch.
        framework = newFramework;
    }

    /**
     * @return a new open project of the given name, replacing an older one
     */
    public static IProject createProject(String name) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot()
                .getProject(name);
        if (project.exists()) {
            project.delete(true, true, null);
        }
        project.create(null);
        project.open(null);
        return project;
    }

    /**
     * Creates the file with the given text, and its missing folders.
     */
    public static IFile createFile(IProject project, String path, String text)
            throws CoreException {
        IFile file = project.getFile(path);
        createFolders(file.getParent());
        file.create(new java.io.ByteArrayInputStream(
                text.getBytes(StandardCharsets.UTF_8)), true, null);
        return file;
    }

    private static void createFolders(
            org.eclipse.core.resources.IContainer container)
            throws CoreException {
        // The recursion creates the outermost missing folder first: for a/b/c.txt in a new project
        // it creates a, then b. It stops at the project, which is not an IFolder, or at a folder
        // that already exists.
        if (container instanceof IFolder && !container.exists()) {
            createFolders(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    /**
     * The plug-in bundle: its manifest only, its classes come from the class path.
     */
    private static File createPluginBundle(File area) throws IOException {
        File bundle = new File(area, PLUGIN_ID);
        File manifestFile = new File(bundle, "META-INF/MANIFEST.MF");
        manifestFile.getParentFile().mkdirs();
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.putValue("Bundle-ManifestVersion", "2");
        attributes.putValue("Bundle-SymbolicName", PLUGIN_ID + ";singleton:=true");
        attributes.putValue("Bundle-Version", "2.0.0.test");
        attributes.putValue("Bundle-Activator",
                VisualDesignerPlugin.class.getName());
        try (OutputStream out = new FileOutputStream(manifestFile)) {
            manifest.write(out);
        }
        return bundle;
    }

    /**
     * @return the class path entries that are bundles, by symbolic name
     */
    private static Map<String, URL> findBundleJars() throws IOException {
        Map<String, URL> jars = new HashMap<>();
        Enumeration<URL> manifests = ClassLoader.getSystemClassLoader()
                .getResources("META-INF/MANIFEST.MF");
        while (manifests.hasMoreElements()) {
            URL manifestUrl = manifests.nextElement();
            String url = manifestUrl.toString();
            // Only manifests inside jar files count, so folders on the class path are skipped.
            if (!url.startsWith("jar:file:")) {
                continue;
            }
            String name;
            try (InputStream in = manifestUrl.openStream()) {
                name = new Manifest(in).getMainAttributes()
                        .getValue("Bundle-SymbolicName");
            }
            if (name != null) {
                // The symbolic name loses any directives after ';'. The URL drops the leading jar:
                // and the entry path, so jar:file:/m/x.jar!/META-INF/MANIFEST.MF becomes
                // file:/m/x.jar. When two jars share a name, the first on the class path is kept.
                jars.putIfAbsent(name.split(";")[0].trim(), new URL(
                        url.substring(4, url.indexOf("!/"))));
            }
        }
        return jars;
    }

    @Override
    public Optional<Bundle> getBundle(Class<?> classFromBundle) {
        // A class without a code source, such as one from the JDK's own loader, belongs to no
        // bundle here.
        if (classFromBundle.getProtectionDomain().getCodeSource() == null) {
            return Optional.empty();
        }
        URL location = classFromBundle.getProtectionDomain().getCodeSource()
                .getLocation();
        return Optional.ofNullable(
                BUNDLES_BY_CODE_SOURCE.get(location.toString()));
    }
}
