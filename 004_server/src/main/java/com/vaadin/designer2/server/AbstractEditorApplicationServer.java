/*
 * An embedded Jetty server that serves servlets for editor context paths and hands out URLs to
 * them. Registering the first context path starts Jetty, and unregistering the last one stops it.
 * A single lock guards the stored host and port, the listener list and the host-check state. Jetty
 * lifecycle events go to LifeCycleListener, which starts a HostChangeVerifier every time the
 * server starts. When the verifier sees a port change, it stops Jetty, and the stop event then
 * restarts it. A start that fails with the configured address and port is retried on localhost
 * with a random port.
 */
package com.vaadin.designer2.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.session.AbstractSessionManager;
import org.eclipse.jetty.server.session.HashSessionManager;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;

/**
 * Runs an embedded Jetty server with two connectors on one port. The designer connector is always
 * bound to localhost. The external connector uses the address from getCurrentAddress and is
 * attached only by setExternalUrlEnabled(true). While the server runs, a timer compares the
 * current address and port with the stored ones: a new address moves the external connector, a new
 * port restarts Jetty.
 */
public abstract class AbstractEditorApplicationServer implements EditorApplicationServer {
    /**
     * The logger is named after the interface, not this class.
     */
    private static final Logger LOGGER = Logger.getLogger(EditorApplicationServer.class.getName());
    /**
     * The query parameter and view fragments that buildServerUrl appends to the internal URL.
     */
    protected static final String EDITABLE_PARAM_NAME = "editor";
    protected static final String DEBUG_PARAM_NAME = "debug";
    protected static final String EDITABLE_VIEW_ID = "edit";
    protected static final String PREVIEW_VIEW_ID = "preview";
    /**
     * The address used in external URLs and for the external connector. It is null until
     * initServerAndPort or the verifier sets it, and it is read and written under lock.
     */
    private String hostAddress;
    /**
     * The port used in all URLs. It holds getCurrentPort() before a start, then the port Jetty
     * actually bound, and -1 after stop().
     */
    private int hostPort;

    /**
     * A periodic check, run on the scheduler from restartCheckingHostChange. All of its flags are
     * read and written under the outer lock.
     */
    private class HostChangeVerifier implements Runnable {
        /**
         * restart is set once and never cleared, so one verifier triggers at most one restart.
         * restartOnceCalled makes isRestartOnce answer true at most once. Clearing running retires
         * a verifier whose run is still queued.
         */
        private boolean restart = false, restartOnceCalled = false, running = true;

        /**
         * Reads restart without consuming it. lifeCycleStarted uses it to announce a restart, and
         * lifeCycleStopped uses it to keep checking alive.
         */
        public boolean isRestart() {
            synchronized (lock) {
                return restart;
            }
        }

        /**
         * The first call returns restart and marks the answer consumed, even when restart is still
         * false. Every later call returns false.
         */
        public boolean isRestartOnce() {
            synchronized (lock) {
                if (!restartOnceCalled) {
                    restartOnceCalled = true;
                    return restart;
                }
                return false;
            }
        }

        @Override
        // This is called periodically by a timer to check for a change in host name or port.
        // When the port changes, the Jetty server is restarted.
        public void run() {
            // These decisions are made under the lock and carried out after it is released.
            boolean stopServer = false, moveExternal = false;
            // Precondition checking must be done inside lock,
            // but stopping the server must not be done in the lock!,
            // because stopping will trigger LifeCycleListener.lifeCycleStopped()
            // which requires the lock as well.
            synchronized (lock) {
                // Once a restart is pending, or after stopCheckingHostChange, later ticks do
                // nothing.
                if (restart || !running) {
                    return;
                }
                final String address = getCurrentAddress();
                final int port = getCurrentPort();
                // A new address concerns only the external connector, which is moved alone: the
                // designer connector stays bound, as the embedded browser's processes inherit its
                // socket and keep its port taken once Jetty closes it.
                if (hostAddress != null && !hostAddress.equals(address) && port == hostPort) {
                    hostAddress = address;
                    moveExternal = true;
                    try {
                        externalConnector.stop();
                        externalConnector.setHost(address);
                        // More than one connector means setExternalUrlEnabled(true) attached the
                        // external connector. Otherwise only its host is updated, and a later
                        // enable binds it there.
                        if (server.getConnectors().length > 1) {
                            externalConnector.start();
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Remote connector not moved to " + address, e);
                    }
                } else if (hostAddress == null || !hostAddress.equals(address) || port != hostPort) {
                    // Host change has been detected
                    restart = true;
                    hostAddress = address;
                    hostPort = port;
                    stopServer = true;
                }
            }
            if (moveExternal) {
                // Listeners learn that the external URL changed. Jetty keeps running.
                fireHostChange();
            }
            if (stopServer) {
                try {
                    // Jetty then calls lifeCycleStopped on this scheduler thread, where
                    // isRestartOnce returns true and the server is started again.
                    server.stop();
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Server didn't stop.", e);
                }
            }
        }

        public void setRunning(boolean running) {
            synchronized (lock) {
            	this.running = running;
            }
        }
    }

