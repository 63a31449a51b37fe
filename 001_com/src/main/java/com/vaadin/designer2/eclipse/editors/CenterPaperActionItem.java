/*
 * Adds a push button to the editor toolbar that asks the editor's ViewPortService to center the
 * paper.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class CenterPaperActionItem extends EditorToolBarController.VaadinEditorActionItem {

	public CenterPaperActionItem(VaadinEditorPart editorPart) {
		super(editorPart);
	}

	@Override
	public void createItem(ToolBar toolBar) {
		final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(getIcon(toolBar, "center_page"));
		item.setToolTipText(Messages.Toolbar_page_center);
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The service is looked up on every click by the editor's service factory id.
				// After centering, changed(item) is called.
				ViewPortService service = ServiceFactory.getService(getVaadinEditorPart().getEditor().getServiceFactoryId(), ViewPortService.class);
				service.centerPaper();
				changed(item);
			}
		});
	}
}
