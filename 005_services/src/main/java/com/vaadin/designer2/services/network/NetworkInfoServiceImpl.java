/*
 * Answers two questions about this machine's network: which address to report for it, and whether
 * an address string belongs to it. resolveCurrentAddress walks the interfaces in the order the
 * platform lists them and takes the first usable one: up, not loopback and not point-to-point.
 * Within that interface it prefers an IPv4 address over an IPv6 one, and it falls back to
 * "localhost" when nothing qualifies or the lookup fails. isLocalAddress keeps no state: each call
 * rebuilds the set of known local addresses and looks for an exact text match in it.
 */
package com.vaadin.designer2.services.network;

import com.vaadin.designer2.services.AbstractService;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkInfoServiceImpl extends AbstractService implements NetworkInfoService {

  private static final Logger LOGGER = Logger.getLogger(NetworkInfoServiceImpl.class.getName());

  @Override
  public String resolveCurrentAddress() {
    InetAddress inetAddress = resolveAddress();

    return inetAddress != null ? inetAddress.getHostAddress() : LOCALHOST;
  }

  @Override
  public boolean isLocalAddress(String address) {
    return getLocalAddresses().contains(address);
  }

  /**
   * Starts from fixed loopback and wildcard literals in both IPv4 and IPv6 spellings, then adds
   * every address of every interface, whether it is up or down.
   */
  private Set<String> getLocalAddresses() {
    Set<String> addresses = new HashSet<>();
    addresses.add(LOCALHOST);
    addresses.add("127.0.0.1");
    addresses.add("0.0.0.0");
    addresses.add("0:0:0:0:0:0:0:1");
    addresses.add("0:0:0:0:0:0:0:0");
    addresses.add("::1");
    addresses.add("::0");

    try {
      NetworkInterface intf;

      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {

        intf = en.nextElement();

        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
          InetAddress nextAddress = enumIpAddr.nextElement();
          addresses.add(nextAddress.getHostAddress());
        }
      }
    } catch (SocketException e) {
      // On failure the fixed literals are still returned, so "localhost" and "::1" remain local.
      LOGGER.log(Level.WARNING, "Local address search issue.", e);
    }

    return addresses;
  }

  /**
   * Returns null rather than throwing, which lets resolveCurrentAddress substitute "localhost".
   */
  private InetAddress resolveAddress() {
    Enumeration<NetworkInterface> networkInterfaces = null;
    try {
      networkInterfaces = NetworkInterface.getNetworkInterfaces();
    } catch (SocketException se) {
      return null;
    }

    // Guards the case where the platform returns no enumeration at all.
    if (networkInterfaces == null) {
      return null;
    }

    while (networkInterfaces.hasMoreElements()) {
      NetworkInterface iface = networkInterfaces.nextElement();

      try {
        if (!isValidNetworkInterface(iface)) {
          continue;
        }

        InetAddress address = findSuitableNetworkAddress(iface);
        if (address == null) {
          continue;
        }

        return address;
      } catch (SocketException ignore) {
      }
    }
    return null;
  }

  private boolean isValidNetworkInterface(NetworkInterface iface) throws SocketException {
    return !iface.isLoopback() && !iface.isPointToPoint() && iface.isUp();
  }

  /**
   * Makes two passes over the same addresses, so an IPv4 address wins even when an IPv6 address is
   * listed before it.
   */
  private InetAddress findSuitableNetworkAddress(NetworkInterface iface) {
    Enumeration<InetAddress> inetAddresses = iface.getInetAddresses();

    while (inetAddresses.hasMoreElements()) {
      InetAddress address = inetAddresses.nextElement();
      if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
        return address;
      }
    }

    inetAddresses = iface.getInetAddresses();
    while (inetAddresses.hasMoreElements()) {
      InetAddress address = inetAddresses.nextElement();
      // Only an IPv6 address whose scope id is 0, meaning no scope is set, qualifies.
      if (address instanceof Inet6Address && !address.isLoopbackAddress() && ((Inet6Address) address).getScopeId() == 0) {
        return address;
      }
    }
    return null;
  }

}
