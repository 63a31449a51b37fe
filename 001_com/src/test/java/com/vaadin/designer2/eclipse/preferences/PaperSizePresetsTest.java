/*
 * Reads a new project's paper size presets, appends one, writes the list back and reads it again.
 * Presets are compared by their captions, which toString renders as the name followed by width x
 * height. Because storing runs in the background, the test polls for up to 10 seconds until a
 * fourth preset appears before checking it.
 */
package com.vaadin.designer2.eclipse.preferences;

import static org.junit.Assert.assertEquals;

import com.vaadin.designer2.eclipse.HeadlessPlatform;
import com.vaadin.designer2.eclipse.editors.PageSizeActionItem.SizePreset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.BeforeClass;
import org.junit.Test;

public class PaperSizePresetsTest {

    @BeforeClass
    public static void startPlatform() throws Exception {
        HeadlessPlatform.start();
    }

    @Test
    public void defaultPresetsAndAnAddedOneAreRead() throws Exception {
        IProject project = HeadlessPlatform.createProject("presets");
        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();

        List<SizePreset> presets = preferences.getPaperSizePresets(project);
        assertEquals(Arrays.asList("Phone (320 x 568)", "Tablet (768 x 1024)",
                "Desktop (1440 x 900)"), captions(presets));

        // Appending to the returned list and handing it back is the whole write, so the test
        // relies on that list accepting add.
        presets.add(new SizePreset("Watch", 272, 340));
        preferences.setPaperSizePresets(project, presets);
        // The presets are stored by a background job.
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms; if the deadline passes first, get(3) below fails with an index error
        // rather than a clear message.
        while (preferences.getPaperSizePresets(project).size() < 4
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        assertEquals("Watch (272 x 340)",
                captions(preferences.getPaperSizePresets(project)).get(3));
    }

    private static List<String> captions(List<SizePreset> presets) {
        List<String> captions = new ArrayList<>();
        for (SizePreset preset : presets) {
            captions.add(preset.toString());
        }
        return captions;
    }
}
