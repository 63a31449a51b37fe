package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.impl.DefaultDesignComponentSource;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.SelectionService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.server.ClientConnector;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import org.apache.commons.lang3.StringUtils;

@SourceClass(TabSheet.class)
public class TabSheetSource extends ComponentContainerSource {

    /**
     * Non-null only between attach and detach. It is set on attach and cleared on detach.
     */
    private TabSelectionChangeHandler listener;

    private static final String DEFAULT_TAB_CAPTION = "Tab";

    /**
     * Constructs a new TabSheetSource.
     *
     * @param factory   a factory instance to use for creating Vaadin component sources for Vaadin component child nodes
     * @param component the Vaadin Component that is wrapped by this
     */
    public TabSheetSource(VaadinDesignComponentSourceFactory factory, TabSheet component) {
        super(factory, component);

        // The listener is registered on every attach, because the selection service is found
        // through the UI's context path, which exists only while attached.
        component.addAttachListener(new ClientConnector.AttachListener() {
            public void attach(ClientConnector.AttachEvent event) {
                registerSelectionListener(component);
            }
        });
        component.addDetachListener(new ClientConnector.DetachListener() {
            public void detach(ClientConnector.DetachEvent event) {
                unregisterSelectionListener();
            }
        });
    }

    private void registerSelectionListener(TabSheet sheet) {
        listener = new TabSelectionChangeHandler(sheet);
        getSelectionService().addSelectionListener(listener);
    }

    /**
     * Take into account that the {@link SelectionService} could be unusable after TabSheet detach
     * if there is no provider available.
     */
    private void unregisterSelectionListener() {
        // A detach with no registered listener, such as a repeated detach, does nothing.
        if(listener == null) return;
        String contextPath = getUI().getContextPath();
        // If the provider is gone, the service is not touched and only the local reference is
        // dropped.
        if(ServiceFactory.isProviderAvailable(contextPath)) {
            getSelectionService().removeSelectionListener(listener);
        }
        listener = null;
    }

    private SelectionService<?> getSelectionService() {
        // note that this has to be acquired each time to ensure the application service is used
        return (SelectionService<?>) ServiceFactory.getService(getUI().getContextPath(), SelectionService.class);
    }

    private AbstractDesignerUI getUI() {
        // Returns null while the sheet is detached, so callers must run only when it is attached.
        return (AbstractDesignerUI) getVaadinComponent().getUI();
    }

    /**
     * Adds a new child and sets a default tab caption on it if it has no caption.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public void addChild(final DefaultDesignComponentSource child) {
        super.addChild(child);
        // The caption is set after the super call, because the tab exists only once the child has
        // been added.
        setDefaultTabCaption(child);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addChild(final DefaultDesignComponentSource child, final int index) {
        super.addChild(child, index);
        setDefaultTabCaption(child);
    }

    @Override
    protected TabSheet getVaadinComponent() {
        return (TabSheet) super.getVaadinComponent();
    }

    private void setDefaultTabCaption(final DefaultDesignComponentSource child) {
        final VaadinComponentSource childSource = (VaadinComponentSource) child;
        final Component childComponent = childSource.getVaadinComponent();

        access(() -> {
            // Only a null or empty caption is replaced with "Tab". Existing captions are kept.
            if (StringUtils.isEmpty(childComponent.getCaption())) {
                TabSheet.Tab tab = getVaadinComponent().getTab(childComponent);
                // The tab is null when the child is not a direct tab of this sheet.
                if (tab != null) {
                    tab.setCaption(DEFAULT_TAB_CAPTION);
                }
            }
        });


    }

    /**
     * Selects the tab containing the component that is about to be selected.
     */
    class TabSelectionChangeHandler implements SelectionService.SelectionListener{

        private final TabSheet tabSheet;

        public TabSelectionChangeHandler(TabSheet tabSheet) {
            this.tabSheet = tabSheet;
        }

        /**
         * Runs before the selection changes, so the tab containing the new selection is shown
         * first.
         */
        public void onSelectionAboutToChange(SelectionService.SelectionEvent event) {
            SelectionService.Selection<?> selection = event.getSelection();
            if(selection != null && selection.get() != null) {
                final Component component = getUI().getComponent((DesignModel.DesignComponentId) selection.get());
                selectContainerTabForComponent(component);
            }

        }

        /**
         * Select the right tab for the given component.
         */
        private void selectContainerTabForComponent(final Component component) {
            // Components outside this sheet, including a null component, leave tab selection
            // unchanged.
            if(!isChildOfTabsheet(component)) return;
            access(new Runnable() {
                @Override
                public void run() {
                    TabSheet.Tab tab = getContainerTab(component);
                    if(tab != null) {
                        tabSheet.setSelectedTab(tab);
                    }
                }
            });

        }

        private boolean isChildOfTabsheet(Component component) {
            // Walks up the ancestors. It is true for descendants at any depth, and false for the
            // sheet itself.
            while (component != null) {
                if (component.getParent() == tabSheet) return true;
                component = component.getParent();
            }
            return false;
        }

        private TabSheet.Tab getContainerTab(Component component) {
            // Climbs until an ancestor is a direct tab of this sheet, so a nested component
            // selects its enclosing tab.
            while (component != null) {
                TabSheet.Tab tab = tabSheet.getTab(component);
                if(tab != null) {
                    return tab;
                }
                component = component.getParent();
            }
            return null;
        }

        /**
         * Only the before-change callback is needed. The tab switch is already done by then.
         */
        public void onSelectionChange(SelectionService.SelectionEvent event) {
            // not used
        }
    }
}
