/*
 * Renders a Swing component by painting it into a BufferedImage and emitting an img tag whose src
 * is the page's URL for that image. It also paints icons into transparent images and writes PNG
 * files into the client agent's temp directory. For files not kept until restart, it records their
 * paths in the page's "snapshotRenderer.fileNames" property and observes the page. When the page
 * notifies its observers, update deletes the recorded files that ImageUtils allows. The renderer
 * has no instance fields; per-page state lives in page properties, which lets one shared instance
 * serve many pages.
 */
package com.syveza.ajaxswing.v4.render;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.v4.ComponentGraphics;
import com.syveza.ajaxswing.v4.utils.ImageUtils;
import com.syveza.core.TraceMgr;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * This renderer takes the current state of the component and makes an image out of it.
 * This image is then sent over to the browser as an image tag the same way a normal image is posted.
 */
public class SnapshotRenderer implements Observer, ComponentRenderer {

    /**
     * Shared instance returned by getInstance; it can observe any number of pages because it
     * stores nothing itself.
     */
    private static final SnapshotRenderer instance = new SnapshotRenderer();

    static public SnapshotRenderer getInstance() {
        return instance;
    }

    public void initialize() {
        // no op
    }

    @Override
    public void renderComponent(ComponentGraphics g, Component comp) throws Exception {
        // A zero width or height produces no output, since BufferedImage rejects non-positive
        // sizes with an IllegalArgumentException.
        if(comp.getWidth() == 0 || comp.getHeight() == 0) {
            return;
        }

        BufferedImage image = generateImage(g.getPage(), comp);

        g.append("<img src=\"");
        String imageName = g.getImageUrl(image);
        g.append(imageName);
        g.append("\" class=\"SnapshotRenderer\" />");
    }


    public BufferedImage generateIconImage(HTMLPage page, Component comp, Icon icon) throws AjaxSwingException {
        BufferedImage image = null;
        // todo: move all this name checking and adjusting functionality into new method overrideable(?) method on HTMLPage
        int width = icon.getIconWidth();
        // For an icon of class javax.swing.ImageIcon the key is
        // "component.javax.swing.ImageIcon.width"; a client-agent property under that key replaces
        // the icon's own width, while the height always comes from the icon.
        String key = "component." + icon.getClass().getName() + ".width";
        width = page.getClientAgent().getProps().getIntProperty(key, width);
        int height = icon.getIconHeight();
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        Component bufferComponent;
        //TODO: this really should be pluggable via annotations in the "component" object
        if(comp instanceof JCheckBox) {
            bufferComponent = comp;
        } else {
            bufferComponent = new JPanel();
            bufferComponent.setBounds(0, 0, width, height);
            bufferComponent.setForeground(comp.getForeground());
        }

        Graphics2D g2d = ((Graphics2D)image.getGraphics());
        g2d.setClip(0, 0, width, height);
        // Background and fill colours are fully transparent, so areas the icon leaves unpainted
        // stay transparent in the ARGB image.
        g2d.setBackground(new Color(0, 0, 0, 0));
        g2d.setColor(new Color(0, 0, 0, 0));
        bufferComponent.setBackground(new Color(0, 0, 0, 0));
        g2d.fillRect(0, 0, width, height);
        try {
            icon.paintIcon(bufferComponent, g2d, 0, 0);
        } catch (ClassCastException ex) {
            icon.paintIcon(comp, g2d, 0, 0);
        }
        return image;
    }

    /**
     * Stores image in file for later collection by the browser. If keepUntilRestart is set to false, file is scheduled for deletion
     * when agent or page is terminated.
     */
    public String generateIconImageFile(HTMLPage page, BufferedImage image, boolean keepUntilRestart) {
        try {
            // The name is built, then turned into a full path and written, and the file is
            // registered for deletion only when it is not kept. The bare image name is returned
            // rather than the path, and any failure is rethrown as a RuntimeException.
            String imageName = generateIconImageName(page);
            String fileName = generateFileName(page, imageName);
            writePNGImage(page, fileName, image);
            if (!keepUntilRestart) {
                storeAndObserveFile(page, fileName);
            }
            return imageName;
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }

    /** Generates a snapshot image of the component. */
    public BufferedImage generateImage(HTMLPage page, Component comp) throws AjaxSwingException {

        BufferedImage image = null;
        // The format is a window property looked up by page title; "png" in any case gives an ARGB
        // image, and any other value gives a TYPE_BYTE_INDEXED image.
        String format = page.getClientAgent().getWindowProperty(page.getTitle(), "snapshotRenderer.format");
        if (format == null) {
            format = "png";
        }
        if (format != null) {
            if ("png".equalsIgnoreCase(format)) {
                image = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_ARGB);
            } else {
                image = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_BYTE_INDEXED);
            }
        }
        Graphics2D g2d = ((Graphics2D) image.getGraphics());
        g2d.setClip(0, 0, comp.getWidth(), comp.getHeight());

