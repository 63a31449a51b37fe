/*
 * An SWT composite that hosts a flat, wrapping toolbar and, optionally, a clickable license status
 * label below it. Fill separators are zero-width separators whose widths are recomputed after
 * every layout call, setSize and toolbar resize, so they share the toolbar's leftover width. The
 * composite registers a listener with the shared license validation service when constructed and
 * removes it in dispose. Validation results are moved onto the display thread, where they create,
 * recolour or remove the status label according to the license state. The editor is held only
 * weakly; clicking the label opens its license dialog if the editor is still alive.
 */
package com.vaadin.designer2.eclipse.util;

import com.vaadin.designer2.eclipse.editors.VaadinEditor;
import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.license.LicenseState;
import com.vaadin.designer2.services.license.LicenseValidationListener;
import com.vaadin.designer2.services.license.LicenseValidationService;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.wb.draw2d.IColorConstants;

public class ToolBarExtension extends Composite {

    /**
     * Attached to the toolbar's resize events, so the fill widths follow size changes that do not
     * pass through this composite's layout methods.
     */
    Listener resizeListener = new Listener() {
        @Override
        public void handleEvent( Event e ) {
            layoutFillSeparators();
        }
    };
    /**
     * Weak so this widget does not keep the editor alive; the referent is null when the
     * single-argument constructor is used.
     */
    private final WeakReference<VaadinEditor> editor;
    /**
     * Fill separators in the order added; layoutFillSeparators gives every one the same width.
     */
    private List<ToolItem> fillSeparators = new LinkedList<ToolItem>();
    /**
     * When false, license callbacks return early and no status label is ever created.
     */
    private boolean hasStatusBar;

    private class LicenseHandler implements LicenseValidationListener {

        @Override
        public void licenseValidated( Object jobId, final LicenseState state ) {
            // The callback can arrive off the UI thread; asyncExec runs the update on the display
            // thread, by which time the widget may already be disposed, hence the check below.
            Display.getDefault().asyncExec( new Runnable() {
                @Override
                public void run() {
                    if ( isDisposed() || !hasStatusBar ) {
                        return;
                    }
                    // Creates the label lazily on the first relevant callback and does nothing if
                    // it already exists.
                    insertStatusBar();
                    switch ( state ) {
                        case INVALID:
                            statusBar.setText(
                                    Messages.Editor_unlicensed_message );
                            statusBar.setBackground( new Color( getDisplay(),
                                    255, 102, 102 ) );
                            break;
                        case EXPIRED:
                            statusBar.setText(
                                    Messages.Editor_expired_license_message );
                            statusBar.setBackground( new Color( getDisplay(),
                                    224, 224, 224 ) );
                            break;
                        case EVALUATION:
                            statusBar.setText(
                                    Messages.Editor_trial_licensed_message );
                            statusBar.setBackground( new Color( getDisplay(),
                                    255, 250, 205 ) );
                            break;
                        // Any other state removes the label; removeStatusBar relayouts the parent
                        // only if a label existed.
                        default:
                            removeStatusBar();
                            break;
                    }
                    // The empty label first has no size, set it so that the
                    // status bar actually gets visible
                    getParent().layout();
                }
            } );
        }
    }

    /**
     * The same instance must be passed to the service's remove call in dispose, so it is kept in a
     * field.
     */
    private final LicenseHandler licenseHandler = new LicenseHandler();

    /**
     * Null whenever no status label is shown.
     */
    private CLabel statusBar;

    private final ToolBar toolBar;

    public ToolBarExtension( Composite parent ) {
        // No editor and no status bar, so license callbacks change nothing here.
        this( parent, null, false );
    }

    public ToolBarExtension( Composite parent, VaadinEditor editor,
            boolean hasStatusBar ) {
        super( parent, 0 );
        this.editor = new WeakReference<>( editor );
        this.hasStatusBar = hasStatusBar;

        // FillLayout splits the height equally between the toolbar and, once inserted, the status
        // label.
        FillLayout layout = new FillLayout( SWT.VERTICAL );
        setLayout( layout );

        // Created first, so the toolbar stays above any status label added later.
        toolBar = new ToolBar( this, SWT.FLAT | SWT.WRAP | SWT.RIGHT );

        toolBar.addPaintListener( new PaintListener() {

            @Override
            public void paintControl( PaintEvent paintEvent ) {
                // Use the window background on dark themes, white otherwise
                Color windowBackground = toolBar.getParent().getParent()
                        .getParent().getParent().getBackground();
                // On each paint, the background is taken from the fourth ancestor of the toolbar.
                if ( ViewUtil.isDark( windowBackground ) ) {
                    toolBar.setBackground( windowBackground );
                } else {
                    toolBar.setBackground( IColorConstants.white );
                }
            }
        } );

        toolBar.addListener( SWT.Resize, resizeListener );
        // Registration here is paired with removal in dispose.
        getLicenseValidationService().addLicenseValidationListener(
                licenseHandler );
    }

