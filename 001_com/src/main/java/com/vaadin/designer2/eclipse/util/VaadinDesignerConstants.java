/*
 * Shared string constants for designer resource locations and defaults. Values with a leading
 * slash are absolute package resource paths, while the others are relative folder or file names.
 */
package com.vaadin.designer2.eclipse.util;

public class VaadinDesignerConstants {

    public static final String BLANK_TEMPLATE_FILENAME = "Blank.html";
    public static final String DEFAULT_TEMPLATE_NAME = "Vertical Layout";
    public static final String DESIGNER_CONFIG_FOLDER = "designer";
    public static final String ICONS_FOLDER = "com/vaadin/designer2/icons";
    public static final String FONTS_FOLDER = "com/vaadin/designer2/fonts";
    /**
     * Templates in Vaadin Designer plugin's package dir.
     */
    public static final String TEMPLATE_FOLDER = "/com/vaadin/designer2/templates";
    public static final String USER_TEMPLATE_FOLDER = "templates";
    /**
     * Absolute like TEMPLATE_FOLDER, unlike ICONS_FOLDER and FONTS_FOLDER, which have no leading
     * slash.
     */
    public static final String SNIPPET_FOLDER = "/com/vaadin/designer2/snippets";
    public static final String VAADIN_CONFIG_FOLDER = ".vaadin";

}
