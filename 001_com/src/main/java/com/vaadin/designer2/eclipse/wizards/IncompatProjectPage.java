/*
 * A wizard page that only reports an incompatible project: its error message states the problem,
 * it is marked incomplete, and its body is a wrapping link text whose anchors open in a browser.
 * The wording depends on VisualDesignerPluginUtil.isDesigner1Installed().
 */
package com.vaadin.designer2.eclipse.wizards;

import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.i18n.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

class IncompatProjectPage extends WizardPage {
	IncompatProjectPage() {
		super(Messages.NewDesignWizard_incompatible_project_page_name);
		setTitle(Messages.NewDesignWizard_title);
		setErrorMessage(Messages.NewDesignWizard_incompatible_project_short_description);
		WizardUtils.setVaadinIcon(this);
		// Nothing shown here ever marks the page complete, so the wizard cannot finish while it is
		// showing.
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Link message = new Link(parent, SWT.WRAP);
		// Open clicked links in a browser.
		message.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// For an SWT Link, e.text holds the clicked anchor's href, or the anchor text when
				// it has no href.
				VisualDesignerPluginUtil.openURL(e.text);
			}
		});
		message.setText(VisualDesignerPluginUtil.isDesigner1Installed()
				? Messages.NewDesignWizard_incompatible_project_description_designer1_installed
				: Messages.NewDesignWizard_incompatible_project_description);
		setControl(message);
		message.setLayoutData(new GridData(GridData.FILL_BOTH));
	}
}
