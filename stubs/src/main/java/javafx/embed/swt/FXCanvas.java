package javafx.embed.swt;

import javafx.scene.Scene;

import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for JavaFX's SWT embedding (not published on Maven Central): an SWT canvas that does
 * not draw its scene.
 */
public class FXCanvas extends Canvas {

    public FXCanvas(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * The scene is ignored and nothing is drawn, whereas JavaFX's FXCanvas renders the given scene
     * in the canvas.
     */
    public void setScene(Scene scene) {
    }
}