        // The snapshot is cleared to the computed background before painting; with the white
        // fallback, even a PNG snapshot is opaque.
        Color bgColor = getBackgroundColor(page, comp);
        if (bgColor != null) {
            g2d.setBackground(bgColor);
            g2d.clearRect(0, 0, comp.getWidth(), comp.getHeight());
        }
        comp.paint(g2d);
        return image;
    }

    /**
     * Deletes temporary image files when notified by page.
     */
    @Override
    public void update(Observable o, Object arg) {
        TraceMgr.trace(this, "Deleting temporary image files...", 6);
        // The Observable is cast to HTMLPage, and the renderer unregisters before deleting so that
        // this page cannot trigger it again.
        HTMLPage page = (HTMLPage) o;
        page.deleteObserver(this);
        List<String> fileNames = (List<String>) page.getProps().get("snapshotRenderer.fileNames");
        if (fileNames != null) {
            Iterator<String> i = fileNames.iterator();
            while (i.hasNext()) {
                String fileName = i.next();
                try {
                    File file = new File(fileName);
                    // Only files whose names ImageUtils.canDelete accepts are deleted and removed
                    // from the list; the rest stay recorded. An exception is traced and the loop
                    // goes on to the next file.
                    if (ImageUtils.canDelete(file.getName())) {
                        TraceMgr.trace(this, "Deleting file " + fileName, 6);
                        file.delete();
                        i.remove();
                    }
                } catch (Exception x) {
                    TraceMgr.trace(this, "Failed to delete temp file " + fileName, x);
                }
            } // file name loop
            TraceMgr.trace(this, "Deleted files", 6);
        }
    }

    /**
     * Writes an image file to the proposed directory in PNG format.
     */
    public void writePNGImage(HTMLPage page, String fileName, BufferedImage image) throws Exception {
        FileOutputStream fileStream = null;
        try {
            TraceMgr.trace(this, "Writing component image to file " + fileName, 6);
            // Any existing file at that path is overwritten, and the stream is closed in finally
            // even if ImageIO.write throws.
            fileStream = new FileOutputStream(fileName);
            ImageIO.write(image, "PNG", fileStream);
            TraceMgr.trace(this, "Wrote successfully", 6);
        } finally {
            if (fileStream != null) {
                fileStream.close();
            }
        }
    }

    protected String generateFileName(HTMLPage page, String imageName) {
        // This is plain concatenation, so the temp dir path must end with a separator; for example
        // "/tmp/" plus "iApp_123456_0.png".
        return page.getClientAgent().getInitData().getTempDirPath() + imageName;
    }

    /** Creates image name. */
    protected String generateIconImageName(HTMLPage page) throws Exception {
        // Keeps the last six digits of the millisecond clock; for example 1234567890123 gives
        // "890123".
        String suffix = String.valueOf(System.currentTimeMillis());
        suffix = suffix.substring(suffix.length() - 6);
        StringBuffer name = new StringBuffer(100);
        name.append("i");
        name.append(page.getClientAgent().getAppName());
        name.append('_');
        name.append(suffix);
        name.append('_');
        // The page's snapshot index is read before incSnapshotIndex is called; with app name "App"
        // and index 3, the name is "iApp_890123_3.png".
        name.append(page.getSnapshotImageIndex());
        page.incSnapshotIndex();
        name.append(".png");
        return name.toString();
    }

    /** Computes background color. */
    protected Color getBackgroundColor(HTMLPage page, Component comp) {
        // The component's own background wins, and the configured colour is consulted only when it
        // is null.
        Color bgColor = comp.getBackground();
        if (bgColor == null) {
            String backgroundColor = page.getClientAgent().getWindowProperty(page.getTitle(), "snapshotRenderer.backgroundColor");
            if (backgroundColor != null) {
                // The value must be exactly six hex digits; for example "FF8000" gives r=255,
                // g=128, b=0. Non-hex characters make parseInt throw a NumberFormatException.
                if (backgroundColor.length() != 6) {
                    throw new AjaxSwingException("Configuration error, color format is RRGGBB in hexdecimal form");
                }
                int r = Integer.parseInt(backgroundColor.substring(0, 2), 16);
                int g = Integer.parseInt(backgroundColor.substring(2, 4), 16);
                int b = Integer.parseInt(backgroundColor.substring(4, 6), 16);
                bgColor = new Color(r, g, b);
            }
        }
        if (bgColor == null) {
            bgColor = Color.WHITE;
        }
        return bgColor;
    }

    private void storeAndObserveFile(HTMLPage page, String fileName) {
        List<String> fileNames = (List<String>) page.getProps().get("snapshotRenderer.fileNames");
        // The observer is added only when the list is first created, so later files for the same
        // page are simply appended.
        if (fileNames == null) {
            fileNames = new ArrayList<String>();
            page.getProps().put("snapshotRenderer.fileNames", fileNames);
            page.addObserver(this);
        }
        fileNames.add(fileName);
    } // storeAndObserveFile
}
