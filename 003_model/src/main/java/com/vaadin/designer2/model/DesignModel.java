package com.vaadin.designer2.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.mutable.Mutable;
import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Design model holder. Contains design component model elements as well as a
 * single root component {@link DesignComponent}. API for design manipulation
 * is added in two ways: {@link DesignModel.DesignModelReadAccess} that allows
 * to access model in a read only way and
 * {@link DesignModel.DesignModelAccess} that allows to perform design changes
 * and observing them.
 * <p>
 * Following is a lifecycle of model usages.
 * <ol>
 * <li>{@link DesignModelSource} is implemented in order to add design
 * declaration support into model</li>
 * <li><code>DesignModel</code> is created using implemented
 * <code>DesignModelSource</code></li>
 * <li>At this moment <code>DesignModel</code> has its root
 * <code>DesignComponent</code></li>
 * <li><code>DesignModel</code> is ready and intended for usage by using access
 * objects</li>
 * <li><code>DesignModel</code> may be disconnected from a current design
 * declaration and {@link DesignModel#refreshAndNotify(DesignSourceChange)} to
 * reuse it for another declaration content</li>
 * </ol>
 * <code>DesignModel</code> manages the set of linked {@link DesignComponent}s
 * and performs synchronization of their versions of state with design
 * declaration.
 */
public final class DesignModel {

    private static final Logger LOGGER = Logger.getLogger(DesignModel.class
            .getName());

    /**
     * Every read and structural change goes through this source. Refreshing re-initializes it in
     * place, so the model object and its listeners survive a change of declaration.
     */
    private final DesignModelSource<?> source;

    /**
     * One lock guards listener registration, refresh and every operation. It must be reentrant
     * because refresh calls fillIdsFromSource, which goes through invoke and locks again on the
     * same thread.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Only components whose ids are in this set are returned by the access objects; any other id
     * resolves to null.
     */
    private final AttachedIds attachedIds = new AttachedIds();

    /**
     * A copy-on-write list lets a dispatch loop run over a snapshot, so a listener added or
     * removed during a notification does not disturb that loop.
     */
    private final List<DesignModelChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    private final List<DesignSourceChangeListener> designSourceChangeListeners = new CopyOnWriteArrayList<>();

    private final List<DesignModelOperationListener> operationListeners = new CopyOnWriteArrayList<>();

    /**
     * True for the length of one operation. The reentrant lock alone would let the same thread
     * nest invoke, replay or validate; this flag makes such nesting fail.
     */
    private boolean disableOperation = false;

    /**
     * Builds ids for the whole tree under the source's root. A source with no root gives an empty
     * model until refresh supplies one.
     */
    public DesignModel(DesignModelSource<? extends DesignComponentSource> source) {
        this.source = source;
        fillIdsFromSource();
    }

    /**
     * Add a listener to observe model changes.
     *
     * @param listener
     *            a listener to observe model changes, not {@code null}
     */
    public void addChangeListener(DesignModelChangeListener listener) {
        // The check and the add happen under the lock, so two threads cannot both pass contains
        // and register the same listener twice.
        lock.lock();
        try {
            if (changeListeners.contains(listener)) {
                throw new IllegalArgumentException(
                        "Model already contains listener " + listener);
            }
            changeListeners.add(listener);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Add a listener to observe model operations.
     *
     * @param listener
     *            a listener to observe model operations, not {@code null}
     */
    public void addOperationListener(DesignModelOperationListener listener) {
        lock.lock();
        try {
            if (operationListeners.contains(listener)) {
                throw new IllegalArgumentException(
                        "Model already contains listener " + listener);
            }
            operationListeners.add(listener);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes a model change listener.
     * 
     * @param listener
     *            a listener to remove
     */
    public void removeChangeListener(DesignModelChangeListener listener) {
        lock.lock();
        try {
            // Removing a listener that was never added has no effect.
            changeListeners.remove(listener);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes an operation change listener.
     * 
     * @param listener
     *            a listener to remove
     */
    public void removeOperationListener(DesignModelOperationListener listener) {
        lock.lock();
        try {
            operationListeners.remove(listener);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Add a listener to observe model's used design source changes.
     * 
     * {@code DesignSourceChange} argument may be null - it means that all
     * {@link DesignComponent}s hold by this model becomes unavailable and the
     * <code>DesignModel</code> becomes disconnected from its
     * {@link DesignModelSource}.
     * 
     * @param listener
     *            a listener to observe model's used design source modifications
     *            or model's disconnections
     */
    public void addDesignSourceChangeListener(
            DesignSourceChangeListener listener) {
        lock.lock();
        try {
            if (designSourceChangeListeners.contains(listener)) {
                throw new IllegalArgumentException(
                        "Model already contains listener " + listener);
            }
            designSourceChangeListeners.add(listener);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes a design source change listener.
     * 
     * @param listener
     *            a listener to remove
     */
    public void removeDesignSourceChangeListener(
            DesignSourceChangeListener listener) {
        lock.lock();
        try {
            designSourceChangeListeners.remove(listener);
        } finally {
            lock.unlock();
        }
    }

    /**
     * This runs inside invokeLocked while the operation flag is still set, so a listener that
     * calls invoke gets DesignInvalidState. If a listener throws, the changes are already
     * performed and later listeners are skipped.
     */
    private void fireChangeEvent(DesignModelEvent event) {
        for (DesignModelChangeListener listener : changeListeners) {
            listener.onModelChanged(event);
        }
    }

    private void fireOperationEvent(DesignModelOperationEvent event) {
        for (DesignModelOperationListener listener : operationListeners) {
            listener.onOperationInvoked(event);
        }
    }

    /**
     * This runs under the lock but outside any operation, so these listeners may call invoke.
     */
    private void fireDesignSourceChange(DesignSourceChange info) {
        for (DesignSourceChangeListener listener : designSourceChangeListeners) {
            listener.onSourceChange(info);
        }
    }

    /**
     * Refresh included design elements and notify the model's listeners about
     * the change.
     * <p>
     * This model must <b>NOT</b> be run in model operation (
     * {@link #invoke(DesignModelOperation)} or
     * {@link #invoke(DesignModelReadOperation)}). Use replacement
     * {@link #refresh(DesignSourceChange)} instead in this case.
     */
    public void refreshAndNotify(DesignSourceChange info) {
        // Refresh and notification share one lock hold, so no other thread's operation runs
        // between them and listeners see the refreshed content.
        lock.lock();
        try {
            refresh(info);
            fireDesignSourceChange(info);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Invokes provided operation ensuring that given operation has access to
     * all model's features.
     * 
     * @param operation
     *            the operation to invoke
     */
    public void invoke(DesignModelReadOperation operation) {
        // lockAndInvoke declares the checked change exception. Here it is logged and swallowed, so
        // read callers never have to handle it; DesignInvalidState still propagates.
        try {
            lockAndInvoke(() -> invokeLocked(operation));
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE,
                    "model modification in read operation detected", e);
        }
    }

    private void invokeLocked(DesignModelReadOperation operation) {
        // A new access object is made per call and is disabled in finally. Any reference kept past
        // the operation then fails on use instead of reading the model without the lock.
        DesignModelReadAccess access = null;
        try {
            access = new DesignModelReadAccess();
            operation.execute(access);
        } finally {
            if (access != null) {
                access.setUnavailable();
            }
        }
    }

    /**
     * Invokes given function in a thread safe manner and returns result.
     * 
     * @param function
     *            a function to get a value from the model
     * @param <T>
     *            a type of the returned value
     * @return a value, the result of the function
     */
    public <T> T invokeWithResult(Function<DesignModelReadAccess, T> function) {
        // The lambda cannot assign a local, so the value is carried out in a holder. If the read's
        // exception is swallowed, the result is null.
        Mutable<T> result = new MutableObject<>();
        invoke(access -> result.setValue(function.apply(access)));
        return result.getValue();
    }

    /**
     * Invokes provided operation ensuring that given operation has access to
     * all model's features.
     * 
     * @param operation
     *            the operation to invoke
     * @throws DesignInvalidChangeException
     *             if an operation being invoked tries to make an illegal change
     */
    public void invoke(DesignModelOperation operation)
            throws DesignInvalidChangeException {
        lockAndInvoke(() -> invokeLocked(operation));
    }

    private void invokeLocked(DesignModelOperation operation)
            throws DesignInvalidChangeException {
        // The order matters. Validation runs before perform, so an invalid change leaves the
        // source, the ids and the listeners untouched. Perform runs before the id update, so ids
        // follow the applied structure.
        DesignModelAccess access = null;
        try {
            access = new DesignModelAccess();
            operation.execute(access);
            // An operation that records nothing still reports an empty change list to operation
            // listeners.
            List<DesignChange> changes = Collections.emptyList();
            DesignModelEvent event = access.createEvent();
            if (event != null) {
                access.validateChanges(event);
                access.performChanges(event);
                changes = event.getChanges();
                attachedIds.update(changes);
                // Change listeners are notified before operation listeners, and only when
                // something changed.
                fireChangeEvent(event);
            }
            // The event carries the same access object, which is disabled once this method
            // returns. Listeners must read through it during the callback.
            fireOperationEvent(new DesignModelOperationEvent(this, access,
                    operation, changes));
        } finally {
            if (access != null) {
                access.setUnavailable();
            }
        }
    }

    /**
     * Replays a list of changes into this model but with substituting the
     * remote component ids with the ids from replay model.
     * <p>
     * Please note, the replayed changes are not validated. Thus the resulting
     * model may be <b>different</b> from a model used as the source of {@code
     * replayChanges} list, since given changes may cause an illegal model
     * state.
     * 
     * @param replayChanges
     *            a list of changes to be replayed in this model, may be
     *            continuous history of another model
     * @param idMapper
     *            the mapping to replace ids from {@code replayChanges} list
     *            into ids from this model; the mapper may return {@code null}
     *            for ids it does not map
     * @throws DesignInvalidChangeException
     *             may be thrown if replay changes are invalid
     */
    public void replay(List<DesignChange> replayChanges,
            Function<DesignComponentId, DesignComponentId> idMapper)
            throws DesignInvalidChangeException {
        lockAndInvoke(() -> replayLocked(replayChanges, idMapper));
    }

    /**
     * Replay performs changes without source validation and notifies neither change listeners nor
     * operation listeners.
     */
    private void replayLocked(List<DesignChange> replayChanges,
            Function<DesignComponentId, DesignComponentId> idMapper)
            throws DesignInvalidChangeException {
        DesignModelAccess access = null;
        try {
            access = new DesignModelAccess();
            // The replayer turns each remote change into a local change recorded through this
            // access.
            ModelChangesReplayer replayer = new ModelChangesReplayer(idMapper,
                    access, replayChanges);
            replayer.replay();
            DesignModelEvent event = access.createEvent();
            if (event != null) {
                access.performChanges(event);
                attachedIds.update(event.getChanges());
            }
        } finally {
            if (access != null) {
                access.setUnavailable();
            }
        }
    }

    /**
     * Performs only the changes validation of given operation.
     * <p>
     * <b>Cannot be called inside another model operation.</b> Its attempt to
     * be invoked there results in error.
     * 
     * @param operation
     *            an operation to validate
     * @throws DesignInvalidChangeException
     *             a reason of invalid changes
     * @see #isLocked()
     */
    void validate(DesignModelOperation operation)
            throws DesignInvalidChangeException {
        lockAndInvoke(() -> validateLocked(operation));
    }

    /**
     * Runs the operation and validates its changes, but never performs them. Ids and listeners
     * stay unchanged, and components created by the operation are not attached.
     */
    private void validateLocked(DesignModelOperation operation)
            throws DesignInvalidChangeException {
        DesignModelAccess access = null;
        try {
            access = new DesignModelAccess();
            operation.execute(access);
            DesignModelEvent event = access.createEvent();
            if (event != null) {
                access.validateChanges(event);
            }
        } finally {
            if (access != null) {
                access.setUnavailable();
            }
        }
    }

    /**
     * The flag is tested only after the lock is taken, so two threads cannot both see it clear. It
     * is reset before the lock is released.
     */
    private void lockAndInvoke(InternalOperation operation)
            throws DesignInvalidChangeException {
        lock.lock();
        try {
            if (disableOperation) {
                throw new DesignInvalidState(
                        "Already inside one invoke operation, "
                                + "cannot invoke inside another invoke "
                                + "operation.");
            }
            disableOperation = true;
            operation.execute();
        } finally {
            try {
                disableOperation = false;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Initialize model using provided source and DO NOT notify design source
     * change listeners after processing the changes.
     *
     * @see #refreshAndNotify(DesignSourceChange)
     */
    public void refresh(DesignSourceChange info) {
        // The source is re-initialized first, then every old id is dropped and ids are rebuilt
        // from the new root. Components from the previous content resolve to null afterwards. A
        // null root leaves the model empty.
        lock.lock();
        try {
            source.initialize(info);
            attachedIds.removeAll();
            fillIdsFromSource();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Checks whether this thread holds the lock.
     *
     * @return {@code true} if the lock is held by the current thread,
     *         {@code false} otherwise
     */
    boolean isLocked() {
        return lock.isHeldByCurrentThread();
    }

    /**
     * Access methods call this, so an access object handed to another thread fails even while
     * still in scope.
     */
    void checkLock() throws DesignInvalidState {
        if (!isLocked()) {
            throw new DesignInvalidState("Can not access the model while not "
                    + "locked. Please use DesignModel.invoke() method.");
        }
    }

    boolean isAttached(DesignComponent component) {
        return attachedIds.isAttached(component.getId());
    }

    /**
     * Creating a DesignComponentId also creates its DesignComponent for that source. Children are
     * built depth-first. Only the top component is returned, and nothing is attached here.
     */
    private DesignComponent createComponentRecursively(
            DesignComponentSource componentSource) {
        DesignComponentId id = new DesignComponentId(componentSource);
        List<DesignComponentSource> childrenSource = componentSource
                .getChildren();
        for (DesignComponentSource childSource : childrenSource) {
            createComponentRecursively(childSource);
        }
        return id.getComponent();
    }

    /**
     * The build runs as a read operation so the lock and the operation flag are held.
     * attachedIds.add then registers the root's whole subtree.
     */
    private void fillIdsFromSource() {
        if (source.getRoot() != null) {
            invoke((access) -> {
                // create component instances for the entire component
                // hierarchy starting from the root
                DesignComponent rootComponent = createComponentRecursively(
                        source.getRoot());
                DesignModel.this.attachedIds.add(rootComponent);
            });
        }
    }

    /**
     * Contains a set of ids attached to the model and provides methods for
     * performing update on change.
     */
    private static class AttachedIds {

        private final Set<DesignComponentId> ids = new HashSet<>();

        /**
         * Registers the component and all its descendants recursively.
         */
        private void add(DesignComponent component) {
            ids.add(component.getId());
            for (DesignComponent child : component.getChildren()) {
                add(child);
            }
        }

        /**
         * Unregisters the component and all its descendants.
         */
        private void remove(DesignComponent component) {
            ids.remove(component.getId());
            for (DesignComponent child : component.getChildren()) {
                remove(child);
            }
        }

        private void removeAll() {
            ids.clear();
        }

        /**
         * First reduces the changes to a net result per component. For example, [add X, remove X]
         * gives removed=[X], and [remove X, add X] gives added=[X]. Adds are applied before
         * removes, so removing an ancestor also drops an added descendant.
         */
        private void update(List<DesignChange> changes) {
            List<DesignComponent> removed = new ArrayList<>();
            List<DesignComponent> added = new ArrayList<>();
            for (DesignChange change : changes) {
                DesignComponent component = change.getComponent();
                if (change instanceof DesignChangeAdd) {
                    added.add(component);
                    removed.remove(component);
                } else if (change instanceof DesignChangeRemove) {
                    removed.add(component);
                    added.remove(component);
                }
                // Property changes are ignored.
            }
            for (DesignComponent component : added) {
                add(component);
            }
            for (DesignComponent component : removed) {
                remove(component);
            }
        }

        /**
         * Touches only the component's own id, not its subtree. It tracks components added within
         * one access before they are performed.
         */
        private void update(DesignChange change) {
            if (change instanceof DesignChangeAdd) {
                ids.add(change.getComponent().getId());
            } else if (change instanceof DesignChangeRemove) {
                ids.remove(change.getComponent().getId());
            }
            // Property changes are ignored.
        }

        private boolean isAttached(DesignComponentId id) {
            return ids.contains(id);
        }
    }

    /**
     * A design component access object.
     * <p>
     * All elements of a design model are available only through this id
     * instances. Such approach allows to track changes for design elements and
     * keep their identity until they are synchronized with the source design
     * declaration.
     * <p>
     * A changes that are directly declared in the design declaration (but not
     * performed through {@link DesignModelAccess} API) may cause the content of
     * design model and its {@code DesignComponent}s/{@code DesignComponentId}s
     * to become obsolete. In such case model listeners are notified about the
     * changes after the synchronization. Please take in mind that
     * {@code DesignComponent}s from such events also may become obsolete
     * immediately.
     */
    public final class DesignComponentId {

        /**
         * One id belongs to exactly one component. Equality is identity, because equals is not
         * overridden here.
         */
        private final DesignComponent component;

        /**
         * Only the model can create ids, so every id belongs to exactly one model.
         */
        private DesignComponentId(DesignComponentSource componentSource) {
            this.component = new DesignComponent(componentSource, this);
        }

        DesignComponent getComponent() {
            return component;
        }

        /**
         * Returns the model this component belongs to.
         * 
         * @return the model this component belongs to
         */
        public DesignModel getModel() {
            return DesignModel.this;
        }
    }

    /**
     * Provides read only access to model. All features used should be invoked
     * only in the scope of its creating call. See operations on the model.
     */
    public class DesignModelReadAccess {

        /**
         * Cleared when the owning operation returns.
         */
        private boolean available = true;

        private DesignModelReadAccess() {
            // available only by model or in extended subclasses
        }

        /**
         * Returns the model this read access is related to.
         * 
         * @return the model this read access is related to
         */
        public DesignModel getModel() {
            checkAccess();
            return DesignModel.this;
        }

        /**
         * Returns a component for provided id or <code>null</code> if there is
         * no such component in the model, the component has been removed or is
         * unavailable for this model.
         * 
         * @param id
         *            a model id with component
         * @return a component for provided id or <code>null</code> if there is
         *         no such component
         */
        public DesignComponent getComponent(DesignComponentId id) {
            checkAccess();
            // Ids from another model, or of detached components, give null.
            if (attachedIds.isAttached(id)) {
                return id.getComponent();
            }
            return null;
        }

        /**
         * Gets a root component of this model.
         * 
         * @return a root component of this model or <code>null</code> if the
         *         model was disconnected.
         */
        public DesignComponent getRoot() {
            checkAccess();
            DesignComponentSource root = source.getRoot();
            // The root is null once the model is disconnected.
            return root == null ? null : root.getComponent();
        }

        void checkAccess() {
            checkLock();
            if (!available) {
                throw new DesignInvalidState(
                        "This access object is out of its scope and can't be "
                                + "invoked.");
            }
        }

        void setUnavailable() {
            available = false;
        }

        /**
         * Flush the content of this model into a string that represents the
         * design declaration.
         * 
         * @return a string representing the content of the model
         */
        public String serialize() {
            checkAccess();
            return source.serializeModel();
        }
    }

    /**
     * Provides API for analyze and perform design changes.
     */
    public class DesignModelAccess extends DesignModelReadAccess {

        /**
         * Changes are kept in call order and handed to the source in that order.
         */
        private final List<DesignChange> changes = new ArrayList<>();

        /**
         * This holds ids added within this access that are not yet performed, so getComponent can
         * find them before attachedIds knows them.
         */
        private final AttachedIds accessAvailableIds = new AttachedIds();

        private DesignModelAccess() {
            // available only by model itself.
        }

        /**
         * A safe way to find a component for a given id in thinking about
         * removing or adding components of the model. Thread safe.
         * 
         * @param id
         *            a model id with component
         * @return a component with the given id or <code>null</code>
         */
        @Override
        public DesignComponent getComponent(DesignComponentId id) {
            checkAccess();
            DesignComponent component = super.getComponent(id);
            if (component == null) {
                // A component removed in this access still resolves through super until the
                // changes are performed.
                if (accessAvailableIds.isAttached(id)) {
                    component = id.getComponent();
                }
            }
            return component;
        }

        /**
         * Adds a design change in this design model. Only the changes made in
         * the scope of this access object will be processed and accepted.
         *
         * @param change
         *            a change to add
         * @throws IllegalArgumentException
         *             if provided <code>change</code> was created by another
         *             model
         */
        public void addChange(DesignChange change) {
            checkAccess();
            // Model identity is compared, not equality.
            if (change.getModel() != DesignModel.this) {
                throw new IllegalArgumentException("Can't add a change "
                        + "for a component created by another design model.");
            }
            // Local tracking is updated before the change is queued.
            accessAvailableIds.update(change);
            changes.add(change);
        }

        /**
         * Creates a component for the provided class name that should be a
         * valid Java class name of a component.
         * 
         * @param className
         *            a component source class name
         * @return a created component for the particular source's type
         * @deprecated use {@link #createComponent(String, String)} instead
         */
        @Deprecated
        public DesignComponent createComponent(String className) {
            checkAccess();
            // Builds an id for this one component only; no child ids are created.
            DesignComponentId id = new DesignComponentId(
                    source.getFactory().createComponentSource(className));
            return id.getComponent();
        }

        /**
         * Creates a component (and a tree of its children) for the provided
         * className and snippet.
         * 
         * @param className
         *            a class name of the component to create
         * @param snippet
         *            a design declaration snippet for the component and its
         *            children
         * @return created component
         */
        public DesignComponent createComponent(String className,
                String snippet) {
            checkAccess();
            // The snippet source is created against the current root.
            DesignComponentSource snippetSource = source.getFactory()
                    .createComponentSource(source.getRoot(), className,
                            snippet);
            // recursively create ids for the component and its children
            return createComponentRecursively(snippetSource);
        }

        /**
         * Null means nothing was recorded. Callers then skip validate, perform and change
         * listeners.
         */
        private DesignModelEvent createEvent() {
            if (changes.isEmpty()) {
                return null;
            } else {
                return new DesignModelEvent(DesignModel.this, this, changes);
            }
        }

        private void validateChanges(DesignModelEvent event)
                throws DesignInvalidChangeException {
            source.validate(event);
        }

        private void performChanges(DesignModelEvent event) {
            source.perform(event);
        }
    }

    /**
     * Like Runnable, but it may throw the checked change exception.
     */
    @FunctionalInterface
    private static interface InternalOperation {

        void execute() throws DesignInvalidChangeException;
    }
}
