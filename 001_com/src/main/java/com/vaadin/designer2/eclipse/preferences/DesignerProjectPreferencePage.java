/*
 * Builds a per-project property page with three groups: the default designer version, the server
 * hostname and port with an Automatic switch, and a getters check box. Every value is read from
 * and written to VisualDesignerPreferences for the IProject that getProject adapts from the page
 * element. With Automatic off, performOk resolves the hostname and test-binds the port, showing an
 * error decoration and keeping the page open on failure. Combo indices are mapped back through
 * DesignerVersion.getVersionTitles, the same list that filled the combo.
 */
package com.vaadin.designer2.eclipse.preferences;

import com.vaadin.designer2.eclipse.util.AdapterUtils;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Preference page for Visual Designer preferences.
 * <p>
 * These settings are project-specific.
 *
 */
public class DesignerProjectPreferencePage extends PropertyPage {

    private Button generateGetters;
    private Button automaticHostnamePort;

    private Text hostname;
    private ControlDecoration hostnameErrorDecoration;
    private Text port;
    private ControlDecoration portErrorDecoration;
    private Combo designerVersion;

    @Override
    public boolean performOk() {
        // Validation runs only for manual entry. The hostname is checked first, so an unresolvable
        // host stops before the port test, which also needs the host. Returning false keeps the
        // page open.
        if (!automaticHostnamePort.getSelection()) {
            if (!isHostNameValid()) {
                hostnameErrorDecoration.show();
                return false;
            } else {
                hostnameErrorDecoration.hide();
            }
            if (!isPortValid()) {
                portErrorDecoration.show();
                return false;
            } else {
                portErrorDecoration.hide();
            }
        }
        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();
        // The hostname text is stored even in automatic mode, where it may be empty.
        preferences.setServerAddress(getProject(), hostname.getText());

        // An empty port is stored as 0, which createServerContents treats as unset because it
        // shows only positive ports.
        if (StringUtils.isEmpty(port.getText())) {
            preferences.setServerPort(getProject(), 0);
        } else {
            try {
                // For example, "8080" is stored as 8080.
                preferences.setServerPort(getProject(),
                        Integer.parseInt(port.getText()));
            } catch (NumberFormatException e) {
                // Unparsable text (possible in automatic mode) keeps the stored port.
            }
        }

        preferences.setAutomaticServerAddressResolving(getProject(),
                automaticHostnamePort.getSelection());

        List<String> versions = DesignerVersion.getVersionTitles();
        // The index maps back to a caption only because the combo was filled from this same list.
        // An index of -1 (no selection) leaves the stored designer unchanged.
        int versionIndex = designerVersion.getSelectionIndex();
        if (versionIndex >= 0) {
            String version = versions.get(versionIndex);
            preferences.setDefaultDesigner(getProject(), version);
        }

        preferences.setGenerateGetters(getProject(),
                generateGetters.getSelection());

        return super.performOk();
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite page = new Composite(parent, SWT.FILL);
        RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
        rowLayout.fill = true;
        rowLayout.spacing = 10;
        page.setLayout(rowLayout);
        createDesignerSelection(page);
        createServerContents(page);
        createJavaSettings(page);
        PreferencePageUtils.createWarnings(page);
        PreferencePageUtils.createLinks(page);
        return page;
    }

    private void createJavaSettings(Composite parent) {
        Group group = new Group(parent, SWT.BORDER);
        group.setText("Java settings");
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        group.setLayout(layout);

        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();
        generateGetters = new Button(group, SWT.CHECK);
        generateGetters.setText("Generate public getters");
        generateGetters
                .setSelection(preferences.isGenerateGetters(getProject()));
    }

    protected IProject getProject() {
        // The page element is the object whose properties are open; it is adapted to the project
        // under which all settings on this page are keyed.
        return AdapterUtils.getAdapter(getElement(), IProject.class);
    }

    @Override
    protected void performDefaults() {
        super.performDefaults();

        hostname.setText(""); //$NON-NLS-1$
        hostname.setEnabled(false);
        port.setText(""); //$NON-NLS-1$
        port.setEnabled(false);
        automaticHostnamePort.setSelection(true);
        hostnameErrorDecoration.hide();
        portErrorDecoration.hide();

        // Index 0 is always "Latest": getVersionTitles keeps declaration order, and LATEST is
        // declared first and always available.
        designerVersion.select(0);

        generateGetters.setSelection(false);
    }

