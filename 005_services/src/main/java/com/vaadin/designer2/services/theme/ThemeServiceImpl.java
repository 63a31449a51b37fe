/*
 * Relays theme changes and does not store the theme name itself; the name lives in the viewport's
 * PropertiesProvider, and getTheme reads it from there. setFactoryProvider must run first, because
 * every viewport lookup needs the factory id and it registers the two internal listeners. A write
 * through setTheme reaches the property store, whose property listener fires the theme-changed
 * event. When the viewport swaps in a new properties provider, the viewport listener attaches the
 * property listener to it and refreshes. setThemes replaces the project themes, settles on a theme
 * that is valid for them, and only then fires the themes-changed event.
 */
package com.vaadin.designer2.services.theme;

import com.vaadin.designer2.services.AbstractService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ServiceFactoryProvider;
import com.vaadin.designer2.services.ThemeService;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.viewport.EditorProperty;
import com.vaadin.designer2.services.viewport.EditorPropertyEvent;
import com.vaadin.designer2.services.viewport.EditorPropertyListener;
import com.vaadin.designer2.services.viewport.PropertiesProvider;
import com.vaadin.designer2.services.viewport.ViewportPropertyChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ThemeServiceImpl extends AbstractService implements ThemeService {
  /**
   * Plain lists that reject duplicate listeners on add; listeners are called in the order they
   * were added.
   */
  private final List<ThemesChangeListener> themesChangeListeners = new ArrayList<>();
  private final List<ThemeChangeListener> themeChangeListeners = new ArrayList<>();

  private ProjectThemes themes = new ProjectThemes();

  private final EditorPropertyListener propertyListener = new EditorPropertyListener() {
    @Override
    public void onEditorPropertyChange(EditorPropertyEvent event) {
      if (event.getProperty() == EditorProperty.THEME) {
        // The property already holds the new value here, whoever set it (setTheme, or an undo of
        // a theme change), so the listeners are told directly.
        fireThemeChangeEvent((String) event.getNewValue());
      }
    }
  };

  /**
   * Records which provider already has propertyListener attached, so it is not attached to the
   * same provider twice.
   */
  private PropertiesProvider listenedProperties;

  private final ViewportPropertyChangeListener viewportListener = new ViewportPropertyChangeListener() {
    @Override
    public void propertiesChanged(PropertiesProvider properties) {
      // A null provider or the one already listened to is not attached again, yet refreshTheme
      // still fires; with no provider, listeners receive null.
      if (properties != null && properties != listenedProperties) {
        properties.addEditorPropertyListener(propertyListener);
        listenedProperties = properties;
      }
      ThemeServiceImpl.this.refreshTheme();
    }
  };

  @Override
  protected void setFactoryProvider(ServiceFactoryProvider provider) {
    // The superclass call comes first so that getFactoryId resolves the right ViewPortService.
    super.setFactoryProvider(provider);
    getViewPortService().addPropertyChangeListener(viewportListener);
    // Recording the initial provider keeps a later viewport notification for that same provider
    // from adding a second copy of propertyListener.
    listenedProperties = getViewPortService().getProperties();
    listenedProperties.addEditorPropertyListener(propertyListener);
  }

  @Override
  public void addThemeChangeListener(ThemeChangeListener listener) {
    if (themeChangeListeners.contains(listener)) {
      throw new IllegalArgumentException("Listener has already been added");
    }
    themeChangeListeners.add(listener);
  }

  @Override
  public void removeThemeChangeListener(ThemeChangeListener listener) {
    themeChangeListeners.remove(listener);
  }

  @Override
  public void addThemesChangeListener(ThemesChangeListener listener) {
    if (themesChangeListeners.contains(listener)) {
      throw new IllegalArgumentException("Listener has already been added");
    }
    themesChangeListeners.add(listener);
  }

  @Override
  public void removeThemesChangeListener(ThemesChangeListener listener) {
    themesChangeListeners.remove(listener);
  }

  @Override
  public void setTheme(String themeName) {
    Objects.requireNonNull(themeName);
    // Listeners hear about a real change only, through the property listener. Setting the current
    // name fires nothing, while refreshTheme always fires.
    if (!themeName.equals(getTheme())) {
      getViewPortService().getProperties().setTheme(themeName);
    }
  }

  @Override
  public void refreshTheme() {
    fireThemeChangeEvent(getTheme());
  }

  @Override
  public void setThemes(ProjectThemes themes) {
    this.themes = themes;

    // For example, with current "valo" and new themes that contain "valo", setTheme("valo") fires
    // nothing. With a current "old" that the new themes lack and a preferred "mytheme", the
    // property is written and theme listeners hear "mytheme" before the themes-changed event.
    String currentTheme = getTheme();
    if (currentTheme == null || !themes.contains(currentTheme)) {
      currentTheme = themes.getDefaultTheme();
    }
    setTheme(currentTheme);

    fireThemesChangeEvent();
  }

  @Override
  public ProjectThemes getThemes() {
    return themes;
  }

  @Override
  public String getTheme() {
    PropertiesProvider properties = getViewPortService().getProperties();
    // Null when the viewport has no properties provider yet.
    return properties == null ? null : properties.getTheme();
  }

  private void fireThemeChangeEvent(String newThemeName) {
    for (ThemeChangeListener listener : themeChangeListeners) {
      listener.themeChanged(newThemeName);
    }
  }

  private void fireThemesChangeEvent() {
    for (ThemesChangeListener listener : themesChangeListeners) {
      listener.themesChanged(themes);
    }
  }

  private ViewPortService getViewPortService() {
    // Looked up on each call through the factory id that setFactoryProvider supplies.
    return ServiceFactory.getService(getFactoryId(), ViewPortService.class);
  }
}
