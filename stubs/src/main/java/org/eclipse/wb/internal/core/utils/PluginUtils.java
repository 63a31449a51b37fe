package org.eclipse.wb.internal.core.utils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Stand-in for WindowBuilder's property table: workbench helpers of the property editors.
 */
public final class PluginUtils {

  private PluginUtils() {
  }

  /**
   * @return the shell of the active workbench window, or else the display's active shell
   */
  public static Shell getShell() {
    if (PlatformUI.isWorkbenchRunning()) {
      IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      if (window != null) {
        return window.getShell();
      }
    }
    return Display.getDefault().getActiveShell();
  }
}
