/*
 * Gives tests the shared provider: the SharedServiceProvider annotation sets its kind, its id is
 * always "shared", which shared services report as their factory id, and each instance owns one
 * ServiceFactory.
 */
package com.vaadin.designer2.services;

import com.vaadin.designer2.services.annotations.SharedServiceProvider;

/**
 * A provider of shared services, as the plug-in's activator is.
 */
@SharedServiceProvider
public class SharedTestProvider implements ServiceFactoryProvider {

    private final ServiceFactory factory = new ServiceFactory(this);

    @Override
    public ServiceFactory getServiceFactory() {
        return factory;
    }

    @Override
    public String getServiceFactoryId() {
        return "shared";
    }
}
