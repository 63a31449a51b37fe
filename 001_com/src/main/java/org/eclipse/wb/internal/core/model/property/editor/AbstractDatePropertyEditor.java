/*
 * Shows a date property as text and edits it in a popup control built by a subclass. Table
 * activation and the presentation button both go through openDialog, which first stores the
 * property's current value with setCurrentValue, then builds, sizes and places the popup and shows
 * it later on the UI thread. Enter hides the popup, and Esc writes the stored value back. Hiding
 * the popup makes PopupVisibilityListener dispose the control and shell and clear the popup field,
 * so the next open starts fresh. toProperty validates the subclass's editor value before writing
 * it to the property.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import com.vaadin.designer2.eclipse.util.Popup;
import com.vaadin.designer2.model.ModelPropertyValidationResult;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.presentation.ButtonPropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;
import org.eclipse.wb.internal.core.utils.PluginUtils;

/**
 * Base property editor to display a date value and edit it in a popup.
 */
public abstract class AbstractDatePropertyEditor extends TextDisplayPropertyEditor {
  private static final Logger LOGGER =
      Logger.getLogger(AbstractDatePropertyEditor.class.getCanonicalName());
  /**
   * Set each time openDialog runs and cleared to null by PopupVisibilityListener when the popup
   * hides.
   */
  private Control editorControl;
  /**
   * Non-null with a live shell while a popup is open; openDialog relies on this to allow only one
   * popup at a time.
   */
  private Popup popup;

  @Override
  public boolean activate(PropertyTable propertyTable, Property property, Point location)
      throws Exception {
    // No event is passed, so the popup is placed from the property's editor bounds rather than
    // from a button.
    openDialog(propertyTable, property, null);
    return false;
  }

  @Override
  protected String getText(Property property) throws Exception {
    Object date = property.getValue();
    // A null value is shown as an empty string and never reaches getFormattedText.
    if (date != null) {
      return getFormattedText(date);
    }
    return "";
  }

  /**
   * Returns true only when validation passes and setValue succeeds. On a failed validation a
   * warning dialog shows the result's message, or null if it has none, and the property is left
   * unchanged; a setValue exception is logged instead of thrown.
   */
  protected boolean toProperty(Property property) {
    Serializable newPropertyValue = getEditorValue();
    ModelPropertyValidationResult validationResult = property.validate(newPropertyValue);
    if (!validationResult.isSuccess()) {
      MessageDialog dialog = new MessageDialog(PluginUtils.getShell(), property.getTitle(), null,
          validationResult.getMessage().orElse(null), MessageDialog.WARNING,
          new String[] { IDialogConstants.OK_LABEL }, 0);
      dialog.open();
      return false;
    }

    try {
      property.setValue(newPropertyValue);
      return true;
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "Property value not set.", e);
      return false;
    }
  }

  // ///////////////////////////////////////////////////////////////////////////
  //
  // Presentation
  //
  // ///////////////////////////////////////////////////////////////////////////
  private final PropertyEditorPresentation editorPresentation =
      new ButtonPropertyEditorPresentation() {
        @Override
        protected void onClick(PropertyTable propertyTable, Property property, Event event)
            throws Exception {
          openDialog(propertyTable, property, event);
        }
      };

  @Override
  public PropertyEditorPresentation getPresentation() {
    return editorPresentation;
  }

  // ///////////////////////////////////////////////////////////////////////////
  //
  // Popup
  //
  // ///////////////////////////////////////////////////////////////////////////
  private void openDialog(final PropertyTable propertyTable, final Property property, Event event)
      throws Exception {
    // A popup whose shell is already disposed does not block opening a new one.
    if (popup != null && !popup.getShell().isDisposed()) {
      return;
    }

    // Runs before the control is created, so Esc always restores the value the property had when
    // this popup opened.
    setCurrentValue(property);

    popup = new Popup(propertyTable.getShell());

    // Registered before the popup is shown, so hiding it by any means triggers cleanup.
    popup.addPropertyChangeListener(new PopupVisibilityListener());

    editorControl = createEditorControl(popup.getShell(), propertyTable, property);

    popup.getShell().addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        handlePopupKeyPressed(property, e);
      }
    });
    // Packing first makes the bounds read below reflect the popup's preferred size.
    popup.getShell().pack();

    Rectangle popupBounds = popup.getShell().getBounds();
    final int x;
    final int y;
    if (event != null) {
      Rectangle bounds = ((Control) event.widget).getBounds();
      // Aligns the popup's right edge with the button's right edge and places it just above.
      // Example: button x=200, width=20, y=50 and popup 150x80 give x=70 and y=-30, in the table
      // coordinates passed to toDisplay.
      x = bounds.x + bounds.width - popupBounds.width;
      y = bounds.y - popupBounds.height;
    } else {
      Rectangle bounds = propertyTable.getBoundsForPropertyEditor(property);
      x = bounds.x;
      y = bounds.y - popupBounds.height;
    }

    popup.setLocation(propertyTable.toDisplay(x, y));

    // Showing is deferred to a later turn of the UI event loop instead of happening inside the
    // current call.
    Display.getDefault().asyncExec(() -> popup.setVisible(true));
  }

  private void handlePopupKeyPressed(Property property, KeyEvent e) {
    switch (e.keyCode) {
      case SWT.CR:
      case SWT.KEYPAD_CR:
        // Enter only hides the popup; the listener then disposes it.
        popup.setVisible(false);
        break;
      // Esc leaves the popup open.
      case SWT.ESC:
        // restore the value stored when the popup was opened
        setPropertyValue(property);
        break;
      default:
        break;
    }
  }

  private void setPropertyValue(Property property) {
    try {
      // Failures are logged and not rethrown, so the key handler never throws.
      property.setValue(getCurrentValue());
    } catch (Exception ex) {
      LOGGER.log(Level.WARNING, "Can't set property.", ex);
    }
  }

  /**
   * Returns the value stored by {@link #setCurrentValue(Property)}, used to restore the property.
   */
  protected abstract Object getCurrentValue();

  /**
   * Returns current editor value. The data type should be accepted by the property and stored to
   * the model.
   */
  protected abstract Serializable getEditorValue();

  /**
   * Returns string representation of the current date.
   */
  protected abstract String getFormattedText(Object date);

  /**
   * Create control to popup.
   */
  protected abstract Control createEditorControl(Shell parent, PropertyTable propertyTable,
      Property property);

  /**
   * Get the initial value for this property and store it so it can be restored again.
   */
  protected abstract void setCurrentValue(Property property) throws Exception;

  //
  // Listen to the popup window visibility, dispose components if hidden
  //
  private class PopupVisibilityListener implements IPropertyChangeListener {
    @Override
    public void propertyChange(PropertyChangeEvent event) {
      // Acts only when the popup becomes hidden. It disposes the control before the shell, removes
      // itself so it runs once, and nulls popup so openDialog's guard lets the next popup open.
      if (event.getProperty() == "visible" && !((Boolean) event.getNewValue())) {
        editorControl.dispose();
        editorControl = null;
        popup.removePropertyChangeListener(this);
        popup.getShell().dispose();
        popup = null;
      }
    }
  }
}
