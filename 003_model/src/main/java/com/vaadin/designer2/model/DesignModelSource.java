package com.vaadin.designer2.model;

/**
 * Base API for implementation a design source for {@link DesignModel}.
 * <p>
 * An implementation of this used to create {@link DesignModel}.
 * <p>
 * Implementation must provide functionality for component creation and tracking
 * and for modification functionality for design source listening.
 *
 * @param <S>
 *            a component source type
 */
public abstract class DesignModelSource<S extends DesignComponentSource>
        implements DesignComponentSourceAccess<S> {

    // not final: the root may be set after construction using setRoot
    private S root;

    /**
     * Creates the model source for {@code null} or not initialized yet root
     * component source.
     */
    protected DesignModelSource() {
        // allows set root source later
    }

    /**
     * Creates the model source by initialized root component.
     * <p>
     * The root component can't be already attached to any older model.
     *
     * @param root
     *            a root component source
     * @throws IllegalArgumentException
     *             if root component is already attached
     */
    protected DesignModelSource(S root) {
        // The root must be non-null here. Use the no-argument constructor when there is no root
        // yet.
        if (root.isAttached()) {
            throw new IllegalArgumentException(
                    "Can't create a design source using a root component "
                            + "source already linked with a design component.");
        }
        this.root = root;
    }

    /**
     * Gets the root component source of this source.
     *
     * @return the root component source of this source
     */
    public final S getRoot() {
        return root;
    }

    /**
     * Sets a root component source for this design model's source.
     * <p>
     * A root component source is totally controlled by the model source
     * (including {@code DesignComponent}'s attachment).
     *
     * @param source
     *            a root component source
     */
    protected void setRoot(S source) {
        // No attachment check is made here, unlike in the root-taking constructor.
        this.root = source;
    }

    /**
     * Returns a factory that is able to create a valid component sources.
     *
     * @return a factory that is able to create a valid component sources
     */
    public abstract DesignComponentSourceFactory<S> getFactory();

    /**
     * Perform validation of model's changes. It should not perform any change
     * on the source and take care on possible data inconsistencies caused by
     * that.
     * 
     * This method may ignore validation if the related declared changes were
     * not present in the current changes event: some changes may not be
     * introspected and thus the event may become inconsistent for validation.
     *
     * @param event
     *            a model change event to validate
     * @throws DesignInvalidChangeException
     *             is thrown in case of inconsistent model changes
     */
    public abstract void validate(DesignModelEvent event)
            throws DesignInvalidChangeException;

    /**
     * Initializes source model component.
     *
     * @param change
     *            information about the design source change
     */
    public abstract void initialize(DesignSourceChange change);

    /**
     * Perform model's structural changes (typically in a design declaration
     * keeping structural consistency). It assumes that source is in valid state
     * and change events don't contain validation errors. The method MUST NOT
     * perform validation inside.
     *
     * @param event
     *            a model change event from that structural modifications
     *            should be performed
     */
    public abstract void perform(DesignModelEvent event);

    /**
     * Gets a source component for specified model component using getSource or
     * a more specific method.
     *
     * @param component
     *            a model component
     * @return a source component for specified model component
     * @see DesignComponent#getSource() getSource()
     */
    @Override
    public final S getSource(DesignComponent component) {
        // The cast is unchecked. A component whose source has another type fails with
        // ClassCastException only where the caller uses it as S.
        return (S) component.getSource();
    }

    /**
     * Flush the content of the model into a string that represents the design
     * declaration.
     * 
     * @return a string representing the content of the model
     */
    protected abstract String serializeModel();
}
