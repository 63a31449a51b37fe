/*
 * Holds the single current selection and notifies listeners before and after each change. The
 * field is volatile, so readers on other threads see the latest value. The listener list is
 * copy-on-write, so each notification pass iterates over a snapshot, and listeners may add or
 * remove themselves while it runs.
 */
package com.vaadin.designer2.services.selection;

import com.vaadin.designer2.services.AbstractService;
import com.vaadin.designer2.services.SelectionService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Main service which records the current selection context.
 */
public class SelectionServiceImpl extends AbstractService implements SelectionService {

  private volatile SelectionService.Selection selection;
  private final List<SelectionListener> selectionListeners;

  /**
   * Create a SelectionService instance.
   */
  public SelectionServiceImpl() {
    selectionListeners = new CopyOnWriteArrayList<>();
  }

  @Override
  public SelectionService.Selection getSelection() {
    return selection;
  }

  @Override
  public void setSelection(SelectionService.Selection component, String selectionSourceId) {
    // Compares by identity, not equals: passing the same instance, or null when nothing is
    // selected, fires nothing, while an equal but distinct instance fires both events.
    if (getSelection() == component) {
      return;
    }

    // A null selection clears it and is allowed; a non-null wrapper with empty content is rejected
    // before any listener is told.
    if (component != null && component.get() == null) {
      throw new IllegalArgumentException("Selection content cannot be null");
    }

    // Fires before the assignment, so about-to-change listeners calling getSelection still see the
    // old selection.
    fireSelectionAboutToChange(component, selectionSourceId);
    this.selection = component;
    fireSelectionChanged(component, selectionSourceId);
  }

  @Override
  public void addSelectionListener(SelectionListener listener) {
    selectionListeners.add(listener);
  }

  @Override
  public void removeSelectionListener(SelectionListener listener) {
    selectionListeners.remove(listener);
  }

  /**
   * Both events carry the new selection and the source id, never the old one.
   */
  private void fireSelectionAboutToChange(SelectionService.Selection selected, String selectionSourceId) {
    SelectionEvent event = new SelectionEvent(selected, selectionSourceId);
    for (SelectionListener listener : selectionListeners) {
      listener.onSelectionAboutToChange(event);
    }
  }

  private void fireSelectionChanged(SelectionService.Selection selected, String selectionSourceId) {
    SelectionEvent selectionEvent = new SelectionEvent(selected, selectionSourceId);
    for (SelectionListener listener : selectionListeners) {
      listener.onSelectionChange(selectionEvent);
    }
  }

}
