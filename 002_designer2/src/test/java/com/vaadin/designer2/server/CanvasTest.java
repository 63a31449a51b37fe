/*
 * Drives the editor canvas from the server side. A TestEditorUI's content is put on an
 * EditablePaper inside an EditorViewport, with the info bar and resizing extensions attached to
 * the paper. Each test calls an RPC interface as a client would, through a Proxy that hands the
 * call to the connector's ServerRpcManager. Results are read back from the design model through
 * PropertyUtil, from the SelectionService and ViewPortService found under TestDesign.CONTEXT_PATH,
 * and from the paper's shared state. JUnit creates a new instance for each test, so every test
 * gets a fresh design, which close() disposes afterwards.
 */
package com.vaadin.designer2.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.TestDesign;
import com.vaadin.designer2.TestEditorUI;
import com.vaadin.designer2.client.extensions.ResizingExtensionServerRpc;
import com.vaadin.designer2.client.extensions.SizingIndicatorsServerRpc;
import com.vaadin.designer2.client.layouts.EditableAbsoluteLayoutConnector.PostEditUpdatePositionRpc;
import com.vaadin.designer2.client.ui.InfoBarExtensionServerRpc;
import com.vaadin.designer2.client.ui.components.root.EditorViewportServerRpc;
import com.vaadin.designer2.client.ui.components.root.PaperServerRpc;
import com.vaadin.designer2.client.util.UnitValue;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.server.extensions.AbstractResizingRpc;
import com.vaadin.designer2.server.extensions.ResizingExtension;
import com.vaadin.designer2.server.resources.GridTextureResource;
import com.vaadin.designer2.services.SelectionService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.designer2.ui.info.properties.PropertyUtil;
import com.vaadin.server.ClientConnector;
import com.vaadin.server.ServerRpcManager;
import com.vaadin.server.ServerRpcMethodInvocation;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;
import com.vaadin.shared.communication.ServerRpc;
import com.vaadin.shared.ui.AlignmentInfo;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

/**
 * The server side of what the canvas sends: each RPC of the paper, the viewport and the paper's
 * extensions, as the client calls it, changes the design model or the editor's services.
 */
public class CanvasTest {

    /**
     * The button is the root's child 0 and the absolute layout child 1; its label, child 1,0, is
     * placed 20px from the top and 30px from the left.
     */
    private static final String DESIGN = "<!doctype html><html><head></head><body>"
            + "<vaadin-vertical-layout>"
            + "<vaadin-button>A</vaadin-button>"
            + "<vaadin-absolute-layout width=\"400px\" height=\"200px\">"
            + "<vaadin-label :top=\"20px\" :left=\"30px\">B</vaadin-label>"
            + "</vaadin-absolute-layout>"
            + "</vaadin-vertical-layout></body></html>";

    /**
     * Field initializers run in order, so the design exists before the UI whose content the
     * constructor takes as the design's root.
     */
    private final TestDesign design = new TestDesign(DESIGN);
    private final TestEditorUI ui = new TestEditorUI();
    private final EditablePaper paper = new EditablePaper();
    private final EditorViewport viewport = new EditorViewport();
    private final InfoBarExtension infoBar = new InfoBarExtension();
    private final ResizingExtension resizing = new ResizingExtension();

    /**
     * The design's root on an editable paper in a viewport, as the edit view shows it.
     */
    public CanvasTest() {
        // The UI's content moves onto the paper and the viewport becomes the UI's content instead,
        // so shown() walks down from paper.getRoot().
        Component root = ui.getContent();
        paper.setRoot(root);
        viewport.setComponent(paper);
        ui.setContent(viewport);
        infoBar.extend(paper);
        resizing.extend(paper);
    }

    @After
    public void close() {
        design.close();
    }

