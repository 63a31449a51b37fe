/*
 * Keeps one div per Direction as a resize handle, created once and appended to the paper element.
 * showRelativeTo sets the target, and updatePosition places each handle with a BorderStyleCommand
 * from the target's offset within the paper and its size. startMonitoring creates an Animator on
 * first use and subscribes updatePosition to AnimationEvent on the bus. stopMonitoring only pauses
 * the animator, while detach removes the handles, the subscription and the animator.
 * setPaperElement must come before initResizingElements, which appends to that element.
 */
package com.vaadin.designer2.client.extensions;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.vaadin.designer2.client.events.AnimationEvent;
import com.vaadin.designer2.client.util.Direction;

import java.util.EnumMap;
import java.util.Map;

/**
 * The eight resize handles drawn around the selected component on the paper.
 * While monitoring, the handles follow the component on every animation
 * frame.
 */
public class VResizingExtension {

    private static final String CLASSNAME = "v-resizing-handle";

    /**
     * EnumMap iterates in Direction declaration order and holds at most one handle per direction.
     */
    private final Map<Direction, Element> borderMap = new EnumMap<>(
            Direction.class);

    private Element paperElement;
    private Widget target;
    private Animator animator;
    private HandlerRegistration animationRegistration;

    public void setPaperElement(Element paperElement) {
        this.paperElement = paperElement;
    }

    /**
     * Creates the handles, hidden, inside the paper element.
     */
    public void initResizingElements() {
        // A repeated call reuses the existing handles, hides them and appends them again;
        // appendChild moves a node that is already in the DOM, so no duplicates arise.
        for (Direction direction : Direction.values()) {
            Element handle = borderMap.get(direction);
            if (handle == null) {
                handle = DOM.createDiv();
                // For a constant named TOP_LEFT the classes would be "v-resizing-handle
                // v-resizing-handle-top-left".
                handle.setClassName(CLASSNAME + " " + CLASSNAME + "-"
                        + direction.name().toLowerCase().replace('_', '-'));
                borderMap.put(direction, handle);
            }
            handle.getStyle().setProperty("display", "none");
            paperElement.appendChild(handle);
        }
    }

    public Map<Direction, Element> getBorderMap() {
        return borderMap;
    }

    public void startMonitoring(EventBus eventBus) {
        // The handler is registered only together with the first Animator, so updatePosition is
        // never subscribed twice; later calls only restart a stopped animator.
        if (animator == null) {
            animator = new Animator(eventBus);
            animationRegistration = eventBus.addHandler(AnimationEvent.TYPE,
                    event -> updatePosition());
        }
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    public void stopMonitoring() {
        // Keeps the animator and the subscription, so a later startMonitoring resumes with the
        // same ones.
        if (animator != null) {
            animator.stop();
        }
    }

    /**
     * Removes the handles from the page.
     */
    public void detach() {
        for (Element handle : borderMap.values()) {
            handle.removeFromParent();
        }
        // The registration is non-null exactly while the animator exists, since startMonitoring
        // sets both together and this block clears both; borderMap keeps its handles, so
        // initResizingElements can append them again.
        if (animationRegistration != null) {
            animationRegistration.removeHandler();
            animationRegistration = null;
            animator.stop();
            animator = null;
        }
    }

    /**
     * Puts the handles around the given widget, or hides them for null.
     */
    public void showRelativeTo(Widget widget) {
        // A null target hides the handles at once; a non-null one is placed now and, while
        // monitoring runs, again on every animation frame.
        target = widget;
        updatePosition();
    }

    private void updatePosition() {
        // The handles are also hidden when the target is detached or no paper element is set.
        boolean show = target != null && target.isAttached()
                && paperElement != null;
        for (Map.Entry<Direction, Element> entry : borderMap.entrySet()) {
            Element handle = entry.getValue();
            if (show) {
                // Offsets are taken relative to the paper element; for example, a target at
                // absolute top 150 inside a paper at absolute top 100 gets top 50.
                double top = target.getAbsoluteTop()
                        - paperElement.getAbsoluteTop();
                double left = target.getAbsoluteLeft()
                        - paperElement.getAbsoluteLeft();
                BorderStyleCommand.forDirection(entry.getKey()).apply(top,
                        left, target.getOffsetWidth(),
                        target.getOffsetHeight(), handle.getStyle());
                // Clearing the inline display undoes the "none" set while hidden, so the display
                // from the stylesheet applies again.
                handle.getStyle().clearDisplay();
            } else {
                handle.getStyle().setProperty("display", "none");
            }
        }
    }
}
