package org.eclipse.wst.sse.ui;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;

/**
 * Stand-in for WST's structured text editor: the platform's {@link TextEditor} whose viewer is a
 * {@link StructuredTextViewer}.
 */
public class StructuredTextEditor extends TextEditor {

    @Override
    protected ISourceViewer createSourceViewer(Composite parent,
            IVerticalRuler ruler, int styles) {
        return createStructedTextViewer(parent, ruler, styles);
    }

    /**
     * Creates the viewer of the editor, with the editor's overview ruler and decorations.
     */
    protected StructuredTextViewer createStructedTextViewer(Composite parent,
            IVerticalRuler verticalRuler, int styles) {
        StructuredTextViewer viewer = new StructuredTextViewer(parent,
                verticalRuler, getOverviewRuler(), isOverviewRulerVisible(),
                styles);
        getSourceViewerDecorationSupport(viewer);
        return viewer;
    }

    /**
     * @return the viewer of the editor, or null before its control is created
     */
    public StructuredTextViewer getTextViewer() {
        return (StructuredTextViewer) getSourceViewer();
    }
}
