/*
 * Popup of a 3x3 grid of clickable cells used to pick an alignment. Each cell gets a style from
 * styleSuffixes and fires a value change with the AlignmentInfo at the same index. After firing,
 * it hides the popup. Listeners register through addValueChangeHandler, and showRelatively centres
 * the popup over a given element before showing it.
 */
package com.vaadin.designer2.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;
import com.vaadin.client.ui.VOverlay;
import com.vaadin.shared.ui.AlignmentInfo;

/**
 * A simple popup used for aligning components within their parent layouts
 */
class AlignPopup extends VOverlay implements HasValueChangeHandlers<AlignmentInfo> {
    /**
     * Row-major order, matching the 3x3 grid and the styleSuffixes index for index. Both arrays
     * must stay 9 long and in step.
     */
    private final AlignmentInfo[] alignments = new AlignmentInfo[]{
            new AlignmentInfo(AlignmentInfo.TOP, AlignmentInfo.LEFT),
            new AlignmentInfo(AlignmentInfo.TOP, AlignmentInfo.CENTER),
            new AlignmentInfo(AlignmentInfo.TOP, AlignmentInfo.RIGHT),
            new AlignmentInfo(AlignmentInfo.MIDDLE, AlignmentInfo.LEFT),
            new AlignmentInfo(AlignmentInfo.MIDDLE, AlignmentInfo.CENTER),
            new AlignmentInfo(AlignmentInfo.MIDDLE, AlignmentInfo.RIGHT),
            new AlignmentInfo(AlignmentInfo.BOTTOM, AlignmentInfo.LEFT),
            new AlignmentInfo(AlignmentInfo.BOTTOM, AlignmentInfo.CENTER),
            new AlignmentInfo(AlignmentInfo.BOTTOM, AlignmentInfo.RIGHT),
    };
    private final String[] styleSuffixes = new String[]{
            "nw", "nc", "ne", "mw", "mc", "me", "sw", "sc", "se"
    };

    /**
     * Its row and column counts drive the constructor loop, so changing them also changes how
     * cellIndex maps into both arrays.
     */
    private Grid main = new Grid(3, 3);

    public AlignPopup() {
        // Passes true for both of VOverlay's auto-hide and modal flags.
        super(true, true);
        setWidget(main);
        addStyleName("v-align-popup");
        main.setCellPadding(0);
        main.setCellSpacing(0);
        for (int row = 0; row < main.getRowCount(); row++) {
            for (int column = 0; column < main.getColumnCount(); column++) {
                // Row-major index into both arrays; for example row 1, column 2 gives 1 * 3 + 2 =
                // 5, which is style "me" and MIDDLE/RIGHT.
                final int cellIndex = row * main.getColumnCount() + column;
                final String className = "v-align-popup-" + styleSuffixes[cellIndex];

                HTML cell = new HTML();
                cell.setStyleName(className);

                cell.addClickHandler(new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        // Fires with this popup as the source, so handlers added through
                        // addValueChangeHandler receive the chosen alignment; the popup then
                        // closes.
                        ValueChangeEvent.fire(AlignPopup.this, alignments[cellIndex]);
                        hide();
                    }
                });
                main.setWidget(row, column, cell);
            }
        }
    }

    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<AlignmentInfo> handler) {
        return addHandler(handler, ValueChangeEvent.getType());
    }

    public void showRelatively(final Element target) {
        // The callback receives the popup's measured size before it becomes visible, which the
        // centring needs.
        setPopupPositionAndShow(new PopupPanel.PositionCallback() {
            public void setPosition(int offsetWidth, int offsetHeight) {
                // Center the popup over the target
                int top = target.getAbsoluteTop() + target.getOffsetHeight() / 2;
                // For example, a target at top 100 with height 40 and a popup 60 high gives 100 +
                // 20 - 30 = 90, which aligns both middles.
                top -= offsetHeight / 2;
                int left = target.getAbsoluteLeft() + target.getOffsetWidth() / 2;
                left -= offsetWidth / 2;
                setPopupPosition(left, top);
            }
        });
    }

}
