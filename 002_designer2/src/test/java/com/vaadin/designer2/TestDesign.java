/*
 * Sets up an in-memory designer for tests: a service factory with the Vaadin model and keyboard
 * action services, registered under CONTEXT_PATH so that static ServiceFactory lookups by that
 * path reach it. The constructor loads the editor properties and the model from the same HTML.
 * Helpers read the model back as HTML or by child path. The registration is global, and closing
 * unregisters it, which the tests do with try-with-resources.
 */
package com.vaadin.designer2;

import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.model.vaadin.HtmlDocumentFormatter;
import com.vaadin.designer2.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer2.model.vaadin.VaadinModelService;
import com.vaadin.designer2.server.KeyboardActionsServiceImpl;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ServiceFactoryProvider;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.annotations.LocalServiceProvider;
import com.vaadin.designer2.services.annotations.SharedServiceProvider;
import com.vaadin.designer2.services.model.ModelService;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * An open design for tests, as the editor sets it up: the services of one editor under a context
 * path and the global design model read from HTML.
 */
@LocalServiceProvider
@SharedServiceProvider
public class TestDesign implements ServiceFactoryProvider, AutoCloseable {

    public static final String CONTEXT_PATH = "a1b2";

    private final ServiceFactory serviceFactory = new ServiceFactory(this);

    public TestDesign(String html) {
        serviceFactory.registerServiceImpl(VaadinModelService.class);
        serviceFactory.registerServiceImpl(KeyboardActionsServiceImpl.class);
        // The provider must be registered before the lookups below, which find services only
        // through the context path.
        ServiceFactory.registerServiceFactoryProvider(this);
        // As the editor does, the editor properties are read from the design's head.
        ServiceFactory.getService(CONTEXT_PATH, ViewPortService.class)
                .setProperties(new HtmlDocumentFormatter().parseProperties(html));
        getModelService().setModel(new DesignModel(new VaadinDesignModelSource(CONTEXT_PATH,
                IOUtils.toInputStream(html, StandardCharsets.UTF_8), false)));
    }

    public DesignModel getModel() {
        return getModelService().getModel();
    }

    public String toHTML() {
        return ModelUtil.toHTML(getModel());
    }

    /**
     * The component at the given child indexes from the root, e.g. child(0, 1).
     */
    public DesignComponentId child(int... indexes) {
        // Example: child() is the root, and child(1, 0) is the first child of the root's second
        // child. An index out of range is left to ModelUtil.
        DesignComponentId id = ModelUtil.getRoot(getModel());
        for (int index : indexes) {
            id = ModelUtil.getByIndexInParent(id, index);
        }
        return id;
    }

    public String className(int... indexes) {
        return ModelUtil.getComponentClassName(child(indexes));
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return serviceFactory;
    }

    @Override
    public String getServiceFactoryId() {
        return CONTEXT_PATH;
    }

    @Override
    public void close() {
        ServiceFactory.unregisterServiceFactoryProvider(this);
    }

    @SuppressWarnings("unchecked")
    private ModelService<DesignModel> getModelService() {
        return ServiceFactory.getService(CONTEXT_PATH, ModelService.class);
    }
}
