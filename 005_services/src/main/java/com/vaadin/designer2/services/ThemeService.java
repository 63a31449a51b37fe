package com.vaadin.designer2.services;

import com.vaadin.designer2.services.annotations.LocalService;
import com.vaadin.designer2.services.theme.ProjectThemes;
import com.vaadin.designer2.services.theme.ThemeChangeListener;
import com.vaadin.designer2.services.theme.ThemesChangeListener;

/**
 * Service for handling theme selection.
 */
@LocalService
public interface ThemeService extends Service {

    /**
     * @return name of the theme that is currently selected
     */
    String getTheme();

    /**
     * Notified when a valid theme is selected.
     *
     */
    void addThemeChangeListener(ThemeChangeListener listener);

    /**
     * Removes a {@link ThemeChangeListener}
     * 
     * @param listener
     *            to remove
     */
    void removeThemeChangeListener(ThemeChangeListener listener);

    /**
     * Notified when valid themes are set in the service or themes are
     * invalidated.
     *
     */
    void addThemesChangeListener(ThemesChangeListener listener);

    /**
     * Removes a {@link ThemesChangeListener}
     * 
     * @param listener
     *            to remove
     */
    void removeThemesChangeListener(ThemesChangeListener listener);

    /**
     * Sets theme
     * 
     * @param theme
     */
    void setTheme(String theme);

    /**
     * Sets valid themes in service.
     * 
     * @param themes
     */
    void setThemes(ProjectThemes themes);

    /**
     * @return list of themes available
     */
    ProjectThemes getThemes();

    /**
     * Triggers a project theme update event.
     */
    void refreshTheme();
}
