/*
 * Provides the palette page for one VaadinEditorPart. A StackLayout shows a searching label first
 * and then a ComponentPaletteView once component groups are known. The groups come from the
 * project's saved preferences or ProjectComponents, and later from ProjectComponents change
 * events; each update is posted to the UI thread before reaching the view. The delegate given to
 * the view builds a template snippet for a class name and hands it to PaletteUtil. While the
 * project still exists, dispose saves the view's components, filter text and view mode to the
 * project preferences and stops listening for changes.
 */
package com.vaadin.designer2.eclipse.views.palette;

import com.vaadin.designer2.eclipse.ProjectComponents;
import com.vaadin.designer2.eclipse.editors.VaadinEditorPart;
import com.vaadin.designer2.eclipse.preferences.VisualDesignerPreferences;
import com.vaadin.designer2.eclipse.util.AdapterUtils;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.model.vaadin.CoreComponents;
import com.vaadin.designer2.model.vaadin.PaletteUtil;
import com.vaadin.designer2.server.ComponentClassGroup;
import com.vaadin.designer2.server.ComponentClassGroups;
import com.vaadin.designer2.server.PaletteGroups;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.ui.views.palette.PalettePage;
import org.eclipse.jdt.internal.ui.viewsupport.ImageImageDescriptor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySheetPage;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ComponentPalette extends Page implements PalettePage,
		IAdaptable {

	public static final String ID_PALETTE = "org.eclipse.gef.ui.palette_view"; //$NON-NLS-1$

	private static final Logger LOGGER = Logger
			.getLogger(ComponentPalette.class.getCanonicalName());

	// Radio menu actions for the two view modes; created in init, their checked state is set when
	// saved settings are loaded.
	private PaletteListAction paletteListAction;

	private PaletteGridAction paletteGridAction;

	private class ProjectComponentsChangeHandler implements
			ProjectComponents.ProjectComponentsChangeListener {

		@Override
		public void projectComponentsChanged(
				ProjectComponents.ProjectComponentsChangeEvent e) {
			// Called by ProjectComponents when its groups change; loadPalette moves the work to
			// the UI thread.
			loadPalette(e.getGroups());
		}
	}

	// Weak reference, so the page does not keep the editor alive; getEditor returns null once it
	// has been collected.
	private WeakReference<VaadinEditorPart> editorRef;

	private ComponentPaletteView groupView;

	private ProjectComponentsChangeHandler projectChangeHandler = new ProjectComponentsChangeHandler();

	private Composite stack;

	private StackLayout stackLayout;

	public ComponentPalette(VaadinEditorPart editor) {
		editorRef = new WeakReference<VaadinEditorPart>(editor);
	}

	@Override
	public void createControl(Composite parent) {
		final VaadinEditorPart editor = getEditor();
		final IProject project = editor.getProject();

		stack = new Composite(parent, SWT.FILL);
		stack.setBackground(parent.getBackground());

		stackLayout = new StackLayout();
		stack.setLayout(stackLayout);

		CLabel loadingLabel = new CLabel(stack, SWT.CENTER);
		loadingLabel.setText("Searching for components...");

		// The label stays on top until bringGroupsOnTop runs after the first groups are set.
		stackLayout.topControl = loadingLabel;

		groupView = new ComponentPaletteView(project, stack, this);
		groupView.setDelegate(new ComponentActionDelegate() {
			@Override
			public void addComponent(String className) {
				// The service factory id and snippet are looked up on every add, so the editor's
				// current values are used.
				String serviceFactoryId = editor.getEditor()
						.getServiceFactoryId();
				String snippet = VisualDesignerPluginUtil
						.getComponentTemplateSnippet(serviceFactoryId,
								className);
				PaletteUtil.addNewComponent(serviceFactoryId, className,
						snippet);
			}
		});

		// Saved settings are loaded before the change listener is registered; both paths update
		// the view through asyncExec on the UI thread.
		loadPaletteFromSettings();

		ProjectComponents components = AdapterUtils
				.getProjectComponents(project);
		components.addProjectComponentsChangeListener(projectChangeHandler);
	}

	@Override
	public void dispose() {
		final VaadinEditorPart editor = getEditor();

		// Settings are saved and the listener removed only while the project still exists;
		// otherwise only the page itself is disposed.
		if (editor.getProject().exists()) {
			final IProject project = editor.getProject();

			VisualDesignerPreferences.get().setPaletteComponents(project,
					groupView.getComponents());
			VisualDesignerPreferences.get().setPaletteFilter(project,
					groupView.getFilterText());
			VisualDesignerPreferences.get().setPaletteViewMode(project,
					groupView.getViewMode());

			AdapterUtils.getProjectComponents(project)
					.removeProjectComponentsChangeListener(projectChangeHandler);
		}
		super.dispose();
	}

	@Override
	public Object getAdapter(Class adapter) {
		// Only the property sheet adapter is delegated to the editor. The property sheet keeps one
		// page per part, so it is told that the palette view shows the editor's contents, and
		// shows the page of the editor this palette belongs to. Every other adapter type gives
		// null.
		if (adapter.equals(IPropertySheetPage.class)) {
			return getEditor().getAdapter(adapter);
		} else if (adapter.equals(IContributedContentsView.class)) {
			return (IContributedContentsView) this::getEditor;
		} else {
			return null;
		}
	}

	@Override
	public Control getControl() {
		return stack;
	}

	public VaadinEditorPart getEditor() {
		return editorRef.get();
	}

	@Override
	public void init(IPageSite pageSite) {
		super.init(pageSite);

		// The action only calls runAsync on the project's ProjectComponents; the page shows new
		// groups when a change event reaches projectChangeHandler.
		Action refreshAction = new Action("",
				new ImageImageDescriptor(ViewUtil.getToolIcon("refresh"))) {
			@Override
			public void run() {
				VaadinEditorPart editor = getEditor();
				AdapterUtils.getProjectComponents(editor.getProject())
						.runAsync();
			}
		};
		refreshAction.setToolTipText(Messages.Palette_refresh);

		final IActionBars actionBars = pageSite.getActionBars();

		actionBars.getToolBarManager().add(refreshAction);

		IMenuManager viewMenu = pageSite.getActionBars().getMenuManager();

		paletteGridAction = new PaletteGridAction();
		viewMenu.add(paletteGridAction);
		paletteListAction = new PaletteListAction();
		viewMenu.add(paletteListAction);
	}

	@Override
	public void setActionBars(IActionBars actionBars) {
		super.setActionBars(actionBars);
		// The action bars are passed on to the editor through setActions.
		getEditor().setActions(actionBars);
	}

	@Override
	public void setFocus() {
		getControl().setFocus();
	}

	// Swaps the loading label for the view and lays out both, so the new top control and its
	// contents get sized.
	private void bringGroupsOnTop() {
		stackLayout.topControl = groupView;
		stack.layout();
		groupView.layout();
	}

	private void loadPalette(final ComponentClassGroups groups) {

		// Null or empty groups are ignored, so the current palette, or the loading label if
		// nothing was shown yet, stays as it is.
		if (groups == null || groups.isEmpty()) {
			return;
		}

		// Update GUI
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				setPaletteGroups(groups);

				bringGroupsOnTop();
			}
		});
	}

	private void loadPaletteFromSettings() {
		final IProject project = getEditor().getProject();

		// Deferred with asyncExec, so it runs later on the UI thread rather than inside
		// createControl, and reads paletteGridAction and paletteListAction, which init has
		// created.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				ProjectComponents components = AdapterUtils
						.getProjectComponents(project);

				ComponentClassGroups groups;

				// Saved groups take precedence and are also pushed into ProjectComponents so it
				// starts from the same list. Otherwise the project's current groups are used. When
				// those are empty, the core component classes form a default with an empty second
				// list.
				groups = VisualDesignerPreferences.get().getPaletteComponents(
						project);

				// Load palette from the persisted settings if available
				if (groups != null) {
					components.setComponents(groups);
				} else {
					// Load default components
					groups = components.getComponents();

					if (groups.isEmpty()) {
						groups = new ComponentClassGroups(CoreComponents.getComponentClassNames(), new ArrayList<String>());
						components.setComponents(groups);
					}
				}

				// Update GUI
				setPaletteGroups(groups);

				groupView.setFilterText(VisualDesignerPreferences.get()
						.getPaletteFilter(project));
				groupView.setViewMode(VisualDesignerPreferences.get()
						.getPaletteViewMode(project));
				// Sets the radio actions' checked state to the restored mode; setViewMode on the
				// view does not touch them.
				paletteGridAction
						.setChecked(groupView.getViewMode() == ComponentPaletteView.PaletteViewMode.GRID);
				paletteListAction
						.setChecked(groupView.getViewMode() == ComponentPaletteView.PaletteViewMode.LIST);

				bringGroupsOnTop();
			}
		});
	}

	private void setPaletteGroups(final ComponentClassGroups groups) {
		String currentClassName = null;
		// A CoreException only logs a warning; the class name then stays null and the groups are
		// shown unchanged.
		try {
			currentClassName = getEditor().getEditor().getJavaClassName();
		} catch (CoreException e) {
			LOGGER.log(Level.WARNING, "Can't determine java file path.", e);
		}

		// Make sure "Project components" does not contain the UI itself
		ComponentClassGroups copyGroups = groups;
		// Builds new lists rather than editing groups, so the caller's object is left as it was,
		// and only groups named in PALETTE_GROUP_NAMES are carried into the copy. For example,
		// while editing a.b.MainView, that class is dropped from "Project components" and the
		// other groups keep all their classes.
		if (currentClassName != null) {
			Map<String, ComponentClassGroup> copyGroupsMap = new HashMap<>();
			for (String groupName : PaletteGroups.PALETTE_GROUP_NAMES) {
				List<String> classes = new ArrayList<>(groups
						.getClasses(groupName));
				if (groupName.equals("Project components")) {
					classes.remove(currentClassName);
				}
				copyGroupsMap.put(groupName, new ComponentClassGroup(classes));
			}
			copyGroups = new ComponentClassGroups(copyGroupsMap);
		}

		groupView.setComponents(copyGroups);

	}

	// Selecting this menu entry shows the grid viewer; the list action does the same for the tree
	// viewer.
	private final class PaletteGridAction extends Action {
		private PaletteGridAction() {
			super(Messages.Palette_grid_button, IAction.AS_RADIO_BUTTON);
			setImageDescriptor(new ImageImageDescriptor(ViewUtil
					.getToolIcon("grid")));
		}

		@Override
		public void run() {
			groupView.setViewMode(ComponentPaletteView.PaletteViewMode.GRID);
		}
	}

	private final class PaletteListAction extends Action {
		private PaletteListAction() {
			super(Messages.Palette_list_button, IAction.AS_RADIO_BUTTON);
			setImageDescriptor(new ImageImageDescriptor(ViewUtil
					.getToolIcon("list")));
		}

		@Override
		public void run() {
			groupView.setViewMode(ComponentPaletteView.PaletteViewMode.LIST);
		}
	}
}
