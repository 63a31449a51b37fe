package org.eclipse.wb.internal.core.model.property.table;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.PropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.utils.ui.DrawUtils;

/**
 * Stand-in for WindowBuilder's property table: a two-column table of properties, the title on the
 * left and the value on the right. Each value is painted and edited by the property's
 * {@link PropertyEditor}: a click on a value cell selects the row and activates its editor, and the
 * selected row shows the editor's presentation (such as a "..." button) at the right end of its
 * value cell.
 */
public class PropertyTable extends Canvas {
  private static final Logger LOGGER = Logger.getLogger(PropertyTable.class.getName());
  private static final int MARGIN = 4;

  /**
   * Rows form a flat list here. WindowBuilder's table also expands complex properties into nested
   * sub-rows, which this stub never does.
   */
  private Property[] properties = new Property[0];
  private int selection = -1;
  private int top;
  private int rowHeight;
  /** The property whose editor has a control active in its value cell. */
  private Property activeProperty;
  private PropertyEditorPresentation shownPresentation;
  private Property presentationProperty;
  private int presentationWidth;
  private int tooltipRow = -1;

  public PropertyTable(Composite parent, int style) {
    super(parent, style | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
    GC gc = new GC(this);
    try {
      rowHeight = gc.getFontMetrics().getHeight() + 2 * MARGIN;
    } finally {
      gc.dispose();
    }
    addListener(SWT.Paint, event -> paint(event.gc));
    addListener(SWT.Resize, event -> {
      deactivateEditor(true);
      updateScrollBar();
      updatePresentation();
    });
    addListener(SWT.MouseDown, this::mouseDown);
    addListener(SWT.MouseMove, this::mouseMove);
    addListener(SWT.KeyDown, this::keyDown);
    addListener(SWT.Traverse, event -> event.doit = true);
    addListener(SWT.Dispose, event -> hidePresentation());
    getVerticalBar().addListener(SWT.Selection, event -> {
      deactivateEditor(true);
      top = getVerticalBar().getSelection();
      updatePresentation();
      redraw();
    });
  }

  /**
   * Shows the given properties, in the given order. The row of a property with the same title as
   * the selected one stays selected.
   */
  public void setInput(Property[] properties) {
    deactivateEditor(false);
    hidePresentation();
    String selectedTitle = selection >= 0 ? this.properties[selection].getTitle() : null;
    this.properties = properties == null ? new Property[0] : properties.clone();
    selection = -1;
    for (int i = 0; i < this.properties.length && selectedTitle != null; i++) {
      if (selectedTitle.equals(this.properties[i].getTitle())) {
        selection = i;
      }
    }
    top = Math.max(0, Math.min(top, this.properties.length - getVisibleRows()));
    tooltipRow = -1;
    setToolTipText(null);
    updateScrollBar();
    updatePresentation();
    redraw();
  }

  /**
   * @return the value cell of the property, without the presentation, in table coordinates; an
   *         empty rectangle for a property that is not shown
   */
  public Rectangle getBoundsForPropertyEditor(Property property) {
    int row = indexOf(property);
    if (row < 0) {
      return new Rectangle(0, 0, 0, 0);
    }
    Rectangle area = getClientArea();
    int x = getSplitter() + 1;
    int width = area.width - x;
    if (property == presentationProperty) {
      width -= presentationWidth;
    }
    return new Rectangle(x, (row - top) * rowHeight + 1, Math.max(0, width), rowHeight - 1);
  }

  /**
   * Ends the editor control active in a value cell, if any.
   *
   * @param save
   *          true to store the edited value
   */
  public void deactivateEditor(boolean save) {
    Property property = activeProperty;
    activeProperty = null;
    if (property != null) {
      property.getEditor().deactivate(this, property, save);
    }
  }

  private int indexOf(Property property) {
    for (int i = 0; i < properties.length; i++) {
      if (properties[i] == property) {
        return i;
      }
    }
    return -1;
  }

  private int getSplitter() {
    return Math.max(60, getClientArea().width * 2 / 5);
  }

  private int getVisibleRows() {
    return Math.max(1, getClientArea().height / rowHeight);
  }

  private int getRowAt(int y) {
    int row = top + y / rowHeight;
    return row < properties.length ? row : -1;
  }

  private void updateScrollBar() {
    ScrollBar bar = getVerticalBar();
    int visible = getVisibleRows();
    bar.setValues(top, 0, Math.max(properties.length, 1), Math.min(visible,
        Math.max(properties.length, 1)), 1, visible);
  }

  private void paint(GC gc) {
    Rectangle area = getClientArea();
    Color background = getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    Color foreground = getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
    Color lines = getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
    gc.setBackground(background);
    gc.fillRectangle(area);
    int splitter = getSplitter();
    for (int row = top; row < properties.length; row++) {
      int y = (row - top) * rowHeight;
      if (y > area.height) {
        break;
      }
      Property property = properties[row];
      if (row == selection) {
        // The selected row is marked in the title column; the value column stays free for
        // the editor.
        gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
        gc.fillRectangle(0, y, splitter, rowHeight);
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
      } else {
        gc.setForeground(foreground);
      }
      DrawUtils.drawStringCV(gc, property.getTitle(), MARGIN, y, splitter - 2 * MARGIN,
          rowHeight);
      gc.setBackground(background);
      gc.setForeground(foreground);
      int valueWidth = area.width - splitter - 2 * MARGIN;
      if (property == presentationProperty) {
        valueWidth -= presentationWidth;
      }
      try {
        property.getEditor().paint(property, gc, splitter + MARGIN, y, valueWidth, rowHeight);
      } catch (Exception e) {
        LOGGER.log(Level.WARNING, "Painting " + property.getTitle() + " failed", e);
      }
      gc.setForeground(lines);
      gc.drawLine(0, y + rowHeight - 1, area.width, y + rowHeight - 1);
    }
    gc.setForeground(lines);
    gc.drawLine(splitter, 0, splitter, Math.min(area.height,
        (properties.length - top) * rowHeight));
  }

  private void mouseDown(Event event) {
    if (event.button != 1) {
      return;
    }
    setFocus();
    int row = getRowAt(event.y);
    if (row < 0) {
      return;
    }
    select(row);
    int splitter = getSplitter();
    if (event.x > splitter) {
      activate(properties[row], new Point(event.x - splitter - MARGIN, event.y
          - (row - top) * rowHeight));
    }
  }

  private void mouseMove(Event event) {
    int row = getRowAt(event.y);
    if (row == tooltipRow) {
      return;
    }
    tooltipRow = row;
    String tooltip = null;
    if (row >= 0) {
      Property property = properties[row];
      PropertyTooltipProvider provider = property.getEditor().getTooltipProvider();
      tooltip = provider != null ? provider.getTooltip(property) : null;
    }
    setToolTipText(tooltip);
  }

  private void keyDown(Event event) {
    if (properties.length == 0) {
      return;
    }
    if (event.keyCode == SWT.ARROW_DOWN) {
      select(Math.min(properties.length - 1, selection + 1));
    } else if (event.keyCode == SWT.ARROW_UP) {
      select(Math.max(0, selection - 1));
    } else if ((event.character == SWT.CR || event.keyCode == SWT.KEYPAD_CR) && selection >= 0) {
      activate(properties[selection], null);
    }
  }

  private void select(int row) {
    deactivateEditor(true);
    if (row == selection) {
      return;
    }
    selection = row;
    // Scrolls the selected row into view.
    if (row < top) {
      top = row;
    } else if (row >= top + getVisibleRows()) {
      top = row - getVisibleRows() + 1;
    }
    getVerticalBar().setSelection(top);
    updatePresentation();
    redraw();
  }

  private void activate(Property property, Point location) {
    try {
      if (property.getEditor().activate(this, property, location)) {
        activeProperty = property;
      }
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "Editing " + property.getTitle() + " failed", e);
    }
    redraw();
  }

  private void updatePresentation() {
    hidePresentation();
    if (selection < 0 || selection < top || selection >= top + getVisibleRows()) {
      return;
    }
    Property property = properties[selection];
    PropertyEditorPresentation presentation = property.getEditor().getPresentation();
    if (presentation != null) {
      int splitter = getSplitter();
      presentationWidth = presentation.show(this, property, splitter + 1,
          (selection - top) * rowHeight + 1, getClientArea().width - splitter - 1,
          rowHeight - 1);
      shownPresentation = presentation;
      presentationProperty = property;
    }
  }

  private void hidePresentation() {
    if (shownPresentation != null) {
      shownPresentation.hide(this, presentationProperty);
    }
    shownPresentation = null;
    presentationProperty = null;
    presentationWidth = 0;
  }
}
