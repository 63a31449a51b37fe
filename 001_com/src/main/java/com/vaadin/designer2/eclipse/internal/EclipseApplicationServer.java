/*
 * Runs the editor application server for one project: a single editor servlet serves the project's
 * resources, and classes load through the designer plugin bundle's class loader. Address and port
 * are read from the project's preferences each time they are needed. When the server sees them
 * change after start, it writes the new values back to those preferences. The project is held
 * weakly, so a collected project makes the address fall back to localhost and the port to -1.
 */
package com.vaadin.designer2.eclipse.internal;

import com.vaadin.designer2.eclipse.ProjectResourceHandler;
import com.vaadin.designer2.eclipse.preferences.VisualDesignerPreferences;
import com.vaadin.designer2.server.AbstractEditorApplicationServer;
import com.vaadin.designer2.server.EditorApplicationServlet;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.network.NetworkInfoService;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Eclipse-specific editor application server serving the resources of a project, using the plugin bundle class loader.
 * <p/>
 * Server address and port are taken from the project preferences.
 *
 */
public class EclipseApplicationServer extends AbstractEditorApplicationServer {

    private final EditorApplicationServlet editorApplicationServlet;
    private final WeakReference<IProject> myProject;

    /**
     * Create a new {@link EclipseApplicationServer} instance for given project.
     *
     * @param project the project whose resources are served
     */
    public EclipseApplicationServer(IProject project) {
        // The weak reference leaves the project collectable; from then on getProject returns null,
        // and the address and port methods check for that.
        myProject = new WeakReference<>(project);
        setClassloader(getBundleClassLoader());
        ProjectResourceHandler resourceHandler = new ProjectResourceHandler(project);
        // Debug mode is read once here for the servlet, while the URL methods below read the
        // current preference on every call.
        editorApplicationServlet = new EditorApplicationServlet(resourceHandler, VisualDesignerPreferences.get().isDebugMode());

        // Both patterns route to the same servlet, so application requests and requests under
        // /VAADIN go through one resource handler.
        addServlet(editorApplicationServlet, Arrays.asList("/*", "/VAADIN/*")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static ClassLoader getBundleClassLoader() {
        Bundle bundle = Platform.getBundle("com.vaadin.designer2");
        // The wiring's class loader is the one that loads the bundle's own classes.
        BundleWiring bundleWiring = bundle.adapt(BundleWiring.class);
        return bundleWiring.getClassLoader();
    }

    @Override
    public String getEditableServerUrl(String contextPath) {
        return getEditableServerUrl(contextPath, VisualDesignerPreferences.get().isDebugMode());
    }

    @Override
    public String getPreviewServerUrl(String contextPath) {
        return getPreviewServerUrl(contextPath, VisualDesignerPreferences.get().isDebugMode());
    }

    @Override
    protected String getCurrentAddress() {
        IProject project = getProject();
        if(project == null) {
            return "localhost";
        }

        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();
        if(preferences.isAutomaticServerAddressResolving(project)) {
            NetworkInfoService networkInfoService = ServiceFactory.getSharedService(NetworkInfoService.class);
            String newAddress = networkInfoService.resolveCurrentAddress();
            String address = preferences.getServerAddress(project);
            if(!Objects.equals(address, newAddress)) {
                preferences.setServerAddress(project, newAddress);
            }
            return newAddress;
        }

        return preferences.getServerAddress(project);
    }

    @Override
    protected int getCurrentPort() {
        IProject project = getProject();
        if(project == null) {
            return -1;
        }
        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();
        return preferences.getServerPort(project);
    }

    @Override
    protected void portWasChangedAfterStart(int newPort) {
        super.portWasChangedAfterStart(newPort);
        // Storing the port the server actually got lets later reads of getCurrentPort return it.
        VisualDesignerPreferences.get().setServerPort(getProject(), newPort);
    }

    @Override
    protected void addressWasChangedAfterStart(String newAddress) {
        super.addressWasChangedAfterStart(newAddress);
        VisualDesignerPreferences.get().setServerAddress(getProject(), newAddress);
    }

    private IProject getProject() {
        return myProject.get();
    }

}
