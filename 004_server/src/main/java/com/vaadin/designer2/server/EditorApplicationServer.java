package com.vaadin.designer2.server;

/**
 * Serves one or more registered context paths from a single server. Editable and preview URLs are
 * meant for clients on the same machine and always address localhost; only the external URL uses
 * the configured host, for remote clients. Listeners hear about the first start and about later
 * restarts caused by a host or port change. The server starts on the first registration and stops
 * when the last one is removed.
 */
public interface EditorApplicationServer {

    /**
     * Register new context
     * 
     * @param contextPath
     *            context path for the context
     */
    public void registerContextPath(String contextPath);

    /**
     * Add listener to get server events.
     */
    public void addServerListener(ServerListener listener);

    /**
     * Generates full URL to the editable model with given contextPath.
     * 
     * @return URL in form of http://localhost:[PORT]/contextPath?editor#!edit
     */
    public String getEditableServerUrl(String contextPath);

    /**
     * Generates full URL to the editable model with given contextPath.
     * 
     * @return URL in form of http://localhost:[PORT]/contextPath?editor#!edit
     */
    public String getEditableServerUrl(String contextPath, boolean debugMode);

    /**
     * Generates full URL to the server for remote clients with given contextPath.
     * 
     * @return URL in form of http://[HOSTNAME]:[PORT]/contextPath
     */
    public String getExternalServerUrl(String contextPath);

    /**
     * Generates full URL to the server for local clients with given contextPath.
     * 
     * @return URL in form of http://localhost:[PORT]/contextPath
     */
    public String getInternalServerUrl(String contextPath);

    /**
     * Generates full URL to the model preview model with given contextPath.
     * 
     * @return URL in form of http://localhost:[PORT]/contextPath?editor#!preview
     */
    public String getPreviewServerUrl(String contextPath);

    /**
     * Generates full URL to the model preview model with given contextPath.
     * 
     * @return URL in form of http://localhost:[PORT]/contextPath?editor#!preview
     */
    public String getPreviewServerUrl(String contextPath, boolean debugMode);

    /**
     * Check whether server is running. Returns true only when Jetty is actually
     * running and has started by notifying its lifecycle listeners.
     */
    public boolean isRunning();

    /**
     * Remove context
     * 
     * @param contextPath
     *            context path for the context to be removed
     */
    public void unregisterContextPath(String contextPath);

    /**
     * Remove server listener.
     */
    public void removeServerListener(ServerListener listener);

    /**
     * Enable/disable remote URL by enabling/disabling the external connector.
     */
    public void setExternalUrlEnabled(boolean enabled);

    /**
     * Check whether context is registered and available
     * 
     * @param contextPath
     *            contextPath for the context
     * 
     * @return true if context is registered and available
     */
    public boolean isContextPathRegistered(String contextPath);
}
