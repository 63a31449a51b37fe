package com.vaadin.designer2.services.model;

/**
 * An exception occurred changing the model hierarchy.
 *
 * Provides information regarding the reason the change failed.
 */
public class InvalidHierarchyChangeException extends Exception {

  private static final long serialVersionUID = 6052241979421131983L;

  /**
   * Create an InvalidHierarchyChangeException with the given message.
   *
   * @param msg the detail message
   */
  public InvalidHierarchyChangeException(String msg) {
    super(msg);
  }

  /**
   * Create an InvalidHierarchyChangeException with the given message and reason exception.
   *
   * @param msg the detail message
   * @param reason the reason the hierarchy change failed
   */
  public InvalidHierarchyChangeException(String msg, Exception reason) {
    // The reason is kept as the cause, so its stack trace is reported along with this exception's
    // message.
    super(msg, reason);
  }
}
