package shopserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * The shop server's /img/<id>/<h>x<w> images: a plain square of one colour per id, of the asked size.
 */
class Images {
    static byte[] png(String path) throws Exception {
        String[] parts = path.split("/");
        int h = 32, w = 32;
        if (parts.length > 2 && parts[2].contains("x")) {
            String[] size = parts[2].split("x");
            h = Math.max(1, Math.min(512, Integer.parseInt(size[0].replaceAll("\\D", ""))));
            w = Math.max(1, Math.min(512, Integer.parseInt(size[1].replaceAll("\\D", ""))));
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1565C0 + (parts.length > 1 ? parts[1].hashCode() & 0x7F7F : 0)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
