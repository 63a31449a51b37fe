package org.eclipse.wb.internal.core.utils.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Stand-in for WindowBuilder's property table: a resizable JFace dialog whose size and place are
 * kept in the dialog settings of the given plug-in, one section per dialog class.
 */
public abstract class ResizableDialog extends Dialog {
  private final AbstractUIPlugin plugin;

  public ResizableDialog(Shell parentShell, AbstractUIPlugin plugin) {
    super(parentShell);
    this.plugin = plugin;
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected IDialogSettings getDialogBoundsSettings() {
    if (plugin == null) {
      return null;
    }
    IDialogSettings settings = plugin.getDialogSettings();
    String sectionName = getClass().getName();
    IDialogSettings section = settings.getSection(sectionName);
    return section != null ? section : settings.addNewSection(sectionName);
  }
}
