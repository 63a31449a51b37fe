/*
 * Reads and writes the paper's width, height and scroll offsets as ints; EditorProperties keeps
 * these out of its JSON output.
 */
package com.vaadin.designer2.services.viewport;

/**
 * Properties related to the paper component.
 *
 */
public interface PaperProperties {

    int getPaperHeight();

    void setPaperHeight(int paperHeight);

    int getPaperScrollLeft();

    void setPaperScrollLeft(int scrollLeft);

    int getPaperScrollTop();

    void setPaperScrollTop(int scrollTop);

    int getPaperWidth();

    void setPaperWidth(int paperWidth);
}
