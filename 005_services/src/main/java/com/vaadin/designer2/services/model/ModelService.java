package com.vaadin.designer2.services.model;

import com.vaadin.designer2.services.Service;
import com.vaadin.designer2.services.annotations.LocalService;

/**
 * A Single Model storage service.
 *
 * @param <MODEL> generic type for model storage
 */
@LocalService
public interface ModelService<MODEL> extends Service {
  /**
   * Gets the model.
   *
   * @return the model
   */
  MODEL getModel();

  /**
   * Sets the model.
   *
   * @param model the new model
   */
  void setModel(MODEL model);

  /**
   * Checks is a model is associated.
   *
   * @return {@code true} if the service has an associated model, {@code false} otherwise
   */
  boolean hasModel();
}
