/*
 * Tags the Vaadin session as coming from the designer IDE or from Linux, based on marker
 * parameters in a request, and appends those markers to URLs. Each is* check marks the session
 * from the current request first, so a marker carried by this request counts at once.
 */
package com.vaadin.designer2.server;

import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinSession;

public class InternalDesingerApplicationMarker {

    private static final String DESINGER_IDE_MARKER = "DESIGNER_IDE";
    private static final String LINUX_MARKER = "LINUX";

    private InternalDesingerApplicationMarker() {
    }

    /**
     * Needs both a current request and a current session. Once set, the attribute stays for the
     * rest of the session, so later requests without the parameter still report true.
     */
    static boolean isCurrentRequestIDEMarked(){
        markCurrentRequest();
        return VaadinSession.getCurrent().getAttribute(DESINGER_IDE_MARKER) != null;
    }

    static boolean isCurrentRequestLinuxMarked(){
        markCurrentRequest();
        return VaadinSession.getCurrent().getAttribute(LINUX_MARKER) != null;
    }

    /**
     * Only the presence of the parameter matters; its value is ignored, and an absent parameter
     * never clears an earlier mark.
     */
    static void markCurrentRequest(){
        if(VaadinService.getCurrentRequest().getParameter(DESINGER_IDE_MARKER) != null) {
            VaadinSession.getCurrent().setAttribute(DESINGER_IDE_MARKER, Boolean.TRUE);
        }

        if(VaadinService.getCurrentRequest().getParameter(LINUX_MARKER) != null) {
            VaadinSession.getCurrent().setAttribute(LINUX_MARKER, Boolean.TRUE);
        }
    }

    public static String markUrlWithIDEMarker(String  url){
        return markUrl(url, DESINGER_IDE_MARKER);
    }

    public static String markUrlWithLinuxMarker(String url){
        return markUrl(url, LINUX_MARKER);
    }

    /**
     * Inserts the bare marker name before any '#' fragment, e.g. "a/b#x" becomes
     * "a/b?DESIGNER_IDE#x".
     */
    private static String markUrl(String url, String marker) {
        StringBuilder newUrlBuilder = new StringBuilder();
        int fragmentIndex = url.indexOf('#');

        if (fragmentIndex == -1) {
            newUrlBuilder.append(url);
        } else {
            newUrlBuilder.append(url.substring(0, fragmentIndex));
        }

        // A URL already holding '?' gets '&' instead, e.g. "a?b=1" becomes "a?b=1&LINUX".
        if (url.contains("?")) {
            newUrlBuilder.append("&");
        } else {
            newUrlBuilder.append("?");
        }

        newUrlBuilder.append(marker);

        if (fragmentIndex != -1) {
            newUrlBuilder.append(url.substring(fragmentIndex));
        }

        return newUrlBuilder.toString();
    }
}
