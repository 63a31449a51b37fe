/*
 * Shows the palette components as groups of item widgets inside an expand bar, with one expand
 * item for each name in PaletteGroups.PALETTE_GROUP_NAMES. setComponents rebuilds every group: it
 * disposes the control previously registered under that name, then creates a fresh palette group.
 * The "Project components" group is built as a text list followed by a scan link; every other
 * group is an icon grid. Each group shares the same mouse listeners and gets a drag source, and
 * both read the component names stored on the item widget. Hovering writes the display name into
 * the status label, double-click asks the delegate to add the component, and filter reaches only
 * the groups still alive.
 */
package com.vaadin.designer2.eclipse.views.palette;

import com.vaadin.designer2.eclipse.util.AdapterUtils;
import com.vaadin.designer2.eclipse.util.ExpandBarExtension;
import com.vaadin.designer2.eclipse.util.TitlePanel;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.server.ComponentClassGroup;
import com.vaadin.designer2.server.ComponentClassGroups;
import com.vaadin.designer2.server.PaletteGroups;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.currenthtml5drag.CurrentHtml5DragService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Widget;

/**
 * The Viewer used to present the components in the palette.
 *
 */
public class PaletteGridViewer implements PaletteViewer {

    /**
     * On a source (SWT Widget), this property is used to store the display
     * name of the component.
     */
    public static final String COMPONENT_DATA_NAME = "componentName";

    /**
     * On a source (SWT Widget), this property is used to store the canonical
     * class name.
     */
    public static final String COMPONENT_DATA_CLASS_NAME = "componentClassName";

    /**
     * Last input given to setComponents; it stays null until then, so getComponents returns null
     * and getItemsNames cannot run before the first call.
     */
    private ComponentClassGroups componentClassGroups;
    /**
     * Groups that filter reaches. Each group removes itself through its dispose listener, so
     * groups replaced by a rebuild drop out of this set.
     */
    private Set<AbstractPaletteGroup> componentGroups = new HashSet<>();
    private ComponentStatus componentStatus;
    /**
     * StackLayout of contentPanel; only its topControl, the expand bar, is shown.
     */
    private StackLayout contentLayout;
    private Composite contentPanel;
    private ComponentActionDelegate delegate;
    private ExpandBarExtension expandBarExtension;
    /**
     * One instance is shared by every group, so the handler finds the clicked component from the
     * event widget's data rather than from its own state.
     */
    private final MouseListener mouseListener = new MouseAdapterExtension();
    private final MouseTrackListener mouseTrackListener;
    private final IProject project;
    private TitlePanel rootPanel;
    /**
     * Supplies the editor whose service factory id selects the snippet templates and the
     * ViewPortService used when a drag is cancelled.
     */
    private final ComponentPalette componentPaletteOwner;

    /**
     * Creates a new {@link PaletteGridViewer} within the given parent
     * composite.
     *
     * @param project
     *            the project whose components are shown
     * @param parent
     *            the parent composite
     * @param componentPaletteOwner
     *            the palette owning this viewer
     */
    public PaletteGridViewer(IProject project, Composite parent,
            ComponentPalette componentPaletteOwner) {
        mouseTrackListener = new MouseTrackAdapterExtension();
        this.project = project;
        this.componentPaletteOwner = componentPaletteOwner;

        // The root title panel holds the content panel, placed with the panel's content layout
        // data, and afterwards the component status label.
        rootPanel = new TitlePanel(parent, SWT.NONE);

        rootPanel.setBackground(parent.getBackground());
        contentPanel = new Composite(rootPanel, SWT.NONE);
        contentPanel.setBackground(rootPanel.getBackground());
        contentPanel.setLayoutData(rootPanel.getContentLayoutData());
        contentLayout = new StackLayout();

        contentPanel.setLayout(contentLayout);

        expandBarExtension = new ExpandBarExtension(contentPanel);

        // Without a topControl a StackLayout shows none of its children, so the expand bar must be
        // set here.
        contentLayout.topControl = expandBarExtension;

        // The status label is created in the root panel, not the content panel, and is also handed
        // to the expand bar extension.
        componentStatus = new ComponentStatus(rootPanel);
        expandBarExtension.setComponentStatus(componentStatus);
    }

