package com.vaadin.designer2.services;

import com.vaadin.designer2.services.annotations.LocalService;

import java.util.Objects;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Interface for tracking and modifying the currently selected component in a
 * design.
 * 
 * The service is local to a {@link ServiceFactory} and can be initialized with
 * {@link #setSelection(Selection, String)}
 */
@LocalService
public interface SelectionService<T> extends Service {

    /**
     * @return the selected component.
     */
    Selection<T> getSelection();

    /**
     * Selects a given component.
     * 
     * @param component
     *            the component to select
     * @param selectionSourceId
     *            the source which requested this selection change
     */
    void setSelection(Selection<T> component, String selectionSourceId);

    /**
     * Attaches a {@link SelectionListener} to the service.
     * 
     * @param listener
     *            the listener to add.
     */
    void addSelectionListener(SelectionListener listener);

    /**
     * Removes a selection listener from the service. Fails silently if the
     * given listener is not attached.
     * 
     * @param listener
     *            the listener to remove.
     */
    void removeSelectionListener(SelectionListener listener);

    /**
     * Encapsulates the selection event for the {@link SelectionListener} Use
     * this to get the selected component and the selection source.
     */
    class SelectionEvent {
        /**
         * Raw Selection type: listeners get the payload untyped, whatever the service's T is.
         */
        private final Selection selection;
        private final String selectionSourceId;

        public SelectionEvent(Selection selection, String selectionSourceId) {
            this.selection = selection;
            this.selectionSourceId = selectionSourceId;
        }

        /**
         * @return the new selected component
         */
        public Selection getSelection() {
            return selection;
        }

        /**
         * @return the source which requested the selection change
         */
        public String getSelectionSourceId() {
            return selectionSourceId;
        }
    }

    /**
     * Interface for listening to selection changes.
     */
    interface SelectionListener {

        /**
         * Fired when the selection is about to be changed.
         * 
         * @param event
         */
        void onSelectionAboutToChange(SelectionEvent event);

        /**
         * Fired when the selection has changed.
         * 
         * @param event
         */
        void onSelectionChange(SelectionEvent event);
    }

    /**
     * Wraps the selection to allow the selection content to change during an
     * active session.
     */
    class Selection<DATATYPE> {
        /**
         * The reference is final, so a Selection always wraps the same object, although that
         * object's own state may change.
         */
        private final DATATYPE data;

        public Selection(DATATYPE data) {
            // This is checked only when assertions are enabled. Otherwise a null payload is stored
            // and get() returns null.
            assert data != null : "Selection should always have content";
            this.data = data;
        }

        @Override
        public int hashCode() {
            // The hash depends only on the payload, matching equals, so equal selections can serve
            // as map or set keys.
            HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
            hashCodeBuilder.append(data);
            return hashCodeBuilder.toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // Callers must pass a Selection. Payloads are compared with equals, not by identity.
            assert obj instanceof Selection;
            return Objects.equals(this.data, ((Selection) obj).get());
        }

        public DATATYPE get() {
            return this.data;
        }
    }

}
