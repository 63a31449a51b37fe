/*
 * Provides a toolbar cog item whose popup edits the design editor's viewport settings: getter
 * generation, rulers and guides, snapping, and a layout grid. The constructor builds the widgets,
 * seeds the grid sliders with defaults and wires the listeners. It then registers with the popup
 * and the ViewPortService. Widget changes write into the current PropertiesProvider. Provider
 * changes and provider replacement come back through asyncExec to revealValues, which copies every
 * property into the widgets. The grid travels as one comma-separated string that parseGrid splits
 * and the grid listeners rebuild, and the snapping distance alone is written back only when the
 * popup is hidden.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.eclipse.util.DefaultPopupToolItem;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.viewport.EditorPropertyEvent;
import com.vaadin.designer2.services.viewport.EditorPropertyListener;
import com.vaadin.designer2.services.viewport.PropertiesProvider;
import com.vaadin.designer2.services.viewport.ViewportPropertyChangeListener;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.ToolBar;

public class DesignSettingsActionItem extends EditorToolBarController.VaadinEditorActionItem {

	/**
	 * Both prefixes end in a comma so the numbers can be appended directly, giving strings of the
	 * form regular-value,size and column-value,gutter,column-width.
	 */
	private static final String REGULAR_GRID_PREFIX = Messages.Settings_combobox_regular_val
			+ ",";
	private static final String COLUMN_GRID_PREFIX = Messages.Settings_combobox_column_val
			+ ",";
	/**
	 * These are the combo labels, which are distinct from the value prefixes above; the combo
	 * compares its selection against the labels, while parseGrid matches stored strings against
	 * the value prefixes.
	 */
	private static final String COLUMN_GRID = Messages.Settings_combobox_column;
	private static final String NO_GRID = Messages.Settings_combobox_disabled;
	private static final String REGULAR_GRID = Messages.Settings_combobox_regular;

	public DesignSettingsActionItem(VaadinEditorPart editorPart) {
		super(editorPart);
	}

	@Override
	public void createItem(ToolBar toolBar) {
		// The popup is not kept in a field; it stays reachable through the toolbar item and the
		// listener registrations made in its constructor.
		new SettingsPopup(toolBar);
	}

	/**
	 * Implements three listeners: ViewportPropertyChangeListener for provider replacement,
	 * EditorPropertyListener for changed values, and IPropertyChangeListener for events from its
	 * own popup.
	 */
	private class SettingsPopup extends DefaultPopupToolItem
			implements ViewportPropertyChangeListener, IPropertyChangeListener,
			EditorPropertyListener {

		private Scale gridSize;

		private Label lblGridSize;

		private Scale columnWidth;

		private Label lblColumnWidth;

		private Scale gutterWidth;

		private Label lblGutterWidth;

		/**
		 * The RowData objects are kept so showGridModifiers can toggle exclude and drop hidden
		 * sliders out of the row layout.
		 */
		private RowData rdGridSize;

		private RowData rdLblGridSize;

		private RowData rdColumnWidth;

		private RowData rdLblColumnWidth;

		private RowData rdGutterWidth;

		private RowData rdLblGutterWidth;

		/**
		 * This is the provider currently listened to, assigned only inside the asyncExec of
		 * propertiesChanged. The grid listeners and propertyChange use this field, while the
		 * checkboxes look the provider up anew.
		 */
		private PropertiesProvider properties;
		private Button generateGetters;
		private Button showRulers;
		private Button showGuidelines;
		private Button snapToObjects;
		private Button snapToGrid;
		private Scale snappingDistance;
		private ComboViewer gridType;

		/**
		 * Creates the settings tool item and its popup.
		 *
		 * @param toolBar
		 *            the tool bar the item is added to
		 */
		public SettingsPopup(ToolBar toolBar) {
			super(toolBar);
			toolItem.setImage(getIcon(toolBar, "cog"));
			toolItem.setToolTipText(Messages.Toolbar_page_settings);
			// Widgets must exist before defaults are applied and listeners are bound, because both
			// steps dereference the widget fields.
			initControls();
			revealDefaultValues();
			bind();
			getPopup().addPropertyChangeListener(this);
			ViewPortService viewPortService = getViewPortService();
			viewPortService.addPropertyChangeListener(this);
			// The current provider is pushed through the same path used for later replacements, so
			// the first display and later swaps behave alike.
			propertiesChanged(viewPortService.getProperties());
		}

		/**
		 * Called whenever the ViewPortService's properties provider is
		 * replaced. Moves the editor property listener to the new provider and
		 * shows its values.
		 *
		 * @param properties
		 *            the new properties provider
		 */
		@Override
		public void propertiesChanged(PropertiesProvider properties) {
			// The swap runs later on the UI thread, so widgets and listener registration are
			// touched only there.
			Display.getCurrent().asyncExec(new Runnable() {
				@Override
				public void run() {
					// The old provider's listener is detached first so its changes no longer
					// refresh these widgets after the swap.
					if (SettingsPopup.this.properties != null) {
						SettingsPopup.this.properties
								.removeEditorPropertyListener(
										SettingsPopup.this);
					}
					SettingsPopup.this.properties = properties;
					SettingsPopup.this.properties
							.addEditorPropertyListener(SettingsPopup.this);
					revealValues();
				}
			});
		}

		@Override
		public void onEditorPropertyChange(EditorPropertyEvent event) {
			// The event is not inspected; any property change reloads every widget from the
			// provider.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					revealValues();
				}
			});
		}

		/**
		 * The service is resolved through the editor's service factory id on each call, so
		 * checkbox clicks write to whatever provider the service holds at that moment.
		 */
		private ViewPortService getViewport() {
			return ServiceFactory.getService(
					getVaadinEditorPart().getEditor().getServiceFactoryId(),
					ViewPortService.class);
		}

		@Override
		public void propertyChange(PropertyChangeEvent e) {
			// the snapping distance is stored only while the popup is hidden,
			// so dragging the slider doesn't update the properties on every
			// step
			int currentSnappingDistance = properties.getSnappingDistance();
			// only set a value when it actually changes the property
			final boolean viewPopupClosed = !getPopup().isVisible()
					&& currentSnappingDistance != snappingDistance
							.getSelection();
			// Example: with the slider at 15 and the stored distance at 10, hiding the popup
			// stores 15; while it is visible, or when both values are 10, nothing is written.
			if (viewPopupClosed) {
				properties.setSnappingDistance(snappingDistance.getSelection());
			}
		}

		/**
		 * bind events
		 */
		private void bind() {
			// Each checkbox writes its state straight to the provider on every toggle.
			generateGetters.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					getViewport().getProperties().setGenerateGetters(
							generateGetters.getSelection());
				}
			});
			showRulers.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					getViewport().getProperties()
							.setRulersVisible(showRulers.getSelection());
				}
			});
			showGuidelines.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					getViewport().getProperties()
							.setMovingGuides(showGuidelines.getSelection());
				}
			});
			snapToObjects.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					getViewport().getProperties()
							.setSnapToObject(snapToObjects.getSelection());
				}
			});
			snapToGrid.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					getViewport().getProperties()
							.setSnapToGrid(snapToGrid.getSelection());
				}
			});
			gridType.addSelectionChangedListener(
					new ISelectionChangedListener() {
						// Caches the last selection because parseGrid sets the combo selection on
						// every refresh. Without this equals check, each refresh would write the
						// grid back to the properties again.
						private IStructuredSelection currentSelection;

						@Override
						public void selectionChanged(
								SelectionChangedEvent event) {
							IStructuredSelection selection = (IStructuredSelection) event
									.getSelection();
							if (selection.equals(currentSelection)) {
								return;
							}
							currentSelection = selection;
							String grid = (String) selection.getFirstElement();
							// Slider visibility is updated before the write so the popup shows
							// only the controls for the chosen type.
							showGridModifiers(grid);
							if (REGULAR_GRID.equals(grid)) {
								properties.setGrid(REGULAR_GRID_PREFIX
										+ gridSize.getSelection());
							} else if (COLUMN_GRID.equals(grid)) {
								// Example: with gutter 20 and column width 60 the stored string is
								// the column prefix followed by 20,60.
								properties.setGrid(
										COLUMN_GRID_PREFIX
												+ gutterWidth.getSelection()
												+ ","
												+ columnWidth.getSelection());
							} else {
								// Any other label, including NO_GRID, clears the grid by storing
								// null.
								properties.setGrid(null);
							}
						}
					});

			// The size slider is visible only for a regular grid, so it always writes the regular
			// form.
			gridSize.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					properties.setGrid(
							REGULAR_GRID_PREFIX + gridSize.getSelection());
				}
			});
			// Both column sliders rebuild the full string, because either one changes part of the
			// same value.
			columnWidth.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					properties.setGrid(COLUMN_GRID_PREFIX
							+ gutterWidth.getSelection() + ","
							+ columnWidth.getSelection());
				}
			});
			gutterWidth.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					properties.setGrid(COLUMN_GRID_PREFIX
							+ gutterWidth.getSelection() + ","
							+ columnWidth.getSelection());
				}
			});
		}

		/**
		 * The call order fixes the vertical order of the groups in the one-column body.
		 */
		private void initControls() {
			// Create popup
			Composite popupBody = createPopupBody();

			// description
			addSettingsLabel(popupBody);

			addJavaGroup(popupBody);

			addRulersGroup(popupBody);

			addSnapGroup(popupBody);

			addGridGroup(popupBody);
		}

		private Composite createPopupBody() {
			// The body is parented to the popup's shell, which showGridModifiers packs whenever
			// sliders appear or disappear.
			Composite body = new Composite(getPopup().getShell(), SWT.BORDER);
			GridLayout gl_composite = new GridLayout(1, false);
			gl_composite.marginBottom = 5;
			gl_composite.marginTop = 5;
			gl_composite.marginRight = 5;
			gl_composite.marginLeft = 5;
			body.setLayout(gl_composite);
			return body;
		}

		private void addGridGroup(Composite parent) {
			Group group = new Group(parent, SWT.NONE);
			group.setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

			RowLayout rl_group = new RowLayout(SWT.VERTICAL);
			group.setLayout(rl_group);

			Label lblGrid = new Label(group, SWT.NONE);
			lblGrid.setText(Messages.Settings_slider_grid);

			// Combo elements are the three label strings, so selections compare by string
			// equality.
			gridType = new ComboViewer(group, SWT.NONE);
			gridType.setContentProvider(ArrayContentProvider.getInstance());
			gridType.setInput(
					new String[] { NO_GRID, REGULAR_GRID, COLUMN_GRID });

			lblGridSize = new Label(group, SWT.NONE);
			lblGridSize.setText(Messages.Settings_slider_grid_size);
			rdLblGridSize = new RowData();
			lblGridSize.setLayoutData(rdLblGridSize);
			gridSize = new Scale(group, SWT.NONE);
			rdGridSize = new RowData(300, SWT.DEFAULT);
			gridSize.setLayoutData(rdGridSize);
			// The grid size ranges over 2 to 100; column width uses 2 to 250 and gutter 0 to 250,
			// so only the gutter may be zero.
			gridSize.setMinimum(2);
			gridSize.setMaximum(100);

			lblColumnWidth = new Label(group, SWT.NONE);
			lblColumnWidth.setText(Messages.Settings_slider_column_width);
			rdLblColumnWidth = new RowData();
			lblColumnWidth.setLayoutData(rdLblColumnWidth);
			columnWidth = new Scale(group, SWT.NONE);
			rdColumnWidth = new RowData(300, SWT.DEFAULT);
			columnWidth.setLayoutData(rdColumnWidth);
			columnWidth.setMinimum(2);
			columnWidth.setMaximum(250);

			lblGutterWidth = new Label(group, SWT.NONE);
			lblGutterWidth.setText(Messages.Settings_slider_gutter_width);
			rdLblGutterWidth = new RowData();
			lblGutterWidth.setLayoutData(rdLblGutterWidth);
			gutterWidth = new Scale(group, SWT.NONE);
			rdGutterWidth = new RowData(300, SWT.DEFAULT);
			gutterWidth.setLayoutData(rdGutterWidth);
			gutterWidth.setMinimum(0);
			gutterWidth.setMaximum(250);
		}

		private void addSnapGroup(Composite parent) {
			Group group = new Group(parent, SWT.NONE);
			group.setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			RowLayout layout = new RowLayout(SWT.VERTICAL);
			group.setLayout(layout);

			snapToObjects = new Button(group, SWT.CHECK);
			snapToObjects.setText(Messages.Settings_checkbox_snap_to_objects);

			snapToGrid = new Button(group, SWT.CHECK);
			snapToGrid.setText(Messages.Settings_checkbox_snap_to_grid);

			Label snappingDistanceLabel = new Label(group, SWT.NONE);
			snappingDistanceLabel.setText(Messages.Settings_slider_snapping_distance);

			snappingDistance = new Scale(group, SWT.NONE);
			// No range is set, so this slider keeps the Scale's default bounds.
			snappingDistance.setLayoutData(new RowData(300, SWT.DEFAULT));
		}

		private void addRulersGroup(Composite parent) {
			Group group = new Group(parent, SWT.NONE);
			group.setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

			RowLayout rl_group = new RowLayout(SWT.VERTICAL);
			group.setLayout(rl_group);

			showRulers = new Button(group, SWT.CHECK);
			showRulers.setText(Messages.Settings_checkbox_rulers);

			showGuidelines = new Button(group, SWT.CHECK);
			showGuidelines.setText(Messages.Settings_checkbox_guidelines);
		}

		private void addJavaGroup(Composite parent) {
			Group group = new Group(parent, SWT.NONE);
			group.setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

			RowLayout rl_group = new RowLayout(SWT.VERTICAL);
			group.setLayout(rl_group);

			generateGetters = new Button(group, SWT.CHECK);
			generateGetters.setText(Messages.Settings_checkbox_getters);
		}

		private void addSettingsLabel(Composite parent) {
			Label lblSettings = new Label(parent, SWT.NONE);
			// The title font is derived from the label's current font, with height 10 and bold
			// style.
			lblSettings.setFont(
					FontDescriptor.createFrom(lblSettings.getFont()).setHeight(10)
							.withStyle(SWT.BOLD).createFont(lblSettings.getDisplay()));
			lblSettings.setText(Messages.Settings_label_title);
		}

		/**
		 * Sliders are set before the combo selection so that, if the selection listener fires, it
		 * writes the parsed numbers rather than stale ones. A string that matches no branch leaves
		 * every widget unchanged. A string with too few parts or a non-integer part throws from
		 * the array index or parseInt.
		 */
		private void parseGrid(String grid) {
			if (grid == null || grid.equals(NO_GRID)) {
				gridType.setSelection(
						new StructuredSelection(new String[] { NO_GRID }));
			} else if (grid.startsWith(Messages.Settings_combobox_regular_val)) {
				// Example: regular-value,20 splits into two parts, and part 1 gives a size of 20.
				gridSize.setSelection(Integer.parseInt(grid.split(",")[1]));
				gridType.setSelection(
						new StructuredSelection(new String[] { REGULAR_GRID }));
			} else if (grid.startsWith(Messages.Settings_combobox_column_val)) {
				// Example: column-value,20,60 gives gutter 20 from part 1 and column width 60 from
				// part 2.
				gutterWidth.setSelection(Integer.parseInt(grid.split(",")[1]));
				columnWidth.setSelection(Integer.parseInt(grid.split(",")[2]));
				gridType.setSelection(
						new StructuredSelection(new String[] { COLUMN_GRID }));
			}
		}

		/**
		 * These values stay in effect until a stored grid of the matching type overwrites them.
		 * They supply the numbers when the user switches to a grid type for the first time.
		 */
		private void revealDefaultValues() {
			gridSize.setSelection(20);
			gutterWidth.setSelection(20);
			columnWidth.setSelection(60);
		}

		/**
		 * This requires properties to be set; it is called only after the asyncExec assignment or
		 * from a provider event.
		 */
		private void revealValues() {
			generateGetters.setSelection(properties.isGenerateGetters());
			showRulers.setSelection(properties.isRulersVisible());
			showGuidelines.setSelection(properties.isMovingGuides());
			snapToObjects.setSelection(properties.isSnapToObject());
			snapToGrid.setSelection(properties.isSnapToGrid());
			snappingDistance.setSelection(properties.getSnappingDistance());
			// The grid is parsed last, so a combo selection event it triggers sees the other
			// widgets already refreshed.
			parseGrid(properties.getGrid());
		}

		/**
		 * Example: COLUMN_GRID hides the size slider and shows the column and gutter sliders,
		 * while NO_GRID hides all three. Setting exclude removes hidden controls from the
		 * RowLayout so they leave no gap.
		 */
		private void showGridModifiers(String grid) {
			boolean isRegularGrid = REGULAR_GRID.equals(grid);
			lblGridSize.setVisible(isRegularGrid);
			gridSize.setVisible(isRegularGrid);
			rdLblGridSize.exclude = !isRegularGrid;
			rdGridSize.exclude = !isRegularGrid;

			boolean isColumnGrid = COLUMN_GRID.equals(grid);
			lblColumnWidth.setVisible(isColumnGrid);
			columnWidth.setVisible(isColumnGrid);
			lblGutterWidth.setVisible(isColumnGrid);
			gutterWidth.setVisible(isColumnGrid);
			rdLblColumnWidth.exclude = !isColumnGrid;
			rdColumnWidth.exclude = !isColumnGrid;
			rdLblGutterWidth.exclude = !isColumnGrid;
			rdGutterWidth.exclude = !isColumnGrid;

			// Packing resizes the shell to fit whichever sliders remain visible.
			getPopup().getShell().pack();
		}
	}
}
