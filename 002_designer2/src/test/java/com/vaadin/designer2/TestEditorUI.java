/*
 * Builds an editor UI for tests without a servlet container. It is made the current UI, fills its
 * content from the design, and gets a session backed by a production-mode servlet service that
 * serves no requests. The session's lock is taken on creation and never released, so the
 * constructing thread holds it as a request thread would. The UI uses TestDesign's context path,
 * so a TestDesign must be open for its services to be found.
 */
package com.vaadin.designer2;

import com.vaadin.designer2.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.server.Constants;
import com.vaadin.server.DefaultDeploymentConfiguration;
import com.vaadin.server.RequestHandler;
import com.vaadin.server.ServiceException;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinServletService;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.IOUtils;

/**
 * An editor UI showing the editable mirror of a {@link TestDesign}'s model, attached to a session
 * that the test thread holds locked, as during a request.
 */
public class TestEditorUI extends AbstractDesignerUI {

    public TestEditorUI() {
        // As during a request of this UI.
        setCurrent(this);
        setContentFromDesign();
        try {
            Properties configuration = new Properties();
            configuration.setProperty(Constants.SERVLET_PARAMETER_PRODUCTION_MODE, "true");
            VaadinServletService service = new VaadinServletService(new VaadinServlet(),
                    new DefaultDeploymentConfiguration(TestEditorUI.class, configuration)) {
                @Override
                protected List<RequestHandler> createRequestHandlers() {
                    // No requests are served.
                    return new ArrayList<>();
                }
            };
            service.init();
            setSession(new LockedSession(service));
        } catch (ServiceException e) {
            // The checked ServiceException from init becomes unchecked, so a failed setup fails
            // the test at construction.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getContextPath() {
        return TestDesign.CONTEXT_PATH;
    }

    @Override
    protected VaadinDesignModelSource createSource() {
        return new VaadinDesignModelSource(getContextPath(),
                IOUtils.toInputStream(getDesign(), StandardCharsets.UTF_8), true);
    }

    /**
     * The shown component at the given child indexes from the root.
     */
    @SuppressWarnings("unchecked")
    public <T extends Component> T component(int... indexes) {
        Component component = getContent();
        for (int index : indexes) {
            // Example: component(0, 1) takes the content's first child, then that child's second
            // child. Each level must be a HasComponents, and a too-large index makes the iterator
            // throw.
            java.util.Iterator<Component> children = ((HasComponents) component).iterator();
            for (int i = 0; i < index; i++) {
                children.next();
            }
            component = children.next();
        }
        return (T) component;
    }

    private static class LockedSession extends VaadinSession {

        private final ReentrantLock lock = new ReentrantLock();

        LockedSession(VaadinServletService service) {
            super(service);
            lock.lock();
        }

        @Override
        public Lock getLockInstance() {
            return lock;
        }
    }
}