    /**
     * Registered on Jetty in the constructor. It owns the current verifier and its scheduler, and
     * it swaps both on every start.
     */
    private class LifeCycleListener implements LifeCycle.Listener {

        private HostChangeVerifier changeVerifier;
        /**
         * Set on the first successful start and never reset. isRunning reads it.
         */
        private boolean serverStartedFirst = false;
        private ScheduledExecutorService service;

        @Override
        public void lifeCycleFailure(final LifeCycle lifecycle, final Throwable exception) {
            // A failed lifecycle only stops the checks. No restart is attempted from here.
            LOGGER.log(Level.SEVERE, "Jetty lifecycle failed", exception);
            stopCheckingHostChange();
        }

        @Override
        public void lifeCycleStarted(final LifeCycle lifecycle) {
            synchronized (lock) {
                // serverStarted reaches listeners only on the first start. Later restarts are
                // announced through hostChanged.
                if (!serverStartedFirst) {
                    fireServerStarted();
                    serverStartedFirst = true;
                }
                // The listeners build their URLs with the port now bound.
                if (hostPort != designerConnector.getLocalPort()) {
                    // This runs inside server.start(), before start(ip, port) records the bound
                    // port itself. With port 0, the OS-chosen port is stored here.
                    portWasChangedAfterStart(designerConnector.getLocalPort());
                }
                if (changeVerifier != null && changeVerifier.isRestart()) {
                    fireHostChange();
                }
                restartCheckingHostChange();
            }
        }

        @Override
        public void lifeCycleStarting(final LifeCycle lifecycle) {
            // no-op
        }

        @Override
        public void lifeCycleStopped(final LifeCycle lifecycle) {
            boolean restart = false;
            synchronized (lock) {
                if (changeVerifier != null) {
                    // The first stop after a flagged restart brings the server back up.
                    if (changeVerifier.isRestartOnce()) {
                        restart = true;
                    } else if (!changeVerifier.isRestart()) {
                        // A stop with no pending restart, such as one from unregisterContextPath,
                        // ends the periodic checks.
                        stopCheckingHostChange();
                    }
                }
            }
            // Server is not running at this point.
            if (restart) {
                // restart the server with the changed host and port
                stop();
                // stop() logs and resets hostPort to -1 while Jetty is already stopped. start()
                // then reads the current address and port again and runs lifeCycleStarted on this
                // thread.
                start();
            }
        }

        @Override
        public void lifeCycleStopping(final LifeCycle lifecycle) {
            // no-op
        }

        /**
         * Retires any previous verifier and scheduler first. The new check runs five seconds after
         * each start, then five seconds after each run finishes.
         */
        public void restartCheckingHostChange() {
            stopCheckingHostChange();
            synchronized (lock) {
                changeVerifier = new HostChangeVerifier();
            }
            // A new single-thread scheduler is created each time, because a shut-down executor
            // cannot accept tasks again.
            service = Executors.newScheduledThreadPool(1);
            service.scheduleWithFixedDelay(changeVerifier, 5, 5, TimeUnit.SECONDS);
        }

