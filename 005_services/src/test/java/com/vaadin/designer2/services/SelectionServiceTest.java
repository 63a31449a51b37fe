/*
 * Tests the editor-scoped SelectionService with one listener, added in setUp, that records each
 * call as a line of text. The about-to-change call carries the incoming selection and the source
 * id while getSelection still returns the old one, and the change call comes after the new
 * selection is stored. Setting the very same Selection object again fires nothing, and null clears
 * the selection with both calls still made.
 */
package com.vaadin.designer2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.vaadin.designer2.services.SelectionService.Selection;
import com.vaadin.designer2.services.SelectionService.SelectionEvent;
import com.vaadin.designer2.services.SelectionService.SelectionListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SelectionServiceTest {

    private final LocalTestProvider provider = new LocalTestProvider("editor");
    private final List<String> events = new ArrayList<>();
    private SelectionService<String> service;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        provider.registerServiceFactory();
        service = ServiceFactory.getService("editor", SelectionService.class);
        service.addSelectionListener(new SelectionListener() {
            @Override
            public void onSelectionAboutToChange(SelectionEvent event) {
                // The old selection is still the current one here.
                events.add("about " + content(event.getSelection()) + " from "
                        + content(service.getSelection()) + " by "
                        + event.getSelectionSourceId());
            }

            @Override
            public void onSelectionChange(SelectionEvent event) {
                events.add("changed " + content(service.getSelection()));
            }
        });
    }

    @After
    public void tearDown() {
        provider.unregisterServiceFactory();
    }

    /**
     * Turns a possibly null Selection into its content, so a cleared selection prints as "null" in
     * the recorded lines.
     */
    private static Object content(Selection<?> selection) {
        return selection == null ? null : selection.get();
    }

    @Test
    public void listenersHearTheChangeBeforeAndAfterIt() {
        // The first selection is made before the record is cleared, so the test sees only the
        // switch from button to label.
        service.setSelection(new Selection<>("button"), "outline");
        Selection<String> label = new Selection<>("label");
        events.clear();

        service.setSelection(label, "canvas");
        assertEquals(List.of("about label from button by canvas",
                "changed label"), events);
        // assertSame shows the service keeps the Selection object it was handed, not a copy.
        assertSame(label, service.getSelection());
    }

    @Test
    public void theSameSelectionFiresNothingAndNullClears() {
        Selection<String> button = new Selection<>("button");
        service.setSelection(button, "outline");
        events.clear();

        service.setSelection(button, "canvas");
        assertEquals(List.of(), events);

        service.setSelection(null, "canvas");
        assertNull(service.getSelection());
        assertEquals(List.of("about null from button by canvas",
                "changed null"), events);
    }
}
