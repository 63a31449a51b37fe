package com.vaadin.designer2.services.theme;

/**
 * ThemeChangeListeners are notified when the theme changes or is refreshed.
 * <p>
 * ThemeService needs to be used for adding or removing instances.
 * </p>
 * @see com.vaadin.designer2.services.ThemeService
 */
@FunctionalInterface
public interface ThemeChangeListener {

  /**
   * Called when the theme changes or is refreshed.
   *
   * @param theme the name of the current theme
   */
  void themeChanged(String theme);
}