        /**
         * Stops checking for a change of the host name.
         */
        public void stopCheckingHostChange() {
            // Clearing running makes any queued run return at once. shutdown lets a run in
            // progress finish but schedules no more runs.
            synchronized (lock) {
                if (changeVerifier != null) {
                    changeVerifier.setRunning(false);
                    changeVerifier = null;
                }
                if (service != null) {
                    service.shutdown();
                    service = null;
                }
            }
        }
    }

    /**
     * Wraps any start failure so that start() can switch to the fallback.
     */
    private static final class JettyException extends Exception {
        private JettyException(final Exception exception) {
            super(exception);
        }
    }

    private final LifeCycleListener lifeCycleListener = new LifeCycleListener();
    /**
     * Guards host state, listeners and verifier state. It is a different monitor from the one the
     * synchronized methods take on this object.
     */
    private final Object lock = new Object();
    private final ServletContextHandler root;
    private final Server server;
    private final List<ServerListener> serverListeners = new ArrayList<>();
    /**
     * A plain list, so duplicates are kept. Each register needs a matching unregister before the
     * server stops.
     */
    private final List<String> contextPaths = new ArrayList<>();
    private ServerConnector designerConnector;
    /**
     * Created here but only added to Jetty by setExternalUrlEnabled(true).
     */
    private ServerConnector externalConnector;

    public AbstractEditorApplicationServer() {
        server = new Server();
        designerConnector = new ServerConnector(server);
        externalConnector = new ServerConnector(server);

        root = new ServletContextHandler(server, "/", ServletContextHandler.SESSIONS);
        root.setSessionHandler(new SessionHandler(new HashSessionManager()));
        // The context class loader is switched to this class's loader for the websocket setup and
        // restored in finally, even when setup fails.
        final ClassLoader old = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        // Ensure websocket connections don't time out
        try {
            // An idle timeout of 0 disables timeouts for websocket connections.
            WebSocketServerContainerInitializer.configureContext(root).getPolicy().setIdleTimeout(0);
        } catch (ServletException e) {
            LOGGER.log(Level.SEVERE, "Unable to configure ServerContainer for push", e);
        } finally {
            // Reset classloader
            Thread.currentThread().setContextClassLoader(old);
        }
        // Disable session time out
        root.getSessionHandler().getSessionManager().setMaxInactiveInterval(-1);
        // The designer connector only ever accepts local connections.
        designerConnector.setHost("localhost");
        // Only the designer connector is attached at construction.
        server.addConnector(designerConnector);
        server.addLifeCycleListener(lifeCycleListener);
        
    }
    
    protected void setClassloader(ClassLoader classLoader) {
        // Sets the class loader used by the servlet context.
        root.setClassLoader(classLoader);
    }
    
    /**
     * One holder is shared by all path specs, so a single servlet instance serves every pattern.
     */
    protected void addServlet(final HttpServlet servlet, final List<String> pathSpecs) {
        final ServletHolder servletHolder = new ServletHolder(servlet);

        for (final String pathSpec : pathSpecs) {
            root.addServlet(servletHolder, pathSpec);
        }
    }
    
    /**
     * The address is refreshed every time. The port is refreshed only while Jetty is stopped,
     * because a port change on a running server goes through the verifier's restart.
     */
    private void initServerAndPort() {
        final String address = getCurrentAddress();
        synchronized (lock) {
            hostAddress = address;
            if (!server.isRunning()) {
                hostPort = getCurrentPort();
            }
        }
        externalConnector.setHost(address);
    }

    @Override
    public synchronized void registerContextPath(String contextPath) {
        contextPaths.add(contextPath);
        initServerAndPort();
        if (!isRunning()) {
            start();
        }
    }

    @Override
    public synchronized boolean isContextPathRegistered(String contextPath) {
        return contextPaths.contains(contextPath);
    }

    @Override
    public void addServerListener(final ServerListener listener) {
        synchronized (lock) {
            serverListeners.add(listener);
        }
    }

    @Override
    public String getEditableServerUrl(String contextPath) {
        return buildServerUrl(contextPath, true, false, false);
    }

