/*
 * Adds a toolbar item whose popup lets the user open the editor's external preview URL in a
 * browser, view it as a QR code, and choose whether browsers on other machines may connect. The
 * popup reads and writes the remote-connection permission and the connected-browser count through
 * the ExternalConnectionService looked up by the editor's service factory id. A "url" part
 * property change refreshes the link. The first popup property change while it is visible
 * registers for connection-count events, and disposing the toolbar unregisters them.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.eclipse.util.DefaultPopupToolItem;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.QRCode;
import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.services.ExternalConnectionService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.external.ExternalConnectionListener;

import java.text.MessageFormat;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

public class BrowserPreviewActionItem extends EditorToolBarController.VaadinEditorActionItem {

	private class BrowserPreviewPopup extends DefaultPopupToolItem implements ExternalConnectionListener, IPropertyChangeListener, DisposeListener {

		private Composite body;
		private Label connections;
		private GridData connectionsLayoutData;
		private Label description;
		private StyledText link;
		private Button linkIcon;
		private Button onlyLocal;
		private GridData qrCodeLayoutData;
		private QRCode qrCode;

		public BrowserPreviewPopup(ToolBar toolBar) {
			super(toolBar);
			initControls();
			updateLink();
			// Lets a "url" part property change reach propertyChange, so the link follows the
			// editor's external URL.
			getVaadinEditorPart().addPartPropertyListener(this);
			// The same listener also watches the popup. When a change arrives while the popup is
			// visible, it moves over to the connection service and stops watching the popup.
			getPopup().addPropertyChangeListener(this);
		}

		@Override
		public void onConnectionCountChanged() {
			// The label update is posted with asyncExec so that it runs on the UI thread,
			// whichever thread reports the change.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					updateConnectionsControlVisibility();
				}
			});
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if ("url".equals(event.getProperty())) {
				updateLink();
			} else if (getPopup().isVisible() && canUseServiceFactory()) {
				// start listening for connection changes once the popup is first shown
				getExternalConnectionService().addExternalConnectionListener(this);
				getPopup().removePropertyChangeListener(this);
			}
		}

		@Override
		public void widgetDisposed(DisposeEvent e) {
			if (canUseServiceFactory()) {
				// Undoes the registration made in propertyChange the first time the popup was seen
				// visible.
				getExternalConnectionService().removeExternalConnectionListener(this);
			}
		}

		private void showOnlyLocal(boolean onlyLocal) {
			if (canUseServiceFactory()) {
				// The checkbox means local only, so the service flag is its inverse. Checking it
				// disables remote connections and hides the QR code.
				getExternalConnectionService().setRemoteConnectionsAllowed(!onlyLocal);
				setQRCodeVisible(!onlyLocal);
				if (onlyLocal) {
					description.setText(Messages.Editor_external_connection_local_desc);
				} else {
					description.setText(Messages.Editor_external_connection_remote_desc);
				}

				setConnectionsControlVisible(!onlyLocal);
				updateLink();
				repack();
			}
		}

		protected void updateConnectionsControlVisibility() {
			if (canUseServiceFactory()) {
				int count = getExternalConnectionService().getExternalConnectionCount();
				if (count > 0) {
					connections.setText(MessageFormat.format(Messages.Editor_external_connection_external_browsers_connected, count));
				} else {
					connections.setText(Messages.Editor_external_connection_no_external_browsers);
				}
				// The warning row stays when remote connections are allowed, or when local-only is
				// checked but browsers are still connected. For example, checked with a count of 0
				// hides it, while checked with a count of 2 keeps it showing the connected
				// message.
				setConnectionsControlVisible(!onlyLocal.getSelection() || count > 0);
			}
		}

		private ExternalConnectionService getExternalConnectionService() {
			return ServiceFactory.getService(getVaadinEditorPart().getEditor().getServiceFactoryId() , ExternalConnectionService.class);
		}

		private boolean canUseServiceFactory() {
			return ServiceFactory.isProviderAvailable(getVaadinEditorPart().getEditor().getServiceFactoryId());
		}

		private String getEditorUrl() {
			String url = getVaadinEditorPart().getExternalURL();
			// A null URL becomes an empty string, so the link text, the QR code and the browser
			// call all get a non-null value.
			if (url == null) {
				url = "";
			}
			return url;
		}

		private void initConnectionsControls() {
			Composite composite = new Composite(body, SWT.NONE);
			connectionsLayoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);

			// setConnectionsControlVisible toggles exclude later to drop this row from the grid
			// without disposing it.
			connectionsLayoutData.exclude = false;
			composite.setLayoutData(connectionsLayoutData);
			RowLayout layout = new RowLayout(SWT.HORIZONTAL);
			composite.setLayout(layout);

			Label warningIcon = new Label(composite, SWT.NONE);
			warningIcon.setImage(ViewUtil.getToolIcon("warning"));

			connections = new Label(composite, SWT.CENTER);
			connections.setForeground(new Color(connections.getDisplay(), 255, 105, 97));
		}

		private void initControls() {
			body = new Composite(getPopup().getShell(), SWT.BORDER);
			body.setBackground(new Color(body.getDisplay(), 255, 255, 255));
			initLinkControls();

			qrCode = new QRCode(body, SWT.NONE);
			qrCode.setSize(150, 150);
			// Spans three rows, so the link, the description and the checkbox stack beside it in
			// the two-column layout.
			qrCodeLayoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 3);
			qrCode.setLayoutData(qrCodeLayoutData);
			// Starts hidden, with a one-column body, whatever the stored permission is. Only
			// showOnlyLocal turns it on.
			setQRCodeVisible(false);

			description = new Label(body, SWT.WRAP);
			GridData descriptionLayoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
			descriptionLayoutData.grabExcessHorizontalSpace = true;
			// A fixed width hint gives the wrapping label a width to wrap at, instead of letting
			// it grow to its full text length.
			descriptionLayoutData.widthHint = 290;
			description.setLayoutData(descriptionLayoutData);
			description.setBackground(new Color(description.getDisplay(), 255, 255, 255));
			description.setText(getExternalConnectionService().isRemoteConnectionsAllowed()
					? Messages.Editor_external_connection_remote_desc : Messages.Editor_external_connection_local_desc);

			onlyLocal = new Button(body, SWT.CHECK);
			onlyLocal.setBackground(new Color(onlyLocal.getDisplay(), 255, 255, 255));
			onlyLocal.setText(Messages.Editor_external_connection_allow_local_only);
			// The checkbox starts checked when the service does not allow remote connections.
			onlyLocal.setSelection(!getExternalConnectionService().isRemoteConnectionsAllowed());
			onlyLocal.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					showOnlyLocal(onlyLocal.getSelection());
				}
			});

			initConnectionsControls();
			updateConnectionsControlVisibility();
		}

		private void initLinkControls() {
			Composite composite = new Composite(body, SWT.NONE);
			composite.setBackground(new Color(body.getDisplay(), 255, 255, 255));
			RowLayout layout = new RowLayout(SWT.HORIZONTAL);
			layout.center = true;
			composite.setLayout(layout);
			link = new StyledText(composite, SWT.READ_ONLY);
			link.setEditable(false);
			link.setCursor(body.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			link.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseUp(MouseEvent e) {
					link.selectAll();
					openExternalUrl();
				}
			});

			linkIcon = new Button(composite, SWT.FLAT);
			linkIcon.setImage(ViewUtil.getToolIcon("ext"));
			linkIcon.setToolTipText(Messages.Editor_external_preview_open);
			linkIcon.setCursor(body.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			linkIcon.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					openExternalUrl();
				}
			});
		}

		private void openExternalUrl() {
			VisualDesignerPluginUtil.openURL(getEditorUrl());
		}

		private void setConnectionsControlVisible(boolean visible) {
			connectionsLayoutData.exclude = !visible;
		}

		private void setQRCodeVisible(boolean visible) {
			qrCodeLayoutData.exclude = !visible;
			qrCode.setVisible(visible);
			if (visible) {
				// The column count follows the QR code. Two columns put it beside the text, and
				// one column stacks the remaining controls.
				body.setLayout(new GridLayout(2, false));
			} else {
				body.setLayout(new GridLayout(1, false));
			}
		}

		private void updateLink() {
			String url = getEditorUrl();
			// Without a service provider, the link and the QR code keep whatever they showed
			// before.
			if (canUseServiceFactory()) {
				link.setText(url);

				StyleRange style = new StyleRange();
				style.start = 0;
				// The underline style covers the whole URL from offset 0 to its length. For an
				// empty URL it covers nothing.
				style.length = link.getText().length();
				style.underline = true;
				style.foreground = new Color(link.getDisplay(), 0, 0, 255);
				link.setStyleRange(style);

				try {
					// A failure to encode the QR code is reported in the background and does not
					// interrupt the link update.
					qrCode.setCode(getEditorUrl());
				} catch (Exception e) {
					VisualDesignerPluginUtil.handleBackgroundException(e);
				}
			}
		}
	}

	public BrowserPreviewActionItem(VaadinEditorPart editorPart) {
		super(editorPart);
	}

	@Override
	public void createItem(ToolBar toolBar) {
		BrowserPreviewPopup popupItem = new BrowserPreviewPopup(toolBar);
		popupItem.setToolTipText(Messages.Editor_external_preview_hint);
		popupItem.setIcon(getIcon(toolBar, "ext_view"));
		toolBar.addDisposeListener(popupItem);
	}

}
