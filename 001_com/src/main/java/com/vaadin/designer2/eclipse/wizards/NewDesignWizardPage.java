/*
 * Provides the first page of a wizard that creates a design: an HTML file in a resource root, an
 * optional companion Java class in a Java source root, both built from a chosen template. The page
 * keeps one status per concern (design location, Java container, project, package, type name,
 * template) and merges them in doStatusUpdate each time a field, the design location or the
 * template list changes. Templates come from a bundled set plus a user folder and are shown by
 * display name. Callers use createHTMLFile for the design path and createJavaFile to generate the
 * class from the selected template.
 */
package com.vaadin.designer2.eclipse.wizards;

import com.vaadin.designer2.eclipse.java.ComponentJavaModel;
import com.vaadin.designer2.eclipse.preferences.VisualDesignerPreferences;
import com.vaadin.designer2.eclipse.util.SourceFolderUtils;
import com.vaadin.designer2.eclipse.util.VaadinVersionMessages;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.vaadin.DesignTemplate;
import com.vaadin.designer2.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer2.model.vaadin.VaadinModelUtil;
import com.vaadin.designer2.services.VaadinVersion;
import com.vaadin.ui.declarative.DesignException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.NewWizardMessages;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.ui.wizards.NewContainerWizardPage;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class NewDesignWizardPage extends NewTypeWizardPage {

    protected static final String TEMPLATE = "NewDesignWizardPage.template";

    /**
     * Accepts user template files whose names end in ".html" (case-sensitive) and that
     * VaadinModelUtil.isDesign2 recognises; the suffix test runs first, so other files are never
     * read.
     */
    private static class TemplateFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName();
            if (name.endsWith(".html") && VaadinModelUtil.isDesign2(pathname)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Uses the canonical class name as the logger name.
     */
    private static final Logger LOGGER = Logger
            .getLogger(NewDesignWizardPage.class.getCanonicalName());

    /**
     * Both statuses are in the array that doStatusUpdate merges, so they must be set before that
     * array is used after the controls exist.
     */
    protected IStatus fProjectStatus;
    protected IStatus fTemplateStatus;
    /**
     * Design (resource) location chooser, separate from the Java source root managed by the
     * superclass; set once in init and never null afterwards.
     */
    private SourceSelection resourceSelection;
    private ResourceSelectionStatusListener resourceSelectionStatusListener = new ResourceSelectionStatusListener();

    private List templateList;
    /**
     * Created in init before the controls, because projectChanged calls updateState on it.
     */
    private MissingResourceWarning missingResourceControl;

    /**
     * Constructor for new design wizard page.
     *
     * @param selection
     *            Selection, either for project or Java file, when New wizard is
     *            initiated.
     */
    public NewDesignWizardPage(IStructuredSelection selection) {
        // init runs last, after the title, description and icon are set, so the selection can fill
        // the container, package and type fields.
        super(CLASS_TYPE, Messages.NewDesignWizard_title);

        setTitle(Messages.NewDesignWizard_title);
        setDescription(Messages.NewDesignWizard_description);
        WizardUtils.setVaadinIcon(this);
        setPageComplete(false);

        init(selection);
    }

    /**
     * Get a grid data suitable for label with given span.
     *
     * @param span
     *            Horizontal span
     * @return Grid data
     */
    protected static GridData gridDataForLabel(int span) {
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = span;
        return gd;
    }

    /**
     * Keys files by base name without extension, e.g. "Vertical_Layout.html" becomes
     * "Vertical_Layout". A later file with the same base name replaces an earlier one but keeps
     * its first position, since LinkedHashMap keeps insertion order.
     */
    private static Map<String, File> getFilesByName(Collection<File> files) {
        Map<String, File> map = new LinkedHashMap<>();

        for (File file : files) {
            map.put(FilenameUtils.getBaseName(file.getName()), file);
        }

        return map;
    }

    /**
     * Holder class: the bundled templates are read once, on first access to BUNDLED_TEMPLATES,
     * through JVM class initialisation, and the map cannot be changed afterwards.
     */
    private static class TemplatesLoader {
        private static final Map<String, File> BUNDLED_TEMPLATES = Collections
                .unmodifiableMap(loadTemplates());

        private static final Map<String, File> loadTemplates() {
            return getFilesByName(VisualDesignerPluginUtil
                    .getFiles("com/vaadin/designer2/templates", "html"));
        }
    }

    /**
     * Rebuilt on each call, so user templates added to the folder appear on the next filter edit.
     * User templates are put after the bundled ones and replace any bundled template with the same
     * base name.
     */
    private static Map<String, File> getTemplatesMap() {
        Map<String, File> map = new LinkedHashMap<String, File>(
                TemplatesLoader.BUNDLED_TEMPLATES);
        map.putAll(readUserTemplates());

        Map<String, File> templatesByDisplayName = new LinkedHashMap<>();
        for (Map.Entry<String, File> entry : map.entrySet()) {
            // Show underscores in template names as spaces
            templatesByDisplayName.put(entry.getKey().replace('_', ' '), entry.getValue());
        }
        return templatesByDisplayName;
    }

    private static Map<String, File> readUserTemplates() {
        File templates = VisualDesignerPluginUtil.getUserDataFolder("templates");
        // No user data folder, or a folder that cannot be listed (listFiles gives null), both mean
        // no user templates rather than an error.
        if (templates == null) {
            return Collections.emptyMap();
        }
        File[] listFiles = templates.listFiles(new TemplateFileFilter());
        if (listFiles == null) {
            return Collections.emptyMap();
        }
        return getFilesByName(Arrays.asList(listFiles));
    }

    @Override
    public boolean canFlipToNextPage() {
        // Even with a valid page, the next page is offered only when the selected template has a
        // style element in its head.
        if (super.canFlipToNextPage()) { // check wizard status first
            if (templateHasStyles()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());

        GridLayout layout = new GridLayout();
        layout.numColumns = 4;
        composite.setLayout(layout);

        // Controls are added in this order to one 4-column grid; createContainerControls depends
        // on the Java container controls being appended after the ones already present.
        resourceSelection.createContainerControls(composite,
                layout.numColumns);
        missingResourceControl
                .createResourceWarningLabel(composite, layout.numColumns);
        createContainerControls(composite, layout.numColumns);
        createPackageControls(composite, layout.numColumns);
        createTypeNameControls(composite, layout.numColumns);
        createSeparator(composite, layout.numColumns);
        createTemplateControls(composite, layout.numColumns);

        setControl(composite);

        Dialog.applyDialogFont(composite);

        // these statuses are scanned by doStatusUpdate
        fContainerStatus = containerChanged();
        fPackageStatus = packageChanged();
        fTypeNameStatus = typeNameChanged();
        fTemplateStatus = templateChanged();
        fProjectStatus = projectChanged();

        doStatusUpdate();

        // Focus is set later on the UI thread, after the page has been shown.
        Display.getDefault().asyncExec(this::setFocus);
    }

    /**
     * Gets the path of the design HTML file in the selected design location,
     * without the project segment.
     *
     * @return Path of the HTML file
     */
    public IPath createHTMLFile() {
        // Computes the path only; nothing is created. E.g. root /proj/src/main/resources, package
        // com.example and type MyDesign give src/main/resources/com/example/MyDesign.html.
        IPackageFragment packageFragment = resourceSelection
                .getPackageFragmentRoot().getPackageFragment(getPackageText());
        return packageFragment.getPath().append(getTypeName())
                .addFileExtension("html").removeFirstSegments(1);
    }

    /**
     * Get the Java source root path, without the project segment. This uses
     * JavaWizard's built-in package fragment root selection.
     *
     * @return Java source root path
     */
    public String getJavaSourceRoot() {
        // E.g. /proj/src/main/java becomes src/main/java.
        return getPackageFragmentRoot().getPath().removeFirstSegments(1)
                .toString();
    }

    /**
     * Returns null when no Java file can be made for the chosen root and package. Otherwise it
     * parses the selected template into a DesignModel, generates the class, and returns the handle
     * of the type's resource with a "java" extension. Read and model failures are wrapped in
     * CompanionFileCreationException.
     */
    public IFile createJavaFile(String serviceFactoryProviderId)
            throws CompanionFileCreationException {
        if (canCreateJavaFile()) {
            // The template stream is closed by try-with-resources once the class has been
            // generated.
            try (InputStream content = getSelectedTemplateInputStream()) {
                VaadinDesignModelSource source = new VaadinDesignModelSource(
                        serviceFactoryProviderId, content, false);
                DesignModel model = new DesignModel(source);
                ComponentJavaModel.createJavaClassFromRoot(model, getTypeName(),
                        getPackageFragment(), getPackageFragmentRoot(),
                        shouldGenerateGetters());
                IPath projectRelativePath = getModifiedResource()
                        .getProjectRelativePath();
                projectRelativePath = projectRelativePath.removeFileExtension()
                        .addFileExtension("java");
                // Null content means getFile only resolves the handle and creates nothing.
                return getFile(projectRelativePath, null);
            } catch (CoreException | IOException e) {
                throw new CompanionFileCreationException(
                        "Unable to create companion file", e);
            }
        }
        return null;
    }

    protected boolean shouldGenerateGetters() {
        // Uses the project of the chosen Java source root, so a root must be chosen before this is
        // called.
        return VisualDesignerPreferences.get()
                .isGenerateGetters(getSelectedProject().getProject());
    }

    @Override
    public void dispose() {
        // Detaches the listener added in init so the design location chooser no longer calls back
        // into a disposed page.
        resourceSelection.removeStatusChangeListener(
                resourceSelectionStatusListener);
        super.dispose();
    }

    /**
     * Bundled templates are opened by name through the plugin utility and not through their File;
     * user templates are opened directly. The caller owns the returned stream and must close it.
     */
    public InputStream getSelectedTemplateInputStream() throws IOException {
        File templateFile = getSelectedTemplateFile();
        // If no template matches, templateFile is null and the branches fall through to the
        // IOException.
        if (TemplatesLoader.BUNDLED_TEMPLATES.containsValue(templateFile)) {
            return VisualDesignerPluginUtil
                    .getHtmlTemplateStream(templateFile.getName());
        } else if (templateFile != null) {
            return new FileInputStream(templateFile);
        }
        throw new IOException(
                Messages.NewDesignWizard_template_file_not_found);
    }

    public String getSelectedTemplateName() {
        return getSelectedTemplateFile().getName();
    }

    /**
     * Runs setValidPackage first, then turns the superclass result into this page's status. When
     * the container is OK, an old Vaadin version warning takes priority over the warning that no
     * Java file can be created. A "not a Java project" result becomes a warning that only the
     * design will be made, and any other problem is returned unchanged.
     */
    @Override
    protected IStatus containerChanged() {
        IStatus status = super.containerChanged();
        setValidPackage();
        if (status.isOK()) {
            IJavaProject selectedProject = getSelectedProject();
            if (selectedProject != null) {
                IProject project = selectedProject.getProject();
                VaadinVersion version = VisualDesignerPluginUtil
                        .getProjectVaadinVersion(project);
                if (version != null && version.isLessThanRecommended()) {
                    String message = VaadinVersionMessages
                            .getVaadinVersionWarningMessage(version);
                    return new Status(IStatus.WARNING, "com.vaadin.designer2",
                            4, message, null);
                }
            }
            if (!canCreateJavaFile()) {
                return new Status(IStatus.WARNING, "com.vaadin.designer2",
                        Messages.NewDesignWizard_cannot_create_java_file);
            } else {
                return new Status(IStatus.OK, "com.vaadin.designer2", null);
            }
        }
        if (status.getMessage().equals(
                NewWizardMessages.NewContainerWizardPage_warning_NotAJavaProject)) {
            return new Status(IStatus.WARNING, "com.vaadin.designer2", status.getMessage()
                    + Messages.NewDesignWizard_java_file_will_not_be_created);
        }
        return status;
    }

    /**
     * Set a valid package fragment for code generation.
     */
    private void setValidPackage() {
        // Resolves the current package again under the current source root, since the root may
        // have changed after the package was chosen.
        IPackageFragment packageFragment = this.getPackageFragment();
        IPackageFragmentRoot packageFragmentRoot = this.getPackageFragmentRoot();

        if (packageFragmentRoot != null && packageFragment != null) {
            IPackageFragment realPackageFragment = packageFragmentRoot
                    .getPackageFragment(packageFragment.getElementName());
            if (realPackageFragment == null || !realPackageFragment.exists()) {
                // A package name missing from the new root clears the package field and no folder
                // is created.
                this.setPackageFragment(null, true);

            } else {
                // Update value in dialog
                if (!packageFragment.equals(realPackageFragment)) {
                    this.setPackageFragment(realPackageFragment, true);
                }
            }
        }

    }

    private boolean canCreateJavaFile() {
        return VisualDesignerPluginUtil.canCreateJavaFile(
                getPackageFragmentRoot(), getPackageFragment());
    }

    /**
     * Create available container controls and relabel the first added one.
     *
     * @param parent
     *            Parent composite
     * @param nColumns
     *            Number of columns
     */
    @Override
    protected void createContainerControls(Composite parent, int nColumns) {
        // Count children in parent before super call
        final int numChildren = parent.getChildren().length;
        // Add standard new class roots
        super.createContainerControls(parent, nColumns);

        // Added controls are now in the end
        Control firstNewChild = parent.getChildren()[numChildren];
        if (firstNewChild instanceof Label) {
            Label label = (Label) firstNewChild;
            label.setText(Messages.NewDesignWizard_javaLocation);
        }
    }

    /**
     * Gets the Java project of the selected source root.
     *
     * @return Java project, or null
     */
    protected IJavaProject getSelectedProject() {
        return VisualDesignerPluginUtil
                .getRootJavaProject(getPackageFragmentRoot());
    }

    @Override
    protected void handleFieldChanged(String fieldName) {
        // The superclass updates the container, package and type name statuses; the two checks
        // below handle statuses that only this page keeps.
        super.handleFieldChanged(fieldName);

        if (TEMPLATE.equals(fieldName)) {
            fTemplateStatus = templateChanged();
        }
        // A change of Java root can break the rule that the Java and design roots share a project,
        // so the project status is recomputed.
        if (NewContainerWizardPage.CONTAINER.equals(fieldName)) {
            fProjectStatus = projectChanged();
        }

        doStatusUpdate();
    }

    /**
     * Resolve initial resource to select on page.
     *
     * @param selection
     *            IStructuredSelection as in New wizard.
     */
    protected void init(IStructuredSelection selection) {
        // The initial Java element drives both roots: the design location uses the element's
        // resources root when one is found and otherwise falls back to the raw selection. With no
        // element, the design location starts empty and the Java fields keep their defaults.
        IJavaElement selectedJavaElement = this
                .getInitialJavaElement(selection);
        missingResourceControl = new MissingResourceWarning(
                selectedJavaElement);

        if (selectedJavaElement == null) {
            resourceSelection = new SourceSelection(
                    Messages.NewDesignWizard_designLocation,
                    (IPackageFragmentRoot) null);
        } else {
            IPackageFragmentRoot initRoot = SourceFolderUtils
                    .getResourcesRootFolder(selectedJavaElement);

            if (initRoot != null) {
                resourceSelection = new SourceSelection(
                        Messages.NewDesignWizard_designLocation, initRoot);
            } else {
                // Fall back to the selection
                resourceSelection = new SourceSelection(
                        Messages.NewDesignWizard_designLocation, selection);
            }

            // Since Java element exists, initialise the source folder page
            initContainerPage(selectedJavaElement);
            initTypePage(selectedJavaElement);
        }

        // The listener is added only after resourceSelection is set, so each later change of
        // design location recomputes the project status.
        resourceSelection.addStatusChangeListener(resourceSelectionStatusListener);
        missingResourceControl
                .setSourceCreatedListener(new ResourceCreatedListener());
        // Runs after both roots are set, since it maps the selected resource's path under the
        // design root onto a package in the Java root.
        ensurePackageFromResource(selection);
        doStatusUpdate();
    }

    /**
     * Initialise the source root folders.
     *
     * @see NewTypeWizardPage.initContainerPage
     * @param elem
     *            Selected Java element
     *
     */
    protected void initContainerPage(IJavaElement elem) {
        // Replaces the superclass root choice with SourceFolderUtils' Java source root for the
        // element, even when another root was picked from it.
        IPackageFragmentRoot initRoot = SourceFolderUtils
                .getSourceRootFolder(elem);
        // Always correct the selection.
        this.setPackageFragmentRoot(initRoot, true);
    }

    /**
     * Status for the case when source and design are not in the same project
     * or the project is not compatible.
     *
     * @return Project status
     */
    protected IStatus projectChanged() {
        StatusInfo status = new StatusInfo();

        // Checks in order: both roots chosen and in one Java project, then project compatibility;
        // only the first failing check sets the error.
        IPackageFragmentRoot javaPackage = getPackageFragmentRoot();
        IPackageFragmentRoot resourcePackage = resourceSelection
                .getPackageFragmentRoot();

        if (!(javaPackage != null && resourcePackage != null
                && javaPackage.getJavaProject()
                        .equals(resourcePackage.getJavaProject()))) {
            status.setError(
                    Messages.NewDesignWizard_source_and_design_must_be_same_project);
        } else {
            IProject project = javaPackage.getJavaProject().getProject();
            // Project compatibility check
            if (!WizardUtils.isCompatibleProject(project)) {
                status.setError(VisualDesignerPluginUtil.isDesigner1Installed()
                        ? Messages.NewDesignWizard_incompatible_project_description_designer1_installed
                        : Messages.NewDesignWizard_incompatible_project_description_without_link);
            }
        }
        // Runs in every case, so the missing-resource warning follows the current design root even
        // when the status is an error.
        missingResourceControl.updateState(resourcePackage);

        return status;
    }

    protected IStatus templateChanged() {
        StatusInfo status = new StatusInfo();

        // An empty filtered list, or a filter that hides the selected item, ends here.
        if (templateList.getSelectionCount() == 0) {
            status.setError("No template selected.");
        } else {
            IStatus templateCheckStatus = checkTemplateValidity();
            if (!templateCheckStatus.isOK()) {
                // A template that cannot be read or built is reported as is, so the styles info is
                // never added to an invalid template.
                return templateCheckStatus;
            }
            if (templateHasStyles()) {
                status.setInfo(Messages.NewDesignWizard_template_with_styles_info);
            }
        }
        return status;
    }

    /**
     * Adds two grid rows: label, filter field and one empty cell, then one empty cell, the list
     * and one empty cell. The second empty cell wraps to the next row, putting the list under the
     * filter field.
     */
    private void createTemplateControls(Composite composite, int nColumns) {
        // filter field
        Label label = new Label(composite, SWT.WRAP | SWT.LEFT);
        label.setText(Messages.NewDesignWizard_template);
        label.setLayoutData(gridDataForLabel(1));

        GridData data = new GridData();
        data.horizontalSpan = nColumns - 2;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;

        Text filter = new Text(composite, SWT.BORDER);
        filter.setMessage(Messages.NewDesignWizard_type_filter_text);
        filter.setLayoutData(data);
        DialogField.createEmptySpace(composite);
        DialogField.createEmptySpace(composite);

        filter.setLayoutData(data);
        // Rebuilds from the full template map on each edit and keeps names containing the filter
        // text (case-sensitive; empty text keeps all). Map order is kept and the template status
        // is recomputed.
        filter.addModifyListener(e -> {
            Set<String> templateNames = new LinkedHashSet<>(getTemplatesMap().keySet());
            String filterText = filter.getText();
            for (Iterator<String> it = templateNames.iterator(); it.hasNext();) {
                String fileName = it.next();
                if (!fileName.contains(filterText)) {
                    it.remove();
                }
            }
            setAvailableTemplates(templateNames);
            handleFieldChanged(TEMPLATE);
        });

        // template list
        data = new GridData();
        data.horizontalSpan = nColumns - 2;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;

        // Single-select list; its items are display names, which getSelectedTemplateFile maps back
        // to files.
        templateList = new List(composite, SWT.BORDER);
        templateList.setLayoutData(data);
        setAvailableTemplates(getTemplatesMap().keySet());
        templateList.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Double-click (default selection) and normal selection both just revalidate the
                // template.
                handleFieldChanged(TEMPLATE);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                handleFieldChanged(TEMPLATE);
            }
        });

        DialogField.createEmptySpace(composite);
    }

    /**
     * Show status for source, design, package and type.
     */
    private void doStatusUpdate() {
        // The resource selection status comes first and the page's own statuses follow;
        // updateStatus shows the most severe one.
        IStatus[] status = new IStatus[] { resourceSelection.getStatus(),
                fContainerStatus, fProjectStatus, fPackageStatus,
                fTypeNameStatus, fTemplateStatus, };
        updateStatus(status);
    }

    /**
     * Set package based on currently selected resource.
     *
     * @param selection
     *            Currently selected object
     */
    private void ensurePackageFromResource(IStructuredSelection selection) {
        // Only an accessible IResource selection is used; projects and Java elements are left to
        // the superclass init.
        Object selectedElement = selection.getFirstElement();
        if (!(selectedElement instanceof IResource
                && ((IResource) selectedElement).isAccessible())) {
            return;
        }

        IResource selectedResource = (IResource) selectedElement;
        IPath resourceRoot = resourceSelection.getPackageFragmentRoot()
                .getResource().getProjectRelativePath();
        IPath resourcePath = selectedResource.getProjectRelativePath();

        // A selected file is replaced by its folder, since a package maps to a folder.
        if (selectedResource instanceof org.eclipse.core.internal.resources.File) {
            // Package bound to folder
            resourcePath = resourcePath.removeLastSegments(1);
        }

        // Check if containing folder has the source root sub path
        if (!isResourceRootOfSelection(resourceRoot, resourcePath)) {
            return;
        }

        // Remove resourceRoot path segment count from resource path segments
        resourcePath = resourcePath.removeFirstSegments(resourceRoot
                .segmentCount());
        try {
            // Set the package
            String packageText = resourcePath.toOSString().replace(
                    File.separator.charAt(0), '.');
            IPackageFragment javaPackage = getPackageFragmentRoot()
                    .getPackageFragment(packageText);
            if (!javaPackage.equals(getPackageFragment())) {
                // A package missing from the Java source root is created there (force true) so the
                // design package has a Java package to match.
                if (!javaPackage.exists()) {
                    javaPackage = getPackageFragmentRoot()
                            .createPackageFragment(packageText, true, null);
                }
                setPackageFragment(javaPackage, true);
            }
        } catch (JavaModelException e) {
            LOGGER.log(Level.WARNING, "Couldn't set a package.", e);
        }
    }

    /**
     * Checks whether the resource path starts with all segments of the
     * resource root.
     *
     * @param resourceRoot
     *            Resource root path
     * @param resourcePath
     *            Path of the selected resource
     * @return true if the resource root is a prefix of the resource path
     */
    private boolean isResourceRootOfSelection(IPath resourceRoot,
            IPath resourcePath) {
        // A root with zero segments matches any path. Past the end of the shorter path, segment(i)
        // returns null, and the equals fails.
        for (int i = 0; i < resourceRoot.segmentCount(); i++) {
            if (!resourceRoot.segment(i).equals(resourcePath.segment(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the project resource corresponding to projectRelativePath. If the
     * file doesn't exist and content is not null, a new file with given content
     * is created.
     *
     * @return The project file
     * @throws CoreException
     */
    IFile getFile(IPath projectRelativePath, InputStream content)
            throws CoreException {

        IJavaProject project = getSelectedProject();
        if (project == null) {
            // The Java project comes from the selected Java source root, so a missing root fails
            // here before any resource is touched.
            throw new CoreException(
                    new StatusInfo(IMessageProvider.ERROR, "Root project missing."));
        }

        IFile file = project.getProject().getFile(projectRelativePath);
        if (content != null) {
            // Parent folders are created only when content is given and the path has a folder
            // part; a bare file name lives in the project root.
            if (projectRelativePath.segmentCount() > 1) {
                IFolder folder = project.getProject().getFolder(
                        projectRelativePath.removeLastSegments(1));
                if (!folder.exists()) {
                    VisualDesignerPluginUtil.createFolder(folder);
                }
            }
            // An existing file is returned as it is; its content is not replaced.
            if (!file.exists()) {
                file.create(content, false, new NullProgressMonitor());
            }
        }

        return file;
    }

    private File getSelectedTemplateFile() {
        // Builds the display-name map again and looks up the first selected item; this needs a
        // selection, which templateChanged checks.
        return getTemplatesMap().get(templateList.getSelection()[0]);
    }

    private void setAvailableTemplates(Set<String> templateNames) {
        // Clearing the list also clears its selection, so below only the entry named "Vertical
        // Layout" can be selected, and only if it is in the new set.
        templateList.removeAll();

        for (String templateName : templateNames) {
            templateList.add(templateName);
        }

        if (!templateNames.isEmpty()) {
            templateList.setSelection(new String[] { "Vertical Layout" });
        }
    }

    private boolean templateHasStyles() {
        // Parses the template as UTF-8 and reports styles only for a style element in the head; an
        // unreadable template counts as having none.
        try (InputStream templateStream = getSelectedTemplateInputStream()) {
            Document document = Jsoup.parse(templateStream,
                    StandardCharsets.UTF_8.name(), "");
            return !document.head().getElementsByTag("style").isEmpty();
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Could not read template", e);
            return false;
        }
    }

    private IStatus checkTemplateValidity() {
        try (InputStream templateStream = getSelectedTemplateInputStream()) {
            // Reading the template alone is not enough: getDesign builds it, so a broken design
            // fails here rather than later during generation.
            DesignTemplate template = DesignTemplate.from(templateStream);
            // this will throw runtime exception if there is any problem
            template.getDesign();

            return Status.OK_STATUS;
        } catch (IOException | DesignException e) {
            // Appends the exception message to the localized prefix so the page shows the cause.
            return new Status(IStatus.ERROR, "com.vaadin.designer2",
                    Messages.NewDesignWizard_template_invalid + e.getMessage(),
                    e);
        }
    }

    private class ResourceSelectionStatusListener
            implements SourceSelection.StatusChangedListener {

        @Override
        public void statusChanged(IStatus status) {
            // Only the project status depends on the design location, so only it is recomputed
            // before the merge.
            fProjectStatus = projectChanged();
            doStatusUpdate();
        }
    }

    private class ResourceCreatedListener implements
            MissingResourceWarning.SourceCreatedListener {

        @Override
        public void sourceCreated(
                IPackageFragmentRoot packageFragmentRoot) {
            // Points the design location at the newly created resources root, which in turn fires
            // ResourceSelectionStatusListener through the chooser's status events.
            resourceSelection
                    .setPackageFragmentRoot(packageFragmentRoot);
            Display.getDefault().asyncExec(() -> setFocus());
        }
    }

}
