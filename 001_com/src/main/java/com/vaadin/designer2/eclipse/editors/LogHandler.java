/*
 * Forwards every java.util.logging record to the plugin's background exception handler, with the
 * record's level mapped to an Eclipse status severity; close and flush do nothing since publish
 * forwards each record at once.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.core.runtime.IStatus;

public class LogHandler extends Handler {

    @Override
    public void close() throws SecurityException {
    }

    @Override
    public void flush() {
    }

    @Override
    public void publish(LogRecord record) {
        // No context object is passed; the message and throwable come straight from the record.
        VisualDesignerPluginUtil.handleBackgroundException(null,
                statusFromLevel(record.getLevel()), record.getMessage(),
                record.getThrown());
    }

    /**
     * Maps by level ranges: INFO up to just below WARNING gives INFO, so a custom level of 850
     * also does; WARNING up to just below SEVERE gives WARNING; SEVERE up to just below OFF gives
     * ERROR; OFF gives CANCEL. Anything below INFO, such as FINE or CONFIG, gives OK.
     */
    private static int statusFromLevel(Level level) {
        if (Level.INFO.intValue() <= level.intValue()
                && level.intValue() < Level.WARNING.intValue()) {
            return IStatus.INFO;
        } else if (Level.WARNING.intValue() <= level.intValue()
                && level.intValue() < Level.SEVERE.intValue()) {
            return IStatus.WARNING;
        } else if (Level.SEVERE.intValue() <= level.intValue()
                && level.intValue() < Level.OFF.intValue()) {
            return IStatus.ERROR;
        } else if (level.intValue() == Level.OFF.intValue()) {
            return IStatus.CANCEL;
        }
        return IStatus.OK;
    }

}
