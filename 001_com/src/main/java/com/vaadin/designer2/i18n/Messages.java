/*
 * Holds the plugin's user-visible strings as static fields that Eclipse's NLS mechanism fills from
 * a properties bundle. Class loading runs the static initializer, which passes the bundle name and
 * this class to NLS.initializeMessages. That call assigns each field the bundle value whose key
 * equals the field name. Other classes then read the fields directly, for example
 * TemplateWithThemePage's title, description, checkbox and notice texts.
 */
package com.vaadin.designer2.i18n;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives access to initializeMessages; the class is a holder of static fields and is
 * never instantiated.
 */
public class Messages extends NLS {
    /**
     * Resolves to the "messages" bundle in this class's own package, com.vaadin.designer2.i18n. It
     * is computed rather than a compile-time constant, so it must stay declared above the static
     * initializer, or the initializer would read it as null.
     */
    private static final String BUNDLE_NAME = Messages.class.getPackage().getName() + ".messages"; //$NON-NLS-1$

    /**
     * Every message field must stay public, static, non-final and without an initializer. The
     * values are assigned reflectively when the class loads, and a field name must match its
     * bundle key exactly, case included.
     */
    public static String Plugin_title;

    /**
     * The part of a name before the first underscore only groups related keys; lookup uses the
     * whole field name, and the order of declarations here does not matter.
     */
    public static String Palette_refresh;
    public static String Palette_grid_button;
    public static String Palette_list_button;

    public static String DataSourcePropertyDialog_status_label;

    /**
     * Renaming any of these fields without renaming its key in the bundle leaves the field without
     * its text, so field and key must be changed together.
     */
    public static String Editor_java_companion_user_edited_wont_overwrite;
    public static String Editor_unlicensed_cannot_save;
    public static String Editor_unlicensed_message;
    public static String Editor_trial_licensed_message;
    public static String Editor_expired_license_message;
    public static String Editor_error_dialog_title;
    public static String Editor_wrong_file_extension;
    public static String Editor_wrong_content;
    public static String Editor_wrong_content_when_saving;
    public static String Editor_external_connection_remote_desc;
    public static String Editor_external_connection_local_desc;
    public static String Editor_external_connection_allow_local_only;
    public static String Editor_external_connection_no_external_browsers;
    public static String Editor_external_connection_external_browsers_connected;
    public static String Editor_external_preview_open;
    public static String Editor_external_preview_hint;
    public static String Editor_design_versioning_conflict;
    public static String Editor_older_major_design_version;
    public static String Editor_latest_design_version;
    public static String Editor_legacy_design_version_description;
    public static String Editor_legacy_design_version_link;
    public static String Editor_older_design_version;
    public static String Editor_newer_design_version;
    public static String Editor_design_version_release_notes;

    /**
     * Fields are grouped by prefix only for readability; NLS treats every field the same way
     * regardless of its group.
     */
    public static String Size_preset_viewport;
    public static String Size_preset_add_current_as_preset;
    public static String Size_preset_preset_name;
    public static String Size_preset_action_delete;
    public static String Size_preset_action_add_current;
    public static String Size_preset_action_add;
    public static String Size_preset_action_cancel;

    public static String Icon_property_editor_external_url_title;
    public static String Icon_property_editor_font_border_title;
    public static String Icon_property_editor_font_filter;
    public static String Icon_property_editor_font_item_title;
    public static String Icon_property_editor_title;

    public static String MailLoggedErrorsActionItem_Errors_happened;

    public static String Margin_property_editor_margin_bottom;
    public static String Margin_property_editor_margin_left;
    public static String Margin_property_editor_margin_right;
    public static String Margin_property_editor_margin_top;
    public static String Margin_property_editor_title;
    /**
     * TemplateWithThemePage uses NewDesignWizard_title and NewDesignWizard_description as its page
     * title and description; the other keys with this prefix are read the same way by their users.
     */
    public static String NewDesignWizard_description;
    public static String NewDesignWizard_template_with_styles_info;
    public static String NewDesignWizard_title;
    public static String NewDesignWizard_designLocation;
    public static String NewDesignWizard_javaLocation;
    public static String NewDesignWizard_template;
    public static String NewDesignWizard_template_invalid;
    public static String NewDesignWizard_template_file_not_found;
    public static String NewDesignWizard_cannot_create_java_file;
    public static String NewDesignWizard_java_file_will_not_be_created;
    public static String NewDesignWizard_source_and_design_must_be_same_project;
    public static String NewDesignWizard_type_filter_text;
    public static String NewDesignWizard_missing_resource;
    public static String NewDesignWizard_create_resource;
    public static String NewDesignWizard_missing_resource_tooltip;

    /**
     * These keys share the NewDesignWizard_ prefix but are declared as their own group; each is
     * still looked up independently by its full name.
     */
    public static String NewDesignWizard_incompatible_project_page_name;
    public static String NewDesignWizard_incompatible_project_short_description;
    public static String NewDesignWizard_incompatible_project_description;
    public static String NewDesignWizard_incompatible_project_description_without_link;
    public static String NewDesignWizard_incompatible_project_description_designer1_installed;

    public static String Outline_design_name;
    public static String Outline_view_class_column;
    public static String Outline_view_name_column;
    public static String Outline_view_notes_column;
    public static String Outline_action_wrap_with;
    public static String Outline_action_replace_with;
    public static String Outline_action_replace_with_dropped_child;
    public static String Outline_action_replace_with_dropped_child_single_container;
    public static String Outline_action_replace_with_several_dropped_children;
    public static String Outline_action_replace_with_several_dropped_children_single_container;

