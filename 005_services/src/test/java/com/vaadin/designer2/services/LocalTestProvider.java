/*
 * Gives tests an editor-style provider: the LocalServiceProvider annotation sets its kind,
 * getService finds it by the id given to the constructor, and each instance owns one
 * ServiceFactory.
 */
package com.vaadin.designer2.services;

import com.vaadin.designer2.services.annotations.LocalServiceProvider;

/**
 * A provider of local services under a given id, as an editor is.
 */
@LocalServiceProvider
public class LocalTestProvider implements ServiceFactoryProvider {

    private final String id;
    private final ServiceFactory factory = new ServiceFactory(this);

    public LocalTestProvider(String id) {
        this.id = id;
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return factory;
    }

    @Override
    public String getServiceFactoryId() {
        return id;
    }
}