    @Override
    public String getEditableServerUrl(String contextPath, boolean debugMode) {
        return buildServerUrl(contextPath, true, false, debugMode);
    }

    @Override
    public String getExternalServerUrl(String contextPath) {
        return getExternalServerUrlBuilder(contextPath).toString();
    }

    @Override
    public String getInternalServerUrl(String contextPath) {
        return getInternalServerUrlBuilder(contextPath).toString();
    }

    @Override
    public String getPreviewServerUrl(String contextPath) {
        return buildServerUrl(contextPath, false, true, false);
    }

    @Override
    public String getPreviewServerUrl(String contextPath, boolean debugMode) {
        return buildServerUrl(contextPath, false, true, debugMode);
    }

    @Override
    public boolean isRunning() {
        boolean isRunning;
        // Return true only when LifeCycleListener has already
        // notified that the server is started
        // and if at the same time server is still running.
        // If the LifeCycle notification hasn't been
        // received then the Jetty server may be running
        // with a port/host which has changed already
        synchronized (lock) {
            isRunning = lifeCycleListener.serverStartedFirst;
        }
        return isRunning && server.isRunning();
    }

    @Override
    public synchronized void unregisterContextPath(String contextPath) {
        contextPaths.remove(contextPath);
        LOGGER.info("Removed model from server at " + getExternalServerUrl(contextPath));
        if (contextPaths.isEmpty()) {
            stop();
        }
    }

    @Override
    public void removeServerListener(final ServerListener listener) {
        synchronized (lock) {
            serverListeners.remove(listener);
        }
    }

    @Override
    public void setExternalUrlEnabled(final boolean enabled) {
        // The whole toggle runs under lock. Any exception is logged at INFO and then swallowed.
        synchronized (lock) {
            try {
                // Only the external connector is started or stopped: the embedded browser's
                // processes inherit the designer connector's socket, so a restarted server could
                // not bind the designer's port again while they run.
                if (enabled) {
                    server.addConnector(externalConnector);
                    // The external connector reuses the designer's bound port, so both listen on
                    // the same port number on different hosts.
                    externalConnector.setPort(designerConnector.getLocalPort());
                    externalConnector.start();
                    LOGGER.log(Level.INFO, "Remote connector added");
                } else if (server.getConnectors().length > 1) {
                    externalConnector.stop();
                    server.removeConnector(externalConnector);
                    LOGGER.log(Level.INFO, "Remote connector removed");
                }
                // Listeners get serverStarted on every toggle.
                fireServerStarted();
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "Oops", e);
            }
        }
    }

    private String buildServerUrl(final String contextPath, final boolean editable, final boolean preview,
            boolean debugMode) {
        StringBuilder builder;
        if (!editable && !preview) {
            builder = getExternalServerUrlBuilder(contextPath);
        } else {
            builder = getInternalServerUrlBuilder(contextPath);
        }
        // URL grammar is http://host:port/contextPath?PARAMS#!VIEW
        builder.append('?').append(EDITABLE_PARAM_NAME);
        if (debugMode) {
            builder.append("&").append(DEBUG_PARAM_NAME);
        }
        builder.append("#!").append((editable) ? EDITABLE_VIEW_ID : PREVIEW_VIEW_ID);
        return builder.toString();
    }

    /**
     * Supplies the external address. It is called under lock on every five-second check, and when
     * only the address changes, only the external connector moves.
     */
    protected abstract String getCurrentAddress();

    /**
     * Tries to find a port to run the Jetty server on.
     * 
     * @return a port to run the Jetty server on.
     */
    protected abstract int getCurrentPort();

    /**
     * Stops the partly started Jetty, then retries on localhost with port 0 so the OS picks a free
     * port. A second failure is only logged.
     */
    private void fallbackServerStart(final Exception startException) {
        LOGGER.log(Level.WARNING, "Jetty server configured via IP and port from settings has not been started", startException);
        try {
            server.stop();
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Unable to stop Jetty after failed start attempt", e);
        }
        // fallback to "localhost" and port "0" = use a randomly selected port
        try {
            start("localhost", 0);
        } catch (JettyException e) {
            LOGGER.log(Level.SEVERE, "Failed to start Jetty", e);
        }
    }