    /**
     * Calls to the returned proxy are dispatched to the connector's RPC implementation as a
     * client call is.
     */
    @SuppressWarnings("unchecked")
    private static <T extends ServerRpc> T rpc(ClientConnector connector, Class<T> rpcInterface) {
        // The manager is looked up by the interface's full name. The proxy then wraps each call
        // into a ServerRpcMethodInvocation carrying the connector id, interface, method name and
        // parameter count.
        ServerRpcManager<?> manager = connector.getRpcManager(rpcInterface.getName());
        return (T) Proxy.newProxyInstance(rpcInterface.getClassLoader(),
                new Class<?>[] { rpcInterface }, (proxy, method, args) -> {
                    ServerRpcMethodInvocation invocation = new ServerRpcMethodInvocation(
                            connector.getConnectorId(), rpcInterface, method.getName(),
                            method.getParameterCount());
                    // A method with no arguments gives args as null to the handler, so an empty
                    // array is passed instead; the proxy returns null for every call.
                    invocation.setParameters(args == null ? new Object[0] : args);
                    manager.applyInvocation(invocation);
                    return null;
                });
    }

    /**
     * The shown component at the given child indexes from the design's root on the paper.
     */
    private Component shown(int... indexes) {
        // For each index, the iterator skips that many children and takes the next. For example,
        // shown(1, 0) takes the root's second child, the absolute layout, then its first child,
        // the label. An index past the end throws from the iterator.
        Component component = paper.getRoot();
        for (int index : indexes) {
            Iterator<Component> children = ((HasComponents) component).iterator();
            for (int i = 0; i < index; i++) {
                children.next();
            }
            component = children.next();
        }
        return component;
    }

    private DesignComponentId selected() {
        // A null selection means nothing is selected; otherwise the selected value is cast to a
        // DesignComponentId.
        SelectionService.Selection<?> selection = ServiceFactory
                .getService(TestDesign.CONTEXT_PATH, SelectionService.class).getSelection();
        return selection == null ? null : (DesignComponentId) selection.get();
    }

    private String property(String name, int... indexes) {
        // String.valueOf turns a null property value into the text null, so the matches and
        // contains checks below never throw.
        return String.valueOf(PropertyUtil.getPropertyValue(design.child(indexes), name));
    }

    @Test
    public void selectionOnThePaperAndClickOutsideIt() {
        rpc(paper, PaperServerRpc.class).select(shown(0));
        assertEquals(design.child(0), selected());
        // the selection comes back to the client in the paper's state
        assertSame(shown(0), paper.getState(false).selectedComponent);

        // A click on the viewport outside the paper clears both the service's selection and the
        // paper's state.
        rpc(viewport, EditorViewportServerRpc.class).click();
        assertNull(selected());
        assertNull(paper.getState(false).selectedComponent);
    }

    @Test
    public void paperResizeAndScroll() {
        PaperServerRpc rpc = rpc(paper, PaperServerRpc.class);
        // Width and height are sent one by one and then resized(). Afterwards the view port
        // service holds 800 by 600, and the paper's own width is 800.
        rpc.widthChanged(800);
        rpc.heightChanged(600);
        rpc.resized();
        ViewPortService viewPort = ServiceFactory.getService(TestDesign.CONTEXT_PATH,
                ViewPortService.class);
        assertEquals(800, viewPort.getPaperWidth());
        assertEquals(600, viewPort.getPaperHeight());
        assertEquals(800f, paper.getWidth(), 0f);

        // The scroll offsets land in the view port properties as left 10 and top 20.
        rpc.saveScrollPosition(10, 20);
        assertEquals(10, viewPort.getProperties().getPaperScrollLeft());
        assertEquals(20, viewPort.getProperties().getPaperScrollTop());
    }

