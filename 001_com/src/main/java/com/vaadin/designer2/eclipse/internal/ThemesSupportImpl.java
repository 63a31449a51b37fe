/*
 * Scans a project's Java build path in a background Eclipse job for types in the
 * com.vaadin.ui.themes package and records the constant fields of each public class or interface
 * as name/value pairs, keyed by the type's simple name. The query methods read whatever snapshot
 * the atomic reference holds. It starts as an empty map and is replaced whole once a scan
 * succeeds, so readers see either nothing or a complete result. runAsync schedules the job; run
 * checks that the plugin bundle is active and then walks package fragment roots, class files,
 * types and their supertype hierarchies. The project is held weakly, and the scan quietly stops if
 * the project has been collected or closed.
 */
package com.vaadin.designer2.eclipse.internal;

import com.vaadin.designer2.eclipse.ThemesSupport;
import com.vaadin.designer2.eclipse.VisualDesignerPlugin;
import com.vaadin.designer2.i18n.Messages;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.osgi.framework.Bundle;

public class ThemesSupportImpl extends Job implements ThemesSupport {

    private static final Logger LOG = Logger
            .getLogger(ThemesSupportImpl.class.getName());

    /**
     * Maps a simple type name to its constants. The map is swapped for a new one and never changed
     * in place, so readers need no locking.
     */
    private final AtomicReference<Map<String, BuiltInThemeData>> builtInThemes;

    /**
     * Held weakly so this job does not keep a discarded project alive; getProject then returns
     * null.
     */
    private final WeakReference<IProject> myProject;

