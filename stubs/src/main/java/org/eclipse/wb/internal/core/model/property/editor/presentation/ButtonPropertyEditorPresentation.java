package org.eclipse.wb.internal.core.model.property.editor.presentation;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * Stand-in for WindowBuilder's property table: a "..." button at the right end of the selected
 * property's value cell. A click calls {@link #onClick(PropertyTable, Property, Event)}.
 */
public abstract class ButtonPropertyEditorPresentation extends PropertyEditorPresentation {
  private static final Logger LOGGER =
      Logger.getLogger(ButtonPropertyEditorPresentation.class.getName());

  /**
   * One button per table, since the presentation is shared by every property of its editor.
   */
  private final Map<PropertyTable, Button> buttons = new HashMap<>();

  @Override
  public int show(final PropertyTable propertyTable, final Property property, int x, int y,
      int width, int height) {
    hide(propertyTable, property);
    Button button = new Button(propertyTable, SWT.PUSH);
    button.setText("...");
    button.setBounds(x + width - height, y, height, height);
    button.addListener(SWT.Selection, event -> {
      try {
        onClick(propertyTable, property, event);
      } catch (Exception e) {
        LOGGER.log(Level.WARNING, "Editing " + property.getTitle() + " failed", e);
        MessageDialog.openError(propertyTable.getShell(), property.getTitle(),
            Objects.toString(e.getMessage(), e.toString()));
      }
      if (!propertyTable.isDisposed()) {
        propertyTable.redraw();
      }
    });
    buttons.put(propertyTable, button);
    return height;
  }

  @Override
  public void hide(PropertyTable propertyTable, Property property) {
    Button button = buttons.remove(propertyTable);
    if (button != null && !button.isDisposed()) {
      button.dispose();
    }
  }

  /**
   * Called when the button is clicked; the event's widget is the button.
   */
  protected abstract void onClick(PropertyTable propertyTable, Property property, Event event)
      throws Exception;
}