    @Override
    public void filter(String text) {
        // Each group applies the text to its own items. The expand bar is laid out again
        // afterwards so that its items follow the groups' new content.
        componentGroups.stream().forEach(componentGroup -> componentGroup.filter(text));
        expandBarExtension.layout();
    }

    @Override
    public ComponentClassGroups getComponents() {
        return componentClassGroups;
    }

    @Override
    public Control getControl() {
        return rootPanel;
    }

    /**
     * Flattens the class names of every group into one alphabetically sorted list. A class listed
     * in two groups appears twice. Requires setComponents to have run first.
     */
    public List<String> getItemsNames() {
        List<String> componentNames = new ArrayList<>();
        for (ComponentClassGroup group : componentClassGroups.getGroups()) {
            componentNames.addAll(group.getClasses());
        }
        Collections.sort(componentNames);
        return componentNames;
    }

    @Override
    public void setComponents(ComponentClassGroups componentClassGroups) {
        this.componentClassGroups = componentClassGroups;

        // One expand item is built per fixed palette group name, looking up that name's classes in
        // the input, so names with no classes still get an item.
        for (String groupName : PaletteGroups.PALETTE_GROUP_NAMES) {
            List<String> classes = componentClassGroups.getClasses(groupName);
            // This literal must match the one in createComponentGroup; together they give the
            // project group its list layout and its scan link.
            if ("Project components".equals(groupName)) {
                createAddonsGroup(groupName, classes);
            } else {
                createGroup(groupName, classes);
            }
        }
    }

