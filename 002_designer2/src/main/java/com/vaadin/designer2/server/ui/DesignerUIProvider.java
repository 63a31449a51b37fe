package com.vaadin.designer2.server.ui;

import com.vaadin.designer2.server.ExternalUISessionAccessor;
import com.vaadin.designer2.server.StaticResourceRequestHandler;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ThemeService;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.network.NetworkInfoService;
import com.vaadin.server.DefaultUIProvider;
import com.vaadin.server.UIClassSelectionEvent;
import com.vaadin.server.UICreateEvent;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WidgetsetInfo;
import com.vaadin.shared.communication.PushMode;
import com.vaadin.shared.ui.ui.Transport;
import com.vaadin.ui.UI;

import java.util.Map;

/**
 * The UI Provider to display the UI for the visual designer.
 */
public class DesignerUIProvider extends DefaultUIProvider {

    /**
     * Held for the lifetime of this provider; set once by the constructor.
     */
    private final StaticResourceRequestHandler resourceHandler;

    public DesignerUIProvider(StaticResourceRequestHandler resourceHandler) {
        this.resourceHandler = resourceHandler;
    }

    /**
     * Name of the widgetset returned by getWidgetsetInfo, so the client loads it by this name.
     */
    public final static String WIDGETSET = "com.vaadin.designer2.VisualDesignerApplicationWidgetset";
    /**
     * When the {@value #EDITABLE_PARAM_NAME} parameter is present in the URL,
     * the editable instance of the UI will be displayed for the designer view.
     */
    public final static String EDITABLE_PARAM_NAME = "editor";
    public static final String DEBUG_PARAM_NAME = "debug";

    /**
     * Entry point method for the designer view. This method determines whether
     * the editable instance of the UI or the normal instance of the UI should
     * be loaded.
     *
     * @param event An object with information about the requested UI.
     * @return the editor UI class if the editor parameter is present, the
     *         external UI class otherwise
     * @see
     * com.vaadin.server.DefaultUIProvider#getUIClass(com.vaadin.server.UIClassSelectionEvent)
     */
    @Override
    public Class<? extends UI> getUIClass(UIClassSelectionEvent event) {

        VaadinRequest request = event.getRequest();
        Map<String, String[]> parameters = request.getParameterMap();
        // Only the presence of the parameter counts, so "?editor" with an empty value or any value
        // selects the editor UI. This test must match the one in createInstance.
        final boolean isEditableMode = parameters.containsKey(EDITABLE_PARAM_NAME);
        if (isEditableMode) {
            return DesignerEditorUI.class;
        } else {
            return DesignerExternalUI.class;
        }
    }

    @Override
    public UI createInstance(UICreateEvent event) {

        VaadinRequest request = event.getRequest();
        Map<String, String[]> parameters = request.getParameterMap();
        // Same test as in getUIClass. If the two differ, the created instance is not of the class
        // selected for the request.
        final boolean isEditableMode = parameters.containsKey(EDITABLE_PARAM_NAME);
        UI result;
        if (isEditableMode) {
            result = new DesignerEditorUI();
        } else {
            result = new DesignerExternalUI();
        }

        NetworkInfoService networkInfoService = ServiceFactory
                .getSharedService(NetworkInfoService.class);
        // A request counts as remote when NetworkInfoService does not treat its remote address as
        // local.
        final boolean remote = !networkInfoService.isLocalAddress(event
                .getRequest().getRemoteAddr());

        // Remote sessions of the non-editable view are tracked separately
        if (!isEditableMode && remote) {
            // Uses the session bound to the current request thread, so this must run while that
            // request is being handled.
            ExternalUISessionAccessor.getInstance().addSession(VaadinSession.getCurrent());
        }

        return result;
    }

    @Override
    public String getPageTitle(UICreateEvent event) {
        // The context path serves as the service provider id. If no provider is registered for it,
        // no title is supplied.
        if (ServiceFactory.isProviderAvailable(getContextPath(event))) {

            final ViewPortService viewPortService = ServiceFactory
                    .getService(getContextPath(event), ViewPortService.class);
            // For example, project "shop" and design "Main" give "shop/Main.html".
            return viewPortService.getProjectName() + "/" + viewPortService.getDesignName() + ".html";
        } else {
            return null;
        }
    }

    /**
     * Gets the information about the widgetset to load.
     */
    @Override
    public WidgetsetInfo getWidgetsetInfo(UICreateEvent event) {
        // The widgetset is always loaded by name, never from a CDN and never from an explicit URL.
        return new WidgetsetInfo() {
            @Override
            public boolean isCdn() {
                return false;
            }

            @Override
            public String getWidgetsetUrl() {
                return null;
            }

            @Override
            public String getWidgetsetName() {
                return WIDGETSET;
            }
        };
    }

    @Override
    public PushMode getPushMode(UICreateEvent event) {
        return PushMode.AUTOMATIC; // Always use Push in the designer
    }

    @Override
    public Transport getPushTransport(UICreateEvent event) {
        return Transport.WEBSOCKET; // Push over websockets
    }

    @Override
    public String getTheme(UICreateEvent event) {
        final String contextPath = getContextPath(event);
        // Same provider lookup as getPageTitle. If no provider is registered, null is returned and
        // no theme is supplied.
        if (ServiceFactory.isProviderAvailable(contextPath)) {
            final ThemeService themeService = ServiceFactory
                    .getService(contextPath, ThemeService.class);
            return themeService.getTheme();
        } else {
            return null;
        }
    }

    /**
     * Drops the leading character of the path info, so "/abc" gives "abc". The path info must be
     * non-null and non-empty, or substring throws.
     */
    private String getContextPath(UICreateEvent event) {
        return event.getRequest().getPathInfo().substring(1);
    }

}
