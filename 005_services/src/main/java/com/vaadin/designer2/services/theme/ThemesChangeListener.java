package com.vaadin.designer2.services.theme;

/**
 * ThemesChangeListeners are notified when the set of project themes is replaced.
 * <p>
 * ThemeService needs to be used for adding or removing instances.
 * </p>
 * @see com.vaadin.designer2.services.ThemeService
 */
public interface ThemesChangeListener {

  /**
   * Called when the project themes change.
   *
   * @param themes the new project themes
   */
  void themesChanged(ProjectThemes themes);
}
