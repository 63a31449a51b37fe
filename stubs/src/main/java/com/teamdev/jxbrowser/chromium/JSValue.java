package com.teamdev.jxbrowser.chromium;

/**
 * Stand-in for JxBrowser (not available): the result of a script, always undefined since the
 * stand-in runs no scripts.
 */
public final class JSValue {
    static final JSValue UNDEFINED = new JSValue();

    private JSValue() {
    }

    /**
     * @return an empty text, the undefined value having none
     */
    public String getStringValue() {
        return "";
    }

    public boolean getBooleanValue() {
        return false;
    }
}
