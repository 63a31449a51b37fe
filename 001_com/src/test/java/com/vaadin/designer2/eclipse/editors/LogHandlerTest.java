/*
 * Checks that after the platform starts and the SASS compiler's stylesheet class is loaded, the
 * com.vaadin.designer2 logger still has a LogHandler among its handlers.
 */
package com.vaadin.designer2.eclipse.editors;

import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.eclipse.HeadlessPlatform;
import com.vaadin.sass.internal.ScssStylesheet;

import java.util.Arrays;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * The plug-in's log handler stays on its logger for the whole run.
 */
public class LogHandlerTest {

    @Test
    public void handlerStaysAfterTheSassCompilerLoads() throws Exception {
        HeadlessPlatform.start();
        // The compiler's stylesheet class re-reads the logging configuration when it loads.
        Class.forName(ScssStylesheet.class.getName());

        // getHandlers returns only the handlers attached to this logger itself, not those of its
        // parents.
        assertTrue(Arrays.stream(Logger.getLogger("com.vaadin.designer2").getHandlers())
                .anyMatch(LogHandler.class::isInstance));
    }
}
