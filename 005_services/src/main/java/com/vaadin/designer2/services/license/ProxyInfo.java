/*
 * A mutable holder of proxy settings that a ProxyProvider fills in.
 * AbstractLicenseValidationService reads host and port to open the connection, and reads the user
 * id and password only when requiresAuthentication is true.
 */
package com.vaadin.designer2.services.license;

/**
 * An HTTP proxy: its host and port, and the credentials when it requires
 * authentication.
 */
public class ProxyInfo {

    private String host;
    /**
     * Defaults to 0 until set.
     */
    private int port;
    /**
     * When false, userId and password are never read by AbstractLicenseValidationService.
     */
    private boolean requiresAuthentication;
    private String userId;
    private String password;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isRequiresAuthentication() {
        return requiresAuthentication;
    }

    public void setRequiresAuthentication(boolean requiresAuthentication) {
        this.requiresAuthentication = requiresAuthentication;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
