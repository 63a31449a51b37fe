/*
 * Runs the designer's server against one registered design and checks over real HTTP that it
 * serves the editor page, project and class-path theme files and the grid texture, and that it
 * follows changes of address and port. Each test gets a fresh OpenDesign registered under
 * CONTEXT_PATH, a LocalServer with that context path registered, a temporary theme file and a
 * JVM-wide cookie manager. All of these are set up in start and torn down in stop. LocalServer
 * hands the server the address and port to use through getCurrentAddress and getCurrentPort, and
 * the tests change those fields directly to drive the server's change handling.
 */
package com.vaadin.designer2.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer2.model.vaadin.VaadinModelService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ServiceFactoryProvider;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.annotations.LocalServiceProvider;
import com.vaadin.designer2.services.annotations.SharedServiceProvider;
import com.vaadin.designer2.services.model.ModelService;
import com.vaadin.designer2.services.viewport.EditorProperties;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The designer's server, as the IDE runs it, serving a registered design.
 */
public class EditorApplicationServerTest {

    /**
     * The same value is the id of OpenDesign's service factory and the context path registered
     * with the server, so the services set up by it in OpenDesign are the ones whose names show up
     * in the page served at that path.
     */
    private static final String CONTEXT_PATH = "c0de";

    /**
     * The services of one open design, as the editor registers them.
     */
    @LocalServiceProvider
    @SharedServiceProvider
    public static class OpenDesign implements ServiceFactoryProvider {

        /**
         * Each design has its own factory; the constructor makes it known globally under
         * getServiceFactoryId.
         */
        private final ServiceFactory serviceFactory = new ServiceFactory(this);

        /**
         * Order matters: the model service implementation is registered on this factory, and the
         * provider is registered globally, before getService looks services up by CONTEXT_PATH.
         */
        OpenDesign() {
            serviceFactory.registerServiceImpl(VaadinModelService.class);
            ServiceFactory.registerServiceFactoryProvider(this);
            ViewPortService viewPort = ServiceFactory.getService(CONTEXT_PATH,
                    ViewPortService.class);
            viewPort.setProperties(EditorProperties.create());
            // Project and design names end up in the editor page's title, checked as
            // shop/MainView.html.
            viewPort.setProjectName("shop");
            viewPort.setDesignName("MainView");
            @SuppressWarnings("unchecked")
            ModelService<DesignModel> models = ServiceFactory.getService(CONTEXT_PATH,
                    ModelService.class);
            // The model is a body holding one empty vertical layout, read from an in-memory UTF-8
            // stream.
            models.setModel(new DesignModel(new VaadinDesignModelSource(CONTEXT_PATH,
                    IOUtils.toInputStream("<body><vaadin-vertical-layout>"
                            + "</vaadin-vertical-layout></body>", StandardCharsets.UTF_8),
                    false)));
        }

        @Override
        public ServiceFactory getServiceFactory() {
            return serviceFactory;
        }

        @Override
        public String getServiceFactoryId() {
            return CONTEXT_PATH;
        }
    }

    /**
     * The server on localhost and a free port, with the project's theme file; other devices reach
     * it on another loopback address. The bound port is written back to the settings.
     */
    private static class LocalServer extends AbstractEditorApplicationServer {
        /**
         * Starts on a second loopback address, so the external URL differs from the internal
         * localhost one; volatile so that the server sees the test's later writes.
         */
        private volatile String address = "127.0.0.2";
        /**
         * Stays 0 until the server reports its bound port through portWasChangedAfterStart; a test
         * that sets it to another value asks the server to move.
         */
        private volatile int port;
        /**
         * The last port the server reported, which getCurrentPort keeps occupied once the server
         * has stopped.
         */
        private int bound;
        /**
         * Opened at most once by getCurrentPort and closed in stop.
         */
        private ServerSocket held;

        LocalServer(File projectTheme) {
            // The servlet is mapped on all paths; its resolver gives the project theme's URL for
            // any request path ending in /mytheme/styles.css and null for every other, which
            // themeResourcesComeFromTheProject shows falling back to the class path.
            addServlet(new EditorApplicationServlet((request, response) -> {
                try {
                    return request.getPathInfo().endsWith("/mytheme/styles.css")
                            ? projectTheme.toURI().toURL() : null;
                } catch (IOException e) {
                    // toURL declares MalformedURLException, an IOException, which the lambda can't
                    // throw, so it is wrapped unchecked.
                    throw new IllegalStateException(e);
                }
            }, false), Arrays.asList("/*", "/VAADIN/*"));
        }

        @Override
        protected String getCurrentAddress() {
            return address;
        }

