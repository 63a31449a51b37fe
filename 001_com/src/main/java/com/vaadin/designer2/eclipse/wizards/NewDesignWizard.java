/*
 * Creates a Vaadin HTML design from a template inside an Eclipse project, optionally generates its
 * companion Java file, writes the template's styles into the theme's SCSS files, then opens the
 * design and saves it once the editor knows its paper size. An incompatible project gets a single
 * informational page; otherwise a design page and a theme page are added, and leaving the design
 * page feeds the parsed template to the theme page. Finishing runs creation in a fixed order: HTML
 * file, Java file through a temporarily registered service factory, theme styles, default editor,
 * open. A nested page listener recolors the wizard banner for the wizard's own pages.
 */
package com.vaadin.designer2.eclipse.wizards;

import com.vaadin.designer2.eclipse.editors.DesignServiceFactoryProvider;
import com.vaadin.designer2.eclipse.editors.VaadinEditor;
import com.vaadin.designer2.eclipse.preferences.VisualDesignerPreferences;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.OpenPerspectiveDialog;
import com.vaadin.designer2.model.vaadin.DesignStyles;
import com.vaadin.designer2.model.vaadin.DesignTemplate;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.license.LicenseValidationService;
import com.vaadin.designer2.services.viewport.EditorPropertyEvent;
import com.vaadin.designer2.services.viewport.EditorPropertyListener;
import com.vaadin.designer2.services.viewport.PropertiesProvider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Wizard for creating a new HTML Design inside a Vaadin project.
 */
