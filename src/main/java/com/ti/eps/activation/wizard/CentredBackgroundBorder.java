package com.ti.eps.activation.wizard;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.border.Border;

/**
 * A border that paints an image centred behind the component, taking no space itself. A null
 * image paints nothing.
 */
public class CentredBackgroundBorder implements Border {

    private final BufferedImage image;

    public CentredBackgroundBorder(BufferedImage image) {
        this.image = image;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (image != null) {
            int x0 = x + (width - image.getWidth()) / 2;
            int y0 = y + (height - image.getHeight()) / 2;
            g.drawImage(image, x0, y0, null);
        }
    }

    public Insets getBorderInsets(Component c) {
        return new Insets(0, 0, 0, 0);
    }

    /**
     * The image need not cover the whole component.
     */
    public boolean isBorderOpaque() {
        return false;
    }
}
