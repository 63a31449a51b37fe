/*
 * Supplies expand and unexpand behaviour for ordered layouts in the designer.
 * getDesignExpandStrategy picks one of three nested strategies by the runtime type of the wrapped
 * layout. Each strategy reads the size of the child and of its parent through the child's
 * DesignModel, either inside its own read operation or through a read access the caller already
 * holds. The horizontal and vertical strategies write size changes back as model operations and
 * tie the expand ratio to the main direction of the layout. The base strategy only decides whether
 * expanding is enabled.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignExpandStrategy;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModel.DesignModelReadAccess;
import com.vaadin.designer2.model.DesignModelOperation;
import com.vaadin.designer2.model.DesignModelReadOperation;
import com.vaadin.designer2.model.extension.CompositeOperation;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;

import java.util.logging.Level;

import org.apache.commons.lang3.mutable.MutableObject;

@SourceClass(AbstractOrderedLayout.class)
public class OrderedLayoutSource extends ComponentContainerSource {

    public OrderedLayoutSource(
            VaadinDesignComponentSourceFactory componentSourceFactory,
            AbstractOrderedLayout component) {
        super(componentSourceFactory, component);
    }

    @Override
    protected AbstractOrderedLayout getVaadinComponent() {
        return (AbstractOrderedLayout) super.getVaadinComponent();
    }

    @Override
    public DesignExpandStrategy getDesignExpandStrategy() {
        // HorizontalLayout is tested first and FormLayout second. Every other
        // AbstractOrderedLayout, VerticalLayout included, falls through to the vertical strategy.
        if (getVaadinComponent() instanceof HorizontalLayout) {
            return new HorizontalLayoutExpandStrategy();
        } else if (getVaadinComponent() instanceof FormLayout) {
            // FormLayout gets the base strategy, so only the enablement checks are overridden and
            // expand actions come from DefaultDesignExpandStrategy.
            return new OrderedLayoutExpandStrategy();
        } else {
            return new VerticalLayoutExpandStrategy();
        }
    }

    /**
     * In a horizontal layout, width is the main direction, so horizontal expansion changes width
     * together with expand ratio. Vertical expansion changes height alone.
     */
    private static class HorizontalLayoutExpandStrategy
            extends OrderedLayoutExpandStrategy {

        @Override
        public void expandHorizontally(DesignComponentId componentId) {
            String parentWidth = getWidth(getParentId(componentId));
            // Expanding is a no-op when the parent width is null or "-1px", Vaadin's undefined
            // size, because a child cannot fill a parent with no defined width.
            if (parentWidth == null || parentWidth.equals("-1px")) {
                return;
            }

            // Width and ratio are sent as one CompositeOperation through a single model invoke.
            setWidthAndExpandRatio("100.0%", 1, componentId);
        }

        @Override
        public void unexpandHorizontally(DesignComponentId componentId) {
            String width = getWidth(componentId);
            // Only a width of exactly "100.0%" is reverted. A child at "50.0%", for example, keeps
            // its width and ratio.
            if (!"100.0%".equals(width)) {
                return;
            }

            // Undoing the expansion sets the width to undefined and the ratio to 0, the reverse of
            // expandHorizontally.
            setWidthAndExpandRatio("-1px", 0, componentId);
        }

        @Override
        public void expandVertically(DesignComponentId componentId) {
            String parentHeight = getHeight(getParentId(componentId));
            if (parentHeight == null || parentHeight.equals("-1px")) {
                return;
            }

            setHeight("100.0%", componentId);
        }

        @Override
        public void unexpandVertically(DesignComponentId componentId) {
            String height = getHeight(componentId);
            if (!"100.0%".equals(height)) {
                return;
            }

            setHeight("-1px", componentId);
        }

        /**
         * An anonymous read operation cannot assign a local variable, so the result is passed out
         * through a MutableObject and read after invoke returns.
         */
        @Override
        public boolean isHorizontallyExpanded(DesignComponentId componentId) {
            final MutableObject<Boolean> expanded = new MutableObject<>();
            componentId.getModel()
                    .invoke(new DesignModelReadOperation() {
                        @Override
                        public void execute(DesignModelReadAccess access) {
                            DesignComponent component = access
                                    .getComponent(componentId);
                            String width = component
                                    .getPropertyValue(Properties.WIDTH.getName())
                                    .toString();
                            float expandRatio = (float) component
                                    .getPropertyValue(Properties.EXPAND_RATIO.getName());
                            // Both conditions must hold. For example, width "100.0%" with ratio
                            // 0.5 counts as not expanded here.
                            expanded.setValue(
                                    expandRatio == 1 && "100.0%".equals(width));
                        }
                    });
            return expanded.getValue();
        }

        /**
         * This overload reuses the caller's read access instead of opening a new read operation,
         * so it can be called from inside one.
         */
        @Override
        public boolean isHorizontallyExpanded(DesignComponentId componentId,
                DesignModelReadAccess readAccess) {
            String width = getWidth(componentId, readAccess);
            float expandRatio = (float) getPropertyValue(componentId,
                    readAccess, Properties.EXPAND_RATIO.getName());
            return expandRatio == 1 && "100.0%".equals(width);
        }

        @Override
        public boolean isVerticallyExpanded(DesignComponentId componentId) {
            final MutableObject<Boolean> expanded = new MutableObject<>();
            componentId.getModel()
                    .invoke(new DesignModelReadOperation() {
                        @Override
                        public void execute(DesignModelReadAccess access) {
                            DesignComponent component = access
                                    .getComponent(componentId);
                            String height = component
                                    .getPropertyValue(Properties.HEIGHT.getName())
                                    .toString();
                            // Vertical expansion in a horizontal layout depends on height alone,
                            // and the ratio is ignored.
                            expanded.setValue("100.0%".equals(height));
                        }
                    });
            return expanded.getValue();
        }

        @Override
        public boolean isVerticallyExpanded(DesignComponentId componentId,
                DesignModelReadAccess readAccess) {
            String height = getHeight(componentId, readAccess);
            return "100.0%".equals(height);
        }

        /**
         * On DesignInvalidChangeException the change is logged at SEVERE through
         * GridLayoutSource's logger and not rethrown, so callers get no sign of failure.
         */
        private void setWidthAndExpandRatio(String width, float expandRatio,
                DesignComponentId componentId) {
            try {
                CompositeOperation compositeOperation = new CompositeOperation(
                        new DesignModelOperation[] {
                        new com.vaadin.designer2.model.extension.Property(
                                componentId, Properties.WIDTH.getName(), width),
                        new com.vaadin.designer2.model.extension.Property(
                                componentId, Properties.EXPAND_RATIO.getName(),
                                expandRatio) });
                componentId.getModel().invoke(compositeOperation);
            } catch (DesignInvalidChangeException e) {
                GridLayoutSource.LOGGER.log(Level.SEVERE,
                        "Failed to set width and column expand ratio", e);
            }
        }

    }

    /**
     * This mirrors the horizontal strategy with the axes swapped: height is the main direction and
     * is paired with expand ratio, while width changes alone.
     */
    private static class VerticalLayoutExpandStrategy
            extends OrderedLayoutExpandStrategy {

        @Override
        public void expandHorizontally(DesignComponentId componentId) {
            String parentWidth = getWidth(getParentId(componentId));
            if (parentWidth == null || parentWidth.equals("-1px")) {
                return;
            }

            // Only the width changes here. The expand ratio belongs to the vertical direction in
            // this layout.
            setWidth("100.0%", componentId);
        }

        @Override
        public void unexpandHorizontally(DesignComponentId componentId) {
            String width = getWidth(componentId);
            if (!"100.0%".equals(width)) {
                return;
            }

            setWidth("-1px", componentId);
        }

        @Override
        public void expandVertically(DesignComponentId componentId) {
            String parentHeight = getHeight(getParentId(componentId));
            if (parentHeight == null || parentHeight.equals("-1px")) {
                return;
            }

            // Height "100.0%" and ratio 1 are written together. unexpandVertically writes "-1px"
            // and 0 back only when the height is exactly "100.0%".
            setHeightAndExpandRatio("100.0%", 1, componentId);
        }

        @Override
        public void unexpandVertically(DesignComponentId componentId) {
            String height = getHeight(componentId);
            if (!"100.0%".equals(height)) {
                return;
            }

            setHeightAndExpandRatio("-1px", 0, componentId);
        }

        @Override
        public boolean isHorizontallyExpanded(DesignComponentId componentId) {
            final MutableObject<Boolean> expanded = new MutableObject<>();
            componentId.getModel()
                    .invoke(new DesignModelReadOperation() {
                        @Override
                        public void execute(DesignModelReadAccess access) {
                            DesignComponent component = access
                                    .getComponent(componentId);
                            String width = component
                                    .getPropertyValue(Properties.WIDTH.getName())
                                    .toString();
                            // A width of "100.0%" is enough here, whatever the expand ratio. For
                            // example, ratio 0.5 still counts as horizontally expanded.
                            expanded.setValue("100.0%".equals(width));
                        }
                    });
            return expanded.getValue();
        }

        @Override
        public boolean isHorizontallyExpanded(DesignComponentId componentId,
                DesignModelReadAccess readAccess) {
            String width = getWidth(componentId, readAccess);
            return "100.0%".equals(width);
        }

        @Override
        public boolean isVerticallyExpanded(DesignComponentId componentId) {
            final MutableObject<Boolean> expanded = new MutableObject<>();
            componentId.getModel()
                    .invoke(new DesignModelReadOperation() {
                        @Override
                        public void execute(DesignModelReadAccess access) {
                            DesignComponent component = access
                                    .getComponent(componentId);
                            String height = component
                                    .getPropertyValue(Properties.HEIGHT.getName())
                                    .toString();
                            float expandRatio = (float) component
                                    .getPropertyValue(Properties.EXPAND_RATIO.getName());
                            // Vertical expansion requires both height "100.0%" and ratio 1,
                            // matching what expandVertically writes.
                            expanded.setValue(
                                    expandRatio == 1 && "100.0%".equals(height));
                        }
                    });
            return expanded.getValue();
        }

        @Override
        public boolean isVerticallyExpanded(DesignComponentId componentId,
                DesignModelReadAccess readAccess) {
            String height = getHeight(componentId, readAccess);
            float expandRatio = (float) getPropertyValue(componentId,
                    readAccess, Properties.EXPAND_RATIO.getName());
            return expandRatio == 1 && "100.0%".equals(height);
        }

        /**
         * Failures are logged and swallowed, the same as in setWidthAndExpandRatio in the
         * horizontal strategy.
         */
        private void setHeightAndExpandRatio(String height, float expandRatio,
                DesignComponentId componentId) {
            try {
                CompositeOperation compositeOperation = new CompositeOperation(
                        new DesignModelOperation[] {
                        new com.vaadin.designer2.model.extension.Property(
                                componentId, Properties.HEIGHT.getName(),
                                height),
                        new com.vaadin.designer2.model.extension.Property(
                                componentId, Properties.EXPAND_RATIO.getName(),
                                expandRatio) });
                componentId.getModel().invoke(compositeOperation);
            } catch (DesignInvalidChangeException e) {
                GridLayoutSource.LOGGER.log(Level.SEVERE,
                        "Failed to set height and expand ratio", e);
            }
        }
    }

    /**
     * Expansion in a direction is enabled only when the parent's size in that direction is set and
     * is not "-1px". The subclasses extend this base and check the same condition before they
     * write anything.
     */
    private static class OrderedLayoutExpandStrategy
            extends DefaultDesignExpandStrategy {

        @Override
        public boolean isHorizontalExpandEnabled(DesignComponentId componentId) {
            // For example, a parent width of "-1px" or a missing width disables horizontal expand
            // for every child.
            String width = getWidth(getParentId(componentId));
            return width != null && !"-1px".equals(width);
        }

        @Override
        public boolean isHorizontalExpandEnabled(DesignComponentId componentId,
                DesignModelReadAccess readAccess) {
            DesignComponentId parentId = getParentId(componentId, readAccess);
            String width = getWidth(parentId, readAccess);
            return width != null && !"-1px".equals(width);
        }

        @Override
        public boolean isVerticalExpandEnabled(DesignComponentId componentId) {
            String height = getHeight(getParentId(componentId));
            return height != null && !"-1px".equals(height);
        }

        @Override
        public boolean isVerticalExpandEnabled(DesignComponentId componentId,
                DesignModelReadAccess readAccess) {
            DesignComponentId parentId = getParentId(componentId, readAccess);
            String height = getHeight(parentId, readAccess);
            return height != null && !"-1px".equals(height);
        }

        /**
         * This runs its own read operation on the child's model. The component must have a parent,
         * because getParent().getId() is dereferenced directly.
         */
        protected DesignComponentId getParentId(
                DesignComponentId componentId) {
            MutableObject<DesignComponentId> parent = new MutableObject<>();
            componentId.getModel()
                    .invoke(new DesignModelReadOperation() {
                        @Override
                        public void execute(DesignModelReadAccess access) {
                            DesignComponent parentComponent = access
                                    .getComponent(componentId).getParent();
                            parent.setValue(parentComponent.getId());
                        }
                    });
            return parent.getValue();
        }

        /**
         * This variant reads through an access the caller already holds, with the same requirement
         * that the component has a parent.
         */
        protected DesignComponentId getParentId(
                DesignComponentId componentId,
                DesignModelReadAccess readAccess) {
            DesignComponent designComponent = readAccess
                    .getComponent(componentId);
            return designComponent.getParent().getId();
        }
    }

}
