package org.eclipse.wst.sse.ui.internal;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for WST's structured text viewer: the platform's {@link SourceViewer}.
 */
public class StructuredTextViewer extends SourceViewer {

    /**
     * WST's own viewer is a ProjectionViewer; this stub is a plain SourceViewer, so it offers no
     * folding.
     */
    public StructuredTextViewer(Composite parent, IVerticalRuler verticalRuler,
            IOverviewRuler overviewRuler, boolean showAnnotationsOverview,
            int styles) {
        super(parent, verticalRuler, overviewRuler, showAnnotationsOverview,
                styles);
    }
}
