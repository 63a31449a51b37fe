package com.vaadin.designer2.model;

/**
 * Interface for a factory that can create component sources based on component metadata.
 *
 * @param <SOURCE> the type of the component source
 */
public interface DesignComponentSourceFactory<SOURCE extends DesignComponentSource> {

    /**
     * Creates a component source for a component of the given class name.
     *
     * @param rootSource
     *            the root source of the hierarchy the source is going to be
     *            added to, may be {@code null}
     * @param className
     *          the class name of the component for which to create a source
     * @param changeIdentifier
     *            the identifier to assign to the created source
     * @return a new component source
     */
    SOURCE createComponentSource(DesignComponentSource rootSource,
            String className, String changeIdentifier);

    /**
     * Creates a component source for a component of the given class name.
     *
     * @param className
     *            the class name of the component for which to create a source
     * @return a new component source
     */
    @Deprecated
    SOURCE createComponentSource(final String className);
}
