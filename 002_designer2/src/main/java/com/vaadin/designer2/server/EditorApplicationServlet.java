/*
 * Vaadin servlet of the designer's web UIs, built with a static resource handler and a debug flag.
 * The flag decides production mode when the deployment configuration is created. When the servlet
 * is initialized, each new session is given the designer UI provider, the grid texture request
 * handler and a bootstrap listener that marks the page request. Requests for theme files are first
 * resolved through the resource handler and fall back to the normal class path lookup when it
 * finds nothing.
 */
package com.vaadin.designer2.server;

import com.vaadin.designer2.server.resources.GridTextureResource;
import com.vaadin.designer2.server.ui.DesignerUIProvider;
import com.vaadin.server.BootstrapFragmentResponse;
import com.vaadin.server.BootstrapListener;
import com.vaadin.server.BootstrapPageResponse;
import com.vaadin.server.Constants;
import com.vaadin.server.DeploymentConfiguration;
import com.vaadin.server.ServiceException;
import com.vaadin.server.SessionInitEvent;
import com.vaadin.server.SessionInitListener;
import com.vaadin.server.VaadinServlet;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet of the designer's web UIs. Each session gets the designer's UI provider, which
 * opens the editor or the external UI of the design named by the path. Theme resources are
 * looked up through the resource handler (the project's themes) before the class path, where the
 * designer's widgetset is. Without debug mode it runs in production mode.
 */
public class EditorApplicationServlet extends VaadinServlet {

    private static final String THEMES_PATH = "/VAADIN/themes/";

    private final StaticResourceRequestHandler resourceHandler;

    private final boolean debugMode;

    public EditorApplicationServlet(StaticResourceRequestHandler resourceHandler,
            boolean debugMode) {
        this.resourceHandler = resourceHandler;
        this.debugMode = debugMode;
    }

    @Override
    protected DeploymentConfiguration createDeploymentConfiguration(
            Properties initParameters) {
        // Vaadin's debug window (the ?debug of the editor URLs) needs production mode off.
        initParameters.setProperty(Constants.SERVLET_PARAMETER_PRODUCTION_MODE,
                String.valueOf(!debugMode));
        return super.createDeploymentConfiguration(initParameters);
    }

    @Override
    protected void servletInitialized() throws ServletException {
        // The parent must finish initializing first, as getService is only available afterwards.
        super.servletInitialized();
        getService().addSessionInitListener(new SessionInitListener() {
            @Override
            public void sessionInit(SessionInitEvent event) throws ServiceException {
                event.getSession().addUIProvider(new DesignerUIProvider(resourceHandler));
                event.getSession().addRequestHandler(new GridTextureResource());
                event.getSession().addBootstrapListener(new IDEMarkingBootstrapListener());
            }
        });
    }

    @Override
    protected void serveStaticResourcesInVAADIN(String filename,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        // Only paths under the themes folder are offered to the handler; all other VAADIN files go
        // straight to the parent.
        if (filename.startsWith(THEMES_PATH)) {
            URL themeResource = resourceHandler.resolveThemeResourceRequest(request,
                    response);
            // A null URL means the handler knows no such theme file, and the request falls through
            // to the class path lookup below.
            if (themeResource != null) {
                // The type comes from the servlet context's mapping for the file name; for unknown
                // types the content type is left unset.
                String mimeType = getServletContext().getMimeType(filename);
                if (mimeType != null) {
                    response.setContentType(mimeType);
                }
                writeStaticResourceResponse(request, response, themeResource);
                return;
            }
        }
        super.serveStaticResourcesInVAADIN(filename, request, response);
    }

    /**
     * Copies the IDE and Linux markers of the page request (the editor URL) into the session,
     * where the UI finds them in its later requests.
     */
    private static class IDEMarkingBootstrapListener implements BootstrapListener {

        @Override
        public void modifyBootstrapFragment(BootstrapFragmentResponse response) {
            // The fragment is built while the page request is being served, so the marker is
            // recorded for that request.
            InternalDesingerApplicationMarker.markCurrentRequest();
        }

        @Override
        public void modifyBootstrapPage(BootstrapPageResponse response) {
        }
    }
}
