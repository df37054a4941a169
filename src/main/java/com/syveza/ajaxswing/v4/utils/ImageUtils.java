package com.syveza.ajaxswing.v4.utils;

import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.core.TraceMgr;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Writes the images that the page shows into the agent's temp folder as PNG
 * files. A file is named by its pixels, so equal pixels give the same file and
 * URL in every render.
 */
public class ImageUtils {

    /** names of the files kept until the server restarts */
    private static final Set<String> keptFiles = Collections.synchronizedSet(new HashSet<String>());

    private final HTMLPage page;

    public ImageUtils(HTMLPage page) {
        this.page = page;
    }

    /**
     * @return the file name of the image, relative to the page's base URL, or
     *         null when the image has no size
     */
    public String getImageUrl(Image image, boolean keepUntilRestart) {
        BufferedImage img = toBufferedImage(image);
        if (img == null) {
            return null;
        }
        try {
            int width = img.getWidth();
            int height = img.getHeight();
            int[] pixels = img.getRGB(0, 0, width, height, null, 0, width);
            ByteBuffer bytes = ByteBuffer.allocate(8 + pixels.length * 4);
            bytes.putInt(width).putInt(height);
            bytes.asIntBuffer().put(pixels);
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes.array());
            StringBuilder name = new StringBuilder("img");
            for (int i = 0; i < 10; i++) {
                name.append(String.format("%02x", digest[i]));
            }
            name.append(".png");
            File file = new File(page.getClientAgent().getInitData().getTempDirPath(), name.toString());
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                ImageIO.write(img, "png", file);
            }
            if (keepUntilRestart) {
                keptFiles.add(file.getName());
            }
            return file.getName();
        } catch (Exception x) {
            TraceMgr.trace(this, "Failed to write an image", x);
            return null;
        }
    }

    /**
     * @return the part sx1..sx2, sy1..sy2 of the image
     */
    public Image getImagePart(Image img, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        BufferedImage image = toBufferedImage(img);
        if (image == null) {
            return img;
        }
        int x = Math.max(0, Math.min(sx1, sx2));
        int y = Math.max(0, Math.min(sy1, sy2));
        int width = Math.min(image.getWidth(), Math.max(sx1, sx2)) - x;
        int height = Math.min(image.getHeight(), Math.max(sy1, sy2)) - y;
        if (width <= 0 || height <= 0) {
            return img;
        }
        return image.getSubimage(x, y, width, height);
    }

    /**
     * @return false for a file kept until the server restarts
     */
    public static boolean canDelete(String fileName) {
        return !keptFiles.contains(fileName);
    }

    private static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        if (image == null) {
            return null;
        }
        ImageIcon loaded = new ImageIcon(image);
        int width = loaded.getIconWidth();
        int height = loaded.getIconHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return result;
    }
}
