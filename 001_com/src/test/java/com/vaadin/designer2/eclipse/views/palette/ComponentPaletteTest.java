/*
 * Checks that a palette created for an editor reports that editor as the contributing part through
 * its IContributedContentsView adapter. The editor is an anonymous VaadinEditorPart built with a
 * null argument, whose getProject returns null, so no workspace project is involved.
 */
package com.vaadin.designer2.eclipse.views.palette;

import static org.junit.Assert.assertSame;

import com.vaadin.designer2.eclipse.HeadlessPlatform;
import com.vaadin.designer2.eclipse.editors.VaadinEditorPart;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.part.IContributedContentsView;
import org.junit.Test;

/**
 * The one palette view shows the palette of each editor in turn; the property sheet, which keeps
 * one page per part, learns from it which editor's properties to show.
 */
public class ComponentPaletteTest {

    @Test
    public void thePropertySheetFollowsTheEditorOfThePalette() throws Exception {
        HeadlessPlatform.start();
        VaadinEditorPart editor = new VaadinEditorPart(null) {
            @Override
            public IProject getProject() {
                return null;
            }
        };
        IContributedContentsView contents = (IContributedContentsView) new ComponentPalette(
                editor).getAdapter(IContributedContentsView.class);
        assertSame(editor, contents.getContributingPart());
    }
}
