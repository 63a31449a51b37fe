/*
 * Shows a design in a browser outside the IDE. On init the UI registers for connection-mode
 * changes, decides from the request address whether the client is remote, and counts remote
 * clients in the ExternalConnectionService for this context path. Every root change and mode
 * change goes through updateContent, which shows the root only if one exists and, for a remote
 * client, only while remote connections are allowed; otherwise it shows a message label. detach
 * undoes the listener and the count, and close drops the session once none of its UIs is still
 * open.
 */
package com.vaadin.designer2.server.ui;

import com.vaadin.annotations.Viewport;
import com.vaadin.designer2.model.vaadin.VaadinComponentSource;
import com.vaadin.designer2.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer2.server.ExternalUISessionAccessor;
import com.vaadin.designer2.services.ExternalConnectionService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ServiceFactoryProviderNotFound;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.external.ExternalConnectionModeChangeListener;
import com.vaadin.designer2.services.network.NetworkInfoService;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

@Viewport("width=device-width,initial-scale=1")
public class DesignerExternalUI extends AbstractDesignerUI
        implements ExternalConnectionModeChangeListener {
    private static final Logger LOGGER = Logger
            .getLogger(DesignerExternalUI.class.getName());

    /**
     * Set once in init from the request address; detach reads it so that it decrements only a
     * count that init incremented.
     */
    public boolean remote = false;

    /**
     * The root is held here rather than passed straight to the superclass, so updateContent can
     * withhold it and later show it again when the connection mode changes.
     */
    private Component root;

    @Override
    protected void init(VaadinRequest request) {
        try {
            super.init(request);
            getExternalConnectionService()
                    .addExternalConnectionModeChangeListener(this);
            // A request from a local address gives false, so the design shows whatever the remote
            // setting is and the count is left unchanged.
            remote = !ServiceFactory
                    .getSharedService(NetworkInfoService.class)
                            .isLocalAddress(request.getRemoteAddr());
            updateContent();
            if (remote) {
                // Count this remote connection
                getExternalConnectionService()
                        .incrementExternalConnectionCount();
            }
        } catch (ServiceFactoryProviderNotFound e) {
            LOGGER.log(Level.WARNING,
                    "Service provider lost during UI init, probably closing",
                    e);
        }
    }

    @Override
    public void setRoot(Component root) {
        this.root = root;
        updateContent();
    }

    @Override
    public void onConnectionModeChanged() {
        updateContent();
    }

    @Override
    public void close() {
        // Marked closing first, so that the check finds only the session's other open UIs.
        super.close();
        cleanUpSession();
    }

    @Override
    public void detach() {
        // The service lookup is skipped when no provider is registered for this context path, but
        // super.detach still runs.
        if (ServiceFactory.isProviderAvailable(getContextPath())) {
            getExternalConnectionService()
                    .removeExternalConnectionModeChangeListener(this);
            if (remote) {
                // Uncount this remote connection
                getExternalConnectionService()
                        .decrementExternalConnectionCount();
            }
        }
        super.detach();
    }

    @Override
    protected VaadinDesignModelSource createSource() {
        // The stream is closed as soon as the constructor returns, so anything the source reads
        // from it has to be read during construction.
        try (InputStream designInputStream = IOUtils.toInputStream(getDesign(),
                StandardCharsets.UTF_8);) {
            return new VaadinDesignModelSource(getContextPath(),
                    designInputStream, false) {
                @Override
                protected void setRoot(VaadinComponentSource root) {
                    super.setRoot(root);
                    updateRootFromSource();
                }
            };
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Error reading design", e);
            // On a read failure no source is created and null goes back to the caller.
            return null;
        }
    }

    private void setContentSafely(Label content) {
        // Once attached, the change goes through access so it runs while the session lock is held;
        // before attaching there is no session, so the content is set directly.
        if (isAttached()) {
            access(new Runnable() {
                @Override
                public void run() {
                    setContent(content);
                }
            });
        } else {
            setContent(content);
        }
    }

    private ExternalConnectionService getExternalConnectionService() {
        return ServiceFactory.getService(getContextPath(),
                ExternalConnectionService.class);
    }

    private void updateContent() {
        // The empty check comes first, so a blocked remote client with no root sees the empty
        // message and not the disabled one.
        if (root == null) {
            Label emptyLabel = new Label(
                    "Design is empty. Please add a root component to the design.");
            setContentSafely(emptyLabel);
        } else if (remote
                && !getExternalConnectionService()
                        .isRemoteConnectionsAllowed()) {
            Label unavailableLabel = new Label("Viewing the design \""
                    + getDesignName() + "\" outside of IDE is "
                    + "disabled. To view the design make sure you have "
                    + "un-checked the \"Only allow browsers on this computer\""
                    + " checkbox under View in.... ");
            setContentSafely(unavailableLabel);
        } else {
            // Calls the superclass directly, because this class's setRoot would call updateContent
            // again.
            super.setRoot(root);
        }
    }

    private String getDesignName() {
        return ServiceFactory
                .getService(getContextPath(), ViewPortService.class)
                        .getDesignName();
    }

    /**
     * If this is the latest UI closing, we should clean up the session.
     */
    private void cleanUpSession() {
        VaadinSession session = getSession();
        boolean hasOpened = false;
        // super.close has already marked this UI as closing, so the loop finds only other UIs; a
        // single open one keeps the session.
        for (UI ui : session.getUIs()) {
            if (!ui.isClosing()) {
                hasOpened = true;
                break;
            }
        }
        // With two tabs open, closing the first leaves the session registered, and closing the
        // second removes it.
        if (!hasOpened) {
            ExternalUISessionAccessor.getInstance().removeSession(session);
        }
    }
}
