/*
 * Hosts the visual designer for one design file inside an Eclipse editor, rendered either by an
 * SWT Browser or by an embedded JxBrowser, chosen once from preferences when the part is
 * constructed. init registers the part with the workbench, the editor application server, the
 * design model, the viewport service and the undo history, createPartControl builds the toolbar
 * and the chosen browser, and dispose removes most of those registrations again. Edit, preview and
 * source modes validate the HTML source, ask the server for the matching URL, load it through
 * setUrl and notify VaadinEditorListeners. For the SWT browser, a StackLayout shows a loading
 * label until progress listeners and two timed polling checkers see the URL and widgetset load, or
 * give up and show a failure. Designer operations reach the workbench undo history asynchronously
 * on the UI thread.
 */
package com.vaadin.designer2.eclipse.editors;

import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.vaadin.designer2.browser.BrowserComposite;
import com.vaadin.designer2.browser.EmbeddedBrowserLoadListener;
import com.vaadin.designer2.browser.EmbeddedJxBrowser;
import com.vaadin.designer2.eclipse.internal.EclipseClipboardProvider;
import com.vaadin.designer2.eclipse.preferences.VisualDesignerPreferences;
import com.vaadin.designer2.eclipse.util.BrowserUtil;
import com.vaadin.designer2.eclipse.util.TitlePanel;
import com.vaadin.designer2.eclipse.util.ToolBarExtension;
import com.vaadin.designer2.eclipse.util.VaadinVersionMessages;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.HierarchyOutlineView;
import com.vaadin.designer2.eclipse.views.PropertiesView;
import com.vaadin.designer2.eclipse.views.palette.ComponentPalette;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModelChangeListener;
import com.vaadin.designer2.model.DesignModelEvent;
import com.vaadin.designer2.model.vaadin.HtmlSourceValidationResult;
import com.vaadin.designer2.model.vaadin.VaadinModelUtil;
import com.vaadin.designer2.server.EditorApplicationServer;
import com.vaadin.designer2.server.InternalDesingerApplicationMarker;
import com.vaadin.designer2.server.ServerListener;
import com.vaadin.designer2.server.undo.AbstractUndoableOperation;
import com.vaadin.designer2.server.undo.UndoableOperationManager;
import com.vaadin.designer2.services.ClipboardService;
import com.vaadin.designer2.services.ExternalConnectionService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.VaadinVersion;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.analytics.AnalyticsService;
import com.vaadin.designer2.services.external.ExternalConnectionModeChangeListener;
import com.vaadin.designer2.services.license.LicenseValidationService;
import com.vaadin.designer2.services.model.ModelService;
import com.vaadin.designer2.services.viewport.EditorActivatedListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.ui.views.palette.PalettePage;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * Implements EditorActivatedListener so the viewport service can hand focus back to this part, and
 * the operation manager's delegate interface so designer operations are pushed into the workbench
 * undo history.
 */