    public ThemesSupportImpl(IProject project) {
        super(Messages.Scanning_job_name);
        this.myProject = new WeakReference<IProject>(project);
        Map<String, BuiltInThemeData> emptyMap = Collections
                .<String, BuiltInThemeData> emptyMap();
        builtInThemes = new AtomicReference<Map<String, BuiltInThemeData>>(
                emptyMap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<String> getBuiltInStyleClasses() {
        // Before the first successful scan this key set is empty.
        return builtInThemes.get().keySet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getStyleConstant(String themeClass, String styleValue) {
        BuiltInThemeData data = builtInThemes.get().get(themeClass);
        return data == null ? null : data.getConstant(styleValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<String> getStyleConstants(String themeClass) {
        BuiltInThemeData data = builtInThemes.get().get(themeClass);
        if (data == null) {
            return Collections.emptyList();
        } else {
            return data.getConstants();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getStyleValue(String themeClass, String constantName) {
        BuiltInThemeData data = builtInThemes.get().get(themeClass);
        return data == null ? null : data.getValue(constantName);
    }

    @Override
    public String getBuiltInTheme(String themeClass) {
        // The argument is ignored, so even classes that are not in the scanned map get this name.
        return "ValoTheme";
    }

    @Override
    public void runAsync() {
        // Schedules only while no themes are known. A scan that finds no theme types leaves the
        // map empty, so the next call schedules another scan.
        if (builtInThemes.get().isEmpty()) {
            this.schedule();
        }
    }

    /**
     * Returns the associated project.
     *
     * @return the project, or null if it is no longer referenced
     */
    @Override
    public IProject getProject() {
        return myProject.get();
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        Bundle bundle = VisualDesignerPlugin.getInstance().getBundle();
        // When the bundle is not active, the scan is skipped and success is still reported.
        if (bundle.getState() != Bundle.ACTIVE) {
            return Status.OK_STATUS;
        }

        monitor.beginTask(Messages.Scanning_job_task_start, 2);

        readThemeClasses();
        monitor.worked(1);

        monitor.done();
        return Status.OK_STATUS;
    }

    private void readThemeClasses() {
        IProject project = getProject();
        // A collected or closed project leaves the current snapshot unchanged.
        if (project == null || !isProjectOpen()) {
            return;
        }
        IJavaProject javaProject = JavaCore.create(project);
        if (!javaProject.exists()) {
            return;
        }
        try {
            IPackageFragmentRoot[] pckgs = javaProject
                    .getPackageFragmentRoots();
            List<IPackageFragment> pckgFragments = new ArrayList<IPackageFragment>();
            // getPackageFragment returns a handle even when a root lacks the package, so exists
            // filters each root (source folder or archive).
            for (IPackageFragmentRoot root : pckgs) {
                IPackageFragment pckg = root
                        .getPackageFragment("com.vaadin.ui.themes"); //$NON-NLS-1$
                if (pckg.exists()) {
                    pckgFragments.add(pckg);
                }
            }
            // Built in a local map and published only after every fragment is read. A
            // JavaModelException skips the publish and keeps the previous snapshot.
            Map<String, BuiltInThemeData> themes = new HashMap<String, BuiltInThemeData>();
            for (IPackageFragment pckg : pckgFragments) {
                readPackage(themes, pckg);
            }
            builtInThemes.set(themes);
        } catch (JavaModelException e) {
            LOG.log(Level.SEVERE, null, e);
        }
    }

    private void readPackage(Map<String, BuiltInThemeData> themes,
            IPackageFragment pckg) throws JavaModelException {
        for (IJavaElement element : pckg.getChildren()) {
            if (element.getElementType() == IJavaElement.CLASS_FILE) {
                readClassFile(themes, element);
            }
        }
    }

    private void readClassFile(Map<String, BuiltInThemeData> themes,
            IJavaElement element) throws JavaModelException {
        IClassFile file = (IClassFile) element;
        for (IJavaElement child : file.getChildren()) {
            if (child.getElementType() == IJavaElement.TYPE) {
                IType type = (IType) child;
                BuiltInThemeData data = parseClass(type);
                if (data != null) {
                    // Keyed by simple name, so a same-named type read later from another root
                    // replaces the earlier entry.
                    themes.put(type.getElementName(), data);
                }
            }
        }
    }

    private BuiltInThemeData parseClass(IType clazz) throws JavaModelException {
        // Non-public types are dropped, as are types that are neither interface nor class (enums,
        // annotations); the caller skips the null.
        if (!Flags.isPublic(clazz.getFlags())) {
            return null;
        }
        if (!clazz.isInterface() && !clazz.isClass()) {
            return null;
        }
        BuiltInThemeData data = new BuiltInThemeData(
                clazz.getFullyQualifiedName());
        ITypeHierarchy hierarchy = clazz
                .newSupertypeHierarchy(new NullProgressMonitor());
        // The supertype hierarchy includes clazz itself, so its own fields are read too. Constants
        // of all superinterfaces are passed to the data before those of the classes.
        for (IType type : hierarchy.getAllInterfaces()) {
            collectConstants(data, type);
        }

        for (IType type : hierarchy.getAllClasses()) {
            collectConstants(data, type);
        }
        return data;
    }

    private void collectConstants(BuiltInThemeData data, IType type)
            throws JavaModelException {
        // java.lang.Object tops every class hierarchy and is skipped without reading its fields.
        if (type.getFullyQualifiedName().equals(Object.class.getName())) {
            return;
        }
        // Sorting by name adds each type's constants alphabetically; for example, BUTTON_TINY and
        // BUTTON_LARGE are added as BUTTON_LARGE, then BUTTON_TINY.
        List<IField> fields = Arrays.asList(type.getFields());
        Collections.sort(fields, (o1, o2) -> o1.getElementName()
                .compareTo(o2.getElementName()));
        for (IField field : fields) {
            // Interface fields are implicitly public static final, so only class fields need the
            // modifier check.
            if (type.isInterface() || isConstant(field)) {
                String name = field.getElementName();
                Object value = field.getConstant();
                // getConstant yields null for fields without a compile-time constant initializer,
                // so those are skipped. Non-string constants are stored through toString.
                if (value != null) {
                    data.addConstant(name, value.toString());
                }
            }
        }
    }

    /**
     * True only when the field is public, static and final together.
     */
    private boolean isConstant(IField field) throws JavaModelException {
        if (Flags.isPublic(field.getFlags()) && Flags.isStatic(field.getFlags())
                && Flags.isFinal(field.getFlags())) {
            return true;
        }

        return false;
    }

    private boolean isProjectOpen() {
        IProject project = getProject();
        if (project != null && project.isOpen()) {
            return true;
        }
        return false;
    }

}
