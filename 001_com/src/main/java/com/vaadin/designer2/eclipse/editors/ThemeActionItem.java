/*
 * Shows a drop-down toolbar item listing the project's themes and sets the chosen one through the
 * editor's ThemeService. The menu is rebuilt whenever the theme list changes: user themes first, a
 * separator only when there are any, then the built-in themes. A change of the current theme,
 * whether from the menu or from the service, relabels the item with that theme's name. Both
 * listeners are registered in createItem and removed in dispose.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.eclipse.util.DropDownToolItem;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ThemeService;
import com.vaadin.designer2.services.theme.ProjectThemes;
import com.vaadin.designer2.services.theme.ThemeChangeListener;
import com.vaadin.designer2.services.theme.ThemesChangeListener;

import java.util.Collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;

public class ThemeActionItem extends EditorToolBarController.VaadinEditorActionItem implements
		ThemeChangeListener, ThemesChangeListener {

	private DropDownToolItem item;

	public ThemeActionItem(VaadinEditorPart editorPart) {
		super(editorPart);
	}

	@Override
	public void dispose() {
		getThemeService().removeThemesChangeListener(this);
		getThemeService().removeThemeChangeListener(this);
	}

	/**
	 * Sets the theme on the service first, then relabels the drop-down.
	 */
	private void updateTheme(String currentTheme) {
		getThemeService().setTheme(currentTheme);
		updateSelectedItem(currentTheme);
	}

	@Override
	public void createItem(ToolBar toolBar) {
		item = new DropDownToolItem(toolBar);
		item.setIcon(getIcon(toolBar, "paintroll"));
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only menu entries carry a theme name, so other selection events on the item are
				// ignored.
				if (e.widget instanceof MenuItem) {
					MenuItem item = (MenuItem) e.widget;
					updateTheme(item.getText());
				}
			}
		});

		getThemeService().addThemesChangeListener(this);
		getThemeService().addThemeChangeListener(this);
		updateThemes();
	}

	private void updateThemes() {
		item.removeAll();

		ProjectThemes themes = getThemeService().getThemes();

		Collection<String> userThemes = themes.getUserThemes();
		if (!userThemes.isEmpty()) {
			for (String theme : userThemes) {
				item.addItem(theme);
			}
			item.addSeparator();
		}

		for (String theme : themes.getBuiltInThemes()) {
			item.addItem(theme);
		}

		// Re-applies the service's current theme after a rebuild so that the label points at an
		// existing entry.
		updateTheme(getThemeService().getTheme());
	}

	@Override
	public void themesChanged(ProjectThemes themes) {
		updateThemes();
	}

	@Override
	public void themeChanged(String themeName) {
		updateTheme(themeName);
	}

	private void updateSelectedItem(String themeName) {
		// A theme with no matching entry, or a call before createItem, leaves the label unchanged.
		MenuItem defaultItem = item == null ? null : item.getItem(themeName);
		if (defaultItem != null) {
			item.setText(defaultItem.getText());
			changed(defaultItem);
		}
	}

	/**
	 * Looked up on every call through the editor's service factory id.
	 */
	private ThemeService getThemeService() {
		return ServiceFactory.getService(getVaadinEditorPart().getEditor()
				.getServiceFactoryId(), ThemeService.class);
	}
}
