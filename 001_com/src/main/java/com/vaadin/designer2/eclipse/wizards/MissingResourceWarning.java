/*
 * Shows a warning row in a wizard when the selected Java project is a Maven project without
 * src/main/resources, with a clickable text that creates that folder and adds it to the classpath
 * as a source entry. The constructor or updateState sets currentProject and the show flag.
 * createResourceWarningLabel builds the widgets and applies whatever state was computed before.
 * updateVisibility applies later changes, and does nothing until the widgets exist. After a
 * successful classpath change the warning hides itself and passes the new package fragment root to
 * the optional SourceCreatedListener.
 */
package com.vaadin.designer2.eclipse.wizards;

import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.i18n.Messages;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

public class MissingResourceWarning {

	private static final Logger LOGGER = Logger
			.getLogger(MissingResourceWarning.class.getCanonicalName());
	private static final String MAVEN_STYLE_RESOURCE_PATH = "src/main/resources";

	/**
	 * True only while the warning should be visible. It is recomputed for each project and cleared
	 * after the folder is added.
	 */
	private boolean show = false;
	/**
	 * The link acts on this project. The link is shown only when show is true, and show is only
	 * true when this is non-null.
	 */
	private IJavaProject currentProject;
	private Composite warningComposite;
	private SourceCreatedListener sourceCreatedListener;

	/**
	 * A null element leaves show false. The visibility update here does nothing, because no
	 * widgets exist yet.
	 */
	public MissingResourceWarning(IJavaElement selectedJavaElement) {
		if (selectedJavaElement != null) {
			setStateFromProject(selectedJavaElement.getJavaProject());
		}
	}

	/**
	 * A null root clears the project and hides the warning.
	 */
	public void updateState(IPackageFragmentRoot resourcePackage) {
		setStateFromProject(
				resourcePackage != null ? resourcePackage.getJavaProject()
						: null);
	}

	public void setSourceCreatedListener(
			SourceCreatedListener resourceCreatedListener) {
		this.sourceCreatedListener = resourceCreatedListener;
	}

	public void createResourceWarningLabel(Composite parent, int numColumns) {
		warningComposite = new Composite(parent, SWT.NONE);
		warningComposite.setToolTipText(
				Messages.NewDesignWizard_missing_resource_tooltip);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginLeft = 0;
		rowLayout.center = true;
		warningComposite.setLayout(rowLayout);

		// The layout data must be GridData, because updateVisibility casts it to toggle exclude.
		GridData layoutData = new GridData(SWT.LEFT, SWT.TOP, true, false);
		layoutData.horizontalSpan = numColumns;
		warningComposite.setLayoutData(layoutData);

		CLabel warningLabel = new CLabel(warningComposite, SWT.LEFT);
		warningLabel.setToolTipText(
				Messages.NewDesignWizard_missing_resource_tooltip);
		warningLabel.setImage(ViewUtil.getToolIcon("warning"));
		warningLabel.setFont(parent.getFont());
		warningLabel.setText(Messages.NewDesignWizard_missing_resource);

		// A read-only StyledText is styled by hand to look like a hyperlink; a mouse-up on it runs
		// the folder creation.
		final StyledText link = new StyledText(warningComposite, SWT.READ_ONLY);
		link.setToolTipText(
				Messages.NewDesignWizard_missing_resource_tooltip);
		link.setEditable(false);

		link.setFont(parent.getFont());
		link.setBackground(parent.getBackground());
		link.setCursor(
				parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		link.setText(Messages.NewDesignWizard_create_resource);
		link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				link.selectAll();
				createResourceFolder();
			}
		});

		StyleRange style = new StyleRange();
		style.start = 0;
		// The length is read after setText, so the underline covers the whole message.
		style.length = link.getText().length();
		style.underline = true;
		// RGB (0, 0, 0xFF) is pure blue, the usual link color.
		style.foreground = new Color(link.getDisplay(), 0, 0, 0xFF);
		link.setStyleRange(style);

		// Applies any state computed before the widgets existed.
		updateVisibility();
	}

	private void setStateFromProject(IJavaProject project) {
		currentProject = project;
		show = shouldShowMissingResourceWarning(project);
		updateVisibility();
	}

	/**
	 * Non-Maven projects and a null project never show the warning.
	 */
	private boolean shouldShowMissingResourceWarning(IJavaProject project) {
		if (project != null && VisualDesignerPluginUtil
				.isMavenProject(project.getProject())) {
			if (!project.getProject().getFolder(MAVEN_STYLE_RESOURCE_PATH)
					.exists()) {
				return true;
			}
		}
		return false;
	}

	private void updateVisibility() {
		if (warningComposite != null) {
			((GridData) warningComposite.getLayoutData()).exclude = !show;
			warningComposite.setVisible(show);
			warningComposite.getParent().layout(false);
		}
	}

	private void createResourceFolder() {
		IFolder folder = currentProject.getProject()
				.getFolder(MAVEN_STYLE_RESOURCE_PATH);
		// create resource folder
		if (!folder.exists()) {
			// A creation failure is only logged. The classpath step still runs afterwards.
			try {
				folder.create(IFile.NONE, true, null);
			} catch (CoreException e) {
				LOGGER.log(Level.WARNING,
						"Unable to create folder " + folder, e);
			}
		}
		// mark as source folder
		IClasspathEntry newSourceEntry = JavaCore
				.newSourceEntry(folder.getFullPath());
		try {
			// The new entry is appended last. For example, a classpath of 5 entries becomes 6,
			// with the source entry at index 5.
			IClasspathEntry[] oldClasspath = currentProject.getRawClasspath();
			IClasspathEntry[] newClasspath = Arrays.copyOf(oldClasspath,
					oldClasspath.length + 1);
			newClasspath[newClasspath.length
					- 1] = newSourceEntry;
			currentProject.setRawClasspath(newClasspath,
					new NullProgressMonitor());
			// hide the warning
			show = false;
			updateVisibility();
			if (sourceCreatedListener != null) {
				IPackageFragmentRoot[] newPackageFragmentRoots = currentProject
						.findPackageFragmentRoots(newSourceEntry);
				// Only the first matching root is reported. If none is found, the listener is not
				// called.
				if (newPackageFragmentRoots.length > 0) {
					sourceCreatedListener
							.sourceCreated(newPackageFragmentRoots[0]);
				}
			}
		} catch (JavaModelException e) {
			LOGGER.log(Level.WARNING,
					"Unable to add source folder " + folder, e);
		}
	}

	public interface SourceCreatedListener {

		public void sourceCreated(IPackageFragmentRoot packageFragmentRoot);
	}
}
