/*
 * Resolves localized model messages once, while the class is being initialized. Each public
 * constant is filled by looking up its key in the messages bundle and passing the text through
 * MessageFormat.
 */
package com.vaadin.designer2.model.vaadin;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages class with constants for dynamically calculated messages for the
 * bundle com.vaadin.designer2.i18n.vaadin.messages
 */
public final class ModelMessages {

    /**
     * The values are fixed at class load time. A later change of the default locale does not
     * change them.
     */
    public static final java.lang.String Content_disabled_itemtype = message(
            "Content_disabled_itemtype");

    public static final java.lang.String DateField_editor_weeknumbers = message(
            "DateField_editor_weeknumbers");

    public static final java.lang.String DateField_editor_dateformat = message(
            "DateField_editor_dateformat");

    public static final java.lang.String Name_not_unique = message(
            "Name_not_unique");

    public static final java.lang.String Editor_wrong_error_tag_message = message(
            "Editor_wrong_error_tag_message");

    public static final java.lang.String Editor_empty_design_placeholder_1st_line = message(
            "Editor_empty_design_placeholder_1st_line");

    public static final java.lang.String Editor_empty_design_placeholder_2nd_line = message(
            "Editor_empty_design_placeholder_2nd_line");

    public static final java.lang.String Editor_empty_design_placeholder_preview = message(
            "Editor_empty_design_placeholder_preview");

    public static final java.lang.String SplitPanel_splitPosition_format = message(
            "SplitPanel_splitPosition_format");

    public static final java.lang.String SplitPanel_splitPosition_wrong_unit = message(
            "SplitPanel_splitPosition_wrong_unit");

    /**
     * Although it is declared after the constants, BUNDLE is a compile-time constant string, so it
     * already holds its value when the earlier initializers call message.
     */
    private static final java.lang.String BUNDLE = "com.vaadin.designer2.i18n.vaadin.messages";

    private ModelMessages() {
    }

    @SuppressWarnings("unused")
    private static java.lang.String message(java.lang.String messageKey,
            java.lang.Object... params) {
        // The bundle is fetched for the default locale on every call. A missing key throws
        // MissingResourceException, and during static initialization that makes the class fail to
        // load.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle(
                BUNDLE);
        java.lang.String message = bundle.getString(messageKey);

        // The constants pass no params, but MessageFormat still processes quote and brace syntax
        // in the bundle text.
        return java.text.MessageFormat.format(message, params);

    }

}
