package com.vaadin.designer2.eclipse;

import java.util.Collection;

/**
 * The built-in style names of a project: the string constants of the theme classes in the
 * com.vaadin.ui.themes package on the project's class path, found by a background scan.
 */
public interface ThemesSupport extends DesignerProjectJob {

    /**
     * @return the simple names of the theme classes found
     */
    Collection<String> getBuiltInStyleClasses();

    /**
     * @return the name of the constant of the theme class that holds the style value, or null
     */
    String getStyleConstant(String themeClass, String styleValue);

    /**
     * @return the names of the constants of the theme class, empty for an unknown class
     */
    Collection<String> getStyleConstants(String themeClass);

    /**
     * @return the style value held by the constant of the theme class, or null
     */
    String getStyleValue(String themeClass, String constantName);

    /**
     * @return the simple name of the theme class that holds the styles of the given theme
     */
    String getBuiltInTheme(String themeName);

}
