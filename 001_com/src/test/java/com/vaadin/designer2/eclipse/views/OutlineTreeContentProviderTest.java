/*
 * Builds a design model from a small HTML document, removes a component from it, and asks the
 * outline's content provider about that component; it must report no parent and no children. The
 * test class is itself the service factory provider, with a fixed id. It registers itself so that
 * ViewPortService and the model source can reach the services by that id, and it unregisters in
 * finally.
 */
package com.vaadin.designer2.eclipse.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.model.extension.Remove;
import com.vaadin.designer2.model.vaadin.HtmlDocumentFormatter;
import com.vaadin.designer2.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ServiceFactoryProvider;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.annotations.LocalServiceProvider;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The outline asks for the parent and children of components the model has just dropped.
 */
@LocalServiceProvider
public class OutlineTreeContentProviderTest implements ServiceFactoryProvider {

    private final ServiceFactory serviceFactory = new ServiceFactory(this);

    @Test
    public void aRemovedComponentHasNoParentAndNoChildren() throws Exception {
        // The body's root is a vertical layout whose child at index 0 is a horizontal layout
        // holding one button.
        String html = "<!doctype html><html><head></head><body><vaadin-vertical-layout>"
                + "<vaadin-horizontal-layout><vaadin-button></vaadin-button>"
                + "</vaadin-horizontal-layout></vaadin-vertical-layout></body></html>";
        registerServiceFactory();
        try {
            // The view port receives the properties parsed from the same HTML before the model is
            // built from that HTML.
            ServiceFactory.getService(getServiceFactoryId(), ViewPortService.class)
                    .setProperties(new HtmlDocumentFormatter().parseProperties(html));
            DesignModel model = new DesignModel(new VaadinDesignModelSource(getServiceFactoryId(),
                    new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)), false));
            // Index 0 under the root is the horizontal layout, so the removed component is one
            // that itself has a child.
            DesignComponentId removed = ModelUtil.getByIndexInParent(ModelUtil.getRoot(model), 0);
            Remove.invoke(model, removed);

            OutlineTreeContentProvider provider = new OutlineTreeContentProvider();
            assertNull(provider.getParent(removed));
            assertEquals(0, provider.getChildren(removed).length);
        } finally {
            unregisterServiceFactory();
        }
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return serviceFactory;
    }

    @Override
    public String getServiceFactoryId() {
        // The id under which registerServiceFactory publishes this provider and by which the
        // services above are fetched.
        return "outline"; //$NON-NLS-1$
    }
}