    private void createDesignerSelection(Composite parent) {
        Group group = new Group(parent, SWT.BORDER);
        group.setText("Designer settings");
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        group.setLayout(layout);

        Label label = new Label(group, SWT.LEFT | SWT.SINGLE);
        label.setText("Default Designer Version:");
        designerVersion = new Combo(group, SWT.LEFT | SWT.SINGLE);
        List<String> versions = DesignerVersion.getVersionTitles();
        designerVersion.setItems(versions.toArray(new String[versions.size()]));

        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();
        String defaultDesigner = preferences.getDefaultDesigner(getProject());
        // A null or unknown stored caption maps to LATEST. If the stored version's bundle is not
        // installed, indexOf gives -1, Combo.select ignores that index, and the combo shows no
        // selection.
        DesignerVersion version = DesignerVersion.getVersion(defaultDesigner);
        designerVersion.select(versions.indexOf(version.getCaption()));
    }

    private void createServerContents(Composite parent) {
        Group group = new Group(parent, SWT.BORDER);
        group.setText("Server settings");
        GridLayout layout = new GridLayout();
        // Four columns put hostname, the ":" label, port and the Automatic box on one row.
        layout.numColumns = 4;
        group.setLayout(layout);

        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();

        hostname = new Text(group, SWT.LEFT | SWT.SINGLE);
        hostname.setMessage("Hostname/ip");
        // A null address leaves the field empty, so the "Hostname/ip" hint shows.
        if (preferences.getServerAddress(getProject()) != null) {
            hostname.setText(preferences.getServerAddress(getProject()));
        }
        hostname.setEnabled(
                !preferences.isAutomaticServerAddressResolving(getProject()));

        // Hidden until performOk finds the hostname invalid; it is hidden again once the hostname
        // passes.
        hostnameErrorDecoration = new ControlDecoration(hostname,
                SWT.TOP | SWT.RIGHT);
        hostnameErrorDecoration.setImage(VisualDesignerPluginUtil
                .getDefaultIcon("IMG_DEC_FIELD_ERROR"));
        hostnameErrorDecoration
                .setDescriptionText("Hostname/ip address is invalid");
        hostnameErrorDecoration.hide();

        Label label = new Label(group, SWT.LEFT | SWT.SINGLE);
        label.setText(":");

        port = new Text(group, SWT.LEFT | SWT.SINGLE);
        port.setMessage("Port");
        // A stored port of 0 or less leaves the field empty with its "Port" hint.
        if (preferences.getServerPort(getProject()) > 0) {
            port.setText(preferences.getServerPort(getProject()) + "");
        }
        port.setEnabled(
                !preferences.isAutomaticServerAddressResolving(getProject()));

        portErrorDecoration = new ControlDecoration(port, SWT.TOP | SWT.RIGHT);
        portErrorDecoration.setImage(VisualDesignerPluginUtil.getDefaultIcon(
                "IMG_DEC_FIELD_ERROR"));
        portErrorDecoration.setDescriptionText("port is reserved");
        portErrorDecoration.hide();

        automaticHostnamePort = new Button(group, SWT.CHECK);
        automaticHostnamePort.setText("Automatic");
        automaticHostnamePort.setSelection(
                preferences.isAutomaticServerAddressResolving(getProject()));
        automaticHostnamePort.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                hostname.setEnabled(!automaticHostnamePort.getSelection());
                port.setEnabled(!automaticHostnamePort.getSelection());
            }
        });
    }

    /**
     * InetAddress.getByName accepts names and literal IPs. An empty field resolves to the loopback
     * address, so it passes.
     */
    private boolean isHostNameValid() {
        try {
            InetAddress.getByName(hostname.getText());
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * Tries to bind a ServerSocket (backlog 0 means the default) to the port on that host. Any
     * exception returns false: non-numeric text, a port outside 0 to 65535, an address that is not
     * local, or a port in use. Port "0" binds an ephemeral port and passes. The finally block
     * closes the socket, so the check does not keep the port.
     */
    private boolean isPortValid() {
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(Integer.parseInt(port.getText()), 0,
                    InetAddress.getByName(hostname.getText()));
        } catch (Exception e1) {
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

}
