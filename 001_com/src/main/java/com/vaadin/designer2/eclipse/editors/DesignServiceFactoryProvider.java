/*
 * Provides the per-design-file service factory: it derives its factory id from the file's context
 * path, owns its own ServiceFactory, and on registration reads the file's HTML to seed the
 * viewport service with properties. Registration with ServiceFactory must happen before the
 * viewport setup, because that step finds the service by this provider's id.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.model.vaadin.HtmlDocumentFormatter;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ServiceFactoryProvider;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.annotations.LocalServiceProvider;
import com.vaadin.designer2.services.viewport.PropertiesProvider;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;

@LocalServiceProvider
public class DesignServiceFactoryProvider implements ServiceFactoryProvider {

    private static final Logger LOGGER = Logger
            .getLogger(DesignServiceFactoryProvider.class.getCanonicalName());

    private final IFile designFile;

    private final String serviceFactoryId;
    private final ServiceFactory serviceFactory;

    /**
     * Create new service provider.
     *
     * @param designFile
     *            Design description file of corresponding service factory.
     */
    public DesignServiceFactoryProvider(IFile designFile) {
        this.designFile = designFile;
        // Example: if getContextPath returns "p", the id is "p-decorator".
        this.serviceFactoryId = VaadinEditor.getContextPath(designFile)
                + "-decorator"; //$NON-NLS-1$
        // Created after the id is set, because the factory receives this provider.
        this.serviceFactory = new ServiceFactory(this);
    }

    @Override
    public String getServiceFactoryId() {
        return this.serviceFactoryId;
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return serviceFactory;
    }

    @Override
    public void registerServiceFactory() {
        ServiceFactory.registerServiceFactoryProvider(this);
        // Runs after registration so that getService can resolve this provider's factory by id.
        initViewPortService();
    }

    @Override
    public void unregisterServiceFactory() {
        ServiceFactory.unregisterServiceFactoryProvider(this);
    }

    private void initViewPortService() {
        try {
            // try-with-resources closes the file stream; the contents are decoded as UTF-8
            // whatever the file's own charset is.
            try (InputStream stream = this.designFile.getContents()) {
                String html = IOUtils.toString(stream,
                        StandardCharsets.UTF_8);

                PropertiesProvider properties = new HtmlDocumentFormatter()
                        .parseProperties(html);
                ViewPortService viewPortService = ServiceFactory
                        .getService(this.getServiceFactoryId(),
                                ViewPortService.class);
                viewPortService.setProperties(properties);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Failed to initialize ViewPort settings",
                    e);
            // Any failure, including a missing viewport service, is logged and rethrown, so
            // registerServiceFactory fails after the provider is already registered.
            throw new RuntimeException(e);
        }
    }

}
