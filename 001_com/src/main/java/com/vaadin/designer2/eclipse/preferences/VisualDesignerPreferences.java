/*
 * Reads and writes Designer settings kept in two places: per-project values in a
 * ScopedPreferenceStore under the project scope, and workspace-wide booleans in a "designer" child
 * of the instance-scope node. Each project read builds a fresh store through
 * getProjectPreferences, which also registers that store's defaults. Project writes are not
 * applied on the calling thread. Each setter wraps its change in a PreferencesConsumer and
 * schedules a PreferenceUpdateJob, which applies the change and saves the store later.
 * Instance-scope setters write the node directly, and most of them then call
 * synchronizePreferences to flush and sync it.
 */
package com.vaadin.designer2.eclipse.preferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vaadin.designer2.eclipse.editors.PageSizeActionItem;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.palette.ComponentPaletteView;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.server.ComponentClassGroups;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Designer preferences accessor.
 *
 */
public class VisualDesignerPreferences {

    /**
     * This is the only public key. Every other key is private to this accessor.
     */
    public static final String PREFERENCES_SHOW_BROWSER_ERRORS = "showBrowserErrors";

    /**
     * Eagerly created shared instance. It holds no mutable fields, and every project store is
     * built anew for each call.
     */
    private static final VisualDesignerPreferences INSTANCE = new VisualDesignerPreferences();

    private static final String PREFERENCES_AUTOMATIC_SERVER_ADDRESS_RESOLVING = "serverAutomatic";
    private static final String PREFERENCES_GENERATE_GETTERS = "javaGenerateGetters";
    private static final String PREFERENCES_DEBUG_MODE = "debugMode";
    private static final String PREFERENCES_USE_JXBROWSER = "useJxBrowser";
    private static final String PREFERENCES_ERROR_REPORTING = "errorReporting";
    private static final String PREFERENCES_OPEN_PERSPECTIVE_FOR_NEW_DESIGN = "openPerspectiveForNewDesign";
    private static final String PREFERENCES_PALETTE_COMPONENTS = "paletteComponents-2";
    private static final String PREFERENCES_PALETTE_FILTER = "paletteFilter";
    private static final String PREFERENCES_PALETTE_VIEW_MODE = "paletteViewMode";
    private static final String PREFERENCES_PAPER_SIZE_PRESETS = "paperSizePresets";
    private static final String PREFERENCES_SERVER_ADDRESS = "serverAddress";
    private static final String PREFERENCES_SERVER_PORT = "serverPort";
    private static final String PREFERENCES_SHOW_PERSPECTIVE_DIALOG = "showPerspectiveDialog";
    private static final String PREFERENCES_THEME = "theme";
    private static final String PREFERENCES_ALWAYS_USE_UTF8 = "alwaysUseUtf8";
    private static final String PREFERENCES_DEFAULT_DESIGNER = "defaultDesigner";
    private static final String DESIGNER_PROJECT_PREFERENCES_KEY = "com.vaadin.designer";

    public static VisualDesignerPreferences get() {
        return INSTANCE;
    }

    /**
     * Writes are asynchronous, so a getter called right after a setter may still return the old
     * value. The project is the job's scheduling rule, so updates to one project run one at a time
     * and never overlap other jobs whose rules conflict with that project.
     */
    private static void updatePreferences(final IProject project,
            final PreferencesConsumer consumer, final String errorMsg) {
        final PreferenceUpdateJob job = new PreferenceUpdateJob(project,
                consumer, errorMsg);
        job.setRule(project);
        job.schedule();
    }

    /**
     * An unset value reads as the registered empty-string default, which is passed to
     * ComponentClassGroups.create as is.
     */
    public ComponentClassGroups getPaletteComponents(final IProject project) {
        ScopedPreferenceStore preferences = getProjectPreferences(project);
        return ComponentClassGroups
                .create(preferences.getString(PREFERENCES_PALETTE_COMPONENTS));
    }

    public String getPaletteFilter(final IProject project) {
        ScopedPreferenceStore preferences = getProjectPreferences(project);
        return preferences.getString(PREFERENCES_PALETTE_FILTER);
    }

