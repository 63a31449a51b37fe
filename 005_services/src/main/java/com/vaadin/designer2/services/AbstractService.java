package com.vaadin.designer2.services;

/**
 * Abstract implementation of {@link Service}
 */
public abstract class AbstractService implements Service {

    private ServiceFactoryProvider provider;

    /**
     * Set service factory provider
     * 
     * @param provider
     *            provider
     */
    protected void setFactoryProvider(ServiceFactoryProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getFactoryId() {
        // Throws NullPointerException if setFactoryProvider was never called; ServiceFactory sets
        // the provider right after creating the instance.
        return provider.getServiceFactoryId();
    }
}
