/*
 * Tries an event's changes on copies of the sources before they are applied for real. validate
 * copies the root, then runs each change through DefaultDesignModelSource.apply. A mapping
 * function swaps each component's source for its copy, and a setter stores any new root in this
 * object. Copies are made lazily: the first time a source is needed, the whole tree it belongs to
 * is copied and indexed, so later lookups in that tree reuse the same copies. Any runtime failure
 * becomes a DesignInvalidChangeException tied to the change being applied.
 */
package com.vaadin.designer2.model.impl;

import com.vaadin.designer2.model.DesignChange;
import com.vaadin.designer2.model.DesignComponentSourceAccess;
import com.vaadin.designer2.model.DesignInvalidChangeException;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A copy of a source hierarchy on which the changes of an event are tried
 * before they are performed on the real sources. Each source is copied with
 * {@link DefaultDesignComponentSource#copy()} when a change first needs it,
 * together with the whole tree it belongs to, so that changes which move
 * sources between trees find the same copies.
 *
 * @param <S>
 *            a component source type
 */
public class DesignHierarchyClone<S extends DefaultDesignComponentSource> {

    /**
     * Maps a design component to its real source, which getCopy then swaps for the copy.
     */
    private final DesignComponentSourceAccess<S> sourceAccess;

    private final S originalRoot;

    /**
     * Must not be empty, since validate reads the first change before its try block.
     */
    private final List<DesignChange> changes;

    /**
     * Maps each original source that has been copied to its copy.
     */
    private final Map<DefaultDesignComponentSource, S> copies = new IdentityHashMap<>();

    /**
     * The root of the copied hierarchy, as the changes tried so far leave it.
     */
    private S root;

    DesignHierarchyClone(DesignComponentSourceAccess<S> sourceAccess,
            S originalRoot, List<DesignChange> changes) {
        this.sourceAccess = sourceAccess;
        this.originalRoot = originalRoot;
        this.changes = changes;
    }

    /**
     * Applies the changes to the copy in their order.
     *
     * @throws DesignInvalidChangeException
     *             for the first change that fails, with its failure as the
     *             cause
     */
    void validate() throws DesignInvalidChangeException {
        // A failure to copy the hierarchy is reported against the first change.
        DesignChange current = changes.get(0);
        try {
            // A model with no root starts the copy with a null root; a change that adds a root
            // then sets it.
            root = originalRoot == null ? null : getCopy(originalRoot);
            for (DesignChange change : changes) {
                current = change;
                // The setter lambda updates the root field, so later changes receive the root that
                // earlier changes left.
                DefaultDesignModelSource.apply(change,
                        component -> getCopy(sourceAccess.getSource(component)),
                        root, newRoot -> root = newRoot);
            }
        } catch (RuntimeException e) {
            // Only runtime exceptions are wrapped; the copies are simply dropped, and the real
            // sources were never touched.
            throw new DesignInvalidChangeException(current, e);
        }
    }

    private S getCopy(S original) {
        // Copies the whole tree that contains original, found through its top. Example: the first
        // change on a child of the root copies the entire root tree, and a later change on any
        // source in that tree finds its copy here.
        if (!copies.containsKey(original)) {
            DefaultDesignComponentSource top = original.getRoot();
            mapCopies(top, top.copy());
        }
        // After mapCopies the original is always present, since it lies inside the tree of its own
        // top.
        return copies.get(original);
    }

    /**
     * The copy has the same shape as the original, so children match by
     * index.
     */
    @SuppressWarnings("unchecked")
    private void mapCopies(DefaultDesignComponentSource original,
            DefaultDesignComponentSource copy) {
        // Keyed by identity, so two sources that are equal but distinct still get separate copies.
        copies.put(original, (S) copy);
        for (int i = 0; i < original.getChildrenCount(); i++) {
            mapCopies((DefaultDesignComponentSource) original.getChild(i),
                    (DefaultDesignComponentSource) copy.getChild(i));
        }
    }
}