    /**
     * No default is registered for the view mode. An unset key therefore reads as an empty string,
     * valueOf rejects it, and GRID is returned. Any unknown stored name falls back to GRID the
     * same way.
     */
    public ComponentPaletteView.PaletteViewMode getPaletteViewMode(
            final IProject project) {
        ScopedPreferenceStore preferences = getProjectPreferences(project);
        try {

            final String name = preferences
                    .getString(PREFERENCES_PALETTE_VIEW_MODE);
            return ComponentPaletteView.PaletteViewMode.valueOf(name);

        } catch (final IllegalArgumentException e) {
            return ComponentPaletteView.PaletteViewMode.GRID;
        }
    }

    /**
     * When the project has no stored value, getString yields the default JSON registered in
     * getProjectPreferences: Phone 320x568, Tablet 768x1024 and Desktop 1440x900.
     */
    public List<PageSizeActionItem.SizePreset> getPaperSizePresets(
            final IProject project) {
        final ScopedPreferenceStore preferences = getProjectPreferences(
                project);
        if (preferences == null
                || !preferences.contains(PREFERENCES_PAPER_SIZE_PRESETS)) {
            return null;
        }

        final String json = preferences.getString(PREFERENCES_PAPER_SIZE_PRESETS);
        // A blank stored string gives null rather than an empty list.
        if (json == null || json.trim().length() == 0) {
            return null;
        }

        // The anonymous TypeToken subclass captures the full generic type, so Gson builds
        // SizePreset elements instead of generic maps.
        final Gson gson = new GsonBuilder().create();
        return gson.fromJson(json,
                new TypeToken<List<PageSizeActionItem.SizePreset>>() {
                }.getType());
    }

    /**
     * No default is registered for the address, so an unset project returns null.
     */
    public String getServerAddress(final IProject project) {
        final ScopedPreferenceStore preferences = getProjectPreferences(
                project);
        if (preferences == null
                || !preferences.contains(PREFERENCES_SERVER_ADDRESS)) {
            return null;
        }
        return preferences.getString(PREFERENCES_SERVER_ADDRESS);
    }

    /**
     * No default port is registered, so 0 stands for an unset port.
     */
    public int getServerPort(final IProject project) {
        final ScopedPreferenceStore preferences = getProjectPreferences(
                project);
        if (preferences == null
                || !preferences.contains(PREFERENCES_SERVER_PORT)) {
            return 0;
        }
        return preferences.getInt(PREFERENCES_SERVER_PORT);
    }

    public String getTheme(final IProject project) {
        final ScopedPreferenceStore preferences = getProjectPreferences(
                project);
        if (preferences == null
                || !preferences.contains(PREFERENCES_THEME)) {
            return null;
        }
        return preferences.getString(PREFERENCES_THEME);
    }

    /**
     * An unset project falls back to the default of true registered in getProjectPreferences.
     */
    public boolean isAutomaticServerAddressResolving(IProject project) {
        ScopedPreferenceStore preferences = getProjectPreferences(project);
        if (preferences == null
                || !preferences.contains(
                        PREFERENCES_AUTOMATIC_SERVER_ADDRESS_RESOLVING)) {
            return preferences.getDefaultBoolean(
                    PREFERENCES_AUTOMATIC_SERVER_ADDRESS_RESOLVING);
        }
        return preferences
                .getBoolean(PREFERENCES_AUTOMATIC_SERVER_ADDRESS_RESOLVING);
    }

    /**
     * An unset project yields the caption of DesignerVersion.LATEST, which is registered as the
     * default.
     */
    public String getDefaultDesigner(final IProject project) {
        final ScopedPreferenceStore preferences = getProjectPreferences(
                project);
        if (preferences == null || !preferences.contains(PREFERENCES_DEFAULT_DESIGNER)) {
            return preferences.getDefaultString(PREFERENCES_DEFAULT_DESIGNER);
        }
        return preferences.getString(PREFERENCES_DEFAULT_DESIGNER);
    }

    /**
     * Instance-scope flag shared by the whole workspace. It reads false until it is explicitly
     * set.
     */
    public boolean isDebugMode() {
        return getDesignerEclipsePreferences()
                .getBoolean(PREFERENCES_DEBUG_MODE, false);
    }

    public boolean isUsingJxBrowser() {
        return getDesignerEclipsePreferences()
                .getBoolean(PREFERENCES_USE_JXBROWSER, false);
    }

