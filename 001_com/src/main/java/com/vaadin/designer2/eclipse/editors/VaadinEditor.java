/*
 * Runs a two-page workbench editor for HTML design files: a visual design page and an HTML text
 * page share one input file, and the tab strip between them is hidden. init rejects inputs that
 * are not HTML files, then either reuses the ServiceFactory of another open editor on the same
 * file or builds one, registering the model, keyboard, bean and viewport services and loading the
 * design model. It then scans themes and prepares a JavaFileUpdater for the companion Java class.
 * Model changes flag that class through Model2JavaHandler, and doSave writes the HTML before
 * regenerating the class. A workspace listener follows renames and moves of the design file,
 * closes the editor when the file or project goes away, and refreshes themes when files in the
 * user theme folder change.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.eclipse.VisualDesignerPlugin;
import com.vaadin.designer2.eclipse.internal.EclipseApplicationServer;
import com.vaadin.designer2.eclipse.java.ComponentJavaModel;
import com.vaadin.designer2.eclipse.service.EclipseBeanService;
import com.vaadin.designer2.eclipse.util.AdapterUtils;
import com.vaadin.designer2.eclipse.util.IncompatibleVersionWarningDialog;
import com.vaadin.designer2.eclipse.util.Refactor;
import com.vaadin.designer2.eclipse.util.SourceFolderUtils;
import com.vaadin.designer2.eclipse.util.ThemeScanner;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.model.DesignChange;
import com.vaadin.designer2.model.DesignChangeHierarchy;
import com.vaadin.designer2.model.DesignChangeProperty;
import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModelChangeListener;
import com.vaadin.designer2.model.DesignModelEvent;
import com.vaadin.designer2.model.vaadin.HtmlDocumentFormatter;
import com.vaadin.designer2.model.vaadin.HtmlSourceValidationResult;
import com.vaadin.designer2.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer2.model.vaadin.VaadinModelService;
import com.vaadin.designer2.model.vaadin.VaadinModelUtil;
import com.vaadin.designer2.server.EditorApplicationServer;
import com.vaadin.designer2.server.KeyboardActionsServiceImpl;
import com.vaadin.designer2.services.BeanService;
import com.vaadin.designer2.services.DesignCompatibilityValidator;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ServiceFactoryProvider;
import com.vaadin.designer2.services.ThemeService;
import com.vaadin.designer2.services.VaadinVersion;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.annotations.LocalServiceProvider;
import com.vaadin.designer2.services.license.LicenseState;
import com.vaadin.designer2.services.license.LicenseValidationListener;
import com.vaadin.designer2.services.license.LicenseValidationService;
import com.vaadin.designer2.services.model.ModelService;
import com.vaadin.designer2.services.theme.ProjectThemes;
import com.vaadin.designer2.services.viewport.EditorProperty;
import com.vaadin.designer2.services.viewport.EditorPropertyEvent;
import com.vaadin.designer2.services.viewport.EditorPropertyListener;
import com.vaadin.designer2.services.viewport.PropertiesProvider;
import com.vaadin.designer2.ui.info.properties.Properties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.refactoring.descriptors.MoveDescriptor;
import org.eclipse.jdt.core.refactoring.descriptors.RenameJavaElementDescriptor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.IStatusField;
import org.eclipse.ui.texteditor.ITextEditorExtension;
import org.eclipse.ui.texteditor.ITextEditorExtension2;
import org.eclipse.ui.texteditor.ITextEditorExtension3;

/**
 * Vaadin Multi Page Editor.
 */