    @Test
    public void resizeHandlesAndSizingIndicatorsChangeTheModel() {
        // The button is selected first, which makes it the active component whose size the
        // resizing RPC changes.
        rpc(paper, PaperServerRpc.class).select(shown(0));
        rpc(resizing, ResizingExtensionServerRpc.class)
                .updateActiveComponentSize(new UnitValue(120, "px"), new UnitValue(50, "%"));
        assertEquals("120px", property(Properties.WIDTH.getName(), 0));
        String height = property(Properties.HEIGHT.getName(), 0);
        // The height may come back as 50% or 50.0%, so the pattern accepts either.
        assertTrue(height, height.matches("50(\\.0)?%"));

        // the anchor extension's RPC, here for the child of the absolute layout
        SizingIndicatorsServerRpc anchorRpc = new AbstractResizingRpc() {
            @Override
            protected Component getSelectedVaadinComponent() {
                return shown(1, 0);
            }
        };
        // Arguments come in value and unit pairs, and only 20px and 40px are given. The stored
        // position then has top:20 and right:40, and the label's original left of 30px is gone.
        anchorRpc.setPosition(-1, null, 20, "px", 40, "px", -1, null);
        String position = property(Properties.POSITION.getName(), 1, 0);
        assertTrue(position, position.contains("top:20") && position.contains("right:40")
                && !position.contains("left"));
    }

    @Test
    public void arrowKeysPositionIsStored() {
        // the CSS that the client's AbsoluteLayoutPosition writes after the keys were pressed
        rpc(shown(1), PostEditUpdatePositionRpc.class)
                .updatePosition(shown(1, 0), "top:30.0px;left:32px;");
        // The position is read back from the label's model property and must hold top 30 and left
        // 32, in whatever number format the model writes.
        String position = property(Properties.POSITION.getName(), 1, 0);
        assertTrue(position, position.contains("top:30") && position.contains("left:32"));
    }

    @Test
    public void columnGridTextureIsAColumnAndItsGutter() throws Exception {
        // The column and gutter widths add up to the texture width checked below: 60 + 20 = 80.
        ServiceFactory.getService(TestDesign.CONTEXT_PATH, ViewPortService.class).getProperties()
                .setGrid("ColumnGrid,20,60");
        // The paper's state exposes the texture as the resource grid-resource. Its URL, prefixed
        // with a slash, is answered as the request's path, and the PNG is written into the byte
        // stream the response answers.
        String url = paper.getState(false).resources.get("grid-resource").getURL();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        assertTrue(new GridTextureResource().handleRequest(null,
                answering(VaadinRequest.class, "/" + url),
                answering(VaadinResponse.class, png)));

        BufferedImage texture = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        // x 0 to 59 is the column and 60 to 79 the gutter, so the colour changes between 59 and 60
        // and stays the same from 60 to 79.
        assertEquals(80, texture.getWidth());
        assertNotEquals(texture.getRGB(59, 0), texture.getRGB(60, 0));
        assertEquals(texture.getRGB(60, 0), texture.getRGB(79, 0));
    }

    /**
     * A request or response whose every call returns the given value.
     */
    @SuppressWarnings("unchecked")
    private static <T> T answering(Class<T> type, Object value) {
        // Every method of the proxy returns the same value, so only calls whose return type fits
        // that value can succeed.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> value);
    }

    @Test
    public void infoBarAlignsAndExpands() {
        rpc(paper, PaperServerRpc.class).select(shown(0));
        InfoBarExtensionServerRpc rpc = rpc(infoBar, InfoBarExtensionServerRpc.class);
        // The bottom and right bits are ORed into one alignment value; only the bottom part is
        // checked on the root vertical layout.
        rpc.alignActiveComponent(AlignmentInfo.Bits.ALIGNMENT_BOTTOM
                | AlignmentInfo.Bits.ALIGNMENT_RIGHT);
        assertTrue(((com.vaadin.ui.VerticalLayout) shown())
                .getComponentAlignment(shown(0)).isBottom());

        // Expanding gives the selected button a width of 100%, and unexpanding gives it a width
        // that no longer starts with 100.
        rpc.expandActiveComponentHorizontally();
        assertTrue(property(Properties.WIDTH.getName(), 0).matches("100(\\.0)?%"));
        rpc.unexpandActiveComponentHorizontally();
        assertTrue(!property(Properties.WIDTH.getName(), 0).startsWith("100"));
    }
}
