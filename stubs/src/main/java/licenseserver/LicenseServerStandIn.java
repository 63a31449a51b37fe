// Stand-in for the licence server that the designer's licence validation
// (com.vaadin.designer2.services.license.AbstractLicenseValidationService) asks:
// a small HTTP server on localhost that refuses every request. It answers any
// request on any path with the plain text "INVALID", so the licence state is
// never one that allows saving.
package licenseserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server: answers every request with a refusal
 * ({@code INVALID}).
 * <p>
 * Start it with {@code java licenseserver.LicenseServerStandIn PORT} and
 * point the designer at it with the system property
 * {@code com.vaadin.designer2.licenseServerUrl=http://localhost:PORT/license}.
 */
public class LicenseServerStandIn {

    private static final byte[] REFUSAL = "INVALID"
            .getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;

    /**
     * Creates the server on the loopback address; it does not run until
     * {@link #start()}.
     *
     * @param port
     *            the port, or 0 for a free one
     * @throws IOException
     *             if the port can't be bound
     */
    public LicenseServerStandIn(int port) throws IOException {
        server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port),
                0);
        server.createContext("/", exchange -> {
            try (InputStream request = exchange.getRequestBody()) {
                request.readAllBytes();
            }
            exchange.getResponseHeaders().set("Content-Type",
                    "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, REFUSAL.length);
            try (OutputStream response = exchange.getResponseBody()) {
                response.write(REFUSAL);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Gets the port the server listens on.
     *
     * @return the port
     */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Runs the server until the process ends.
     *
     * @param args
     *            the port
     * @throws IOException
     *             if the port can't be bound
     */
    public static void main(String[] args) throws IOException {
        LicenseServerStandIn standIn = new LicenseServerStandIn(
                Integer.parseInt(args[0]));
        standIn.start();
        System.out.println("License server stand-in refusing every request on http://localhost:"
                + standIn.getPort() + "/");
    }
}
