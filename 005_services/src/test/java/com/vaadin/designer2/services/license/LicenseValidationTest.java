/*
 * Runs licence validation end to end against a LicenseServerStandIn, whose URL reaches the service
 * through a system property. TestLicenseValidationService is registered as the shared
 * implementation before the provider; it runs each validation on its own thread and collects
 * reported errors. Results reach a listener that feeds a queue, which the tests poll with a
 * timeout. The tests cover a refused licence, a request sent through a proxy, an unreachable
 * server, and which states allow saving.
 */
package com.vaadin.designer2.services.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.SharedTestProvider;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.EnumSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import licenseserver.LicenseServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LicenseValidationTest {

    /**
     * The validation service as the plug-in makes it, with hooks that run
     * the validation on a new thread and connect directly unless a proxy is
     * set.
     */
    public static class TestLicenseValidationService
            extends AbstractLicenseValidationService {

        /**
         * Errors arrive on the validation thread, so a blocking queue hands them to the test
         * thread, which waits on poll.
         */
        private final BlockingQueue<Throwable> errors = new LinkedBlockingQueue<>();
        /**
         * Volatile because a test sets it on its own thread while the validation thread reads it
         * through getProxyProvider.
         */
        private volatile ProxyInfo proxy;

        @Override
        protected void runAsync(Runnable action) {
            new Thread(action).start();
        }

        @Override
        protected String getPluginVersion() {
            return "2.0.0";
        }

        @Override
        protected ProxyProvider getProxyProvider() {
            // The lambda reads the field on each call, so a proxy set after the service was made
            // still applies.
            return uri -> proxy;
        }

        @Override
        protected void reportError(String message, Throwable t) {
            errors.add(t);
        }
    }

    private final SharedTestProvider provider = new SharedTestProvider();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private LicenseServerStandIn licenseServer;
    private TestLicenseValidationService service;

    @Before
    public void setUp() throws IOException {
        licenseServer = new LicenseServerStandIn(0);
        licenseServer.start();
        setLicenseServerUrl("http://localhost:" + licenseServer.getPort()
                + "/license");
        // registerServiceImpl runs before the factory is registered and looked up, and the cast
        // below holds only if the lookup returns this subclass.
        provider.getServiceFactory()
                .registerServiceImpl(TestLicenseValidationService.class);
        provider.registerServiceFactory();
        service = (TestLicenseValidationService) ServiceFactory
                .getSharedService(LicenseValidationService.class);
        service.addLicenseValidationListener(
                (jobId, state) -> results.add(jobId + " " + state));
    }

    @After
    public void tearDown() {
        provider.unregisterServiceFactory();
        licenseServer.stop();
        // The URL is a JVM-wide property, so clearing it keeps it from reaching the next test.
        System.clearProperty(
                AbstractLicenseValidationService.LICENSE_SERVER_URL_PROPERTY);
    }

    private static void setLicenseServerUrl(String url) {
        System.setProperty(
                AbstractLicenseValidationService.LICENSE_SERVER_URL_PROPERTY,
                url);
    }

    private String nextResult() throws InterruptedException {
        // Gives null after ten seconds without a result, so the equality assertions fail instead
        // of hanging.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void theRefusalOfTheLicenceServerReachesTheStateAndTheListeners()
            throws InterruptedException {
        assertEquals(LicenseState.NOT_VALIDATED, service.getState());

        service.validateLicense("job");

        assertEquals("job INVALID", nextResult());
        assertEquals(LicenseState.INVALID, service.getState());
        assertFalse(service.getState().isSavingAllowed());
    }

    @Test
    public void theLicenceServerIsAskedThroughTheGivenProxy()
            throws InterruptedException {
        // This host does not exist, so only the proxy can answer.
        setLicenseServerUrl("http://license.invalid/license");
        ProxyInfo proxy = new ProxyInfo();
        proxy.setHost("localhost");
        proxy.setPort(licenseServer.getPort());
        service.proxy = proxy;

        service.validateLicense();

        // validateLicense without a job id reports the job as null.
        assertEquals("null INVALID", nextResult());
    }

    @Test
    public void anUnreachableLicenceServerIsReportedAndChangesNothing()
            throws IOException, InterruptedException {
        int closedPort;
        // Binding port 0 takes a free port and closing the socket frees it again, so nothing is
        // listening there when the service connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        setLicenseServerUrl("http://localhost:" + closedPort + "/license");

        service.validateLicense();

        // The failure goes to reportError rather than to the listeners, and the state stays as it
        // was.
        assertTrue(service.errors.poll(10, TimeUnit.SECONDS) instanceof IOException);
        assertNull(results.poll());
        assertEquals(LicenseState.NOT_VALIDATED, service.getState());
    }

    @Test
    public void onlyALicenceOrARunningTrialAllowsSaving() {
        for (LicenseState state : LicenseState.values()) {
            // The state name is the failure message, so a mismatch shows which state is wrong.
            assertEquals(state.toString(),
                    EnumSet.of(LicenseState.LICENSED, LicenseState.EVALUATION)
                            .contains(state),
                    state.isSavingAllowed());
        }
    }
}
