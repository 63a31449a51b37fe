package com.vaadin.designer2.services.network;

import com.vaadin.designer2.services.Service;
import com.vaadin.designer2.services.annotations.SharedService;

/**
 * Network information service to give the designer the information
 * needed to determine internal to external.
 */
@SharedService
public interface NetworkInfoService extends Service {

  /**
   * Fallback that resolveCurrentAddress returns when no address can be found, and one of the names
   * isLocalAddress accepts.
   */
  String LOCALHOST = "localhost";

  /**
   * Returns current address or "localhost"
   *
   * @return currentAddress instance
   */
  String resolveCurrentAddress();

  /**
   * Is the string representation of address local?
   *
   * @param address the full string representation of address
   * @return is address considered local?
   */
  boolean isLocalAddress(String address);

}