public class VaadinEditorPart extends EditorPart
		implements EditorActivatedListener, UndoableOperationManager.UndoableOperationDelegate {

	/**
	 * Created only when usingInternalBrowser is true and stays null otherwise, so every
	 * SWT-browser path either runs only in that mode or checks for null.
	 */
	private Browser browser;
	/**
	 * Read once in the constructor; every later choice between the two browsers tests this flag,
	 * so a changed preference only affects parts created afterwards.
	 */
	private boolean usingInternalBrowser;

	/**
	 * Sent to analytics by onEditorFailedToLoad: BROWSER_FAIL when BrowserLoadChecker times out
	 * waiting for the URL, DOM_FAIL when DomLoadChecker times out waiting for the widgetset.
	 */
	private enum EditorLoadFailReason {
		BROWSER_FAIL, DOM_FAIL
	}

	/**
	 * Navigations the location listener lets through: setBrowserUrl adds each URL before loading
	 * it and isExpectedUrlChange removes one matching entry when allowing it, so any navigation
	 * that was not added first, such as a link followed inside the page, is cancelled.
	 */
	private final List<String> expectedNavChangeUrls = Collections
			.synchronizedList(new ArrayList<>());

	/**
	 * Attached to the SWT browser so that its disposal detaches progressListener and sends the
	 * page to about:blank.
	 */
	private final CleanUpBrowserListener browserDisposeListener = new CleanUpBrowserListener();

	/**
	 * Top control of the StackLayout while the SWT browser loads; onEditorFailedToLoad replaces
	 * its text with the failure message.
	 */
	private CLabel loadingLabel;

	/**
	 * Follows SWT browser progress: an event with current 0 and a non-zero total brings the
	 * loading label to the front, and current 0 with total 0 counts as completion. For example,
	 * events (0,100), (40,100), (0,0) show the label, ignore the middle event, then call
	 * completed, which starts DOM polling if the browser is on the URL last set.
	 */
	@SuppressWarnings("serial")
	private final transient ProgressListener progressListener = new ProgressListener() {
		// Set by any changed event and cleared by completed, so one completion runs per burst of
		// progress events even if SWT also calls completed directly.
		private boolean isStarted;

		@Override
		public void changed(ProgressEvent event) {
			if (!isStarted) {
				isStarted = true;
			}
			// Only events with current 0 matter here: they mark either the start of a load (total
			// non-zero) or the end of one (total zero).
			if (event.current != 0) {
				return;
			}
			if (event.total == 0) {
				// marks end of any request or URL load
				completed(event);
			} else if (!browser.isDisposed()) {
				// The browser stays hidden behind the label until
				// onInternalBrowserEditorLoadedSuccessfully puts it back on top.
				stackLayout.topControl = VaadinEditorPart.this.loadingLabel;
				browser.getParent().layout();
			}
		}

		@Override
		public void completed(ProgressEvent event) {
			if (!isStarted) {
				return;
			}
			// Cleared before the URL check so that a second completed call without a new changed
			// event in between returns early and cannot start a second DOM poller.
			isStarted = false;
			// When the URLs differ the browser is still on an intermediate page, such as the
			// about:blank that setBrowserUrl loads first, so polling waits for the completion of
			// the real page.
			if (isUrlLoaded()) {
				waitForDomLoad();
			}
		}
	};

	/**
	 * One-shot listener: after the first completed load it detaches itself on the UI thread and
	 * runs the interactive design file validation, checking the license only when that validation
	 * returns true.
	 */
	private final ProgressAdapter loadingValidationListener = new ProgressAdapter() {
		@Override
		public void completed(ProgressEvent event) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					removeLoadinValidationListener();
					if (editor.validateDesignFileInteractive()) {
						getLicenseValidationService().validateLicense();
					}
				}
			});
		}

		// The runnable runs later, so the browser may already be gone or disposed by then.
		private void removeLoadinValidationListener() {
			if (browser == null || browser.isDisposed()) {
				return;
			}
			browser.removeProgressListener(loadingValidationListener);
		}
	};

	/**
	 * Lays out loadingLabel and browser in the same container; only the control set as topControl
	 * is visible after a layout() call.
	 */
	private StackLayout stackLayout;

	/**
	 * URL last requested through setInternalBrowserUrl; null until the first such call and never
	 * set on the JxBrowser path. It is compared against to skip reloading the same page and is
	 * reused by ServerHandler.
	 */
	private String url;

	private final VaadinEditor editor;
	private final List<VaadinEditorListener> editorListeners = new ArrayList<>();
	private final ModelChangeListener modelChangeListener = new ModelChangeListener();
	private IContextActivation contextActivation;
	private HierarchyOutlineView hierarchy;
	/**
	 * Starts true, so before any mode switch getCurrentUrl picks the editable design URL; preview
	 * and source modes set it to false, after which the preview URL is used.
	 */
	private boolean inEditMode = true;
	/**
	 * Set by markDirtyIfUnlicensed when the license state forbids saving; isDirty only reports it
	 * in that state.
	 */
	private boolean isUnlicensedDirty;
	/**
	 * Created on first request in getAdapter, then disposed and set back to null in dispose; the
	 * same holds for hierarchy and properties.
	 */
	private ComponentPalette palette;
	private PartHandler partHandler;
	private PropertiesView properties;

	private RedoActionHandler redoAction;

	/**
	 * Receives host-change and server-start events from the editor application server; registered
	 * in init and removed in dispose.
	 */
	private ServerHandler serverHandler = new ServerHandler();

	/**
	 * Created in createPartControl for both browsers and disposed in dispose, which calls it
	 * without a null check.
	 */
	private EditorToolBarController toolbarController;
	private ToolBarExtension toolBarExtension;
	private UndoActionHandler undoAction;
	private IUndoContext undoContext;
	/**
	 * Created in init with the editor's service factory id and disposed in dispose, so dispose
	 * relies on init having run.
	 */
	private UndoableOperationManager operationManager;

	private EmbeddedJxBrowser jxBrowser;

	private BrowserComposite browserComposite;

	/**
	 * Creates a new Vaadin Designer editor part for the given design file.
	 * The workbench part itself is initialized in
	 * {@link #init(org.eclipse.ui.IEditorSite, IEditorInput)}.
	 *
	 * @param vaadinEditor
	 *            the parent VaadinEditor instance.
	 *
	 */
	public VaadinEditorPart(VaadinEditor vaadinEditor) {
		// The part is not initialized yet (no site or input), so only lookups through the owning
		// editor, such as getProject, are safe here.
		this.editor = vaadinEditor;
		this.usingInternalBrowser = !VisualDesignerPreferences.get()
				.isUsingJxBrowser();
		sendAnalytics();
	}

	/**
	 * Reports the project's Vaadin version to analytics; nothing is sent when no version can be
	 * determined.
	 */
	private void sendAnalytics() {
		VaadinVersion version = VisualDesignerPluginUtil
				.getProjectVaadinVersion(getProject());
		if (version != null) {
			getAnalyticsService()
					.sendVaadinVersion(version.toString());
		}
	}

	private static Logger getLogger() {
		return Logger.getLogger(VaadinEditorPart.class.getCanonicalName());
	}

	private static AnalyticsService getAnalyticsService() {
		return ServiceFactory.getSharedService(AnalyticsService.class);
	}

	private static LicenseValidationService getLicenseValidationService() {
		return ServiceFactory.getSharedService(LicenseValidationService.class);
	}

	/**
	 * Activates the edit mode (GWT UI)
	 */
	public void activateEditMode() {
		// Validates the current text of the HTML source editor before anything else; on success it
		// switches to edit mode, refreshes the model and shows the visual page, and on failure it
		// shows an error dialog and tells listeners the mode is SOURCE.
		HtmlSourceValidationResult validationResult = VaadinModelUtil
				.validateHtmlSource(getEditor().getServiceFactoryId(),
						getEditor().getHtmlEditor().getTextViewer()
								.getDocument().get());
		if (validationResult.isValid()) {
			if (!isInEditMode()) {
				inEditMode = true;
				// The editable URL is reloaded only when coming from preview or source mode; when
				// already in edit mode only the model is refreshed.
				setUrl(getContextUrl());
			}
			editor.requestModelRefresh();
			editor.setActiveEditor(editor.getVisualEditor());
			fireEditorModeChanged(VaadinEditorListener.EditorMode.EDIT);
		} else {
			showDesignException(validationResult);
			fireEditorModeChanged(VaadinEditorListener.EditorMode.SOURCE);
		}

	}

	/**
	 * Activates the preview mode (GWT UI).
	 */
	public void activatePreviewMode() {
		// Validate the HTML source before switching to preview
		HtmlSourceValidationResult validationResult = VaadinModelUtil
				.validateHtmlSource(getEditor().getServiceFactoryId(),
						getEditor().getHtmlEditor().getTextViewer()
								.getDocument().get());
		// Unlike edit mode, the preview URL is requested every time; setUrl then skips the load
		// when the URL is unchanged.
		if (validationResult.isValid()) {
			if (isInEditMode()) {
				inEditMode = false;
			}
			editor.requestModelRefresh();
			editor.setActiveEditor(editor.getVisualEditor());
			setUrl(getPreviewContextUrl());
			fireEditorModeChanged(VaadinEditorListener.EditorMode.PREVIEW);
		} else {
			showDesignException(validationResult);
			fireEditorModeChanged(VaadinEditorListener.EditorMode.SOURCE);
		}

	}

	/**
	 * Activates the source mode (Form editor).
	 */
	public void activateSourceMode() {
		// Needs no validation; clearing inEditMode makes later URL updates through getCurrentUrl
		// choose the preview URL.
		if (isInEditMode()) {
			inEditMode = false;
		}
		editor.setActiveEditor(editor.getHtmlEditor());
		fireEditorModeChanged(VaadinEditorListener.EditorMode.SOURCE);
	}

	/**
	 * Add a listener for VaadinEditor events.
	 *
	 * @param listener
	 *            listener to add
	 */
	public void addVaadinEditorListener(VaadinEditorListener listener) {
		// Stored in a plain list without a duplicate check, so a listener added twice is notified
		// twice, in insertion order, by fireEditorModeChanged.
		editorListeners.add(listener);
	}

	/**
	 * Creates the visual design editor user interface for the design file.
	 * {@inheritDoc}
	 */
	@Override
	public void createPartControl(Composite parent) {
		// TitlePanel puts the toolbar in its title area and the browser content below it.
		final TitlePanel composite = new TitlePanel(parent);
		toolBarExtension = new ToolBarExtension(composite, editor, true);
		toolBarExtension.setLayoutData(composite.getTitleLayoutData());
		if (usingInternalBrowser) {
			createInternalBrowser(composite);
		} else {
			createBrowser(composite);
		}
		// Must come after the browser is built; the provider only reads the editor input, so it
		// can be set at any time after init.
		registerSelectionProvider();
	}

	/**
	 * BrowserComposite wraps the JxBrowser so it can sit in the SWT widget tree next to the
	 * toolbar.
	 */
	private void createBrowser(TitlePanel composite) {
		jxBrowser = createBrowser();
		browserComposite = BrowserComposite.create(composite, jxBrowser);
		toolbarController = new EditorToolBarController(this, toolBarExtension);
	}

	private void registerSelectionProvider() {
		// The selection is fixed to the editor input and never changes, which is why the setter
		// and listener methods do nothing.
		getSite().setSelectionProvider(new ISelectionProvider() {

			@Override
			public void setSelection(ISelection selection) {

			}

			@Override
			public void removeSelectionChangedListener(
					ISelectionChangedListener listener) {

			}

			@Override
			public ISelection getSelection() {
				// The selection is always the editor input.
				return new StructuredSelection(
						VaadinEditorPart.this.getEditorInput());
			}

			@Override
			public void addSelectionChangedListener(
					ISelectionChangedListener listener) {

			}
		});
	}

	@Override
	public void dispose() {
		// Reverses init: the model and viewport lookups are null-checked here even though init
		// uses them unchecked, and the server listener is removed only while the project still
		// exists.
		ModelService<DesignModel> modelService = getModelService();
		if (modelService != null) {
			modelService.getModel().removeChangeListener(modelChangeListener);
		}

		ViewPortService viewportService = getViewportService();
		if (viewportService != null) {
			viewportService.removeEditorActivatedListener(this);
		}

		if (getProject().exists()) {
			EditorApplicationServer server = VaadinEditor
					.getServer(getEditorInput());
			server.removeServerListener(serverHandler);
		}

		// dispose assumes init ran, since operationManager is created there.
		operationManager.dispose();

		// Also clears contextActivation, so a later activateDesignerContext call does not throw.
		deactivateDesignerContext();

		if (palette != null) {
			palette.dispose();
			palette = null;
		}

		if (hierarchy != null) {
			hierarchy.dispose();
			hierarchy = null;
		}

		if (properties != null) {
			properties.dispose();
			properties = null;
		}

		// Removes the same PartHandler that init registered, through the active window's part
		// service.
		getWorkbench().getActiveWorkbenchWindow().getPartService()
				.removePartListener(partHandler);

		toolBarExtension.dispose();
		toolbarController.dispose();
		toolbarController = null;
		toolBarExtension = null;
		// dispose the browser control
		if (browser != null) {
			browser.dispose();
		}
		if (browserComposite != null) {
			browserComposite.dispose();
		}
		super.dispose();
	}

	/**
	 * Looked up per editor through its service factory id, unlike the shared analytics, license
	 * and clipboard services.
	 */
	private ViewPortService getViewportService() {
		return ServiceFactory.getService(
				getEditor().getServiceFactoryId(), ViewPortService.class);
	}

	/**
	 * @return The system clipboard service.
	 */
	private ClipboardService getClipboard() {
		return ServiceFactory
				.getSharedService(ClipboardService.class);
	}

	/**
	 * @return The external connection service for this session.
	 */
	private ExternalConnectionService getExternalConnectionService() {
		return ServiceFactory.getService(
				getEditor().getServiceFactoryId(),
				ExternalConnectionService.class);
	}

	/**
	 * @return Returns the design model service for this session, or
	 *         <code>null</code> if not available.
	 */
	private ModelService<DesignModel> getModelService() {
		// The raw ModelService class is returned as ModelService<DesignModel> without a check, so
		// callers depend on the service actually holding a DesignModel.
		return ServiceFactory.getService(getEditor().getServiceFactoryId(),
				ModelService.class);
	}

	/**
	 * Does nothing, save is done from the owner editor.
	 * {@inheritDoc}
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// no saving implemented here, saving done from the base editor.
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return always <code>true</code>
	 */
	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * Does nothing, save as not possible here.
	 * {@inheritDoc}
	 */
	@Override
	public void doSaveAs() {
		// nothing
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		// The outline, property sheet and palette pages are built lazily on first request and
		// cached, so the workbench receives the same instance each time until dispose clears it;
		// all other adapter types go to EditorPart.
		if (adapter.equals(IContentOutlinePage.class)) {
			if (hierarchy == null) {
				hierarchy = new HierarchyOutlineView(this);
			}
			return hierarchy;
		}

		if (adapter.equals(IPropertySheetPage.class)) {
			if (properties == null) {
				properties = new PropertiesView(this);
			}
			return properties;
		}

		if (adapter.equals(PalettePage.class)) {
			if (palette == null) {
				palette = new ComponentPalette(this);
			}
			return palette;
		}

		return super.getAdapter(adapter);
	}

	/**
	 * Returns the editor that is owning this editor part.
	 *
	 * @return the owning editor.
	 */
	public VaadinEditor getEditor() {
		return editor;
	}

	/**
	 * Returns the input file for the editor.
	 *
	 * @return a <code>FileEditorInput</code> for this editor.
	 */
	@Override
	public FileEditorInput getEditorInput() {
		// The cast assumes the part was opened with a FileEditorInput; any other input type fails
		// here with a ClassCastException.
		return (FileEditorInput) super.getEditorInput();
	}

	/**
	 * Returns the URL for the view port of the visual designer: the external
	 * URL if remote connections are allowed, otherwise the internal URL.
	 *
	 * @return the view port URL.
	 */
	public String getExternalURL() {
		// Picks the external server URL only while remote connections are allowed, so a viewer
		// outside the IDE gets an address it can reach.
		if (getExternalConnectionService().isRemoteConnectionsAllowed()) {
			return getExternalContextUrl();
		} else {
			return getInternalContextUrl();
		}
	}

	/**
	 * Returns the preview URL
	 *
	 * @return preview URL.
	 */
	public String getPreviewUrl() {
		return getPreviewContextUrl();
	}

	public IProject getProject() {
		return editor.getProject();
	}

	/**
	 * Sends the URL to whichever browser this part uses.
	 */
	private void setUrl(String url) {
		if (usingInternalBrowser) {
			setInternalBrowserUrl(url);
		} else {
			setJxBrowserUrl(url);
		}
	}

	/**
	 * Rejects null, logs the request, and then does nothing if there is no live browser or it
	 * already shows that URL; otherwise it records the start of a design load for analytics, loads
	 * the URL and fires a "url" property change from the old to the new value.
	 */
	private void setJxBrowserUrl(String url) {
		if (url == null) {
			throw new IllegalArgumentException("url can't be null.");
		}
		String logMsg = new StringBuilder("Setting browser url to ").append(url)
				.toString();
		getLogger().log(Level.INFO, logMsg);
		// The skip check uses the URL the JxBrowser reports, not the url field, which this path
		// never updates.
		String oldUrl = jxBrowser == null ? null : jxBrowser.getURL();
		if (jxBrowser == null || jxBrowser.isDisposed()
				|| url.equals(oldUrl)) {
			return;
		}
		getAnalyticsService().designLoadStarted(getContextPath());
		jxBrowser.load(url);
		firePartPropertyChanged("url", oldUrl, url);
	}

	/**
	 * Initializes the workbench part and establishes the server connection.
	 * {@inheritDoc}
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Site and input come first because setInput calls updateDesignView, which needs the
		// viewport service and the server URL; no browser exists yet, so both setUrl paths return
		// without loading and the url field stays null.
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		// Needs the site set above, because the undo and redo handlers are bound to it.
		initUndoRedo();

		partHandler = new PartHandler(editor);
		getWorkbench().getActiveWorkbenchWindow().getPartService()
				.addPartListener(partHandler);

		// Throws IllegalStateException if a context is already active for this part.
		activateDesignerContext();

		EditorApplicationServer server = VaadinEditor
				.getServer(getEditorInput());
		server.addServerListener(serverHandler);

		ModelService<DesignModel> modelService = getModelService();
		// Unlike dispose, there is no null check: init requires the model service to exist.
		modelService.getModel().addChangeListener(modelChangeListener);

		ViewPortService service = getViewportService();
		service.addEditorActivatedListener(this);

		// The shared clipboard service is given an Eclipse-backed provider each time a part is
		// initialized.
		getClipboard().setClipboardProvider(new EclipseClipboardProvider());

		operationManager = new UndoableOperationManager(
				getEditor().getServiceFactoryId());
		operationManager.setDelegate(this);

		// Keeps the server's external URL flag in step with the remote-connection setting whenever
		// that mode changes.
		getExternalConnectionService().addExternalConnectionModeChangeListener(
				new ExternalConnectionModeChangeListener() {
					@Override
					public void onConnectionModeChanged() {
						server.setExternalUrlEnabled(
								getExternalConnectionService()
										.isRemoteConnectionsAllowed());
					}
				});

		// Validation runs later on the UI event loop, after init has returned and the workbench
		// has finished opening the part.
		Display.getDefault().asyncExec(() -> {
			if (editor.validateDesignFileInteractive()) {
				getLicenseValidationService().validateLicense();
			}
		});
	}

	@Override
	public boolean isDirty() {
		// While the license allows saving the part is never reported dirty; otherwise the flag set
		// by markDirtyIfUnlicensed is returned.
		if (getLicenseValidationService().getState().isSavingAllowed()) {
			// Normal implementation when licensed
			return false;
		} else {
			// Return internal dirty flag when unlicensed
			return isUnlicensedDirty;
		}
	}

	/**
	 * Is this in editor mode or in preview mode.
	 *
	 * @return true if currently in edit mode, false if in preview mode.
	 */
	public boolean isInEditMode() {
		return inEditMode;
	}

	@Override
	public void onActivated() {
		// setFocus is queued with asyncExec, so it runs later on the UI thread rather than inside
		// this callback.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				setFocus();
			}
		});
	}

	@Override
	public void queueOperation(AbstractUndoableOperation operation) {
		// Wrapping the designer's operation lets it enter the workbench operation history through
		// addUndoableOperation.
		addUndoableOperation(new VaadinUndoableOperation(operation));
	}

	/**
	 * Removes the given VaadinEditorListener
	 *
	 * @param listener
	 *            listener to remove
	 */
	public void removeVaadinEditorListener(VaadinEditorListener listener) {
		editorListeners.remove(listener);
	}

	/**
	 * Sets the global action handlers for undo / redo.
	 */
	public void setActions(IActionBars actionBars) {
		// The handlers are created in initUndoRedo, so this must be called after init or null
		// handlers are installed.
		actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(),
				undoAction);
		actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(),
				redoAction);
	}

	@Override
	public void setFocus() {
		if (usingInternalBrowser) {
			setInternalBrowserFocus();
		} else {
			// In JxBrowser mode the composite is focused without a null or disposal check, so this
			// relies on createPartControl having run.
			browserComposite.forceFocus();
		}
	}

	@Override
	public void setInput(IEditorInput input) {
		// Recomputes the design name and URL whenever the input changes; on the first call from
		// init the browser does not exist yet, so only the name takes effect.
		super.setInput(input);
		updateDesignView();
	}

	/**
	 * Helper method to get the operation history.
	 *
	 * @return the OperationHistory.
	 */
	protected IOperationHistory getOperationHistory() {
		IWorkbench workbench = getWorkbench();
		return workbench.getOperationSupport()
				.getOperationHistory();
	}

	/**
	 * Helper method to get the workbench.
	 *
	 * @return the active workbench.
	 */
	protected IWorkbench getWorkbench() {
		return getSite().getWorkbenchWindow().getWorkbench();
	}

	/**
	 * updateDesignName reads the owning editor's part name, not the value just set here.
	 */
	@Override
	protected void setPartName(String partName) {
		super.setPartName(partName);
		updateDesignName();
	}

	void activateDesignerContext() {
		// Only one activation may exist at a time; deactivateDesignerContext resets the field so
		// this can be called again.
		if (contextActivation == null) {
			contextActivation = VisualDesignerPluginUtil
					.activateDesignerContext(getSite());
		} else {
			throw new IllegalStateException("The context is already active.");
		}
	}

	/**
	 * Adds the operation to the stack. Warning: This is asynchronous.
	 *
	 * @param operation
	 *            the operation to add.
	 */
	void addUndoableOperation(final AbstractOperation operation) {
		// The operation reaches the history only when the queued runnable runs; adding the undo
		// context ties it to this part's undo and redo handlers.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				operation.addContext(getUndoContext());
				getOperationHistory().add(operation);
			}
		});
	}

	void deactivateDesignerContext() {
		// The field is cleared so a later activateDesignerContext starts fresh instead of
		// throwing.
		VisualDesignerPluginUtil.deactivateContext(contextActivation);
		contextActivation = null;
	}

	IUndoContext getUndoContext() {
		return undoContext;
	}

	private void fireEditorModeChanged(
			VaadinEditorListener.EditorMode editorMode) {
		for (VaadinEditorListener listener : editorListeners) {
			listener.onEditorModeChanged(editorMode);
		}
	}

	/**
	 * Shows a nice dialog with the wrong HTML source information.
	 *
	 * @param validationResult
	 *            The {@link HtmlSourceValidationResult} which contains
	 *            information about the HTML source wrongness.
	 */
	private void showDesignException(
			HtmlSourceValidationResult validationResult) {
		// Fills the editor's error template with the validation message and passes the caught
		// exception to the dialog.
		String errorString = MessageFormat.format(Messages.Editor_wrong_content,
				validationResult.getValidationMessage());
		VisualDesignerPluginUtil.displayError(errorString,
				validationResult.getExceptionThrown(), getSite().getShell());
	}

	private EmbeddedJxBrowser createBrowser() {
		// The load listener is attached before any URL is loaded, so the first load already
		// reports to BrowserLoadListener.
		EmbeddedJxBrowser browser = new EmbeddedJxBrowser();
		browser.addLoadListener(new BrowserLoadListener());
		if (VisualDesignerPluginUtil.isUnix()) {
			configureLinuxProxySettings();
		}

		generateAndSendBrowserUserAgent(browser);

		return browser;
	}

	private void configureLinuxProxySettings() {
		try {
			// Builds a URI from the current edit or preview URL, asks the Eclipse proxy settings
			// which proxies apply to it, and copies the first proxy's host and port into JVM
			// system properties; with no proxy nothing is set, and a malformed URL is only logged.
			URI currentUrl = new URI(getCurrentUrl());
			IProxyData[] proxyDatas = VisualDesignerPluginUtil
					.getProxyData(currentUrl);
			// Only the first proxy returned is used; any others are ignored.
			if (proxyDatas.length > 0) {
				IProxyData proxyData = proxyDatas[0];
				System.setProperty("network.proxy_host", proxyData.getHost());
				System.setProperty("network.proxy_port",
						String.valueOf(proxyData.getPort()));
			}
		} catch (URISyntaxException e) {
			getLogger().log(Level.WARNING,
					new StringBuilder("Failed to retrive current url. Url was ")
							.append(getCurrentUrl()).toString(),
					e);
		}
	}

	private static void generateAndSendBrowserUserAgent(
			EmbeddedJxBrowser browser) {
		// The user agent comes from the embedded browser itself; it is sent to analytics and
		// stored through the plugin utility.
		String userAgent = browser.getUserAgent();
		getAnalyticsService().sendBrowserUserAgent(userAgent);
		VisualDesignerPluginUtil.setBrowserUserAgent(userAgent);
	}

	private String getContextPath() {
		return VaadinEditor.getContextPath(getEditorInput());
	}

	private String getContextUrl() {
		// Starts from the server's editable URL for this design's context path, adds the IDE
		// marker, and on Unix adds the Linux marker as well.
		String editableUrl = editor.getServer()
				.getEditableServerUrl(getContextPath());
		editableUrl = InternalDesingerApplicationMarker
				.markUrlWithIDEMarker(editableUrl);

		if (VisualDesignerPluginUtil.isUnix()) {
			editableUrl = InternalDesingerApplicationMarker
					.markUrlWithLinuxMarker(editableUrl);
		}
		return editableUrl;
	}

	private String getCurrentUrl() {
		// Edit mode maps to the editable URL; preview and source modes both map to the preview
		// URL.
		return inEditMode ? getContextUrl() : getPreviewContextUrl();
	}

	private String getExternalContextUrl() {
		return editor.getServer().getExternalServerUrl(getContextPath());
	}

	private String getPreviewContextUrl() {
		return editor.getServer().getPreviewServerUrl(getContextPath());
	}

	private String getInternalContextUrl() {
		return editor.getServer().getInternalServerUrl(getContextPath());
	}

	private void initUndoRedo() {
		// Create a undo context and undo action handler
		undoContext = new ObjectUndoContext(this);
		undoAction = new UndoActionHandler(getSite(), undoContext);
		redoAction = new RedoActionHandler(getSite(), undoContext);
	}

	private boolean isPageAvailable(Page page) {
		// A page counts as available only when it exists and its control has been created and not
		// disposed.
		if (page == null || page.getControl() == null
				|| page.getControl().isDisposed()) {
			return false;
		} else {
			return true;
		}
	}

	private void onEditorLoadedSuccessfully() {
		// The SWT path also brings the browser in front of the loading label; both paths then
		// initialize the hierarchy page if it is ready.
		if (usingInternalBrowser) {
			onInternalBrowserEditorLoadedSuccessfully();
		} else {
			Display.getDefault().asyncExec(() -> {
				if (isPageAvailable(hierarchy)) {
					// The page might not be initialized here.
					hierarchy.init();
				}
			});
		}
	}

	private void onEditorLoadFailed() {
		// Deferred to the UI thread because JxBrowser load callbacks are not assumed to run on it.
		Display.getDefault()
				.asyncExec(
				() -> VisualDesignerPluginUtil.displayError(
						Messages.Browser_fail_loading_message, null,
						getSite().getShell()));
	}

	private void updateUrl() {
		setUrl(getCurrentUrl());
	}

	private void updateDesignView() {
		updateDesignName();
		updateUrl();
	}

	private void updateDesignName() {
		String partName = editor.getPartName();
		ViewPortService service = getViewportService();
		// Cuts at the first dot: "MyDesign.html" gives "MyDesign", "a.b.html" gives "a", and a
		// name without a dot is used whole.
		int dotIndex = partName.indexOf('.');
		String designName = dotIndex == -1 ? partName
				: partName.substring(0, dotIndex);
		service.setDesignName(designName);
	}

	/**
	 * Runs for every model change; the license state is checked on the UI thread, and firing
	 * PROP_DIRTY makes the workbench ask isDirty again.
	 */
	private void markDirtyIfUnlicensed() {
		// Only trigger dirty state if liscensing is active
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!getLicenseValidationService()
						.getState().isSavingAllowed()) {
					// Report that this part is now dirty when unlicensed.
					isUnlicensedDirty = true;
					firePropertyChange(IEditorPart.PROP_DIRTY);
				}
			}
		});
	}

	/**
	 * Reloads the current URL when the editor is opened or becomes visible; closing needs no
	 * action.
	 */
	private class PartHandler extends AbstractEditorPartListener {

		public PartHandler(VaadinEditor editor) {
			super(editor);
		}

		@Override
		protected void editorClosed(VaadinEditor editor) {
		}

		@Override
		protected void editorOpen(VaadinEditor editor) {
			refreshEditor();
		}

		@Override
		protected void editorVisible(VaadinEditor editor) {
			refreshEditor();
		}

		/**
		 * Only reloads while the server runs; updateUrl skips the load when the URL is unchanged.
		 */
		private void refreshEditor() {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					EditorApplicationServer server = VaadinEditor
							.getServer(getEditorInput());
					if (server.isRunning()) {
						updateUrl();
					}
				}
			});
		}
	}

	private class ServerHandler implements ServerListener {
		@Override
		public void hostChanged() {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// Nothing is done while the last requested URL is about:blank; on the
					// JxBrowser path url stays null, so this check is false there.
					if (isUrlBlank()) {
						// Empty view on server initialization: Means the stuff
						// has already been handled.
					} else {
						// Updates only while the project still exists.
						if (getEditor().getProject().exists()) {
							/*
							 * When the host changes, the URL needs to be
							 * updated.
							 */
							updateDesignView();
							// The preview popup's external URL names the new address even when
							// the design's own URL is unchanged.
							firePartPropertyChanged("url", url, url);
						}
					}
				}
			});
		}

		@Override
		public void serverStarted() {
			// Acts only while the part is visible; otherwise the PartHandler loads the URL once
			// the part is shown.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// the action will be invoked when the part's activated
					if (partHandler.isPartVisible()) {
						if (usingInternalBrowser) {
							if (url == null) {
								updateUrl();
							} else {
								// setBrowserUrl is used directly so the known URL is loaded again
								// against the newly started server, bypassing the same-URL skip in
								// setInternalBrowserUrl.
								setBrowserUrl(url);
							}
						} else {
							// JxBrowser parts always recompute the URL; setJxBrowserUrl skips it
							// if the browser already shows it.
							updateUrl();
						}
					}
				}
			});
		}
	}

	private class ModelChangeListener implements DesignModelChangeListener {
		@Override
		public void onModelChanged(DesignModelEvent event) {
			// Each model change may make an unlicensed part dirty.
			markDirtyIfUnlicensed();
		}
	}

	/**
	 * Counts a load as successful only once the JxBrowser reports the widgetset loaded, and shows
	 * the failure dialog at most once between successes: three failures in a row give one dialog,
	 * and a failure after a success gives another.
	 */
	private class BrowserLoadListener implements EmbeddedBrowserLoadListener {
		boolean isPopupShown = false;

		@Override
		public void onLoad() {
			if (!usingInternalBrowser && jxBrowser.isWidgetSetLoaded()) {
				onEditorLoadedSuccessfully();
				isPopupShown = false;
				ServiceFactory
						.getSharedService(AnalyticsService.class)
						.designLoadFinished(getContextPath());
			}
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onFail(FailLoadingEvent e) {
			if (!isPopupShown) {
				onEditorLoadFailed();
				isPopupShown = true;
			}
		}
	}

	private void createInternalBrowser(TitlePanel composite) {
		// Set the layout for the page
		Composite container = new Composite(composite, 4);
		stackLayout = new StackLayout();
		container.setLayout(stackLayout);
		container.setLayoutData(composite.getContentLayoutData());

		// Create the loading label
		loadingLabel = new CLabel(container, SWT.CENTER);
		loadingLabel.setText("Please wait, loading view...");
		loadingLabel.setLayoutData(composite.getContentLayoutData());
		// The label is shown first; the browser only comes to the front after the widgetset loads.
		stackLayout.topControl = loadingLabel;

		// Create the internal browser used to render the generated html.
		browser = createInternalBrowser(container);
		// The toolbar controller is created only when a browser exists.
		if (browser != null) {
			// browser toolbar
			toolbarController = new EditorToolBarController(this,
					toolBarExtension);
		}
	}

	/**
	 * Returns the URL last set to the internal browser.
	 *
	 * @return the current internal browser URL
	 */
	public String getUrl() {
		// Returns null on the JxBrowser path, where this field is never set.
		return url;
	}

	private void setInternalBrowserFocus() {
		if (browser != null && !browser.isDisposed()) {
			browser.setFocus();
		}
	}

	/**
	 * Sets up proxies and analytics, shows at most one compatibility dialog when the project
	 * preference allows them, then creates the SWT browser with its navigation, key, progress,
	 * menu and dispose listeners.
	 */
	@SuppressWarnings("deprecation")
	private Browser createInternalBrowser(Composite container) {
		if (VisualDesignerPluginUtil.isUnix()) {
			configureLinuxProxySettings();
		}

		VaadinVersion version = VisualDesignerPluginUtil
				.getProjectVaadinVersion(getProject());
		if (version != null) {
			getAnalyticsService()
					.sendVaadinVersion(version.toString());
		}

		getAnalyticsService()
				.sendBrowserUserAgent(BrowserUtil.getBrowserDescription());

		// Check the browser compatibility if required
		if (VisualDesignerPreferences.get().isBrowserErrorsVisible(getProject())) {
			if (!BrowserUtil.isBrowserSupported()) {
				// Is it just the browser missing?
				if (BrowserUtil.getBrowserStatus() == SWT.ERROR_NO_HANDLES) {
					VisualDesignerPluginUtil.displayError(getProject(),
							Messages.No_browser_backend_found, null, getSite().getShell(),
							"Hide these messages in the future", //$NON-NLS-1$
							false, "showBrowserErrors"); //$NON-NLS-1$
				} else {
					// Unsupported Internet Explorer
					if (BrowserUtil.isIE()) {
						VisualDesignerPluginUtil.displayError(getProject(),
								Messages.Editor_browser_ie_error,
								null, getSite().getShell(),
								"Hide these messages in the future", //$NON-NLS-1$
								false, "showBrowserErrors"); //$NON-NLS-1$
					}
				}
			} else {
				if (!VisualDesignerPluginUtil.isJVMCompatible()) {
					VisualDesignerPluginUtil.displayError(getProject(),
							MessageFormat.format(
							Messages.JDK_version_unsupported,
							SystemUtils.JAVA_VM_NAME,
							SystemUtils.JAVA_VERSION,
							SystemUtils.JAVA_VENDOR), null, getSite().getShell(),
							"Hide these messages in the future", //$NON-NLS-1$
							false, "showBrowserErrors"); //$NON-NLS-1$
				} else {
					// Check Vaadin version for problems
					if (version != null && version.isLessThanRecommended()) {
						String message = VaadinVersionMessages
								.getVaadinVersionWarningMessage(version);
						VisualDesignerPluginUtil.displayError(getProject(),
								message, null, getSite().getShell(),
								"Hide these messages in the future", //$NON-NLS-1$
								false, "showBrowserErrors"); //$NON-NLS-1$
					}
				}
			}
		}
		browser = new Browser(container, SWT.NONE);

		browser.addLocationListener(new LocationAdapter() {
			@Override
			public void changing(LocationEvent locationEvent) {
				// Cancels every navigation that setBrowserUrl did not register first.
				locationEvent.doit = isExpectedUrlChange(
						locationEvent.location);
			}
		});

		// Hack to get the Browser forwarding key events
		FakeComposite.injectAsyncDispatcher(container);

		browser.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Only type, keyCode and character are copied, so parent listeners do not see
				// modifier state or other fields of the original event.
				Event event = new Event();
				event.type = SWT.KeyDown;
				event.keyCode = e.keyCode;
				event.character = e.character;
				browser.getParent().notifyListeners(event.type, event);
			}

			@Override
			public void keyReleased(org.eclipse.swt.events.KeyEvent e) {
				Event event = new Event();
				event.type = SWT.KeyUp;
				event.keyCode = e.keyCode;
				event.character = e.character;
				browser.getParent().notifyListeners(event.type, event);
			}
		});

		// The one-shot validation listener is registered before the progress listener that drives
		// the loading label.
		browser.addProgressListener(loadingValidationListener);

		browser.addProgressListener(progressListener);

		browser.addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent e) {
				// Disable context menu in the browser
				e.doit = false;
			}
		});

		browser.addDisposeListener(browserDisposeListener);

		return browser;
	}

	private void onInternalBrowserEditorLoadedSuccessfully() {
		// Called from DomLoadChecker inside syncExec, so the layout change runs on the UI thread.
		stackLayout.topControl = browser;
		browser.getParent().layout();
		Display.getDefault().asyncExec(() -> {
			if (isPageAvailable(hierarchy)) {
				// The page might not be initialized here.
				hierarchy.init();
			}
		});
	}

	/**
	 * Called from a checker's scheduler thread: analytics is sent there, while all widget work is
	 * queued to the UI thread.
	 */
	private void onEditorFailedToLoad(EditorLoadFailReason reason) {
		getAnalyticsService()
				.sendBrowserLoadError(reason.toString());
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (browser.isDisposed() || loadingLabel.isDisposed()) {
					return;
				}
				// Detached first, so loading about:blank neither brings the label back nor starts
				// another DOM poll.
				browser.removeProgressListener(progressListener);
				setBrowserUrl("about:blank"); //$NON-NLS-1$
				loadingLabel.setText(Messages.View_Fail_Load);
				VisualDesignerPluginUtil.displayError(
						Messages.Browser_Fail_Load, null, getSite().getShell());
			}
		});
	}

	/**
	 * Sets the URL for the view. Does nothing if the given URL is already in
	 * use.
	 *
	 * @param url
	 *            the URL to set the current preview to.
	 */
	private void setInternalBrowserUrl(final String url) {
		// Logs before the null check, so a null URL is logged as "null" and then rejected.
		String logMsg = new StringBuilder("Setting browser url to ").append(url)
				.toString();
		getLogger().log(Level.INFO, logMsg);

		String oldUrl = this.url;
		if (url == null) {
			throw new IllegalArgumentException("url can't be null.");
		}
		// No browser, or the same URL as last requested, means there is nothing to load.
		if (browser == null || url.equals(oldUrl)) {
			return;
		}
		// Stored before navigating so isUrlLoaded compares the browser against the new target.
		this.url = url;
		setBrowserUrl(url);
		waitForBrowserLoad();
		firePartPropertyChanged("url", oldUrl, url);
	}

	private boolean isExpectedUrlChange(String url) {
		// Internet Explorer navigates to this URL without registering it, so it is always allowed.
		if (BrowserUtil.isIE() && "javascript:\"\"".equals(url)) {
			// always allow "javascript:\"\"" for IE.
			return true;
		}
		// List.remove(Object) removes only the first match, so each registration lets exactly one
		// navigation through.
		return (expectedNavChangeUrls.remove(url));
	}

	private void setBrowserUrl(String url) {
		// Load "about:blank" first, then the given URL. Each navigation is
		// registered as expected so that the location listener allows it.
		expectedNavChangeUrls.add("about:blank"); //$NON-NLS-1$
		browser.setUrl("about:blank"); //$NON-NLS-1$

		if (!"about:blank".equals(url)) { //$NON-NLS-1$
			expectedNavChangeUrls.add(url);
			browser.setUrl(url);
		}
	}

	/**
	 * Waits for the new dom to be loaded and then updates the hierarchy.
	 */
	private void waitForDomLoad() {
		// Each call makes its own single-thread scheduler that checks immediately and then once
		// per second until DomLoadChecker shuts it down.
		final ScheduledExecutorService service = Executors
				.newScheduledThreadPool(1);
		service.scheduleAtFixedRate(new DomLoadChecker(service), 0, 1,
				TimeUnit.SECONDS);
	}

	private void waitForBrowserLoad() {
		final ScheduledExecutorService service = Executors
				.newScheduledThreadPool(1);
		// Same scheme as waitForDomLoad, with BrowserLoadChecker deciding when to stop.
		service.scheduleAtFixedRate(new BrowserLoadChecker(service), 0, 1,
				TimeUnit.SECONDS);
	}

	private boolean isWidgetSetLoaded() {
		// The script returns the succeeded flag of the designer widgetset object, or false when
		// that object is missing on the window.
		return (boolean) browser.evaluate( //$NON-NLS-1$
				"return window.hasOwnProperty('com_vaadin_designer2_"
				+ "VisualDesignerApplicationWidgetset') ? "
				+ "window.com_vaadin_designer2_VisualDesignerApplicationWidgetset"
				+ ".succeeded : false");
	}

	private boolean isUrlLoaded() {
		// Objects.equals also copes with url still being null.
		return Objects.equals(getUrl(), browser.getUrl());
	}

	private boolean isUrlBlank() {
		return "about:blank".equals(getUrl());
	}

	private final class CleanUpBrowserListener implements DisposeListener {
		@Override
		public void widgetDisposed(DisposeEvent e) {
			Browser browser = (Browser) e.widget;
			browser.removeProgressListener(progressListener);
			StringBuilder builder = new StringBuilder("window.location.href = '"); //$NON-NLS-1$
			builder.append("about:blank"); //$NON-NLS-1$
			builder.append("';"); //$NON-NLS-1$
			// The page is sent to about:blank with a script rather than setUrl, so the location
			// listener's expected list is not involved.
			browser.execute(builder.toString());
			// Removes itself so the listener does not stay attached to the disposed widget.
			browser.removeDisposeListener(this);
		}
	}

	/**
	 * Checks the widgetset once per second on the UI thread via syncExec, which blocks the
	 * scheduler thread until each check is done. The counter goes from 0 to 101 over 101 checks,
	 * so without success the 102nd run, about 101 seconds in, shuts the scheduler down and reports
	 * DOM_FAIL.
	 */
	private class DomLoadChecker implements Runnable {
		private static final int MAX_WAIT_TIME = 100; // 100 seconds

		private int checkCounter = 0;
		private ScheduledExecutorService parent;

		public DomLoadChecker(ScheduledExecutorService parent) {
			this.parent = parent;
		}

		@Override
		public void run() {
			if (checkCounter > MAX_WAIT_TIME) {
				parent.shutdownNow();
				onEditorFailedToLoad(EditorLoadFailReason.DOM_FAIL);
			} else {
				checkCounter++;
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// A disposed browser skips the check but the scheduler keeps running until
						// the time limit.
						if (!browser.isDisposed() && isWidgetSetLoaded()) {
							parent.shutdownNow();
							onEditorLoadedSuccessfully();
						}
					}
				});
			}
		}
	}

	/**
	 * The counter allows 11 checks at 0 to 10 seconds; the 12th run, at about 11 seconds, reports
	 * BROWSER_FAIL. Success only stops this poller, since widgetset polling is started separately
	 * by progressListener.
	 */
	private class BrowserLoadChecker implements Runnable {
		private static final int MAX_WAIT_TIME = 10; // 10 seconds

		private int checkCounter = 0;
		private ScheduledExecutorService parent;

		public BrowserLoadChecker(ScheduledExecutorService parent) {
			this.parent = parent;
		}

		@Override
		public void run() {
			if (checkCounter > MAX_WAIT_TIME) {
				parent.shutdownNow();
				onEditorFailedToLoad(EditorLoadFailReason.BROWSER_FAIL);
			} else {
				checkCounter++;
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// The loaded URL must equal the one recorded by setInternalBrowserUrl, not
						// the intermediate about:blank.
						if (!browser.isDisposed() && isUrlLoaded()) {
							parent.shutdownNow();
						}
					}
				});
			}
		}
	}
}