@LocalServiceProvider
public class VaadinEditor extends MultiPageEditorPart
        implements IResourceChangeListener, ITextEditorExtension,
        ITextEditorExtension2, ITextEditorExtension3, ServiceFactoryProvider {
    /**
     * Page identifiers, also used as page texts; their order in pageNames fixes each page's index.
     */
    private static final String HTML_EDITOR = "HTML";
    private static final Logger LOGGER = Logger
            .getLogger(VaadinEditor.class.getCanonicalName());
    private static final String VISUAL_EDITOR = "Design";
    /**
     * Key of a session property on the companion Java file recording that the overwrite warning
     * was shown, so it appears once until a successful regeneration resets it.
     */
    private static final String WARNING_SHOWN = "warningShown";
    private static final QualifiedName WARNING_WAS_SHOWN = new QualifiedName(
            "com.vaadin.designer2", WARNING_SHOWN);
    /**
     * Matched against IEditorReference ids in getExistingServiceFactoryForInput to find other open
     * instances of this editor.
     */
    public static final String VAADIN_EDITOR_ID = "com.vaadin.designer2.eclipse.editors.VaadinEditor";

    /**
     * Return context path as String, or null if Exception happened.
     * 
     * @param editorInput
     *            The input.
     * @return Context path or null.
     */
    public static String getContextPath(FileEditorInput editorInput) {
        // Hashing failures are reported through the project's background error handler and turned
        // into a null return.
        try {
            return generateContextPath(editorInput);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            VisualDesignerPluginUtil.handleBackgroundException(
                    getProject(editorInput), IStatus.ERROR,
                    "Failed generate context path from input", e);
            return null;
        }
    }

    /**
     * Return context path as String, or null if Exception happened.
     * 
     * @param file
     *            The IFile.
     * @return Context path or null.
     */
    public static String getContextPath(IFile file) {
        // Same as the FileEditorInput overload, except that failures are reported against the
        // file's own project.
        try {
            return generateContextPath(file);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            VisualDesignerPluginUtil.handleBackgroundException(
                    file.getProject(), IStatus.ERROR,
                    "Failed generate context path from input", e);
            return null;
        }
    }

    /**
     * Return Project from given FileEditorInput.
     * 
     * @param editorInput
     *            The input.
     * @return The project of the input file.
     */
    public static IProject getProject(FileEditorInput editorInput) {
        return editorInput.getFile().getProject();
    }

    /**
     * Return <code>EclipseApplicationServer</code> stored in associated project
     * session property.
     *
     * @param editorInput
     *            The input.
     * @return Server instance from project or null
     */
    public static EclipseApplicationServer getServer(
            FileEditorInput editorInput) {
        // The server is kept as a session property on the project. A missing value or one of
        // another type gives null, and so does a CoreException, which is also logged.
        try {
            Object server = getProject(editorInput)
                    .getSessionProperty(VisualDesignerPlugin.SERVER_QNAME);
            if (!(server instanceof EclipseApplicationServer)) {
                return null;
            }
            return (EclipseApplicationServer) server;
        } catch (CoreException e) {
            LOGGER.log(Level.SEVERE, "Could not find server", e);
            return null;
        }

    }

    private DesignHtmlEditor htmlEditor;

    /**
     * License listener, registered in init and removed in dispose, that forces Java regeneration
     * whenever a validation allows saving.
     */
    private final LicenseChangeHandler licenseChangeHandler = new LicenseChangeHandler();

    /**
     * Also registered as a license listener; openLicenseDialog delegates to it.
     */
    private final LicenseDialogHandler licenseDialogHandler = new LicenseDialogHandler(
            this);

    /**
     * Model listener that flags the companion Java class as needing regeneration. A null value
     * means it is not registered. It is only added or removed together with the server's context
     * path registration.
     */
    private Model2JavaHandler modelHandler;

    /**
     * Pages are created in this order, so the visual page gets index 0 and the HTML page index 1;
     * getHtmlEditorIndex relies on this list.
     */
    private final List<String> pageNames = Arrays.asList(VISUAL_EDITOR,
            HTML_EDITOR);

    /**
     * Added to the active window's part service in init and removed in dispose; opens missing
     * helper views and drops the model handler when the editor closes.
     */
    private final PartHandler partHandler = new PartHandler(this);

    /**
     * Keeps the HTML editor's active flag in step with the selected page; cleared in dispose.
     */
    private IPageChangedListener templateEditorPageChangeListener = new TemplateEditorPageChangeHandler();

    /**
     * Either created here in init or taken by reference from another editor open on the same file,
     * in which case both editors share the same services.
     */
    private ServiceFactory serviceFactory;

    /**
     * Result of the first compatibility check. Once it is non-null, validateDesignFileInteractive
     * returns true without checking again.
     */
    private DesignCompatibilityValidator.Status designValidationStatus;

    /**
     * Version read from the design file in createProperties, kept before the parsed properties are
     * switched to the bundle version.
     */
    private VaadinVersion vaadinVersionFromFile;

    private VaadinEditorPart visualEditor;

    /**
     * Replaced in setInputResource whenever the design file is renamed or moved.
     */
    private JavaFileUpdater javaFileUpdater;

    /**
     * Default constructor.
     */
    public VaadinEditor() {
        super();
        // With no event mask given, the workspace sends POST_CHANGE, PRE_CLOSE and PRE_DELETE
        // events, which are the three cases resourceChanged handles. dispose removes this
        // listener.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    }

    /**
     * Add listener to receive notifications about ruler context menu changes.
     * 
     * @param listener
     *            Ruler menu listener
     */
    public void addRulerContextMenuListener(IMenuListener listener) {
        getHtmlEditor().addRulerContextMenuListener(listener);
    }

    private static LicenseValidationService getLicenseValidationService() {
        // A shared service rather than one from this editor's factory, so every open design editor
        // sees the same license state.
        return ServiceFactory
                .getSharedService(LicenseValidationService.class);
    }

    @Override
    public void dispose() {
        // All listeners registered in the constructor, init and createPages are removed before
        // super.dispose tears the pages down.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        removePageChangedListener(templateEditorPageChangeListener);
        getSite().getWorkbenchWindow().getWorkbench()
                .getActiveWorkbenchWindow().getPartService()
                .removePartListener(partHandler);
        getLicenseValidationService()
                .removeLicenseValidationListener(licenseChangeHandler);
        getLicenseValidationService()
                .removeLicenseValidationListener(licenseDialogHandler);
        super.dispose();
        // Another editor on the same file holds this same factory, so the provider stays
        // registered until the last such editor is disposed.
        if (!areOtherEditorsOpenForInput()) {
            ServiceFactory.unregisterServiceFactoryProvider(this);
        }
        // Cleared so that getHtmlEditor and getVisualEditor return null after disposal; isDirty
        // checks for that.
        visualEditor = null;
        htmlEditor = null;
        templateEditorPageChangeListener = null;
    }

    /**
     * Searches the active page for another VaadinEditor on the same file, excluding this one.
     * Editors in other windows or pages are not seen.
     */
    private boolean areOtherEditorsOpenForInput() {
        // if there are other editors for this input, they will have the same
        // service factory
        IFile file = getEditorInput().getFile();
        if (getExistingServiceFactoryForInput(file, this) != null) {
            return true;
        }
        return false;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // Saving is refused outright when the shared license state forbids it; neither the HTML
        // nor the Java file is written.
        if (!getLicenseValidationService().getState().isSavingAllowed()) {
            VisualDesignerPluginUtil.displayError(
                    Messages.Editor_unlicensed_cannot_save, null,
                    getSite().getShell());
            return;
        }

        try {
            // The HTML is saved first, then the companion class is regenerated if a model change
            // or license change flagged it, and then any open editor on that Java file is saved
            // too. Any exception is shown in a dialog instead of propagating.
            getHtmlEditor().doSave(monitor);
            getJavaFileUpdater().updateJavaFile();
            saveJavaFileIfOpened(monitor);
        } catch (Exception ex) {
            displayExceptionMessage(ex,
                    "Failed to update model from visual editor");
        }
    }

    @Override
    public void doSaveAs() {
        // Same license gate as doSave. After the HTML page saves under a new name, the page text
        // and this editor's input are switched to the HTML editor's new input. The Java class is
        // not regenerated on this path.
        if (!getLicenseValidationService().getState().isSavingAllowed()) {
            VisualDesignerPluginUtil.displayError(
                    Messages.Editor_unlicensed_cannot_save, null,
                    getSite().getShell());
            return;
        }
        try {
            getHtmlEditor().doSaveAs();
            setPageText(getHtmlEditorIndex(), getHtmlEditor().getTitle());
            setInput(getHtmlEditor().getEditorInput());
        } catch (Exception ex) {
            displayExceptionMessage(ex,
                    "Failed to update model from visual editor");
        }
    }

    @Override
    public FileEditorInput getEditorInput() {
        // init accepts only IFileEditorInput, and this method casts to the FileEditorInput
        // implementation, which the static helpers of this class take.
        return (FileEditorInput) super.getEditorInput();
    }

    /**
     * Update the model from the HTML text.
     */
    public void requestModelRefresh() {
        // Parsing is done by the HTML page, which pushes its current text into the shared design
        // model.
        getHtmlEditor().updateModelFromText();
    }

    /**
     * Returns the HTML text editor part.
     *
     * @return Vaadin HTML text editor part.
     */
    public DesignHtmlEditor getHtmlEditor() {
        // Null until createPages runs and again after dispose.
        return htmlEditor;
    }

    @Override
    public InsertMode getInsertMode() {
        // The ITextEditorExtension methods below all forward to the HTML page.
        return getHtmlEditor().getInsertMode();
    }

    /**
     * Return class name.
     * 
     * @return the class name
     * @throws CoreException
     */
    public String getJavaClassName() throws CoreException {
        // JavaFileInfo is built with compilation unit creation on, so this call can create the
        // package and an empty Java file as a side effect. It returns null when no usable source
        // root or package was found.
        JavaFileInfo javaFileInfo = new JavaFileInfo(this, getEditorInput());
        return javaFileInfo.isJavaFileAvailable()
                ? javaFileInfo.getFullClassName()
                : null;
    }

    /**
     * Return the server stored in associated project session property.
     *
     * @return Server instance from project or null
     */
    public EditorApplicationServer getServer() {
        // May return null when the project holds no server session property.
        return getServer(getEditorInput());
    }

    /**
     * Returns the visual editor part.
     *
     * @return Vaadin visual design editor part.
     */
    public VaadinEditorPart getVisualEditor() {
        return visualEditor;
    }

    /**
     * Navigate to the design marker.
     * 
     * @param marker
     *            The {@link IMarker} to navigate to.
     */
    public void gotoMarker(IMarker marker) {
        // Markers are resolved against the HTML text page, so that page is activated before
        // IDE.gotoMarker is handed its editor.
        int pageIndex = getHtmlEditorIndex();
        setActivePage(pageIndex);
        IDE.gotoMarker(getEditor(pageIndex), marker);
    }

    /**
     * Open the licensing dialog.
     */
    public void openLicenseDialog() {
        licenseDialogHandler.openDialog();
    }

    @Override
    public void init(IEditorSite site, IEditorInput editorInput)
            throws PartInitException {
        // Both checks run before super.init, so a rejected input never gets a site or any
        // listeners.
        if (!(editorInput instanceof IFileEditorInput)) {
            throw new PartInitException("Invalid Input: Must be IFileEditorInput");
        }
        // Make sure we don't open just anything with the vaadin designer
        if (!FilenameUtils.isExtension(editorInput.getName(), "html")) {
            throw new PartInitException(Messages.Editor_wrong_file_extension);
        }
        // super.init must come first because getSite is used right after it.
        super.init(site, editorInput);
        getSite().getWorkbenchWindow().getWorkbench()
                .getActiveWorkbenchWindow().getPartService()
                .addPartListener(partHandler);

        FileEditorInput fileEditorInput = (FileEditorInput) editorInput;
        // The first editor on a file builds and registers the services. A later editor on the same
        // file reuses that factory and skips initServices, so both share the model, theme and
        // viewport state.
        ServiceFactory exisingFactory = getExistingServiceFactoryForInput(
                fileEditorInput.getFile());
        if (exisingFactory == null) {
            serviceFactory = new ServiceFactory(this);
            initServices(fileEditorInput);
        } else {
            serviceFactory = exisingFactory;
        }
        getLicenseValidationService().addLicenseValidationListener(licenseDialogHandler);
        getLicenseValidationService()
                .addLicenseValidationListener(licenseChangeHandler);
        // Themes are scanned from the project and set on every init, including when the factory is
        // shared.
        ThemeService themeService = ServiceFactory
                .getService(getServiceFactoryId(), ThemeService.class);
        IProject project = getProject(fileEditorInput);
        ProjectThemes themes = ThemeScanner.getProjectThemes(project);
        themeService.setThemes(themes);

        // The updater is built after the services exist because JavaFileInfo reads the Java source
        // root from the viewport service's properties. ensureModelHandlerRegistered needs both the
        // updater and the model service.
        javaFileUpdater = new JavaFileUpdater(this, getEditorInput());
        ensureModelHandlerRegistered();

        // Theme support for the project is started asynchronously, so init does not wait for it.
        AdapterUtils.getThemesSupport(getProject()).runAsync();

    }

    public boolean isChangeInformationShowing() {
        return getHtmlEditor().isChangeInformationShowing();
    }

    @Override
    public boolean isDirty() {
        // The editor is dirty if the multi-page part or either page is. The null checks cover
        // calls made before the pages exist or after dispose.
        boolean dirty = super.isDirty();
        if (getHtmlEditor() != null) {
            dirty |= getHtmlEditor().isDirty();
        }
        if (getVisualEditor() != null) {
            dirty |= getVisualEditor().isDirty();
        }
        return dirty;
    }

    @Override
    public boolean isEditorInputModifiable() {
        // Text editing actions see the input as modifiable only while the HTML page is showing;
        // with the visual page active, isEditorInputReadOnly reports true.
        if (getHtmlEditor().isEditorInputModifiable()
                && isTextEditorActive()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isEditorInputReadOnly() {
        if (getHtmlEditor().isEditorInputReadOnly()
                || !isTextEditorActive()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return true;
    }

    /**
     * Remove listener for ruler context menu changes.
     * 
     * @param listener
     *            Ruler menu listener
     */
    public void removeRulerContextMenuListener(IMenuListener listener) {
        getHtmlEditor().removeRulerContextMenuListener(listener);
    }

    @Override
    public void resourceChanged(final IResourceChangeEvent event) {
        // Every workspace change reaches this method, not only changes in this project.
        switch (event.getType()) {
        case IResourceChangeEvent.POST_CHANGE:
            try {
                // Without a user theme the delta is not visited at all, so neither theme refreshes
                // nor rename tracking happen for that event.
                String userTheme = getThemeService().getTheme();
                if (userTheme != null) {
                    DeltaPrinter deltaPrinter = new DeltaPrinter(userTheme);
                    // The visitor only collects resources and flags while the listener runs. The
                    // processing is posted to the UI thread because it can close the editor,
                    // change its input or update the theme service.
                    event.getDelta().accept(deltaPrinter);
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            deltaPrinter.processResources();
                        }
                    });
                }
            } catch (CoreException e) {
                VisualDesignerPluginUtil.handleBackgroundException(e);
            }
            break;
        case IResourceChangeEvent.PRE_CLOSE:
            // PRE_CLOSE carries the project being closed; this editor closes with a save prompt
            // only when that project is its own.
            if (event.getResource().equals(getProject())) {
                getSite().getPage().closeEditor(this, true);
            }
            break;
        case IResourceChangeEvent.PRE_DELETE:
            break;
        default:
            LOGGER.severe("Did not handle case " + event.getType());
            break;

        }

    }

    /**
     * Save java file if it is opened in an editor.
     * 
     * @param monitor
     *            Progress monitor.
     */
    public void saveJavaFileIfOpened(IProgressMonitor monitor) {
        try {
            // Builds JavaFileInfo with creation on, so the companion file may be created if
            // missing. If no Java file was resolved, javaFile is null and no editor matches.
            JavaFileInfo info = new JavaFileInfo(this, getEditorInput());
            IFile javaFile = info.getJavaResourceFile();

            List<IEditorReference> editors = new ArrayList<>();
            // Every window and page is searched, unlike the service factory lookup, which only
            // looks at the active page.
            for (IWorkbenchWindow window : PlatformUI.getWorkbench()
                    .getWorkbenchWindows()) {
                for (IWorkbenchPage page : window.getPages()) {
                    for (IEditorReference editor : page.getEditorReferences()) {
                        editors.add(editor);
                    }
                }
            }

            for (final IEditorReference er : editors) {
                // getEditor(false) does not restore an editor, so only editors already
                // instantiated are saved.
                IEditorPart editor = er.getEditor(false);
                if (editor != null) {
                    IEditorInput input = editor.getEditorInput();

                    if (input instanceof IFileEditorInput) {
                        IFileEditorInput fileInput = (IFileEditorInput) input;

                        if (fileInput.getFile().equals(javaFile)) {
                            editor.doSave(monitor);
                        }
                    }
                }
            }
        } catch (CoreException e) {
            LOGGER.log(Level.SEVERE, "Java companion file error.", e);
        }

    }

    @Override
    public void setInsertMode(InsertMode mode) {
        getHtmlEditor().setInsertMode(mode);
    }

    @Override
    public void setStatusField(IStatusField field, String category) {
        getHtmlEditor().setStatusField(field, category);
    }

    /**
     * Sets whether the change information should be displayed for the editor's
     * input document.
     *
     * @param show
     *            <code>true</code> if information should be displayed
     */
    public void showChangeInformation(boolean show) {
        getHtmlEditor().showChangeInformation(show);
    }

    @Override
    public boolean validateEditorInputState() {
        // Validation passes only when the HTML page accepts it and is the active page.
        if (getHtmlEditor().validateEditorInputState()
                && isTextEditorActive()) {
            return true;
        }
        return false;
    }

    @Override
    public String getServiceFactoryId() {
        // The factory id is the context path hashed from the input path, so editors of the same
        // file get the same id. It is null if hashing failed.
        return getContextPath(getEditorInput());
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return serviceFactory;
    }

    /**
     * Returns the Java model updater.
     * 
     * @return Java model updater.
     */
    public JavaFileUpdater getJavaFileUpdater() {
        return javaFileUpdater;
    }

    /**
     * Creates the pages of the multi-page editor.
     */
    @Override
    protected void createPages() {
        // A page that fails to initialize is logged and skipped; later pages then take lower
        // indexes than their position in pageNames.
        setPartName(getEditorInput().getName());
        for (String pageId : pageNames) {
            try {
                int index = addPage(createPage(pageId), getEditorInput());
                setPageText(index, pageId);
            } catch (PartInitException e) {
                VisualDesignerPluginUtil.handleBackgroundException(e);
            }
        }
        // Undo and redo are bound to the HTML editor's actions once, so they act on the text
        // history whichever page is showing.
        setTextEditorUndoRedo();
        addPageChangedListener(templateEditorPageChangeListener);
        hideTabs();
        // isInputValid reads and validates the file again here. For an invalid file the model was
        // built from empty text in initServices, and the visual page is switched to source mode.
        if (!isInputValid())
            visualEditor.activateSourceMode();
    }

    /**
     * Return the project.
     *
     * @return Project
     */
    IProject getProject() {
        return getProject(getEditorInput());
    }

    private ViewPortService getViewportService() {
        return ServiceFactory.getService(getServiceFactoryId(),
                ViewPortService.class);
    }

    private ThemeService getThemeService() {
        return ServiceFactory.getService(getServiceFactoryId(),
                ThemeService.class);
    }

    private void initServices(FileEditorInput editorInput) {
        IProject project = getProject(editorInput);
        // Service implementations are registered on the new factory first, and then this editor is
        // registered as a provider. The static getService calls below look services up by this
        // editor's factory id, and they all come after that registration.
        serviceFactory.registerServiceImpl(VaadinModelService.class);
        serviceFactory.registerServiceImpl(KeyboardActionsServiceImpl.class);
        serviceFactory.registerServiceImpl(EclipseBeanService.class);
        ServiceFactory.registerServiceFactoryProvider(this);

        BeanService beanService = ServiceFactory
                .getService(getServiceFactoryId(), BeanService.class);
        ((EclipseBeanService) beanService).setProject(project);

        // Runs before the model is built, so the viewport properties and vaadinVersionFromFile are
        // set by then.
        createProperties(editorInput);

        VaadinDesignModelSource source = null;
        // An invalid file still gets a model, built from empty text, so the editor can open and
        // show the raw HTML in source mode.
        if (!isInputValid()) {
            source = new VaadinDesignModelSource(getServiceFactoryId(),
                    IOUtils.toInputStream(""), false);
        } else {
            try (InputStream designFileInputStream = editorInput.getFile()
                    .getContents()) {
                source = new VaadinDesignModelSource(getServiceFactoryId(),
                        designFileInputStream, false);
            } catch (IOException | CoreException e) {
                LOGGER.log(Level.WARNING, "Input file corrupted.", e);
            }
        }
        // The source stays null only when reading the file failed; init then fails with
        // IllegalStateException instead of opening with no model.
        if (source != null) {
            getModelService().setModel(new DesignModel(source));
        } else {
            throw new IllegalStateException(
                    "Could not create source from design");
        }

        initViewPortService(editorInput, project);

        LOGGER.log(Level.INFO, "Services initialized for context path "
                + getContextPath(editorInput));
    }

    /**
     * Reads the whole file on each call, and any read failure counts as invalid.
     */
    private boolean isInputValid() {
        IFile file = getEditorInput().getFile();
        try (InputStream stream = file.getContents()) {
            HtmlSourceValidationResult htmlSourceValidationResult = VaadinModelUtil
                    .validateHtmlSource(getServiceFactoryId(), stream);
            return htmlSourceValidationResult.isValid();
        } catch (IOException | CoreException e) {
            LOGGER.log(Level.WARNING, "Input file corrupted.", e);
        }
        return false;
    }

    /**
     * The check runs once per editor. Legacy designs and projects close the editor and give false,
     * a minor version mismatch asks the user, and any later call returns true whatever the first
     * result was.
     */
    boolean validateDesignFileInteractive() {
        boolean isCompatible = false;
        if (designValidationStatus != null) {
            return true;
        }
        designValidationStatus = validateDesignFile();
        switch (designValidationStatus) {
        case LEGACY_DESIGN:
            closeLegacyDesignAndNotifyUser();
            break;
        case LEGACY_PROJECT:
            closeDesignInLegacyProjectAndNotifyUser();
            break;
        case OLDER_MINOR:
            // Answering yes marks the model dirty and saves it, which writes the file back with
            // the bundle version set in createProperties. Answering no closes the editor.
            isCompatible = askUserToOpenIncompatibleDesign(
                    Messages.Editor_older_design_version);
            break;
        case NEWER_MINOR:
            isCompatible = askUserToOpenIncompatibleDesign(
                    Messages.Editor_newer_design_version);
            break;
        case COMPATIBLE:
            isCompatible = true;
            break;
        default:
            // Guards against a status value this switch does not handle.
            throw new AssertionError(
                    "unhandled validation status " + designValidationStatus);
        }
        return isCompatible;
    }

    private DesignCompatibilityValidator.Status validateDesignFile() {
        // Compares three versions: the one bundled with the plugin, the one found in the project
        // and the one recorded in the design file.
        VaadinVersion bundleVaadinVersion = VisualDesignerPluginUtil
                .getBundleVaadinVersion();
        VaadinVersion projectVaadinVersion = VisualDesignerPluginUtil
                .getProjectVaadinVersion(getProject());

        return DesignCompatibilityValidator.validate(bundleVaadinVersion,
                projectVaadinVersion, vaadinVersionFromFile);
    }

    private boolean askUserToOpenIncompatibleDesign(String message) {
        boolean yesPressed = IncompatibleVersionWarningDialog
                .openMinorVersionWarning(getSite().getShell(), message);
        if (yesPressed) {
            getHtmlEditor().markModelDirty();
            doSave(new NullProgressMonitor());
            return true;
        } else {
            closeEditor();
            return false;
        }
    }

    /**
     * The editor is closed first. When no version can be read from the project, the older-major
     * warning is shown; otherwise the migration warning.
     */
    private void closeLegacyDesignAndNotifyUser() {
        closeEditor();
        if (VisualDesignerPluginUtil.getProjectVaadinVersion(getProject()) == null) {
            openDesigner1InstallWarning();
        } else {
            IncompatibleVersionWarningDialog
                    .openMigrationWarning(getSite().getShell());
        }
    }

    private void closeDesignInLegacyProjectAndNotifyUser() {
        closeEditor();

        // A file whose major version is below 8 gets the older-major warning; 8 or above gets the
        // latest-design dialog.
        if (vaadinVersionFromFile.getMajorVersion() < 8) {
            openDesigner1InstallWarning();
        } else {
            openDesign2InLegacyProjectDialog();
        }
    }

    private void openDesigner1InstallWarning() {
        openWarningDialog(Messages.Editor_older_major_design_version);
    }

    private void openDesign2InLegacyProjectDialog() {
        openWarningDialog(Messages.Editor_latest_design_version);
    }

    /**
     * Modal warning with a single OK button; it blocks until dismissed.
     */
    private void openWarningDialog(String message) {
        MessageDialog dialog = new MessageDialog(getSite().getShell(),
                Messages.Editor_design_versioning_conflict, null, message,
                MessageDialog.WARNING, new String[] {IDialogConstants.OK_LABEL},
                0);
        dialog.open();
    }

    private void closeEditor() {
        // Closes through the active window's active page without saving, so any unsaved change in
        // this editor is discarded.
        IWorkbenchPage page = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();
        page.closeEditor(this, false);
    }

    private void initViewPortService(FileEditorInput editorInput,
            IProject project) {
        // Gives the viewport service the project name and design file name.
        ViewPortService viewportService = getViewportService();
        viewportService.setProjectName(project.getName());
        viewportService.setDesignName(editorInput.getName());
    }

    private ModelService<DesignModel> getModelService() {
        // The raw ModelService lookup is returned as ModelService<DesignModel>.
        return ServiceFactory.getService(getServiceFactoryId(),
                ModelService.class);
    }

    /**
     * The design file is read as UTF-8 and its header properties are parsed. Paper geometry is
     * then restored from the file's persistent properties, and a listener writes later geometry
     * changes back, so view size and scroll position survive across sessions. Read failures are
     * logged and leave the viewport service without properties.
     */
    private void createProperties(FileEditorInput editorInput) {
        PropertiesProvider properties;
        HtmlDocumentFormatter formatter = new HtmlDocumentFormatter();
        try (InputStream stream = editorInput.getFile().getContents()) {
            String html = IOUtils.toString(stream, StandardCharsets.UTF_8);
            properties = formatter.parseProperties(html);

            // save the vaadin version value from design file
            // for later user warning in case of its incompatibility
            vaadinVersionFromFile = properties.getVaadinVersion();
            // set the correct vaadin version value
            // to be used for design (re)serialization
            VaadinVersion designVaadinVersion = VisualDesignerPluginUtil
                    .getBundleVaadinVersion();
            // The parsed version is replaced by the bundle version, so a later save serializes the
            // design with the plugin's own version.
            properties.setVaadinVersion(designVaadinVersion);

            final IFile editorFile = editorInput.getFile();
            setExternalProperties(properties, editorFile);
            properties.addEditorPropertyListener(
                    new EditorPropertyListener() {

                        @Override
                        public void onEditorPropertyChange(
                                EditorPropertyEvent event) {
                            // Only the four paper geometry properties are stored; every other
                            // editor property change is ignored here.
                            switch (event.getProperty()) {
                            case PAPER_HEIGHT:
                            case PAPER_SCROLL_LEFT:
                            case PAPER_SCROLL_TOP:
                            case PAPER_WIDTH:
                                try {
                                    // Persistent resource properties survive workbench restarts.
                                    // The key is the enum name under the plugin qualifier and the
                                    // value is its toString, so a width of 1024 is stored as
                                    // "1024" under PAPER_WIDTH.
                                    editorFile.setPersistentProperty(
                                            new QualifiedName(
                                                    "com.vaadin.designer2",
                                                    event.getProperty().name()),
                                            event.getNewValue().toString());
                                } catch (CoreException e) {
                                    LOGGER.log(Level.WARNING,
                                            "Unable to set permanent property",
                                            e);
                                }
                                return;

                            default:
                                break;
                            }
                        }
                    });
            getViewportService().setProperties(properties);
        } catch (IOException | CoreException e) {
            LOGGER.log(Level.SEVERE, "Failed to set properties", e);
        }
    }

    /**
     * Each missing or blank value leaves the parsed default. The others were written as numbers by
     * the listener in createProperties and are read back with Integer.parseInt.
     */
    private static void setExternalProperties(
            PropertiesProvider editorProperties, IFile designFile)
            throws CoreException {
        String paperHeight = designFile.getPersistentProperty(new QualifiedName(
                "com.vaadin.designer2", EditorProperty.PAPER_HEIGHT.name()));
        if (StringUtils.isNotBlank(paperHeight)) {
            editorProperties.setPaperHeight(Integer.parseInt(paperHeight));
        }
        String paperWidth = designFile.getPersistentProperty(new QualifiedName(
                "com.vaadin.designer2", EditorProperty.PAPER_WIDTH.name()));
        if (StringUtils.isNotBlank(paperWidth)) {
            editorProperties.setPaperWidth(Integer.parseInt(paperWidth));
        }
        String paperScrollTop = designFile.getPersistentProperty(
                new QualifiedName("com.vaadin.designer2",
                        EditorProperty.PAPER_SCROLL_TOP.name()));
        if (StringUtils.isNotBlank(paperScrollTop)) {
            editorProperties.setPaperScrollTop(Integer.parseInt(paperScrollTop));
        }
        String paperScrollLeft = designFile.getPersistentProperty(
                new QualifiedName("com.vaadin.designer2",
                        EditorProperty.PAPER_SCROLL_LEFT.name()));
        if (StringUtils.isNotBlank(paperScrollLeft)) {
            editorProperties.setPaperScrollLeft(Integer.parseInt(paperScrollLeft));
        }
    }

    /**
     * Creates and registers the handler unless it is registered already. The handler keeps the
     * updater it was created with.
     */
    private void ensureModelHandlerRegistered() {
        // Listener and context path registration happen together and only once, until
        // ensureModelHandlerRemoved clears the handler.
        if (modelHandler == null) {
            modelHandler = new Model2JavaHandler(getJavaFileUpdater());
            getModelService().getModel().addChangeListener(modelHandler);
            getServer().registerContextPath(getServiceFactoryId());
        }
    }

    /**
     * Reverses ensureModelHandlerRegistered. The next ensure call then creates a fresh handler
     * bound to whatever javaFileUpdater is current, which setInputResource relies on.
     */
    private void ensureModelHandlerRemoved() {
        getModelService().getModel().removeChangeListener(modelHandler);
        getServer().unregisterContextPath(getServiceFactoryId());
        modelHandler = null;
    }

    private static String generateContextPath(FileEditorInput editorInput)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return generateContextPath(editorInput.getFile());
    }

    /**
     * MD5 is taken over the UTF-8 bytes of the portable project-relative path, so the id depends
     * only on where the file sits in the project, not on its contents. Only the first two digest
     * bytes affect the result, so ids range over 65536 four-digit hex values.
     */
    private static String generateContextPath(IFile file)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        IPath xmlFilePath = file.getProjectRelativePath();
        // create MD5 of the design file project relative path
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] hash = digest
                .digest(xmlFilePath.toPortableString().getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte hashByte : hash) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so each byte prints as
            // exactly two hex digits; the byte -13 becomes 243, printed "f3".
            sb.append(String.format("%02x", 0xFF & hashByte));
        }
        // use first 4 chars of MD5 as context path
        return sb.toString().substring(0, 4);
    }

    /**
     * Creating a page also stores it in the matching field. An unknown id gives null.
     */
    private IEditorPart createPage(String id) {
        if (VISUAL_EDITOR.equals(id)) {
            return visualEditor = new VaadinEditorPart(this);
        }
        if (HTML_EDITOR.equals(id)) {
            return htmlEditor = new DesignHtmlEditor(this);
        }
        return null;
    }

    private void displayExceptionMessage(Exception ex, String message) {
        VisualDesignerPluginUtil.displayExceptionMessage(ex, message,
                getSite().getShell());
    }

    private int getHtmlEditorIndex() {
        // Relies on pageNames matching the order in which createPages added the pages.
        return pageNames.indexOf(HTML_EDITOR);
    }

    private void hideTabs() {
        // MultiPageEditorPart hosts its pages in a CTabFolder. A tab height of zero hides the
        // tabs, so the pages are switched only from code, such as setActivePage or
        // activateSourceMode.
        CTabFolder tabs = (CTabFolder) getContainer();
        tabs.setTabHeight(0);
    }

    private boolean isTextEditorActive() {
        if (getActiveEditor() == getHtmlEditor()) {
            return true;
        }
        return false;
    }

    /**
     * The old updater is built from the old input before setInput, so it still points at the old
     * Java file; building it may also create that file if missing. The model handler is removed
     * while getServiceFactoryId still hashes the old path, so the old context path is the one
     * unregistered.
     */
    private void setInputResource(IResource resource) {
        FileEditorInput oldInput = getEditorInput();
        JavaFileUpdater oldJavaFileUpdater = new JavaFileUpdater(this,
                oldInput);

        ensureModelHandlerRemoved();

        // The full path minus its project segment is resolved in the resource's own project;
        // /proj/src/design/New.html becomes src/design/New.html.
        IPath path = resource.getFullPath().removeFirstSegments(1);
        FileEditorInput input = new FileEditorInput(
                resource.getProject().getFile(path));

        setInput(input);
        setPartName(input.getName());
        setTitleToolTip(input.getToolTipText());

        try {
            // Compilation unit creation is off here, so no empty file is made at the target before
            // the refactoring moves or renames the old one there.
            JavaFileInfo newJavaFileInfo = new JavaFileInfo(this, input, false);
            oldJavaFileUpdater.moveFile(newJavaFileInfo);
        } catch (CoreException e) {
            LOGGER.log(Level.SEVERE, "New Java companion file error.", e);
        }

        // Runs after the move, so the new updater finds the moved Java file; the handler is then
        // registered under the context path of the new input.
        javaFileUpdater = new JavaFileUpdater(this, getEditorInput());
        ensureModelHandlerRegistered();

        visualEditor.setInput(input);
    }

    private void setTextEditorUndoRedo() {
        IActionBars actionBars = getEditorSite().getActionBars();
        IAction undoAction = getHtmlEditor()
                .getAction(ActionFactory.UNDO.getId());
        actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(),
                undoAction);
        IAction redoAction = getHtmlEditor()
                .getAction(ActionFactory.REDO.getId());
        actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(),
                redoAction);
        actionBars.updateActionBars();
    }

    /**
     * Find existing ServiceFactory component for the given file.
     *
     * @param file
     *            File to find ServiceFactory
     * @return ServiceFactory for given file, or null if none is available
     */
    public static ServiceFactory getExistingServiceFactoryForInput(IFile file) {
        // Public lookup that excludes no editor.
        return getExistingServiceFactoryForInput(file, null);
    }

    private static ServiceFactory getExistingServiceFactoryForInput(
            IFile file, VaadinEditor ignore) {
        // Only the active window's active page is searched. getPart(false) skips editors not yet
        // restored, and the factory of the first matching editor is returned.
        for (IEditorReference editorReference : PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage()
                .getEditorReferences()) {
            if (VAADIN_EDITOR_ID.equals(editorReference.getId())) {
                if (editorReference.getPart(false) != null) {
                    VaadinEditor part = (VaadinEditor) editorReference
                            .getPart(false);
                    if (ignore != part) {
                        FileEditorInput editorInput = part.getEditorInput();
                        IFile existingEditorFile = editorInput.getFile();
                        if (file.equals(existingEditorFile)) {
                            return part.serviceFactory;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A new instance is made for each POST_CHANGE event. visit fills the lists and flags on the
     * notifying thread, and processResources later consumes them on the UI thread.
     */
    private class DeltaPrinter implements IResourceDeltaVisitor {
        private List<IResource> addedResources = new ArrayList<IResource>();
        private List<IResource> removedResources = new ArrayList<IResource>();
        private boolean resetTheme = false;
        private boolean resetThemes = false;
        private final String userTheme;

        public DeltaPrinter(String userTheme) {
            this.userTheme = userTheme;
        }

        public void processResources() {
            processFileAddRemove();
            processScssThemeChange();
        }

        @Override
        public boolean visit(IResourceDelta delta) {
            IResource res = delta.getResource();
            // Additions and removals are recorded for every resource in the tree. One inside the
            // user theme folder makes the whole theme list rescan, while a content change there
            // only refreshes the current theme.
            switch (delta.getKind()) {
            case IResourceDelta.ADDED:
                addedResources.add(res);
                if (ThemeScanner.isInThemeFolder(userTheme, res)) {
                    resetThemes = true;
                }
                break;
            case IResourceDelta.REMOVED:
                removedResources.add(res);
                if (ThemeScanner.isInThemeFolder(userTheme, res)) {
                    resetThemes = true;
                }
                break;
            case IResourceDelta.CHANGED:
                if (ThemeScanner.isInThemeFolder(userTheme, res)) {
                    resetTheme = true;
                }
                break;
            default:
                LOGGER.severe("Unhandled delta kind " + delta.getKind());
            }
            // return true to continue visiting children.
            return true;
        }

        /**
         * Matches by file name alone, since a move keeps the name: removing /p/a/X.html and adding
         * /p/b/X.html pairs them. The first added resource with that name wins.
         */
        private IResource getAddedResources(IResource removedResource) {
            for (IResource addedResource : addedResources) {
                if (removedResource.getFullPath().lastSegment()
                        .equals(addedResource.getFullPath().lastSegment())) {
                    return addedResource;
                }
            }
            return null;
        }

        private boolean isCurrentEditorResource(IResource resource) {
            // Compares with the current input's full path; after setInputResource in the same
            // pass, that is the new input's path.
            return resource.getFullPath()
                    .equals(getEditorInput().getStorage().getFullPath());
        }

        private void processFileAddRemove() {
            // When one event holds exactly one removal and one addition, and the removal is this
            // design, the editor follows the added resource.
            if (removedResources.size() == 1 && addedResources.size() == 1) {
                if (isCurrentEditorResource(removedResources.get(0))) {
                    setInputResource(addedResources.get(0));
                }
            } else {
                // For the removed design, no additions at all closes the editor without saving.
                // Otherwise it follows the added resource with the same file name, such as the new
                // X.html when a folder holding X.html and Y.html moves. When no name matches, the
                // editor stays on its old input.
                for (IResource removedResource : removedResources) {
                    if (isCurrentEditorResource(removedResource)) {
                        if (addedResources.isEmpty()) {
                            getSite().getPage().closeEditor(
                                    VaadinEditor.this, false);
                        } else {
                            IResource addedResource = getAddedResources(
                                    removedResource);
                            if (addedResource != null) {
                                setInputResource(addedResource);
                            }
                        }
                    }
                }
            }

            // Cleared so a reused visitor would start empty; processResources is the only consumer
            // of these lists.
            removedResources.clear();
            addedResources.clear();
        }

        private void processScssThemeChange() {
            // Nothing happens unless visit saw a change inside the user theme folder.
            if (!resetThemes && !resetTheme) {
                return;
            }
            IProject project = getProject();
            // Deletes the cached theme stylesheet in the project's metadata folder. delete(false,
            // null) does not force, and a failure is only logged.
            IFolder metadataDir = project
                    .getFolder(".vaadin-designer2");
            if (metadataDir.exists()) {
                IFile themeFile = metadataDir
                        .getFile("designer-theme.css");
                if (themeFile.exists()) {
                    try {
                        themeFile.delete(false, null);
                    } catch (CoreException e) {
                        LOGGER.log(Level.WARNING,
                                "Failed to delete theme cache", e);
                    }
                }
            }
            ThemeService themeService = ServiceFactory.getService(
                    getServiceFactoryId(), ThemeService.class);

            // New or removed theme files trigger a full rescan, which takes precedence over the
            // lighter refresh of the current theme.
            if (resetThemes) {
                themeService.setThemes(ThemeScanner.getProjectThemes(project));
            } else if (resetTheme) {
                themeService.refreshTheme();
            }

            resetThemes = false;
            resetTheme = false;
        }
    }

    /**
     * Works out where a design's companion Java class lives: the class name is the design file's
     * base name, and the package is the design folder's path below a source root. The Java file
     * fields are only set when compilation unit creation is requested.
     */
    private static class JavaFileInfo {
        private String className;

        private String designFolderPath;

        /**
         * Stays without a class name, root or package when the project is not a Java project, and
         * isJavaFileAvailable is then false.
         */
        private IJavaProject javaProject;

        private IPackageFragmentRoot javaRoot;

        private IPackageFragmentRoot[] rootsSorted;

        private IPackageFragment packageFragment;

        private IProject project;

        private IFile javaResourceFile;

        private File javaFile;

        private VaadinEditor editor;

        /**
         * Constructor.
         *
         * @param editor
         *            The editor.
         * @param htmlEditorInput
         *            The editor input.
         * @throws CoreException
         */
        public JavaFileInfo(VaadinEditor editor,
                FileEditorInput htmlEditorInput) throws CoreException {
            this(editor, htmlEditorInput, true);
        }

        /**
         * Constructor.
         *
         * @param editor
         *            The editor.
         * @param htmlEditorInput
         *            The editor input.
         * @param createCompilationUnit
         *            Whether to create compilation unit
         * @throws CoreException
         */
        public JavaFileInfo(VaadinEditor editor,
                FileEditorInput htmlEditorInput,
                boolean createCompilationUnit) throws CoreException {
            this.editor = editor;
            project = getProject(htmlEditorInput);
            javaProject = JavaCore.create(project);

            if (javaProject.exists()) {

                // For /proj/src/main/java/com/example/MyDesign.html, the class name is MyDesign
                // and designFolderPath is src/main/java/com/example.
                className = htmlEditorInput.getFile().getFullPath()
                        .removeFileExtension().lastSegment();
                IPath pathWithoutExtension = htmlEditorInput.getFile()
                        .getFullPath().removeFileExtension()
                        .removeFirstSegments(1);
                designFolderPath = pathWithoutExtension.removeLastSegments(1)
                        .toString();
                // The first root in this order whose path prefixes the design folder decides the
                // package name.
                rootsSorted = VisualDesignerPluginUtil
                        .getAllSourcePackageFragmentRootsSorted(javaProject);
                // The root where the package is created can come from the stored viewport setting,
                // so it may differ from the root that matched for the package name.
                resolveJavaRoot();

                String packageName = extractPackageName();
                // A design outside every source root gives no package name, so no package is
                // created and the Java file is unavailable.
                if (packageName != null) {
                    ensurePackageAndFile(packageName, createCompilationUnit);
                }
            }
        }

        /**
         * Check whether java file exist and available.
         * 
         * @return java file exist and available.
         */
        public boolean isJavaFileAvailable() {
            // True when a source root was resolved and kept, and a package was resolved.
            if (javaRoot != null && packageFragment != null) {
                return true;
            }
            return false;
        }

        /**
         * Returns class name.
         * 
         * @return Class name.
         */
        public String getClassName() {
            return className;
        }

        /**
         * Returns full class name with package name.
         * 
         * @return Full class name with package name.
         */
        public String getFullClassName() {
            return getPackageName() + "." + getClassName();
        }

        /**
         * Returns java file.
         * 
         * @return Java file.
         */
        public File getJavaFile() {
            return javaFile;
        }

        /**
         * Returns java resource file.
         *
         * @return Java resource file.
         */
        public IFile getJavaResourceFile() {
            return javaResourceFile;
        }

        /**
         * Returns package fragment.
         * 
         * @return Package fragment.
         */
        public IPackageFragment getPackageFragment() {
            return packageFragment;
        }

        /**
         * Returns package name.
         * 
         * @return Package name.
         */
        public String getPackageName() {
            return packageFragment.getElementName();
        }

        /**
         * createPackageFragment with force true creates the package folder when missing. When
         * canCreateJavaFile refuses, root and package are cleared, which makes isJavaFileAvailable
         * false.
         */
        private void ensurePackageAndFile(String packageName,
                boolean createCompilationUnit) throws JavaModelException {
            packageFragment = javaRoot.createPackageFragment(packageName, true,
                    null);
            if (VisualDesignerPluginUtil.canCreateJavaFile(javaRoot,
                    packageFragment)) {
                if (createCompilationUnit) {
                    ICompilationUnit compilationUnit = packageFragment
                            .getCompilationUnit(className + ".java");
                    // A missing companion is created empty. canOverwriteJavaSource treats an empty
                    // file with no type as generated, so the first save can fill it.
                    if (!compilationUnit.exists()) {
                        packageFragment.createCompilationUnit(
                                compilationUnit.getElementName(), "", true,
                                null);
                    }
                    javaResourceFile = (IFile) compilationUnit.getResource();
                    javaFile = javaResourceFile.getRawLocation().makeAbsolute()
                            .toFile();
                }
            } else {
                javaRoot = null;
                packageFragment = null;
            }
        }

        /**
         * The workspace root path drops its project segment and is matched as a text prefix. Root
         * src/main/java with folder src/main/java/com/example leaves /com/example, which becomes
         * com.example. A design directly in the root gives an empty name, the default package.
         */
        private String extractPackageName() throws JavaModelException {
            String packageName = null;
            for (IPackageFragmentRoot root : rootsSorted) {
                String rootPath = root.getPath().removeFirstSegments(1)
                        .toString();
                if (designFolderPath.startsWith(rootPath)) {
                    packageName = designFolderPath.substring(rootPath.length());
                    if (!packageName.isEmpty()
                            && packageName.charAt(0) == '/') {
                        packageName = packageName.substring(1);
                    }
                    packageName = packageName.replace('/', '.');
                    break;
                }
            }
            return packageName;
        }

        /**
         * A source root stored in the viewport properties is used when the project still has it;
         * otherwise the project's default source root is taken.
         */
        private void resolveJavaRoot() throws JavaModelException {
            ViewPortService service = ServiceFactory.getService(
                    editor.getServiceFactoryId(), ViewPortService.class);
            String storedRoot = service.getProperties().getJavaSourcesRoot();
            IPackageFragmentRoot maybeRoot = VisualDesignerPluginUtil
                    .getPackageFragmentRootByName(javaProject, storedRoot);
            if (maybeRoot != null) {
                javaRoot = maybeRoot;
            } else {
                javaRoot = SourceFolderUtils.getSourceRootFolder(javaProject);
            }
        }
    }

    /**
     * Keeps a JavaFileInfo snapshot from construction and uses it to regenerate the companion
     * class from the design model, or to rename or move it when the design moves. If JavaFileInfo
     * failed, info is null and every operation returns early.
     */
    static class JavaFileUpdater {
        private static final String AUTO_GENERATED = "AutoGenerated";

        private static final String DESIGN_ROOT = "DesignRoot";

        private String className;

        private IPackageFragment packageFragment;

        private IFile javaResourceFile;

        private File javaFile;

        private JavaFileInfo info;

        /**
         * Set by Model2JavaHandler and LicenseChangeHandler, and cleared only after a successful
         * regeneration.
         */
        private boolean javaFileNeedsUpdate;

        private final VaadinEditor editor;

        /**
         * Constructor.
         *
         * @param editor
         *            The editor.
         * @param htmlEditorInput
         *            The editor input.
         */
        public JavaFileUpdater(VaadinEditor editor,
                FileEditorInput htmlEditorInput) {
            this.editor = editor;
            try {
                info = new JavaFileInfo(editor, htmlEditorInput);
                className = info.getClassName();
                packageFragment = info.getPackageFragment();
                javaResourceFile = info.getJavaResourceFile();
                javaFile = info.getJavaFile();
            } catch (CoreException e) {
                LOGGER.log(Level.SEVERE, "Java companion file error.", e);
            }
        }

        /**
         * Check whether java file exist and available.
         * 
         * @return java file exist and available.
         */
        private boolean isJavaFileAvailable() {
            if (info != null && info.isJavaFileAvailable()) {
                return true;
            }
            return false;
        }

        /**
         * Delete java file.
         */
        public void deleteJavaFile() {
            // The file is deleted through java.io, then the workspace resource is refreshed so the
            // workspace sees the removal.
            if (!isJavaFileAvailable()) {
                return;
            }
            if (javaFile.delete()) {
                try {
                    javaResourceFile.refreshLocal(IResource.DEPTH_ZERO, null);
                } catch (CoreException e) {
                    LOGGER.log(Level.SEVERE,
                            "Error when delete java file.", e);
                }
            } else {
                LOGGER.severe("Failed to delete Java file");
            }
        }

        /**
         * Move file base on new {@linkplain JavaFileInfo}.
         * 
         * @param newJavaFileInfo
         *            The new java file info.
         */
        public void moveFile(JavaFileInfo newJavaFileInfo) {
            // The old compilation unit is found by its on-disk file name. Staying in the same
            // package means a rename to the new class name; otherwise it is a move to the new
            // package with references updated.
            if (!isJavaFileAvailable()) {
                return;
            }
            ICompilationUnit compilationUnit = packageFragment
                    .getCompilationUnit(javaFile.getName());
            Refactor refactor;
            String id = packageFragment.equals(newJavaFileInfo.getPackageFragment())
                    ? "org.eclipse.jdt.ui.rename.compilationunit"
                    : "org.eclipse.jdt.ui.move";
            refactor = Refactor.getRefactor(id);
            if (id == "org.eclipse.jdt.ui.rename.compilationunit") {
                RenameJavaElementDescriptor descriptor = (RenameJavaElementDescriptor) refactor
                        .getDescriptor();
                descriptor.setJavaElement(compilationUnit);
                descriptor.setNewName(newJavaFileInfo.getClassName() + ".java");

            } else {
                MoveDescriptor descriptor = (MoveDescriptor) refactor
                        .getDescriptor();
                descriptor.setUpdateReferences(true);
                descriptor.setMoveResources(new IFile[0], new IFolder[0],
                        new ICompilationUnit[] {compilationUnit});
                descriptor.setDestination(newJavaFileInfo.getPackageFragment());
            }
            // The descriptor's project is the one holding the old compilation unit.
            refactor.getDescriptor().setProject(compilationUnit.getResource()
                    .getProject().getName());
            try {
                // A refactoring that reports failure without an exception still shows the error
                // dialog, only without an exception attached.
                if (!refactor.perform(new NullProgressMonitor())) {
                    showRefactorError(id, null);
                }
            } catch (CoreException | RuntimeException e) {
                // JDT throws a NullPointerException moving a compilation unit without a package
                // declaration, such as the empty companion class of a design whose Java code was
                // never generated.
                showRefactorError(id, e);
            }
        }

        /**
         * Update java file.
         */
        public void updateJavaFile() {
            // Regeneration needs an available file, the update flag and a license that allows
            // saving. A user-edited file gets the warning once, and the flag stays set, so every
            // later save checks again.
            if (!isJavaFileAvailable() || !isJavaFileNeedsUpdate()) {
                return;
            }
            if (VaadinEditor.getLicenseValidationService().getState()
                    .isSavingAllowed()) {
                if (javaResourceFile != null) {
                    try {
                        // Refreshes the resource from disk first, so edits made outside the
                        // workbench count in the overwrite check.
                        javaResourceFile.refreshLocal(IResource.DEPTH_ZERO,
                                null);
                        if (canOverwriteJavaSource()) {
                            ComponentJavaModel.createJavaClassFromRoot(
                                    editor.getModelService()
                                            .getModel(),
                                    className, packageFragment,
                                    editor.getViewportService().getProperties()
                                            .isGenerateGetters());
                            setWarningWasShown(false);
                            setJavaFileNeedsUpdate(false);
                        } else if (!wasWarningShown()) {
                            showOverwriteWarning();
                            setWarningWasShown(true);
                        }
                    } catch (CoreException e) {
                        LOGGER.log(Level.SEVERE, "Error writing java file.", e);
                    }
                }
            }
        }

        private boolean canOverwriteJavaSource() throws CoreException {
            javaResourceFile.refreshLocal(IResource.DEPTH_INFINITE, null);
            ICompilationUnit companionCU = null;
            try {
                if (!javaResourceFile.exists() || !javaFile.exists()) {
                    // there is no file
                    return true;
                }

                companionCU = JavaCore.createCompilationUnitFrom(javaResourceFile)
                        .getPrimary().getWorkingCopy(null);
                IType primaryType = companionCU.findPrimaryType();

                if (primaryType == null) {
                    // has no type inside a file -> user file unless empty
                    return javaFile.length() == 0;
                }
                IAnnotation autoGeneratedAnnotation = primaryType
                        .getAnnotation(AUTO_GENERATED);
                IAnnotation designRootAnnotation = primaryType
                        .getAnnotation(DESIGN_ROOT);
                return autoGeneratedAnnotation.exists()
                        && designRootAnnotation.exists();
            } finally {
                if (companionCU != null) {
                    companionCU.discardWorkingCopy();
                }
            }
        }

        private void setWarningWasShown(boolean wasShown)
                throws CoreException {
            // Session properties are held in memory only, so after a workbench restart the warning
            // can appear once again.
            javaResourceFile.setSessionProperty(WARNING_WAS_SHOWN, wasShown);
        }

        private void showOverwriteWarning() {
            VisualDesignerPluginUtil.displayError(
                    Messages.Editor_java_companion_user_edited_wont_overwrite,
                    null,
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                            .getShell());
        }

        private void showRefactorError(String id, Exception e) {
            // The wording depends on the refactoring id: renaming for the rename id, moving
            // otherwise.
            String message = "There might have been a problem when "
                    + ("org.eclipse.jdt.ui.rename.compilationunit".equals(id)
                            ? "renaming" : "moving")
                    + " the Design Java class. "
                    + "Please check your source files.";
            VisualDesignerPluginUtil.displayError(message, e, PlatformUI
                    .getWorkbench().getActiveWorkbenchWindow().getShell());
        }

        private boolean wasWarningShown() throws CoreException {
            Boolean wasShown = (Boolean) javaResourceFile
                    .getSessionProperty(WARNING_WAS_SHOWN);
            // Without a stored value, the warning counts as not shown.
            return wasShown == null ? false : wasShown.booleanValue();
        }

        /**
         * Java file update flag.
         *
         * @return true if need to update java file.
         */
        public boolean isJavaFileNeedsUpdate() {
            return javaFileNeedsUpdate;
        }

        /**
         * Set flag for updating java file.
         *
         * @param javaFileNeedsUpdate
         *            the java file update flag.
         */
        public void setJavaFileNeedsUpdate(boolean javaFileNeedsUpdate) {
            this.javaFileNeedsUpdate = javaFileNeedsUpdate;
        }
    }

    private class LicenseChangeHandler implements LicenseValidationListener {
        @Override
        public void licenseValidated(Object jobId, LicenseState state) {
            // Each validation that allows saving regenerates the class even without model changes,
            // for example to write Java for edits made while saving was blocked.
            if (state.isSavingAllowed()) {
                // once saving is allowed, always update the java file
                getJavaFileUpdater().setJavaFileNeedsUpdate(true);
                getJavaFileUpdater().updateJavaFile();
            }
        }
    }

    /**
     * Flags the companion class when a change touches component names, that is, a hierarchy change
     * on a component that has or contains a named component, or a change to the name property
     * itself. It only sets the flag; the file is written on the next save or license validation.
     */
    private static class Model2JavaHandler
            implements DesignModelChangeListener {
        private static final long serialVersionUID = 1L;

        private final transient JavaFileUpdater javaFileUpdater;

        public Model2JavaHandler(JavaFileUpdater javaFileUpdater) {
            this.javaFileUpdater = javaFileUpdater;
        }

        @Override
        public void onModelChanged(DesignModelEvent event) {
            // The first qualifying change ends the scan, since one flag covers the whole event.
            for (DesignChange change : event.getChanges()) {
                if (change instanceof DesignChangeHierarchy
                        && hasNameProperty(change.getComponent())) {
                    markJavaAsDirty();
                    return;
                } else if (change instanceof DesignChangeProperty
                        && ((DesignChangeProperty) change).getPropertyName()
                                .equals(Properties.NAME.getName())) {
                    markJavaAsDirty();
                    return;
                }
            }
        }

        /**
         * Depth-first search. A null or empty name counts as unnamed, so a panel with no name
         * whose grandchild is named still returns true.
         */
        private boolean hasNameProperty(DesignComponent component) {
            if (!StringUtils.isEmpty(
                    (String) component.getPropertyValue(Properties.NAME.getName()))) {
                return true;
            }
            for (DesignComponent child : component.getChildren()) {
                if (hasNameProperty(child)) {
                    return true;
                }
            }
            return false;
        }

        private void markJavaAsDirty() {
            javaFileUpdater.setJavaFileNeedsUpdate(true);
        }
    }

    private class PartHandler extends AbstractEditorPartListener {
        /**
         * Three workbench view ids this editor opens when they are missing.
         */
        private final Collection<String> VIEWS = new HashSet<>(3);

        public PartHandler(VaadinEditor editor) {
            super(editor);
            VIEWS.add("org.eclipse.gef.ui.palette_view");
            VIEWS.add("org.eclipse.ui.views.ContentOutline");
            VIEWS.add("org.eclipse.ui.views.PropertySheet");
        }

        /**
         * Keeps the ids for which no view instance is found.
         */
        private Collection<String> getMissingViews() {
            return CollectionUtils.select(VIEWS, new Predicate<String>() {
                @Override
                public boolean evaluate(String id) {
                    if (VisualDesignerPluginUtil.getView(id) == null) {
                        return true;
                    }
                    return false;
                }
            });
        }

        private void openViews(IWorkbenchWindow workbenchWindow,
                IProject project) {
            for (String id : getMissingViews()) {
                VisualDesignerPluginUtil.openView(id);
            }
        }

        @Override
        protected void editorClosed(VaadinEditor editor) {
            ensureModelHandlerRemoved();
        }

        @Override
        protected void editorVisible(VaadinEditor editor) {
            openViews(editor.getSite().getWorkbenchWindow(),
                    editor.getProject());
        }
    }

    private class TemplateEditorPageChangeHandler
            implements IPageChangedListener {
        @Override
        public void pageChanged(PageChangedEvent e) {
            // Tells the HTML editor whether it is the selected page, so it knows when it is active
            // after each page switch.
            htmlEditor
                    .setActive(e.getSelectedPage() == VaadinEditor.this
                            .getHtmlEditor());
        }
    }
}