    /**
     * Builds a row holding a refresh icon and a link. Clicking the link runs the project component
     * lookup through runAsync. createAddonsGroup adds this row even when the group has no classes,
     * so the scan link is always reachable.
     */
    private void createEmptyAddonsGroup(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.marginLeft = 6;
        rowLayout.spacing = 5;
        rowLayout.marginBottom = 0;
        rowLayout.marginTop = 0;
        composite.setLayout(rowLayout);
        composite.setBackground(parent.getBackground());

        Label iconLabel = new Label(composite, SWT.NONE);
        iconLabel.setBackground(parent.getBackground());
        iconLabel.setImage(ViewUtil.getToolIcon("refresh"));

        Link scanLink = new Link(composite, SWT.NONE);
        scanLink.setText(
                "<a>" + Messages.Scanning_action_title + "</a>");
        scanLink.setBackground(parent.getBackground());

        scanLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                AdapterUtils.getProjectComponents(project).runAsync();
            }
        });
    }

    @Override
    public void setDelegate(ComponentActionDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * listGroup true creates a PaletteListGroup of text items; false creates a PaletteGridGroup of
     * icon items. Both kinds get the shared mouse listeners and a drag source before being
     * returned.
     */
    private AbstractPaletteGroup createComponentsGroup(Composite parent,
            List<String> classNames, boolean listGroup) {
        AbstractPaletteGroup group;
        if (listGroup) {
            group = new PaletteListGroup(project, parent, classNames);
        } else {
            group = new PaletteGridGroup(project, parent, classNames);
        }
        registerMouseListener(group);
        registerDragSupport(group);
        return group;
    }

    /**
     * Builds the group directly in the expand bar, with no extra margin, and registers the
     * resulting composite as the item for groupName.
     */
    private void createGroup(String groupName, List<String> classes) {
        Composite groupComposite = createGroup(expandBarExtension.getExpandBar(),
                groupName, classes, null);
        expandBarExtension.setItem(groupName, groupComposite, true);
    }

    /**
     * The old control for groupName is disposed before the new one is built. A null marginBottom
     * leaves the group's layout untouched. A non-null value requires that layout to be a RowLayout
     * and sets its bottom margin; the project group passes 2.
     */
    private Composite createGroup(Composite parent, String groupName,
            List<String> classes, Integer marginBottom) {

        disposeOldGroup(groupName);

        Composite groupComposite = createGroupComposite(parent, groupName,
                classes);

        AbstractPaletteGroup componentGroup = createComponentGroup(groupName,
                classes, groupComposite);

        if (marginBottom != null) {
            RowLayout rowLayout = (RowLayout) componentGroup
                    .getLayout();
            rowLayout.marginBottom = marginBottom.intValue();
        }

        return groupComposite;
    }

    /**
     * Disposing the old item control fires the dispose listeners added in createComponentGroup,
     * which drop its palette groups from componentGroups. An item without a control is left as it
     * is.
     */
    private void disposeOldGroup(String groupName) {
        // first dispose old one if exists
        ExpandItem item = expandBarExtension.getItem(groupName);
        Control oldComposite = null;
        if (item != null) {
            oldComposite = item.getControl();
            if (oldComposite != null) {
                oldComposite.dispose();
            }
        }
    }

    /**
     * The holder uses a vertical RowLayout. It stacks the list group, only when classes is
     * non-empty, above the scan row, and is then registered as the expand item. Example: an empty
     * class list yields an item showing only the refresh icon and the scan link.
     */
    private void createAddonsGroup(String groupName, List<String> classes) {

        disposeOldGroup(groupName);

        Composite parent = new Composite(expandBarExtension.getExpandBar(),
                SWT.NONE);
        parent.setLayout(new RowLayout(SWT.VERTICAL));
        parent.setBackground(
                expandBarExtension.getExpandBar().getBackground());

        if (!classes.isEmpty()) {
            createGroup(parent, groupName, classes, 2);
        }
        createEmptyAddonsGroup(parent);

        expandBarExtension.setItem(groupName, parent, true);
    }

    /**
     * The third argument selects the list layout only for the project group. The dispose listener
     * keeps componentGroups limited to live groups, so filter never reaches a disposed widget.
     */
    private AbstractPaletteGroup createComponentGroup(
            final String groupName,
            final List<String> classes,
            final Composite groupComposite) {
        AbstractPaletteGroup componentGroup = createComponentsGroup(
                groupComposite, classes,
                "Project components".equals(groupName));

        componentGroups.add(componentGroup);
        componentGroup.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                componentGroups.remove(componentGroup);
            }
        });
        return componentGroup;
    }

    /**
     * A vertical FillLayout makes the single palette group created inside it fill the whole
     * composite.
     */
    private Composite createGroupComposite(Composite parent, String groupName,
            List<String> classes) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        composite.setLayout(new FillLayout(SWT.VERTICAL));
        return composite;
    }

    /**
     * Returns null when the widget carries no data under this key.
     */
    private String getComponentClassName(Widget control) {
        return (String) control.getData(COMPONENT_DATA_CLASS_NAME);
    }

    private String getComponentDisplayName(Widget control) {
        return (String) control.getData(COMPONENT_DATA_NAME);
    }

    /**
     * Resolves the snippet from the owning editor's service factory id and the widget's class
     * name. The same snippet feeds both the drag data and the HTML5 drag service.
     */
    private String getComponentSnippet(Widget control) {
        String componentClassName = getComponentClassName(control);
        return VisualDesignerPluginUtil.getComponentTemplateSnippet(
                componentPaletteOwner.getEditor().getEditor().getServiceFactoryId(),
                componentClassName);
    }

    /**
     * Copy, move and link are all offered, but only plain text is transferred, and dragSetData
     * reports the operation as a copy.
     */
    private void registerDragSupport(final AbstractPaletteGroup group) {
        final TextTransfer tf = TextTransfer.getInstance();

        final int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
        // @formatter:off
        final DragSourceAdapter dragSourceAdapter = new DragSourceAdapterExtension(tf);
        group.addDragSupport(operations, new Transfer[] { tf },
                dragSourceAdapter);
        // @formatter:on
    }

    /**
     * Every group receives the same two listener instances.
     */
    private void registerMouseListener(AbstractPaletteGroup group) {
        group.addMouseListener(mouseListener);
        group.addMouseTrackListener(mouseTrackListener);
    }

    /**
     * Helper class that contains a label for the component status. Used to show
     * the name of the component while mouse hovering over items.
     */
    public static class ComponentStatus {


        /**
         * Shows the hovered component's display name and is cleared on mouse exit.
         */
        private Label label;

        public ComponentStatus(Composite parent) {
            label = new Label(parent, SWT.TRANSPARENT);
            label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));
        }

        /**
         * A null name becomes an empty string so the label text is cleared. pack resizes the label
         * to its text, and the parent layout then repositions it.
         */
        public void setComponentName(String name) {
            if (name == null) {
                name = "";
            }
            label.setText(name);
            label.pack();
            label.getParent().layout();
        }

        /**
         * Returns the label's height as of its last pack.
         */
        public int getHeight() {
            return label.getSize().y;
        }
    }

    private final class DragSourceAdapterExtension extends DragSourceAdapter {
        private final TextTransfer tf;

        private DragSourceAdapterExtension(TextTransfer tf) {
            this.tf = tf;
        }

        /**
         * Fills data only for the text transfer type. The data is the component's template
         * snippet, and detail is forced to a copy.
         */
        @Override
        public void dragSetData(DragSourceEvent event) {
            super.dragSetData(event);
            if (tf.isSupportedType(event.dataType)) {
                Control control = ((DragSource) event.getSource())
                        .getControl();
                String snippet = getComponentSnippet(control);
                event.data = snippet;
                event.detail = DND.DROP_COPY;
            }
        }

        /**
         * dragStart runs before any dragSetData, so the shared HTML5 drag service already holds
         * the snippet when the drag begins. The drag image is the component's icon.
         */
        @Override
        public void dragStart(DragSourceEvent event) {
            super.dragStart(event);

            Control control = ((DragSource) event.getSource()).getControl();
            String className = getComponentClassName(control);
            String snippet = getComponentSnippet(control);
            CurrentHtml5DragService dragService =
                    ServiceFactory.getSharedService(
                            CurrentHtml5DragService.class);
            dragService.setCurrentHTML5DraggedComponent(snippet);

            event.image = ViewUtil.getComponentIcon(project, className);
        }

        /**
         * The owning editor's viewport service is told to cancel the drag that dragStart
         * published.
         */
        @Override
        public void dragFinished(DragSourceEvent event) {
            super.dragFinished(event);
            if (!event.doit) { // The drop was not performed
                ViewPortService viewPort =
                        ServiceFactory.getService(
                                componentPaletteOwner.getEditor().getEditor().
                                getServiceFactoryId(), ViewPortService.class);
                viewPort.cancelCurrentDrag();
            }
        }
    }

    /**
     * Does nothing without a delegate. Otherwise it passes the class name stored on the
     * double-clicked item widget.
     */
    private final class MouseAdapterExtension extends MouseAdapter {
        @Override
        public void mouseDoubleClick(MouseEvent e) {
            if (delegate != null) {
                String className = getComponentClassName(e.widget);
                delegate.addComponent(className);
            }
        }
    }

    /**
     * Entering an item shows its display name; leaving passes null, which ComponentStatus turns
     * into empty text.
     */
    private final class MouseTrackAdapterExtension
            extends MouseTrackAdapter {
        @Override
        public void mouseEnter(MouseEvent e) {
            componentStatus.setComponentName(getComponentDisplayName(e.widget));
        }

        @Override
        public void mouseExit(MouseEvent e) {
            componentStatus.setComponentName(null);
        }
    }
}