    /**
     * From here the groups are not kept strictly together, for instance
     * Outline_view_notes_column_tooltip sits apart from the other Outline_ keys; adding a field
     * anywhere in this class works as long as its key exists in the bundle.
     */
    public static String Perspective_ignore_perspective;
    public static String Outline_view_notes_column_tooltip;
    public static String JDK_version_unsupported;
    public static String VAADIN_version_unsupported;
    public static String VAADIN_patch_version_suboptimal;
    public static String Editor_refer_to_faq;
    public static String Browser_fail_loading_text;
    public static String Browser_fail_loading_message;
    public static String Perspective_open_dialog_title;
    public static String Perspective_open_request;
    public static String Perspective_remember_option;
    public static String Perspective_show_perspective;
    public static String Preferences_update_job;
    public static String Scanning_job_name;
    public static String Scanning_job_task_start;
    public static String Scanning_action_title;
    public static String Settings_view_settings;
    public static String Settings_perspective_reminder;
    public static String Settings_browser_settings;
    public static String Settings_use_jxbrowser;
    public static String Settings_restart_caption;
    public static String Settings_restart_now;
    public static String Settings_restart_later;
    public static String Settings_restart_confirm_message;
    public static String Settings_debug_settings;
    public static String Settings_debug_mode_active;
    public static String Settings_gtk_recommendation;
    public static String Settings_gtk_command;
    public static String Style_property_editor_add;
    public static String Style_property_editor_available_styles;
    public static String Style_property_editor_custom_style;
    public static String Style_property_editor_remove;
    public static String Style_property_editor_selected_styles;
    public static String Style_property_editor_style_name;
    public static String Style_property_editor_themes;
    public static String Style_property_editor_title;

    /**
     * TemplateWithThemePage reads all four of these: the page name, the explanatory label above
     * the styles, the checkbox text, and the notice shown when a project has no user themes.
     */
    public static String TemplateWithThemePage_automatically_insert_styles;
    public static String TemplateWithThemePage_page_name;
    public static String TemplateWithThemePage_template_with_theme;
    public static String TemplateWithThemePage_no_theme_found;

    /**
     * A field whose key is missing from the bundle does not stay null, because NLS fills it with a
     * placeholder text that reports the missing key; a bundle key without a matching field is not
     * assigned anywhere.
     */
    public static String Editor_change_encoding_title;
    public static String Editor_change_encoding_message;
    public static String Editor_change_encoding_remember_option;
    public static String Editor_browser_loading;

    public static String Error_scss_exception_title;
    public static String Error_scss_exception_message;

    /**
     * The values are plain strings as stored in the bundle; any formatting of arguments into them
     * happens where they are used.
     */
    public static String Editor_toolbar_design_mode;
    public static String Editor_toolbar_source_mode;
    public static String Editor_toolbar_preview_mode;

    public static String Toolbar_page_center;
    public static String Toolbar_page_rotate;
    public static String Toolbar_page_settings;
    public static String Editor_toolbar_provide_feedback;
    public static String Editor_toolbar_report_error;
    public static String Editor_toolbar_show_warnings;
    public static String Mail_subject_provide_feedback;
    public static String Mail_body_provide_feedback;
    public static String Mail_subject_report_error;
    public static String Mail_body_report_error;

    /**
     * Keys that share a prefix and differ only in their last part, such as the caption, header and
     * ok keys here, are separate fields and each needs its own bundle entry.
     */
    public static String License_dialog_open_in_browser;
    public static String License_key_caption;
    public static String License_dialog_expired_caption;
    public static String License_dialog_expired_header;
    public static String License_dialog_expired_url_title;
    public static String License_dialog_expired_ok;
    public static String License_dialog_trial_caption;
    public static String License_dialog_trial_header;
    public static String License_dialog_trial_url_title;
    public static String License_dialog_trial_ok;
    public static String License_dialog_unlicensed_caption;
    public static String License_dialog_unlicensed_header;
    public static String License_dialog_unlicensed_footer;
    public static String License_dialog_unlicensed_url_title;
    public static String License_dialog_unlicensed_ok;

    /**
     * Adding a key to the bundle is not enough for code to see it; a matching public static String
     * field must also be declared in this class.
     */
    public static String Settings_action_tooltip;
    public static String Settings_label_title;
    public static String Settings_checkbox_getters;
    public static String Settings_checkbox_rulers;
    public static String Settings_checkbox_guidelines;
    public static String Settings_checkbox_snap_to_objects;
    public static String Settings_checkbox_snap_to_grid;
    public static String Settings_slider_snapping_distance;
    public static String Settings_slider_grid;
    public static String Settings_slider_grid_size;
    public static String Settings_slider_column_width;
    public static String Settings_slider_gutter_width;
    public static String Settings_combobox_disabled;
    public static String Settings_combobox_regular;
    public static String Settings_combobox_regular_val;
    public static String Settings_combobox_column;
    public static String Settings_combobox_column_val;

    public static String No_browser_backend_found;
    public static String Editor_browser_ie_error;

    public static String View_Fail_Load;
    public static String Browser_Fail_Load;

    /**
     * This is the last message field, and any new field belongs above the static initializer. A
     * field declared after that block with an initializer would run later and overwrite the value
     * NLS assigned.
     */
    public static String Internal_error_during_design_opening;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class cannot be instantiated; all access goes through the static fields.
     */
    private Messages() {
    }
}