    /**
     * Reads true until it is explicitly turned off.
     */
    public boolean isErrorReportingActive() {
        return getDesignerEclipsePreferences()
                .getBoolean(PREFERENCES_ERROR_REPORTING, true);
    }

    public boolean isPerspectiveOpenedForNewDesign() {
        return getDesignerEclipsePreferences()
                .getBoolean(PREFERENCES_OPEN_PERSPECTIVE_FOR_NEW_DESIGN, true);
    }

    public boolean isPerspectiveReminderVisible() {
        return getDesignerEclipsePreferences()
                .getBoolean(PREFERENCES_SHOW_PERSPECTIVE_DIALOG, true);
    }

    /**
     * Queues an update job. The new value is visible only after the job has run and saved the
     * store.
     */
    public void setAutomaticServerAddressResolving(IProject project,
            final boolean enabled) {
        PreferencesConsumer consumer = new PreferencesConsumer() {

            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                prefs.setValue(PREFERENCES_AUTOMATIC_SERVER_ADDRESS_RESOLVING,
                        enabled);
            }
        };
        updatePreferences(project, consumer,
                "Failed to store auto address resolving");
    }

    public void setDefaultDesigner(final IProject project, final String designer) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs) throws IOException, CoreException {
                prefs.setValue(PREFERENCES_DEFAULT_DESIGNER, designer);
            }
        };
        updatePreferences(project, consumer,
                "Failed to store default designer preference");
    }

    public void setBrowserErrorsVisible(final IProject project,
            final boolean visible) {
        PreferencesConsumer consumer = new PreferencesConsumer() {

            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                prefs.setValue(PREFERENCES_SHOW_BROWSER_ERRORS, visible);
            }
        };

        updatePreferences(project, consumer,
                "Failed to set browser errors visible state");
    }

    /**
     * The default registered for this key is true, so browser errors show until the project turns
     * them off.
     */
    public boolean isBrowserErrorsVisible(IProject project) {
        ScopedPreferenceStore preferences = getProjectPreferences(project);
        if (preferences == null
                || !preferences.contains(PREFERENCES_SHOW_BROWSER_ERRORS)) {
            return preferences
                    .getDefaultBoolean(PREFERENCES_SHOW_BROWSER_ERRORS);
        }
        return preferences.getBoolean(PREFERENCES_SHOW_BROWSER_ERRORS);
    }

    /**
     * Flushing immediately after the put persists the value to disk at once instead of waiting for
     * a later flush.
     */
    public void setDebugMode(boolean debug) {
        getDesignerEclipsePreferences().putBoolean(PREFERENCES_DEBUG_MODE,
                debug);
        synchronizePreferences();
    }

    public void setUseJxBrowser(boolean jxBrowser) {
        getDesignerEclipsePreferences().putBoolean(PREFERENCES_USE_JXBROWSER,
                jxBrowser);
        synchronizePreferences();
    }

    /**
     * Unlike the other instance-scope setters, this does not call synchronizePreferences. The
     * value reaches disk on a later flush of the node.
     */
    public void setErrorReportingActive(boolean enabled) {
        getDesignerEclipsePreferences().putBoolean(PREFERENCES_ERROR_REPORTING,
                enabled);
    }

    public void setPaletteComponents(final IProject project,
            final ComponentClassGroups groups) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                // A null groups value is stored as an empty string, the same value as the
                // registered default.
                prefs.setValue(PREFERENCES_PALETTE_COMPONENTS,
                        groups != null ? groups.toJson() : "");
            }
        };
        updatePreferences(project, consumer, "Failed to save palette groups");
    }

    public void setPaletteFilter(final IProject project,
            final String filter) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                prefs.setValue(PREFERENCES_PALETTE_FILTER, filter);
            }
        };
        updatePreferences(project, consumer, "Failed to save palette filter");
    }

    public void setPaletteViewMode(final IProject project,
            final ComponentPaletteView.PaletteViewMode viewMode) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                // Storing the enum's name() lets getPaletteViewMode restore it with valueOf.
                prefs.setValue(PREFERENCES_PALETTE_VIEW_MODE,
                        viewMode.name());
            }
        };
        updatePreferences(project, consumer,
                "Failed to save palette view mode");
    }

    public void setPaperSizePresets(final IProject project,
            final List<PageSizeActionItem.SizePreset> presets) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                // Uses the same Gson list form that getPaperSizePresets parses back.
                final Gson gson = new GsonBuilder().create();
                prefs.setValue(PREFERENCES_PAPER_SIZE_PRESETS,
                        gson.toJson(presets));
            }
        };
        updatePreferences(project, consumer,
                "Failed to save paper size presets");
    }

    public void setPerspectiveOpenedForNewDesign(boolean open) {
        getDesignerEclipsePreferences().putBoolean(
                PREFERENCES_OPEN_PERSPECTIVE_FOR_NEW_DESIGN, open);
        synchronizePreferences();
    }

    public void setPerspectiveReminderVisible(boolean visible) {
        getDesignerEclipsePreferences()
                .putBoolean(PREFERENCES_SHOW_PERSPECTIVE_DIALOG, visible);
        synchronizePreferences();
    }

    public void setServerAddress(final IProject project,
            final String address) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                prefs.setValue(PREFERENCES_SERVER_ADDRESS, address);
            }
        };
        updatePreferences(project, consumer, "Failed to save server address");
    }

    public void setServerPort(final IProject project, final int port) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                prefs.setValue(PREFERENCES_SERVER_PORT, port);
            }
        };
        updatePreferences(project, consumer, "Failed to save server port");
    }

    public void setTheme(final IProject project, final String theme) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                prefs.setValue(PREFERENCES_THEME, theme);
            }
        };
        updatePreferences(project, consumer, "Failed to save theme");
    }

    /**
     * No default is registered for this key, so an unset project reads as the store's built-in
     * boolean default, false.
     */
    public boolean alwaysUseUtf8Encoding(final IProject project) {
        return getProjectPreferences(project)
                .getBoolean(PREFERENCES_ALWAYS_USE_UTF8);
    }

    public void setAlwaysUseUtf8Encoding(final IProject project, final boolean alwaysUse) {
        PreferencesConsumer consumer = new PreferencesConsumer() {
            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                prefs.setValue(PREFERENCES_ALWAYS_USE_UTF8, alwaysUse);
            }
        };
        updatePreferences(project, consumer, "Failed to save utf8 encoding preference");
    }

    /**
     * flush writes pending changes of the instance node, including its "designer" child, to the
     * backing store, and sync then reconciles the node with that store. A failure is reported
     * through the background handler with no project and is not rethrown.
     */
    public void synchronizePreferences() {
        try {
            getVaadinEclipsePreferences().flush();
            getVaadinEclipsePreferences().sync();
        } catch (BackingStoreException e) {
            VisualDesignerPluginUtil.handleBackgroundException(null,
                    IStatus.ERROR, "Failed to syncronize preferences", e);
        }
    }

    /**
     * All workspace-wide Designer flags live in this child node, so every instance-scope setter
     * and getter goes through it.
     */
    private Preferences getDesignerEclipsePreferences() {
        final IEclipsePreferences vaadinPrefs = getVaadinEclipsePreferences();
        return vaadinPrefs
                .node("designer");
    }

    /**
     * Each call returns a new store and re-registers all defaults. The defaults are kept in the
     * default scope and are not saved with the project, so reads see them even for projects that
     * never stored anything.
     */
    public ScopedPreferenceStore getProjectPreferences(
            final IProject project) {
        final ProjectScope scope = new ProjectScope(project);
        final ScopedPreferenceStore store = new ScopedPreferenceStore(scope,
                DESIGNER_PROJECT_PREFERENCES_KEY);
        store.setDefault(PREFERENCES_AUTOMATIC_SERVER_ADDRESS_RESOLVING, true);
        store.setDefault(PREFERENCES_SHOW_PERSPECTIVE_DIALOG, true);
        store.setDefault(PREFERENCES_ERROR_REPORTING, true);
        store.setDefault(PREFERENCES_PALETTE_FILTER, "");
        store.setDefault(PREFERENCES_PALETTE_COMPONENTS, "");
        store.setDefault(PREFERENCES_SHOW_BROWSER_ERRORS, true);
        store.setDefault(PREFERENCES_GENERATE_GETTERS, false);
        // Default presets serialize to one JSON list under the paper size key. getPaperSizePresets
        // parses that list when the project has stored none of its own.
        List<PageSizeActionItem.SizePreset> sizePresets = new ArrayList<>();
        sizePresets.add(new PageSizeActionItem.SizePreset("Phone", 320, 568));
        sizePresets.add(new PageSizeActionItem.SizePreset("Tablet", 768, 1024));
        sizePresets.add(new PageSizeActionItem.SizePreset("Desktop", 1440, 900));
        store.setDefault(PREFERENCES_PAPER_SIZE_PRESETS, new GsonBuilder().create().toJson(sizePresets));
        store.setDefault(PREFERENCES_DEFAULT_DESIGNER, DesignerVersion.LATEST.getCaption());

        return store;
    }

    private IEclipsePreferences getVaadinEclipsePreferences() {
        return InstanceScope.INSTANCE.getNode("com.vaadin");
    }

    /**
     * Applies one deferred project preference change inside a workspace job. It carries the
     * project, the change to apply and the message to report if the change fails.
     */
    private static class PreferenceUpdateJob extends WorkspaceJob {
        private final PreferencesConsumer myConsumer;
        private final String myErrorMsg;
        private final IProject myProject;

        PreferenceUpdateJob(final IProject project,
                final PreferencesConsumer consumer, final String errorMsg) {
            super(Messages.Preferences_update_job);
            myProject = project;
            myConsumer = consumer;
            myErrorMsg = errorMsg;
        }

        /**
         * The order matters: fetch a fresh store, apply the change, then save it to the project
         * settings. An IOException from the change or from save becomes an error status. A
         * CoreException passes through to the job framework.
         */
        @Override
        public IStatus runInWorkspace(IProgressMonitor monitor)
                throws CoreException {
            try {
                ScopedPreferenceStore preferences = getPreferences();
                myConsumer.accept(preferences);
                preferences.save();
                return sucess();
            } catch (IOException e) {
                return failure(e);
            }
        }

        /**
         * OK status with no message or exception.
         */
        private IStatus sucess() {
            return new Status(IStatus.OK, "com.vaadin.designer2", IStatus.OK,
                    null, null);
        }

        /**
         * The failure is reported twice: once to the background exception handler with the
         * project, and once in the returned job status that carries the same message.
         */
        private IStatus failure(Throwable e) {
            VisualDesignerPluginUtil.handleBackgroundException(
                    myProject, IStatus.ERROR, myErrorMsg, e);
            return new Status(IStatus.ERROR, "com.vaadin.designer2",
                    IStatus.ERROR, myErrorMsg, e);
        }

        /**
         * Goes through the singleton so the store gets the same registered defaults that the
         * getters see.
         */
        private ScopedPreferenceStore getPreferences() {
            return VisualDesignerPreferences.get()
                    .getProjectPreferences(myProject);
        }

    }

    /**
     * Deferred change applied to a project store by PreferenceUpdateJob. Each setter supplies one
     * as an anonymous class that sets a single key.
     */
    private interface PreferencesConsumer {

        void accept(ScopedPreferenceStore prefs)
                throws IOException, CoreException;
    }

    /**
     * The registered default is false, so getters are not generated until a project enables them.
     */
    public boolean isGenerateGetters(final IProject project) {
        ScopedPreferenceStore preferences = getProjectPreferences(project);
        if (preferences == null
                || !preferences.contains(PREFERENCES_GENERATE_GETTERS)) {
            return preferences
                    .getDefaultBoolean(PREFERENCES_GENERATE_GETTERS);
        }
        return preferences.getBoolean(PREFERENCES_GENERATE_GETTERS);
    }

    /**
     * Queues an asynchronous update like the other project setters. A failure is reported with the
     * "generate getters" message.
     */
    public void setGenerateGetters(IProject project,
            final boolean generateGetters) {
        PreferencesConsumer consumer = new PreferencesConsumer() {

            @Override
            public void accept(ScopedPreferenceStore prefs)
                    throws IOException, CoreException {
                prefs.setValue(PREFERENCES_GENERATE_GETTERS,
                        generateGetters);
            }
        };
        updatePreferences(project, consumer,
                "Failed to store generate getters");
    }

}
