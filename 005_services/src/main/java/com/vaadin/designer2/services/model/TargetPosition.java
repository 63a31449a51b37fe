package com.vaadin.designer2.services.model;

/**
 * Where to locate selected component in change of parent or location.
 *
 * <ul>
 * <li>AFTER will locate the node immediately after selected node
 * <li>BEFORE will locate the node immediately before selected node
 * <li>TO will locate the node as a child of the selected node
 * </ul>
 */
public enum TargetPosition {
  AFTER,
  BEFORE,
  /**
   * TO places the node inside the selected node, while AFTER and BEFORE place it beside it.
   */
  TO
}
