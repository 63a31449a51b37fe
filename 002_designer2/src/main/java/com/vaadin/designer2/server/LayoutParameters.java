package com.vaadin.designer2.server;

import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Panel;

/**
 * Holds layout parameters of a component for restoring them in a new container.
 */
class LayoutParameters {

    /**
     * Captures the component's settings from its current container so they can be replayed in
     * another one. AbsoluteLayout and AbstractOrderedLayout are checked before the generic
     * AlignmentHandler branch because ordered layouts are also alignment handlers and need their
     * own subclass.
     */
    public static LayoutParameters getLayoutParameters(HasComponents container, Component component) {
        if (container instanceof Panel
                && component instanceof ComponentContainer) {
            // A Panel is only special when the moved component can itself be the Panel's content.
            return new PanelLayoutParameters((Panel) container,
                    (ComponentContainer) component);
        } else if (container instanceof AbsoluteLayout) {
            return new AbsoluteLayoutParameters((AbsoluteLayout) container,
                    component);

        } else if (container instanceof AbstractOrderedLayout) {
            return new OrderedLayoutParameters(
                    (AbstractOrderedLayout) container, component);

        } else if (container instanceof Layout.AlignmentHandler) {
            // This cast assumes every other alignment handler is also a ComponentContainer.
            return new AlignmentHandlerLayoutParameters((ComponentContainer) container,
                    component);
        }
        return new LayoutParameters(container, component);
    }

    /**
     * Default implementation just adds the component to parent.
     */
    public void addComponent(ComponentContainer container, Component component) {
        container.addComponent(component);
    }

    /**
     * The base class records nothing; both parameters are unused here.
     */
    LayoutParameters(HasComponents container, Component component) {
    }

    /**
     * Keeps component position advanced attributes on absolute layout.
     */
    private static class AbsoluteLayoutParameters extends LayoutParameters {

        String positionString;

        public AbsoluteLayoutParameters(AbsoluteLayout container,
                                        Component component) {
            super(container, component);
            AbsoluteLayout.ComponentPosition position = container
                    .getPosition(component);
            if (position != null) {
                // If the layout has no position for the component, positionString stays null when
                // it is re-added.
                positionString = position.getCSSString();
            }
        }

        @Override
        public void addComponent(ComponentContainer container,
                                 Component component) {
            if (container instanceof AbsoluteLayout) {
                ((AbsoluteLayout) container).addComponent(component,
                        positionString);
            } else {
                // If the new container is something else than an absolutelayout
                // there is not much we can do but add the component.
                container.addComponent(component);
            }
        }

    }

    /**
     * Keeps component attributes when moving from AlignmenHandler type layout
     * to another.
     */
    private static class AlignmentHandlerLayoutParameters extends
            LayoutParameters {
        private int alignment;

        public AlignmentHandlerLayoutParameters(ComponentContainer container,
                                                Component component) {
            super(container, component);
            if (container instanceof Layout.AlignmentHandler) {
                Layout.AlignmentHandler layout = (Layout.AlignmentHandler) container;
                // Stored as a bit mask so that any AlignmentHandler can rebuild it through new
                // Alignment(int).
                alignment = layout.getComponentAlignment(component).getBitMask();
            }
        }

        @Override
        public void addComponent(ComponentContainer container,
                                 Component component) {
            container.addComponent(component);
            // Alignment is set after adding, because the component must already be in the layout.
            setAlignment(container, component);
        }

        protected void setAlignment(ComponentContainer container,
                                    Component component) {
            if (container instanceof Layout.AlignmentHandler) {
                Layout.AlignmentHandler layout = (Layout.AlignmentHandler) container;
                layout.setComponentAlignment(component, new Alignment(alignment));
            }
        }

    }

    /**
     * Saves component positions and expand percent when moving components from
     * ordered layout to another ordered layout.
     */
    private static class OrderedLayoutParameters extends
            AlignmentHandlerLayoutParameters {
        private float expandRatio;
        private int index;

        public OrderedLayoutParameters(AbstractOrderedLayout container,
                                       Component component) {
            super(container, component);

            expandRatio = container.getExpandRatio(component);
            index = container.getComponentIndex(component);
        }

        @Override
        public void addComponent(ComponentContainer container,
                                 Component component) {
            if (container instanceof AbstractOrderedLayout) {
                AbstractOrderedLayout layout = (AbstractOrderedLayout) container;
                // The old index is reused, limited to the number of children in the new layout.
                layout.addComponent(component,
                        Math.min(index, layout.getComponentCount()));
                layout.setExpandRatio(component, expandRatio);
            } else {
                // If the new container is something else than another abstract
                // ordered layout
                // there is not much we can do but add the component.
                container.addComponent(component);
            }
            // Alignment is reapplied whatever the target type, so it survives whenever the new
            // container is any AlignmentHandler.
            setAlignment(container, component);
        }
    }

    /**
     * Parent cannot be replaced in Panel so content must be added there
     */
    private static class PanelLayoutParameters extends LayoutParameters {
        public PanelLayoutParameters(Panel container,
                                     ComponentContainer component) {
            super(container, component);
        }

        @Override
        public void addComponent(ComponentContainer container,
                                 Component component) {
            if (container instanceof Panel
                    && component instanceof ComponentContainer) {
                ((Panel) container).setContent(component);
            } else {
                container.addComponent(component);
            }
        }

    }
}
