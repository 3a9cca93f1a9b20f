/*
 * Stand-in for the app's backend, which can't be had here: draws the posters and the placeholder
 * pictures it serves as PNG bytes (headless AWT, javax.imageio).
 */
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Posters {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Posters() {
    }

    /** A w x h picture in a colour taken from key, with the given lines of text from the top. */
    static byte[] png(int w, int h, String key, String... lines) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.5f, 0.6f)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, w / 18)));
        int y = h / 5;
        for (String line : lines) {
            if (line == null || line.isEmpty()) continue;
            g.drawString(line, w / 12, y);
            y += w / 9;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
