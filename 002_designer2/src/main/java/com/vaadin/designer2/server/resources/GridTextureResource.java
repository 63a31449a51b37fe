/*
 * A request handler that serves generated PNG textures. Paths under
 * "resource-columns<gutter>x<column>" return a one-pixel-high column strip. Paths under
 * "resource-grid<width>x<height>" return a grid tile whose cell size is one tenth of the given
 * numbers. Any other path is declined so other handlers can serve it.
 */
package com.vaadin.designer2.server.resources;

import com.vaadin.server.RequestHandler;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;
import com.vaadin.server.VaadinSession;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

public class GridTextureResource implements RequestHandler {

    private static final String relativeUrlPrefix = "resource-grid";

    private static final String columnUrlPrefix = "resource-columns";

    /**
     * Generates an grid image given the size of a cell
     *
     * @param vertical
     *            Height of a cell
     * @param horizontal
     *            Width of a cell
     * @return The generated {@link BufferedImage}
     */
    public static BufferedImage generateGridTexture(int vertical,
            int horizontal) {
        // The large tile size is ten small cells. For example, (5, 10) gives a 100x50 image with a
        // line every 10 px across and every 5 px down.
        return generateGridTexture(vertical, vertical * 2, vertical * 10,
                horizontal, horizontal * 2, horizontal * 10);
    }

    /**
     * Generates a grid image
     *
     * @param verticalMin
     *            Height of a small cell
     * @param verticalMedium
     *            Height of a medium cell
     * @param verticalLarge
     *            Height of a large cell
     * @param horizontalMin
     *            Width of a smallcell
     * @param horizontalMedium
     *            Width of a medium cell
     * @param horizontalLarge
     *            Width of a large cell
     * @return The generated {@link BufferedImage}
     */
    public static BufferedImage generateGridTexture(int verticalMin,
            int verticalMedium, int verticalLarge, int horizontalMin,
            int horizontalMedium, int horizontalLarge) {
        // The image covers exactly one large cell, horizontalLarge wide and verticalLarge tall,
        // and starts fully transparent.
        BufferedImage image = new BufferedImage(horizontalLarge, verticalLarge,
                BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = image.createGraphics();

        g2d.setColor(new Color(224, 224, 224));

        // Each line is drawn at x - 1, so the first one (x = -1) falls off the image. With a step
        // of 10, visible lines sit at 9, 19, …, 89.
        for (int x = 0; x < horizontalLarge; x += horizontalMin) {
            g2d.drawLine(x - 1, 0, x - 1, verticalLarge);
        }
        for (int y = 0; y < verticalLarge; y += verticalMin) {
            g2d.drawLine(0, y - 1, horizontalLarge, y - 1);
        }

        // The darker last column and last row mark the large-cell border, so a tiled image shows a
        // darker line every large cell.
        g2d.setColor(new Color(204, 204, 204));
        g2d.drawLine(horizontalLarge - 1, 0, horizontalLarge - 1, verticalLarge); // Larger
                                                                                  // vertical
                                                                                  // line
        g2d.drawLine(0, verticalLarge - 1, horizontalLarge, verticalLarge - 1); // Larger
                                                                                // horizontal
                                                                                // line
        g2d.dispose();
        return image;
    }

    /**
     * Generates a column grid image: a column followed by its gutter
     *
     * @param gutter
     *            Width of a gutter
     * @param column
     *            Width of a column
     * @return The generated {@link BufferedImage}
     */
    private static BufferedImage generateColumnTexture(int gutter, int column) {
        // The strip is column + gutter pixels wide. The first column pixels are filled and the
        // gutter stays transparent. For example, gutter 20 and column 60 give an 80x1 image with
        // 60 filled pixels.
        BufferedImage image = new BufferedImage(column + gutter, 1,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setColor(new Color(224, 224, 224));
        g2d.fillRect(0, 0, column, 1);
        g2d.dispose();
        return image;
    }

    @Override
    public boolean handleRequest(VaadinSession session, VaadinRequest request,
            VaadinResponse response) throws IOException {
        // substring(1) drops the leading slash from the path info.
        String relativeUri = request.getPathInfo().substring(1);
        // The first number after the prefix is passed as the gutter and the second as the column
        // width. Non-numeric parts make Integer.parseInt throw.
        if (relativeUri.startsWith(columnUrlPrefix)) {
            String[] param = relativeUri.substring(columnUrlPrefix.length())
                    .split("x");
            ImageIO.write(generateColumnTexture(Integer.parseInt(param[0]),
                    Integer.parseInt(param[1])), "png", response.getOutputStream());
            return true;
        }
        if (!relativeUri.startsWith(relativeUrlPrefix)) {
            // Returning false leaves the request to other handlers.
            return false;
        }
        String[] param = relativeUri.substring(relativeUrlPrefix.length())
                .split("x");
        // Pixel sizes become cell sizes by integer division. For example, "resource-grid100x50"
        // gives width 10 and height 5, which produces a 100x50 tile.
        int width = Integer.parseInt(param[0]) / 10;
        int height = Integer.parseInt(param[1]) / 10;

        BufferedImage image = generateGridTexture(height, width);
        ImageIO.write(image, "png", response.getOutputStream());

        return true;
    }

}
