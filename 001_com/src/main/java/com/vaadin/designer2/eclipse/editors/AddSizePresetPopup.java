/*
 * Small popup for naming a new size preset, with a header, a text field and Cancel and Add buttons
 * inside a Popup shell. Cancel just hides it. Add, or pressing Enter in the field, passes the
 * current text to the registered ActionListeners. Callers construct it, register listeners and
 * then call showAtLocation. That call moves and shows the shell and fills the field with a default
 * name, selected so that typing replaces it.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.eclipse.util.Popup;
import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.i18n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddSizePresetPopup {
	private Button actionButton;
	private Button cancelButton;
	/**
	 * Listeners are notified in registration order. Adding the same listener twice makes it fire
	 * twice, and remove drops only the first occurrence.
	 */
	private List<ActionListener> listeners = new ArrayList<>();
	private final Popup popup;
	private Text textField;

	public AddSizePresetPopup(Shell parent) {
		popup = new Popup(parent);
		initWidgets();
		bind();
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	public Popup getPopup() {
		return popup;
	}

	public void pack() {
		popup.getShell().pack();
	}

	public void removeActionListener(ActionListener listener) {
		listeners.remove(listener);
	}

	public void showAtLocation(int x, int y) {
		getPopup().setLocation(x, y);
		getPopup().setVisible(true);
		textField.setText(Messages.Size_preset_preset_name);
		textField.selectAll();
	}

	private void bind() {
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				popup.setVisible(false);
			}
		});
		actionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onActionDone();
			}
		});
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Both the main Return key and the keypad Enter key confirm, the same as clicking
				// Add.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					onActionDone();
				}
			}
		});
	}

	private void initWidgets() {
		Composite body = new Composite(popup.getShell(), SWT.BORDER);
		// Three columns: the icon and header share the first row and the text field spans all
		// three. On the last row Cancel takes two columns on the left and Add one on the right.
		body.setLayout(new GridLayout(3, false));

		Label icon = new Label(body, SWT.NONE);
		icon.setImage(ViewUtil.getToolIcon("plus"));

		Label header = new Label(body, SWT.NONE);
		header.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		header.setText(Messages.Size_preset_add_current_as_preset);

		textField = new Text(body, SWT.BORDER);
		textField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		cancelButton = new Button(body, SWT.NONE);
		cancelButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		cancelButton.setText(Messages.Size_preset_action_cancel);

		actionButton = new Button(body, SWT.NONE);
		actionButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		actionButton.setAlignment(SWT.LEFT);
		actionButton.setText(Messages.Size_preset_action_add);
	}

	private void onActionDone() {
		for (ActionListener listener : listeners) {
			// The text is passed exactly as typed, even if empty, and the popup is hidden after
			// each listener call.
			listener.onActionDone(textField.getText());
			popup.setVisible(false);
		}
	}
	
	public interface ActionListener {
		void onActionDone(String text);
	}
}
