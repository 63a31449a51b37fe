/*
 * Applies model events to a tree of DefaultDesignComponentSource. validate replays an event's
 * changes on a DesignHierarchyClone and throws on the first failure, leaving the real sources
 * untouched. perform then replays the same changes on the real sources in order. The static apply
 * holds the logic for one change and serves both paths; the two differ only in how a component
 * maps to a source and where the root is stored.
 */
package com.vaadin.designer2.model.impl;

import com.vaadin.designer2.model.DesignChange;
import com.vaadin.designer2.model.DesignChangeAdd;
import com.vaadin.designer2.model.DesignChangeHierarchy;
import com.vaadin.designer2.model.DesignChangeProperty;
import com.vaadin.designer2.model.DesignChangeRemove;
import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModelEvent;
import com.vaadin.designer2.model.DesignModelSource;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A design model source over {@link DefaultDesignComponentSource}s. It
 * performs the changes of an event on the component sources in their order,
 * and validates them by performing them first on a copy of the hierarchy.
 *
 * @param <S>
 *            a component source type
 */
public abstract class DefaultDesignModelSource<S extends DefaultDesignComponentSource>
        extends DesignModelSource<S> {

    /**
     * Performs the changes on a {@link DesignHierarchyClone}, so a change that
     * a component source refuses fails there and leaves this source untouched.
     *
     * @throws DesignInvalidChangeException
     *             for the first change that fails, with its failure as the
     *             cause
     */
    @Override
    public void validate(DesignModelEvent event)
            throws DesignInvalidChangeException {
        // The clone is made per call, so repeated validation of the same event always starts from
        // the current real hierarchy.
        createHierarchyClone(event.getChanges()).validate();
    }

    @Override
    public void perform(DesignModelEvent event) {
        for (DesignChange change : event.getChanges()) {
            // getRoot is read again for each change, so a change that replaces or clears the root
            // is seen by the changes after it.
            apply(change, this::getSource, getRoot(), this::setRoot);
        }
    }

    /**
     * Creates a copy of the hierarchy on which the given changes can be tried.
     *
     * @param changes
     *            the changes to try
     * @return the copy
     */
    protected DesignHierarchyClone<S> createHierarchyClone(
            List<DesignChange> changes) {
        return new DesignHierarchyClone<>(this, getRoot(), changes);
    }

    @Override
    protected String serializeModel() {
        S root = getRoot();
        // A model with no root serializes without calling toHTML.
        return root == null ? "" : root.toHTML();
    }

    /**
     * Applies one change to a hierarchy of sources.
     * <p>
     * A component is removed from the parent it has at this moment, so a
     * second removal of the same component in one event does nothing, and a
     * component moved twice in one event leaves the right parent. An added
     * component at {@link DesignChangeHierarchy#LAST} is appended.
     *
     * @param change
     *            the change to apply
     * @param sources
     *            gives the source of a component in the hierarchy
     * @param root
     *            the root of the hierarchy before the change
     * @param rootSetter
     *            sets a new root of the hierarchy
     */
    static <S extends DefaultDesignComponentSource> void apply(
            DesignChange change, Function<DesignComponent, S> sources, S root,
            Consumer<S> rootSetter) {
        // Every change kind maps its component to a source first, so the mapping function decides
        // whether real sources or copies are changed.
        S source = sources.apply(change.getComponent());
        if (change instanceof DesignChangeProperty) {
            DesignChangeProperty propertyChange = (DesignChangeProperty) change;
            // A null new value removes the property, as setPropertyValue does in
            // DefaultDesignComponentSource.
            source.setPropertyValue(propertyChange.getPropertyName(),
                    propertyChange.getNewValue());
        } else if (change instanceof DesignChangeAdd) {
            DesignChangeAdd add = (DesignChangeAdd) change;
            if (add.isRoot()) {
                // Only the root reference is replaced here; an old root is not detached by this
                // branch.
                rootSetter.accept(source);
            } else if (add.getIndex() == DesignChangeHierarchy.LAST) {
                // Calls the one-argument addChild, so subclasses that override only that method
                // still see appends.
                sources.apply(add.getParent()).addChild(source);
            } else {
                sources.apply(add.getParent()).addChild(source, add.getIndex());
            }
        } else if (change instanceof DesignChangeRemove) {
            DefaultDesignComponentSource parent = source.getParent();
            if (parent != null) {
                parent.removeChild(source);
            } else if (source == root) {
                rootSetter.accept(null);
            }
        }
    }
}