    /**
     * Listener callbacks run on the caller's thread while the lock is held.
     */
    private void fireHostChange() {
        synchronized (lock) {
            for (final ServerListener hostChangeListener : serverListeners) {
                hostChangeListener.hostChanged();
            }
        }
    }

    private void fireServerStarted() {
        synchronized (lock) {
            for (final ServerListener hostChangeListener : serverListeners) {
                hostChangeListener.serverStarted();
            }
        }
    }

    protected StringBuilder getExternalServerUrlBuilder(String contextPath) {
        StringBuilder url;
        synchronized (lock) {
            url = new StringBuilder();
            url.append("http://");
            // An address containing a colon is taken as IPv6 and bracketed, as URL syntax
            // requires.
            if (hostAddress.contains(":")) {
                url.append('[');
                url.append(hostAddress);
                url.append(']');
            } else {
                url.append(hostAddress);
            }
            url.append(':').append(hostPort);
            // A null contextPath yields the bare host and port, which is how the start and stop
            // log lines use it.
            if (contextPath != null) {
                url.append('/').append(contextPath);
            }
        }
        return url;
    }

    /**
     * @return a {@link StringBuilder} containing an URL to this
     *         {@link EditorApplicationServer} instance for clients on localhost
     */
    protected StringBuilder getInternalServerUrlBuilder(String contextPath) {
        StringBuilder url;
        synchronized (lock) {
            // Always localhost, matching the designer connector's binding. Only the port varies.
            url = new StringBuilder("http://").append("localhost").append(':').append(hostPort);
            if (contextPath != null) {
                url.append('/').append(contextPath);
            }
        }
        return url;
    }

    /**
     * Cookie names carry the bound port, for example JSESSIONID_8080. Browsers do not separate
     * cookies by port, so servers on different ports of one host would otherwise share the name.
     */
    private void setSessionCookie() {
        ((AbstractSessionManager) root.getSessionHandler().getSessionManager()).setSessionCookie("JSESSIONID_" + designerConnector.getLocalPort());
    }

    /**
     * Tries the configured address and port first, then falls back.
     */
    private void start() {
        try {
            start(getCurrentAddress(), getCurrentPort());
        } catch (JettyException startException) {
            fallbackServerStart(startException);
        }
    }

    private void start(final String ip, final int port) throws JettyException {
        // Returns early when Jetty is already running, so repeated calls do not restart it.
        if (server.isRunning()) {
            return;
        }
        // Both connectors get the same port. A port of 0 lets Jetty choose one for the designer
        // connector.
        designerConnector.setPort(port);
        externalConnector.setHost(ip);
        externalConnector.setPort(port);
        try {
            server.start();
        } catch (Exception exception) {
            throw new JettyException(exception);
        }
        // Set only after start, because the cookie name needs the bound port.
        setSessionCookie();
        synchronized (lock) {
            int localPort = designerConnector.getLocalPort();
            // If designerConnector chose random port
            if (hostPort != localPort) {
                portWasChangedAfterStart(localPort);
            }
            if (!Objects.equals(hostAddress, ip)) {
                // Save IP
                addressWasChangedAfterStart(ip);
            }
        }
        LOGGER.info("Remote preview available on " + getExternalServerUrl(null) + ". Designer running on " + getInternalServerUrl(null) + ".");
    }

    /**
     * Callers hold the lock. The base version only records the value used in URLs.
     */
    protected void portWasChangedAfterStart(int newPort) {
        hostPort = newPort;
    }

    protected void addressWasChangedAfterStart(String newAddress) {
        hostAddress = newAddress;
    }

    /**
     * The URL is logged before stopping. hostPort is reset only when the stop succeeds, and -1
     * makes the next start record the newly bound port.
     */
    private void stop() {
        try {
            LOGGER.info("Jetty stopped at " + getExternalServerUrl(null));
            server.stop();
            synchronized (lock) {
                this.hostPort = -1;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Failed to stop Jetty", e);
        }
    }

}
