/*
 * Checks the licence in the background and publishes the server's verdict. validateLicense hands
 * validate to the subclass's runAsync. validate builds a form body from the shared licence storage
 * and analytics services, posts it through the proxy the subclass provides, parses the answer into
 * a LicenseState, stores it and notifies listeners. Subclasses supply only threading, plug-in
 * version, proxy lookup and error reporting.
 */
package com.vaadin.designer2.services.license;

import com.vaadin.designer2.services.AbstractService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.analytics.AnalyticsService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;

/**
 * Validates the stored licence key with the licence server.
 * <p>
 * Each validation runs through {@link #runAsync(Runnable)}. It sends the key,
 * the plug-in version and the analytics payload to the licence server as an
 * HTTP form post, through the proxy that {@link #getProxyProvider()} gives for
 * the server's address. The server answers with the name of a
 * {@link LicenseState}, which becomes the state of this service and is told to
 * every listener. A validation that fails is reported through
 * {@link #reportError(String, Throwable)} and leaves the state as it was.
 * <p>
 * The address of the licence server is read from the system property
 * {@value #LICENSE_SERVER_URL_PROPERTY}, by default
 * {@value #DEFAULT_LICENSE_SERVER_URL}.
 */
public abstract class AbstractLicenseValidationService extends AbstractService
        implements LicenseValidationService {

    /**
     * The system property that gives the address of the licence server.
     */
    public static final String LICENSE_SERVER_URL_PROPERTY = "com.vaadin.designer2.licenseServerUrl";

    /**
     * The address of the licence server when the system property is not set.
     */
    public static final String DEFAULT_LICENSE_SERVER_URL = "http://localhost:8765/license";

    /**
     * Copy-on-write, so validate can iterate on a background thread while listeners are added or
     * removed from others, without locking.
     */
    private final List<LicenseValidationListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Volatile because validate writes it on the runAsync thread while getState may be read
     * elsewhere.
     */
    private volatile LicenseState state = LicenseState.NOT_VALIDATED;

    @Override
    public void validateLicense() {
        // Delegates with a null job id, which listeners receive unchanged.
        validateLicense(null);
    }

    @Override
    public void validateLicense(Object jobId) {
        // The job id is captured by the lambda and passed through to every listener of this run.
        runAsync(() -> validate(jobId));
    }

    @Override
    public LicenseState getState() {
        return state;
    }

    @Override
    public void addLicenseValidationListener(
            LicenseValidationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeLicenseValidationListener(
            LicenseValidationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs an action in the background.
     *
     * @param action
     *            the action to run
     */
    protected abstract void runAsync(Runnable action);

    /**
     * Gets the version of the plug-in, sent to the licence server.
     *
     * @return the plug-in version
     */
    protected abstract String getPluginVersion();

    /**
     * Gets the provider of the proxy through which the licence server is
     * reached.
     *
     * @return the proxy provider
     */
    protected abstract ProxyProvider getProxyProvider();

    /**
     * Reports a validation that failed.
     *
     * @param message
     *            what failed
     * @param t
     *            the cause
     */
    protected abstract void reportError(String message, Throwable t);

    /**
     * The server address is read from the system property on every call, so changing the property
     * takes effect on the next validation. A URI.create failure, an unknown state name or any
     * other runtime failure is caught with the IOExceptions. In that case the state stays
     * unchanged and no listener is called.
     */
    private void validate(Object jobId) {
        LicenseState newState;
        try {
            newState = requestState(URI.create(System.getProperty(
                    LICENSE_SERVER_URL_PROPERTY, DEFAULT_LICENSE_SERVER_URL)));
        } catch (IOException | RuntimeException e) {
            reportError("License validation failed", e);
            return;
        }
        // The state is set before listeners are called, so a listener that calls getState sees the
        // new value.
        state = newState;
        for (LicenseValidationListener listener : listeners) {
            listener.licenseValidated(jobId, newState);
        }
    }

    private LicenseState requestState(URI uri) throws IOException {
        // Each value is form-encoded as UTF-8; for example, a key "AB C" is sent as key=AB+C.
        String request = "key=" + encode(getLicenseStorageService().getLicenseKey())
                + "&version=" + encode(getPluginVersion()) + "&payload="
                + encode(getAnalyticsService().getPayload());

        // A null proxy info gives Proxy.NO_PROXY, a direct connection that ignores the JVM's
        // default proxy selection.
        ProxyInfo proxyInfo = getProxyProvider().getProxyInfoFor(uri);
        HttpURLConnection connection;
        if (proxyInfo == null) {
            connection = (HttpURLConnection) uri.toURL()
                    .openConnection(Proxy.NO_PROXY);
        } else {
            connection = (HttpURLConnection) uri.toURL()
                    .openConnection(new Proxy(Proxy.Type.HTTP,
                            new InetSocketAddress(proxyInfo.getHost(),
                                    proxyInfo.getPort())));
            // The credentials are joined as user:password and Base64-encoded, e.g. user "u" and
            // password "p" give "Basic dTpw".
            if (proxyInfo.isRequiresAuthentication()) {
                String credentials = proxyInfo.getUserId() + ":"
                        + proxyInfo.getPassword();
                connection.setRequestProperty("Proxy-Authorization",
                        "Basic " + Base64.getEncoder().encodeToString(
                                credentials.getBytes(StandardCharsets.UTF_8)));
            }
        }
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the output stream finishes the body before getResponseCode sends the request
            // and waits for the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any code other than 200 becomes an IOException, which validate reports.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(
                        "The license server answered with HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                // The body must be exactly an enum name apart from surrounding whitespace, e.g.
                // "LICENSED\n" gives LICENSED; any other text makes valueOf throw
                // IllegalArgumentException.
                return LicenseState.valueOf(
                        IOUtils.toString(in, StandardCharsets.UTF_8).trim());
            }
        } finally {
            // Runs whether the request succeeded or threw.
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        // Uses the Charset overload, so no UnsupportedEncodingException has to be handled.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static LicenseStorageService getLicenseStorageService() {
        // Looked up from the shared registry on every request, not cached.
        return ServiceFactory.getSharedService(LicenseStorageService.class);
    }

    private static AnalyticsService getAnalyticsService() {
        return ServiceFactory.getSharedService(AnalyticsService.class);
    }
}
