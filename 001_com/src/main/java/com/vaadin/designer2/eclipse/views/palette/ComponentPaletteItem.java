/*
 * Wraps one palette entry, named by a fully qualified class name, in a composite holding either an
 * icon-only Label or a CLabel with icon and short name; the two static factories choose the form
 * and its margins. Mouse listeners, mouse track listeners and the component data keys are set on
 * both the composite and the inner control, so code handling an event from either one sees the
 * same listeners and data.
 */
package com.vaadin.designer2.eclipse.views.palette;

import com.vaadin.designer2.eclipse.views.utils.ViewUtil;

import org.apache.commons.lang3.ClassUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

class ComponentPaletteItem extends Composite {
	private final Control itemControl;

	/**
	 * The icon is inverted when the item's own background is dark, so the background must be set
	 * before asking for the image, as the constructor does. Text is the short class name, so
	 * "com.vaadin.ui.Button" gives "Button".
	 */
	private final LabelProvider labelProvider = new LabelProvider() {
		@Override
		public Image getImage(Object value) {
			Color bgColor = getBackground();
			Image image = ViewUtil.getComponentIcon(project, value.toString());

			if (ViewUtil.isDark(bgColor)) {
				image = ViewUtil.invertImage(image);
			}

			return image;
		}

		@Override
		public String getText(Object value) {
			return ClassUtils.getShortClassName((String) value);
		}
	};

	private final String name;

	private final IProject project;

	private ComponentPaletteItem(IProject project, Composite parent,
			String name, boolean imageOnly, GridLayout layout) {
		super(parent, SWT.NONE);
		this.name = name;
		this.project = project;

		setLayout(layout);

		final String displayName = labelProvider.getText(name);

		if (imageOnly) {
			// The icon tile's background is shifted from the parent's by a different amount for
			// dark and for light parents.
			if (ViewUtil.isDark(parent.getBackground())) {
				setBackground(ViewUtil.getBackgroundColor(
						parent.getBackground(), -5f));
			} else {
				setBackground(ViewUtil.getBackgroundColor(
						parent.getBackground(), 15f));
			}

			Label label = new Label(this, SWT.NONE);
			label.setImage(labelProvider.getImage(name));
			label.setToolTipText(displayName);

			itemControl = label;
		} else {
			setBackground(parent.getBackground());

			// This label is created in this composite, so it is laid out and disposed with the
			// item.
			final CLabel label = new CLabel(this, SWT.NONE);
			label.setImage(labelProvider.getImage(name));
			label.setText(displayName);
			label.setToolTipText(displayName);
			label.addPaintListener(new PaintListener() {

				@Override
				public void paintControl(PaintEvent e) {
					// Copies the parent's background on each paint, keeping the label matched to
					// the parent if that color changes later.
					label.setBackground(parent.getBackground());
				}
			});

			itemControl = label;
		}

		// componentClassName holds the full class name and componentName the short display name.
		setComponentData("componentClassName", name);
		setComponentData("componentName", displayName);
	}

	static ComponentPaletteItem createIconItem(IProject project,
			Composite parent, String name) {
		final GridLayout layout = new GridLayout();
		layout.marginLeft = 8;
		layout.marginTop = 8;
		layout.marginRight = 8;
		layout.marginBottom = 8;

		return new ComponentPaletteItem(project, parent, name, true, layout);
	}

	static ComponentPaletteItem createTextItem(IProject project,
			Composite parent, String name) {
		final GridLayout layout = new GridLayout();
		layout.marginHeight = 0;

		return new ComponentPaletteItem(project, parent, name, false, layout);
	}

	@Override
	public void addMouseListener(MouseListener listener) {
		super.addMouseListener(listener);
		// Mouse events go to the control under the pointer, so the inner label needs the listener
		// too for clicks on it to be seen.
		itemControl.addMouseListener(listener);
	}

	@Override
	public void addMouseTrackListener(MouseTrackListener listener) {
		super.addMouseTrackListener(listener);
		itemControl.addMouseTrackListener(listener);
	}

	public Control getItem() {
		return itemControl;
	}

	public String getName() {
		return name;
	}

	private void setComponentData(String key, Object value) {
		itemControl.setData(key, value);
		setData(key, value);
	}
}