        /**
         * The reported port is always the field, never bound. If a port was bound, nothing is held
         * yet and the server is not running, the old port is reopened on localhost and kept. For
         * example, after a move away from 54321, the port 54321 stays occupied until stop closes
         * held.
         */
        @Override
        protected int getCurrentPort() {
            // The embedded browser's processes inherit the designer's socket, so its port stays
            // taken once Jetty has closed it.
            if (bound != 0 && held == null && !isRunning()) {
                try {
                    held = new ServerSocket(bound, 50, InetAddress.getByName("localhost"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return port;
        }

        @Override
        protected void portWasChangedAfterStart(int newPort) {
            // The superclass runs first; then both fields take the new port, so the next
            // getCurrentPort reports what the server actually bound, and a later stop holds this
            // port.
            super.portWasChangedAfterStart(newPort);
            port = bound = newPort;
        }
    }

    private OpenDesign design;
    private LocalServer server;
    private File projectTheme;

    /**
     * The design's services exist before the server registers the context path that uses them.
     */
    @Before
    public void start() throws IOException {
        // The browser keeps the session cookie.
        CookieHandler.setDefault(new CookieManager());
        // A real file, because the resolver hands out its URL; its exact content is compared in
        // themeResourcesComeFromTheProject.
        projectTheme = File.createTempFile("styles", ".css");
        Files.write(projectTheme.toPath(), ".mytheme {}".getBytes(StandardCharsets.UTF_8));
        design = new OpenDesign();
        server = new LocalServer(projectTheme);
        server.registerContextPath(CONTEXT_PATH);
    }

    /**
     * Undoes start in reverse order. Closing held frees the port this server last bound, and the
     * provider is removed from the global registry.
     */
    @After
    public void stop() throws IOException {
        server.unregisterContextPath(CONTEXT_PATH);
        if (server.held != null) {
            server.held.close();
        }
        ServiceFactory.unregisterServiceFactoryProvider(design);
        projectTheme.delete();
        // Resets the JVM-wide cookie handler, so no cookies outlive the test.
        CookieHandler.setDefault(null);
    }

    /**
     * getResponseCode sends the request; anything but 200 fails the test with the URL as message.
     */
    private static HttpURLConnection get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        return connection;
    }

    /**
     * Reads the whole body as UTF-8 and closes the stream even when reading fails.
     */
    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream body = connection.getInputStream()) {
            return IOUtils.toString(body, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void editorUrlAnswersWithTheDesignerUI() throws IOException {
        assertTrue(server.isContextPathRegistered(CONTEXT_PATH));
        String editorUrl = server.getEditableServerUrl(CONTEXT_PATH);
        assertTrue(editorUrl, editorUrl.endsWith("/" + CONTEXT_PATH + "?editor#!edit"));

        // The URL is cut at '#', because a fragment is never sent to a server; only the part up to
        // ?editor is requested.
        String page = read(get(editorUrl.substring(0, editorUrl.indexOf('#'))));
        assertTrue(page, page.contains("<title>shop/MainView.html</title>"));
        // The editor UI, with the designer's widgetset and push.
        assertTrue(page, page.contains("designereditorui"));
        assertTrue(page, page.contains(
                "\"widgetset\":\"com.vaadin.designer2.VisualDesignerApplicationWidgetset\""));
        assertTrue(page, page.contains("vaadinPush.js"));
    }

    @Test
    public void themeResourcesComeFromTheProject() throws IOException {
        // With null the URL has no context path, and resource paths are appended to it.
        String base = server.getInternalServerUrl(null);
        assertEquals(".mytheme {}", read(get(base + "/VAADIN/themes/mytheme/styles.css")));
        // Other resources come from the class path, e.g. Vaadin's own themes.
        assertTrue(read(get(base + "/VAADIN/themes/valo/styles.css")).contains(".valo"));
    }

    @Test
    public void remoteUrlAnswersWhenRemoteConnectionsAreAllowed() throws IOException {
        server.setExternalUrlEnabled(true);
        String remote = server.getExternalServerUrl(null);
        assertTrue(read(get(remote + "/VAADIN/themes/valo/styles.css")).contains(".valo"));
    }

    @Test
    public void newAddressMovesTheRemoteConnectorAndNewPortTheServer() throws Exception {
        server.setExternalUrlEnabled(true);
        // The listener fills this queue. poll waits up to 20 seconds and returns null on timeout,
        // which then fails the equality check.
        BlockingQueue<String> changes = new LinkedBlockingQueue<>();
        server.addServerListener(new ServerListener() {
            @Override
            public void hostChanged() {
                // Records the external and internal URLs as they are when the change is reported.
                changes.add(server.getExternalServerUrl(null) + " "
                        + server.getInternalServerUrl(null));
            }

            @Override
            public void serverStarted() {
                // Nothing to do
            }
        });
        // The port the server bound at start.
        int port = server.port;
        server.address = "127.0.0.3";
        assertEquals("http://127.0.0.3:" + port + " http://localhost:" + port,
                changes.poll(20, TimeUnit.SECONDS));
        read(get("http://127.0.0.3:" + port + "/VAADIN/themes/valo/styles.css"));

        // A free port is found by binding port 0 and closing the socket at once; the server is
        // then told to move there.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server.port = port;
        // A design opened before the check sees the new port does not stop the move.
        server.registerContextPath("second");
        assertEquals("http://127.0.0.3:" + port + " http://localhost:" + port,
                changes.poll(20, TimeUnit.SECONDS));
        // After the move, both the new address and localhost answer on the new port.
        read(get("http://127.0.0.3:" + port + "/VAADIN/themes/valo/styles.css"));
        read(get("http://localhost:" + port + "/VAADIN/themes/valo/styles.css"));
    }

    @Test
    public void gridTextureIsServed() throws IOException {
        // The texture request has no context path; the cookie manager from start ties it to the
        // session that the editor page request opened.
        String editorUrl = server.getEditableServerUrl(CONTEXT_PATH);
        // The session of the editor page serves the texture of its paper's grid.
        read(get(editorUrl.substring(0, editorUrl.indexOf('#'))));
        BufferedImage texture = ImageIO.read(get(server.getInternalServerUrl(null)
                + "/resource-grid200x200").getInputStream());
        // The resource name's 200x200 is checked against the decoded image's size.
        assertEquals(200, texture.getWidth());
        assertEquals(200, texture.getHeight());
    }
}