public class NewDesignWizard extends Wizard
		implements INewWizard, IExecutableExtension {

	/**
	 * Unique ID of this wizard
	 */
	public static final String ID = "com.vaadin.designer2.eclipse.wizards.NewDesignWizard"; //$NON-NLS-1$

	static final String STYLE_TAG = "style";

	/**
	 * Combined with VAADIN_FOLDER in getThemeFolder as web content, then VAADIN, then themes, then
	 * the theme name.
	 */
	private static final String THEMES_FOLDER = "themes";

	private static final String VAADIN_FOLDER = "VAADIN";

	/**
	 * addPages creates either this page or the design and theme pages, never both; the fields of
	 * the unused branch stay null, which getNextPage and performFinish rely on.
	 */
	private IncompatProjectPage incompatProjectPage;

	private NewDesignWizardPage designPage;

	private TemplateWithThemePage themePage;

	/**
	 * Set by init, which must run before addPages because getProject reads the selection while no
	 * design page exists.
	 */
	private IStructuredSelection selection;

	private IWorkbench workbench;

	/**
	 * Exists only while the wizard is attached to a container that reports page changes.
	 */
	private VaadinTitle vaadinTitle;

	/**
	 * Checks the perspective of every page in the window; pages without a perspective are skipped.
	 */
	private static boolean isPerspectiveActive(IWorkbenchWindow window,
			String perspectiveId) {
		for (IWorkbenchPage page : window.getPages()) {
			IPerspectiveDescriptor descriptor = page.getPerspective();
			if (descriptor != null && descriptor.getId().equals(perspectiveId)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc) Method declared on IWizard.
	 */
	@Override
	public void addPages() {
		super.addPages();
		// designPage is still null here, so getProject resolves the project from the first
		// selected element.
		IProject project = getProject();
		if (!WizardUtils.isCompatibleProject(project)) {
			incompatProjectPage = new IncompatProjectPage();
			addPage(incompatProjectPage);
		}
		else {
			designPage = new NewDesignWizardPage(selection);
			themePage = new TemplateWithThemePage(workbench, selection);
			addPage(designPage);
			addPage(themePage);
		}
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// The incompatible-project page is terminal, so the wizard cannot advance past it.
		if (page == incompatProjectPage) {
			return null;
		}
		// The theme page input is rebuilt on every advance from the design page, so picking
		// another template and pressing Next refreshes it; if reading fails, the warning is logged
		// and the theme page keeps its earlier input.
		if (page == designPage) {
			try {
				setupThemePage();
			} catch (IOException e) {
				getLogger().log(Level.WARNING,
						"Could not set selected template", e);
			}
			return themePage;
		}
		return null;
	}

	/**
	 * Parses the selected template and hands it, with the design page's project, to the theme
	 * page; try-with-resources closes the template stream even if parsing fails.
	 */
	private void setupThemePage() throws IOException {
		try (InputStream templateStream = designPage
						.getSelectedTemplateInputStream()) {
			DesignTemplate template = DesignTemplate.from(templateStream);
			IProject project = designPage.getPackageFragmentRoot()
					.getJavaProject().getProject();
			themePage.setPageInput(template, project);
		}
	}

	/*
	 * (non-Javadoc) Method declared on IWorkbenchWizard.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		this.workbench = workbench;
	}

	@Override
	public boolean performFinish() {
		// An incompatible project has no design page; returning false keeps the wizard open with
		// nothing created.
		if (designPage == null) {
			return false;
		}

		try {
			createAndOpenDesign();
			return true;

		} catch (CoreException | CompanionFileCreationException
				| DesignFileCreationException | ApplyStylesException e) {
			// The project is only used for error reporting and is null when no project is
			// selected.
			IJavaProject javaProject = designPage.getSelectedProject();
			IProject project = (javaProject == null) ? null
					: javaProject.getProject();

			VisualDesignerPluginUtil.handleBackgroundException(project,
					IStatus.ERROR, "Failed to open editor", e);
			VisualDesignerPluginUtil
					.displayError("Could not open editor", e, getShell());
		}

		// Reached after an error was reported; false keeps the wizard open.
		return false;
	}

	/**
	 * The HTML file must exist first, because the service factory provider is built from it and
	 * the Java file is generated using that factory's id.
	 */
	private void createAndOpenDesign()
			throws CompanionFileCreationException,
			DesignFileCreationException, ApplyStylesException,
			PartInitException {
		IFile htmlFile = createHtmlFileFromTemplate();
		if (getLicenseValidationService().getState().isSavingAllowed()) {
			DesignServiceFactoryProvider serviceFactoryProvider =
					new DesignServiceFactoryProvider(htmlFile);
			try {
				serviceFactoryProvider.registerServiceFactory();
				// The license state is read again after registration, so the Java file is created
				// only if saving is still allowed at that point.
				if (getLicenseValidationService().getState()
						.isSavingAllowed()) {
					designPage.createJavaFile(
							serviceFactoryProvider.getServiceFactoryId());
				}
			} finally {
				// Runs even when Java file creation throws, so the factory stays registered only
				// while the Java file is generated.
				serviceFactoryProvider.unregisterServiceFactory();
			}
		}
		// Styles are written only when the theme page reports that they should be applied.
		if (themePage.applyStylesToTheme()) {
			applyStylesToTheme(themePage.getStyles(), themePage.getTheme());
		}
		// Making the Vaadin editor the file's default means later opens of this file also use it.
		IDE.setDefaultEditor(htmlFile, VaadinEditor.class.getCanonicalName());
		openFile(htmlFile);
	}

	private IFile createHtmlFileFromTemplate()
			throws DesignFileCreationException {
		// The template is parsed again rather than reused from the theme page, then configured
		// with source root, theme, bundled Vaadin version and the getters flag before its design
		// text is written as UTF-8.
		try (InputStream templateStream = designPage
				.getSelectedTemplateInputStream()) {
			DesignTemplate template = DesignTemplate.from(templateStream);
			template.setJavaSourceRoot(designPage.getJavaSourceRoot());
			template.setTheme(themePage.getTheme());
			template.setVaadinVersion(
					VisualDesignerPluginUtil.getBundleVaadinVersion());
			template.setGenerateGetters(designPage.shouldGenerateGetters());

			IPath htmlFile = designPage.createHTMLFile();
			return designPage.getFile(htmlFile, IOUtils
					.toInputStream(template.getDesign(), StandardCharsets.UTF_8));

		} catch (IOException | CoreException e) {
			throw new DesignFileCreationException(
					"Failed to create Design file based on template", e);
		}
	}

	/**
	 * A shared service, unlike the per-editor ViewPortService that is looked up by service factory
	 * id.
	 */
	private static LicenseValidationService getLicenseValidationService() {
		return ServiceFactory
				.getSharedService(LicenseValidationService.class);
	}

	/**
	 * No configuration data from the extension is read.
	 */
	@Override
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
	}

	/**
	 * A null container is taken as detachment: banner colors go back to the defaults and the title
	 * helper is dropped before the superclass stores the null.
	 */
	@Override
	public void setContainer(IWizardContainer container) {
		if (container != null) {
			if (container instanceof IPageChangeProvider) {
				vaadinTitle = new VaadinTitle((IPageChangeProvider) container,
						container);
			}
		} else if (vaadinTitle != null) {
			vaadinTitle.destroy();
			vaadinTitle = null;
		}

		super.setContainer(container);
	}

	/**
	 * Blank styles or a project without a web content path leave every SCSS file untouched;
	 * designs.scss is updated before styles.scss, and a failure in either becomes an
	 * ApplyStylesException.
	 */
	private void applyStylesToTheme(String styles, String themeName)
			throws ApplyStylesException {
		if (StringUtils.isBlank(styles)) {
			return;
		}
		IFolder theme = getThemeFolder(themeName);
		if (theme == null) {
			return;
		}
		try {
			updateDesignsScss(styles, theme);
			updateStylesScss(styles, themeName, theme);
		} catch (CoreException | IOException e) {
			throw new ApplyStylesException("Failed to update styles SCSS", e);
		}
	}

	/**
	 * With web content path /demo/WebContent and theme mytheme the result is
	 * /demo/WebContent/VAADIN/themes/mytheme; this is a handle, so the folder may not exist yet.
	 */
	private IFolder getThemeFolder(String themeName) {
		IProject project = getProject();
		IPath wc = VisualDesignerPluginUtil.getWebContentPath(project);
		if (wc == null) {
			return null;
		}
		// The web content path is workspace-relative, so it is resolved through the workspace root
		// rather than the project.
		IFolder webContent = project.getWorkspace().getRoot().getFolder(wc);
		IFolder vaadin = webContent.getFolder(VAADIN_FOLDER);
		IFolder themes = vaadin.getFolder(THEMES_FOLDER);
		return themes.getFolder(themeName);
	}

	/**
	 * Unlike designs.scss, styles.scss is never created here; when DesignStyles rejects the
	 * current contents with IllegalStateException, the warning is logged and the file is left as
	 * it was.
	 */
	private void updateStylesScss(String styles, String themeName,
			IFolder theme) throws IOException, CoreException {
		IFile projectStyles = theme.getFile("styles.scss");
		if (!projectStyles.exists()) { // No styles file, nothing to update
			return;
		}

		String currentContents = getFileContents(projectStyles);
		try {
			String contents = DesignStyles.includeTemplateStyles(currentContents,
					themeName, styles);
			setFileContents(projectStyles, contents);
		}
		catch (IllegalStateException e) {
			getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * A missing designs.scss is created holding only this template's style block; an existing one
	 * has the block for the same template name replaced, and a rejected file is logged and left
	 * unchanged.
	 */
	private void updateDesignsScss(String styles, IFolder theme)
			throws CoreException, IOException {
		String templateName = designPage.getSelectedTemplateName();
		String stylesContent = DesignStyles.createTemplateStylesContent(
				templateName, styles);

		IFile designerStyles = theme.getFile("designs.scss");

		// If the theme folder itself does not exist, creating the file throws CoreException, which
		// applyStylesToTheme wraps.
		if (!designerStyles.exists()) {
			createFile(designerStyles, stylesContent);
		}
		else {
			String contents = getFileContents(designerStyles);
			try {
				String newContents = DesignStyles.replaceTempateStyles(
						templateName, contents, stylesContent);
				setFileContents(designerStyles, newContents);
			}
			catch (IllegalStateException e) {
				getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	private static void createFile(IFile file, String contents)
			throws CoreException {
		InputStream stream = IOUtils.toInputStream(contents,
				StandardCharsets.UTF_8);
		// With force set to false, creation fails if the resource is out of sync with the file
		// system.
		file.create(stream, false, new NullProgressMonitor());
	}

	private static String getFileContents(IFile file)
			throws CoreException, IOException {
		try (InputStream stream = file.getContents()) {
			// Decoding uses the charset Eclipse reports for the file.
			return IOUtils.toString(stream, file.getCharset());
		}
	}

	private static void setFileContents(IFile file, String contents)
			throws CoreException {
		InputStream stream = IOUtils.toInputStream(contents,
				StandardCharsets.UTF_8);
		// Flags of 0 request neither FORCE nor KEEP_HISTORY, so an out-of-sync file makes the
		// update fail with CoreException.
		file.setContents(stream, 0, new NullProgressMonitor());
	}

	private Logger getLogger() {
		return Logger.getLogger(NewDesignWizard.class.getCanonicalName());
	}

	/**
	 * Before addPages the project comes from the selection; afterwards, on compatible projects, it
	 * comes from the design page's Java project.
	 */
	private IProject getProject() {
		if (designPage != null) {
			return designPage.getPackageFragmentRoot().getJavaProject()
					.getProject();
		}
		else {
			return VisualDesignerPluginUtil.getProject(selection.getFirstElement());
		}
	}

	private void openFile(IFile file) throws PartInitException {
		// The same window is used to reveal the file, check the perspective and parent the dialog.
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();

		// select and reveal the new file in the workbench window
		BasicNewResourceWizard.selectAndReveal(file, window);

		// When the Vaadin perspective is not showing, the reminder dialog runs only if not
		// disabled; its toggle is stored inverted as the reminder flag and its open choice is
		// stored, so once the reminder is off the last stored choice decides alone.
		if (!isPerspectiveActive(window, "com.vaadin.designer.eclipse.VaadinPerspective")) {

			if (VisualDesignerPreferences.get()
					.isPerspectiveReminderVisible()) {
				// Open the dialog if user has not disabled it.
				OpenPerspectiveDialog dialog = OpenPerspectiveDialog
						.openDialog(window.getShell());

				// Store values for dialog behavior
				VisualDesignerPreferences.get().setPerspectiveReminderVisible(
						!dialog.getToggleState());
				// The stored choice is read back just below, so answering the dialog takes effect
				// for this design too.
				VisualDesignerPreferences.get()
						.setPerspectiveOpenedForNewDesign(
								dialog.isOpenPerspectiveSelected());
			}

			if (VisualDesignerPreferences.get()
					.isPerspectiveOpenedForNewDesign()) {
				// Failing to switch perspective is only logged; the editor still opens.
				try {
					workbench.showPerspective("com.vaadin.designer.eclipse.VaadinPerspective",
							window);
				} catch (WorkbenchException e) {
					getLogger().log(Level.SEVERE,
							"Failed to show Vaadin Designer perspective", e);
				}
			}
		}

		// opening the Design in Designer
		IEditorPart editor = IDE.openEditor(
				workbench.getActiveWorkbenchWindow().getActivePage(), file, true);

		// openEditor may return another kind of editor, and only a VaadinEditor has the view port
		// service that the save depends on.
		if (editor instanceof VaadinEditor) {
			scheduleEditorSave((VaadinEditor) editor);
		}
	}

	/**
	 * Monitor paper size properties in editor view port service in order to
	 * save the design once the paper size is known.
	 *
	 * @param editor
	 *            the editor to monitor
	 */
	private void scheduleEditorSave(VaadinEditor editor) {
		// The listener is registered before the first check so a paper size arriving in between is
		// not missed; if the size is already known, trySave removes it at once.
		PaperSizeMonitor monitor = new PaperSizeMonitor(editor);
		ViewPortService service = ServiceFactory.getService(
				editor.getServiceFactoryId(), ViewPortService.class);
		service.getProperties().addEditorPropertyListener(monitor);
		trySave(editor, monitor);
	}

	/**
	 * Request editor save in case paper size properties are known. Remove
	 * monitor since it's not needed anymore.
	 *
	 * @param editor
	 *            the editor to save
	 * @param monitor
	 *            the load monitor to remove
	 */
	private void trySave(VaadinEditor editor, PaperSizeMonitor monitor) {
		ViewPortService service = ServiceFactory.getService(
				editor.getServiceFactoryId(), ViewPortService.class);
		PropertiesProvider properties = service.getProperties();
		// For example width 800 and height 0 means the size is not known yet, so the listener
		// stays and each later property change retries.
		if (properties.getPaperWidth() > 0 && properties.getPaperHeight() > 0) {
			properties.removeEditorPropertyListener(monitor);
			// The save is queued on the display's thread via asyncExec instead of running inside
			// the property callback.
			monitor.getDisplay().asyncExec(monitor);
		}
	}

	/**
	 * An inner class so each property change can call the wizard's trySave with itself as the
	 * listener to remove.
	 */
	private class PaperSizeMonitor
			implements EditorPropertyListener, Runnable {
		private final transient Display myDisplay;
		private final transient VaadinEditor myEditor;

		private PaperSizeMonitor(VaadinEditor editor) {
			myEditor = editor;
			// The display is captured once, while the editor's site is available.
			myDisplay = editor.getSite().getWorkbenchWindow().getWorkbench()
					.getDisplay();
		}

		@Override
		public void onEditorPropertyChange(EditorPropertyEvent event) {
			trySave(myEditor, this);
		}

		@Override
		public void run() {
			// The license is checked again when the save actually runs, since it is queued for
			// later.
			if (getLicenseValidationService().getState().isSavingAllowed()) {
				myEditor.doSave(new NullProgressMonitor());
			}
		}

		Display getDisplay() {
			return myDisplay;
		}
	}

	/**
	 * Paints the wizard's banner in Vaadin colors on this wizard's pages and restores the JFace
	 * banner colors otherwise.
	 */
	private static class VaadinTitle implements IPageChangedListener {

		private List<Control> colorControls;

		private IWizardContainer wizardContainer;

		public VaadinTitle(IPageChangeProvider pageChangeProvider,
				IWizardContainer wizardContainer) {
			pageChangeProvider.addPageChangedListener(this);
			this.wizardContainer = wizardContainer;
		}

		/**
		 * Lazily collects the shell's first child and its direct non-Composite children; the cast
		 * expects that first child to be a Composite.
		 */
		private void ensureColorControls() {
			if (colorControls == null) {
				colorControls = new ArrayList<>();
				Control control = wizardContainer.getShell().getChildren()[0];
				colorControls.add(control);
				for (Control child : ((Composite) control).getChildren()) {
					if (!(child instanceof Composite)) {
						colorControls.add(child);
					}
				}
			}
		}

		private void setVaadinStyle() {
			ensureColorControls();
			Display display = getDisplay();
			if (display != null) {
				// Background RGB(0, 164, 240) with white foreground.
				Color background = new Color(display, new RGB(0, 164, 240));
				Color foreground = new Color(display, new RGB(255, 255, 255));
				setColors(background, foreground);
			}
		}

		/**
		 * Before any Vaadin page was shown there are no collected controls, so getDisplay returns
		 * null and the guard also keeps setColors from iterating a null list.
		 */
		private void setDefaultStyle() {
			Display display = getDisplay();
			if (display != null) {
				Color background = JFaceColors.getBannerBackground(display);
				Color foreground = JFaceColors.getBannerForeground(display);
				setColors(background, foreground);
			}
		}

		private void setColors(Color background, Color foreground) {
			for (Control colorControl : colorControls) {
				VisualDesignerPluginUtil.setColors(colorControl, background,
						foreground);
			}
		}

		/**
		 * Uses the first collected control; null means nothing has been collected yet.
		 */
		private Display getDisplay() {
			if (colorControls != null && !colorControls.isEmpty()) {
				return colorControls.get(0).getDisplay();
			}
			return null;
		}

		public void destroy() {
			setDefaultStyle();
		}

		/**
		 * Any page other than this wizard's three page types gets the default banner colors.
		 */
		@Override
		public void pageChanged(PageChangedEvent event) {
			Object selectedPage = event.getSelectedPage();
			if (selectedPage instanceof NewDesignWizardPage
					|| selectedPage instanceof TemplateWithThemePage
					|| selectedPage instanceof IncompatProjectPage) {
				setVaadinStyle();
			}
			else {
				setDefaultStyle();
			}
		}
	}
}
