/*
 * Contract for resolving a theme resource request, given servlet request and response, to a URL.
 */
package com.vaadin.designer2.server;

import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface StaticResourceRequestHandler {

    URL resolveThemeResourceRequest(HttpServletRequest request,
                                    HttpServletResponse response);

}
