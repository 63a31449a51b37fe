package com.vaadin.designer2.services.viewport;

/**
 * Properties related to themes or lack thereof.
 *
 */
public interface ThemeProperties {

    /**
     * @return Name of the project theme in use or {@code null} if no explicit
     *         theme is set.
     */
    String getTheme();

    /**
     * Passing null makes getTheme return null again.
     */
    void setTheme(String theme);
}