    private static LicenseValidationService getLicenseValidationService() {
        return ServiceFactory.getSharedService(
                LicenseValidationService.class );
    }

    public ToolItem addFill() {
        // A fill starts as an ordinary separator with width 0 and gets its real width in
        // layoutFillSeparators.
        ToolItem fillSeparator = addSeparator();
        fillSeparator.setWidth( 0 );
        fillSeparators.add( fillSeparator );
        return fillSeparator;
    }

    public ToolItem addSeparator() {
        // Each separator hosts a read-only StyledText with an arrow cursor. A mouse-down moves
        // focus to the toolbar instead of the text.
        ToolItem separator = new ToolItem( toolBar, SWT.SEPARATOR );
        final StyledText control = new StyledText( toolBar, SWT.TRANSPARENT );
        control.setEditable( false );
        control.setCursor( getDisplay().getSystemCursor( SWT.CURSOR_ARROW ) );
        control.addListener( SWT.MouseDown, new Listener() {
            @Override
            public void handleEvent( Event event ) {
                control.getParent().forceFocus();
            }
        } );

        separator.setControl( control );
        return separator;
    }

    @Override
    public void dispose() {
        // Unregistered before disposing so no new callbacks are queued; already queued runnables
        // still stop on the isDisposed check.
        getLicenseValidationService().removeLicenseValidationListener(
                licenseHandler );
        super.dispose();
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    @Override
    public void layout() {
        // Every layout overload and setSize recompute the fill widths after the superclass has
        // placed the children.
        super.layout();
        layoutFillSeparators();
    }

    @Override
    public void layout( boolean changed ) {
        super.layout( changed );
        layoutFillSeparators();
    }

    @Override
    public void layout( boolean changed, boolean all ) {
        super.layout( changed, all );
        layoutFillSeparators();
    }

    @Override
    public void layout( Control[] changed ) {
        super.layout( changed );
        layoutFillSeparators();
    }

    @Override
    public void layout( Control[] changed, int flags ) {
        super.layout( changed, flags );
        layoutFillSeparators();
    }

    @Override
    public void setSize( int width, int height ) {
        super.setSize( width, height );
        layoutFillSeparators();
    }

    private void insertStatusBar() {
        if ( statusBar == null ) {
            statusBar = new CLabel( this, SWT.NONE );
            // The initial background equals the one set for EVALUATION; the state switch in
            // LicenseHandler overwrites it right after insertion.
            statusBar.setBackground( new Color( getDisplay(), 255, 250, 205 ) );
            statusBar.setCursor( new Cursor( getDisplay(), SWT.CURSOR_HAND ) );
            statusBar.addMouseListener( new MouseAdapter() {
                @Override
                public void mouseUp( MouseEvent e ) {
                    // The editor may have been collected, or was never given, in which case the
                    // click does nothing.
                    VaadinEditor vaadinEditor = editor.get();
                    if ( vaadinEditor != null ) {
                        vaadinEditor.openLicenseDialog();
                    }
                }
            } );
        }
    }

    // Evenly distribute width to separators marked as fill separators.
    private void layoutFillSeparators() {
        // Without fill separators there is nothing to distribute.
        if ( fillSeparators == null || fillSeparators.size() == 0 ) {
            return;
        }
        // The target is the parent's width, not the toolbar's own width.
        int width = toolBar.getParent().getBounds().width;
        // A zero width means the parent has not been sized yet, so the current fill widths are
        // kept.
        if ( width == 0 ) {
            return;
        }
        // Takes the toolbar's preferred width less the fills (the other items and the toolbar's own
        // padding), then splits the remainder equally, one pixel less per fill. For example, a
        // parent width of 800, other items and padding totalling 500 and two fills gives
        // 300 / 2 - 1 = 149 each. When the items already take the full width, the fill widths are
        // left unchanged.
        int itemsWidth = toolBar.computeSize( SWT.DEFAULT, SWT.DEFAULT ).x;
        for ( ToolItem fillSeparator : fillSeparators ) {
            itemsWidth -= fillSeparator.getBounds().width;
        }
        if ( itemsWidth < width ) {
            int toAdd = width - itemsWidth;
            int adjust = (toAdd / fillSeparators.size()) - 1;
            for ( int i = 0; i < fillSeparators.size(); i++ ) {
                ToolItem fillSeparator = fillSeparators.get( i );
                int separatorWidth = adjust;
                fillSeparator.setWidth( separatorWidth );
            }
        }
    }

    private void removeStatusBar() {
        if ( statusBar != null ) {
            // Cleared after disposing so that a later insertStatusBar creates a fresh label.
            statusBar.dispose();
            statusBar = null;
            // Relayout lets the toolbar take back the space the label occupied.
            getParent().layout();
        }
    }
}
