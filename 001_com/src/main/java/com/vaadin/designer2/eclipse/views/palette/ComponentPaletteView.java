package com.vaadin.designer2.eclipse.views.palette;

import com.vaadin.designer2.eclipse.util.TitlePanel;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.server.ComponentClassGroups;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A search field above a stack holding a grid viewer and a tree viewer. Only the viewer on top is
 * filtered.
 */
public class ComponentPaletteView extends Composite implements PaletteViewer {

	public static enum PaletteViewMode {
		GRID, LIST
	}

	private ComponentClassGroups componentClassGroups;
	private StackLayout contentLayout;
	private Composite contentPanel;
	private String filterText = "";
	private PaletteGridViewer gridViewer;
	private Text searchField;
	private PaletteTreeViewer treeViewer;
	private PaletteViewMode viewMode = PaletteViewMode.GRID;
	private final ComponentPalette componentPaletteOwner;

	/**
	 * Create the component.
	 * 
	 * @param project
	 *            the project whose components are shown
	 * @param parent
	 *            the parent composite
	 * @param componentPaletteOwner
	 *            the palette page owning this view
	 */
	public ComponentPaletteView(final IProject project, Composite parent,
			ComponentPalette componentPaletteOwner) {
		super(parent, SWT.RESIZE);
		this.componentPaletteOwner = componentPaletteOwner;
		setLayout(new FillLayout(SWT.VERTICAL));

		TitlePanel titlePanel = new TitlePanel(this);
		titlePanel.getGridLayout().verticalSpacing = 2;

		Composite composite = new Composite(titlePanel, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));

		int style = SWT.SEARCH | SWT.CANCEL | SWT.ICON_SEARCH;

		// The search text is centered only on this platform combination.
		if (isYosemiteAndLuna()) {
			style |= SWT.CENTER;
		}

		searchField = new Text(composite, style);

		// A background image in the view's own colour, painted behind the search field.
		Image image = ViewUtil.getSingleColorImage(getBackground());
		searchField.setBackgroundImage(image);

		searchField.setMessage("Search components");
		searchField.setLayoutData(titlePanel.getTitleLayoutData());

		if (VisualDesignerPluginUtil.isMac()) {
			ViewUtil.addSelectOnFocusToText(searchField);
		}

		searchField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				filter(searchField.getText());
			}
		});

		// Update filter when resizing view
		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				filter(searchField.getText());
			}
		});

		contentPanel = new Composite(titlePanel, SWT.NONE);
		contentPanel.setLayoutData(titlePanel.getContentLayoutData());

		contentLayout = new StackLayout();
		contentPanel.setLayout(contentLayout);

		gridViewer = new PaletteGridViewer(project, contentPanel,
				componentPaletteOwner);
		treeViewer = new PaletteTreeViewer(project, contentPanel,
				componentPaletteOwner);
	}

	private static boolean isYosemiteAndLuna() {
		if (VisualDesignerPluginUtil.isYosemite()
				&& VisualDesignerPluginUtil.getEclipseBundleVersion()
						.startsWith("4.4")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Filter the list using the given text
	 * 
	 * @param text
	 *            the filter text
	 */
	@Override
	public void filter(final String text) {
		// Stored even though only the visible viewer is filtered; setViewMode reapplies the search
		// text after a switch.
		filterText = text;

		if (contentLayout.topControl == treeViewer.getControl()) {
			treeViewer.filter(text);
		} else {
			gridViewer.filter(text);
		}
	}

	/**
	 * Get the components of this palette view
	 * 
	 * @return the component class groups
	 */
	@Override
	public ComponentClassGroups getComponents() {
		// Null until setComponents has been called.
		return componentClassGroups;
	}

	/**
	 * Get the control of this component.
	 * 
	 * @return this view
	 */
	@Override
	public Control getControl() {
		return this;
	}

	/**
	 * Get the filter text
	 * 
	 * @return the last applied filter text
	 */
	public String getFilterText() {
		return filterText;
	}

	public PaletteViewMode getViewMode() {
		return viewMode;
	}

	/**
	 * Set the components that this palette view should contain.
	 * 
	 * @param componentClassGroups
	 *            the component class groups
	 */
	@Override
	public void setComponents(ComponentClassGroups componentClassGroups) {
		// Both viewers receive the same groups, so switching the view mode needs no reload.
		this.componentClassGroups = componentClassGroups;

		gridViewer.setComponents(componentClassGroups);
		treeViewer.setComponents(componentClassGroups);
	}

	/**
	 * Set the delegate that will be used for adding components.
	 * 
	 * @param delegate
	 *            the component action delegate
	 */
	@Override
	public void setDelegate(ComponentActionDelegate delegate) {
		gridViewer.setDelegate(delegate);
		treeViewer.setDelegate(delegate);
	}

	/**
	 * Set the filter text
	 * 
	 * @param filterText
	 *            the text to put in the search field
	 */
	public void setFilterText(String filterText) {
		// This fires the modify listener, which filters and updates filterText. SWT rejects a null
		// argument here.
		searchField.setText(filterText);
	}

	public void setViewMode(PaletteViewMode viewMode) {
		this.viewMode = viewMode;

		if (viewMode == PaletteViewMode.GRID) {
			contentLayout.topControl = gridViewer.getControl();
		} else {
			contentLayout.topControl = treeViewer.getControl();
		}
		contentPanel.layout();

		// The viewer that has just been brought to the top is filtered with the current search
		// text.
		filter(searchField.getText());
	}
}
