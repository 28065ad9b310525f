/*
 * Renders text into a JPEG byte array: a white RGB canvas, black antialiased sans-serif text sized
 * to the width and centred with font metrics, then encoded by ImageIO.
 */
package com.cyvotor.calculator;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Photos for the camera tests: black text centred on white, as JPEG.
 */
public final class TestImages {
    private TestImages() {
    }

    public static byte[] jpeg(int width, int height, String text) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        // The size is an eighth of the width, never below 12: width 400 gives 50, and width 80
        // gives 12.
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(12, width / 8)));
        FontMetrics metrics = g.getFontMetrics();
        // With height 100, ascent 40 and descent 10, the baseline lands at 65, so the glyph span
        // from 25 to 75 centres on 50.
        g.drawString(text, (width - metrics.stringWidth(text)) / 2, (height + metrics.getAscent() - metrics.getDescent()) / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
