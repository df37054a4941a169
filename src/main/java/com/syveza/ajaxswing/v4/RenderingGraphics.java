/*
 * Translates Java2D drawing calls into absolutely positioned HTML elements appended through the
 * inherited append methods, so that painting can be shown in a browser. Lines become one-pixel
 * divs, rectangles become four line divs or one bordered div, and fills become coloured divs.
 * Strings become text divs, and images become img tags or divs with a background image. Each
 * primitive checks the inherited clip rectangle in untranslated coordinates, then adds
 * getTranslateX/Y when writing CSS positions. fillRect stores its last solid colour in
 * diagonalBackground, which a later diagonal drawLine uses, so the order of fills and diagonal
 * lines changes the output. Primitives marked not implemented log a TraceMgr warning and draw
 * nothing.
 */
package com.syveza.ajaxswing.v4;

import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.v4.utils.ComponentUtils;
import com.syveza.core.TraceMgr;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;

public class RenderingGraphics extends AbstractRenderingGraphics {

    public RenderingGraphics(HTMLPage page) {
        super(page);
    }

    /**
     * Only RoundRectangle2D outlines are drawn, with every coordinate truncated to int; any other
     * shape passed here produces no output.
     */
    @Override
    public void draw(Shape s) {
        if (clip != null && clip.isEmpty()) {
            return;
        }
        if (s instanceof RoundRectangle2D) {
            RoundRectangle2D r = (RoundRectangle2D) s;
            drawRoundRect((int) r.getMinX(), (int) r.getMinY(),
                    (int) r.getWidth(), (int) r.getHeight(),
                    (int) r.getArcWidth(), (int) r.getArcHeight());
        }
    }
    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle,
            int arcAngle) {
        TraceMgr.trace(this,
                "AjaxSwing NOT IMPLEMENTED: " +
                "drawArc(int x, int y, int width, int height, int startAngle,"
                + " int arcAngle)",
                TraceMgr.DEFAULT_WARNING_LEVEL);
    }
    @Override
    public void drawGlyphVector(GlyphVector g, float x, float y) {
        TraceMgr.trace(this,
                "AjaxSwing NOT IMPLEMENTED: "
                + "drawGlyphVector(GlyphVector g, float x, float y)",
                TraceMgr.DEFAULT_WARNING_LEVEL);
    }
    /**
     * The image operation is ignored: the image is drawn unfiltered at x,y with a null observer,
     * so its size comes from img.getWidth(null).
     */
    @Override
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        drawImage(img, x, y, null);
    }
    @Override
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        TraceMgr.trace(this,
                "AjaxSwing NOT IMPLEMENTED: "
                + "drawImage(Image img, AffineTransform xform, "
                + "ImageObserver obs)",TraceMgr.DEFAULT_WARNING_LEVEL);
        return false;
    }
    /**
     * A background colour becomes a CSS rgb declaration; a non-null colour makes the style string
     * longer than two characters, which forces the img branch in the core method.
     */
    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor,
            ImageObserver observer) {
        return drawImage(img, x, y, observer, bgcolor == null ? "" : "background-color:rgb("
                + bgcolor.getRed() + "," + bgcolor.getGreen() + ","
                + bgcolor.getBlue() + ");");
    }
    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        return drawImage(img, x, y, observer, "");
    }
    /**
     * Core image writer, reached from every drawImage overload. It returns true on every path,
     * including when nothing is written, because no image loading is awaited here.
     */
    public boolean drawImage(Image img, int x, int y, ImageObserver observer,
            String additionalStyles) {
        if (clip != null && clip.isEmpty()) {
            return true;
        }
        if (img == null) {
            return true;
        }

        // getImageUrl is inherited; a null URL means the image cannot be referenced, so it is
        // silently skipped.
        String url = getImageUrl(img);
        if (url == null) {
            return true;
        }

        String clipCss = "";
        Rectangle imgRect = new Rectangle();
        imgRect.width = img.getWidth(observer);
        imgRect.height = img.getHeight(observer);
        // A width of -1 means the image size is not known yet, so an img tag is used and the
        // browser sizes it from the source.
        boolean useImg = imgRect.width == -1;

        // A JButton inside a titled pane always gets a fixed 19 by 19 img, and this replaces any
        // styles the caller passed.
        if (observer instanceof JButton
                && ComponentUtils.isTitledPane(((JButton) observer)
                .getParent())) {
            useImg = true;
            additionalStyles = "width:19px;height:19px;";
        }
        // Sized or coloured draws pass styles longer than two characters, which switch to an img
        // so those width and height rules scale it; an empty string keeps the div form.
        if (additionalStyles != null && additionalStyles.length() > 2) {
            useImg = true;
        }

        // For the clip test an unknown size counts as 32 by 32. Example: clip (0,0,100,50) and
        // image at (80,30) sized 40x40 intersect without containment, giving clip:rect(-30px,
        // 20px, 20px, -80px), the clip edges relative to the image's top-left corner.
        if (clip != null) {
            imgRect.x = x;
            imgRect.y = y;
            imgRect.width = imgRect.width == -1 ? 32 : imgRect.width;
            imgRect.height = imgRect.height == -1 ? 32 : imgRect.height;
            if (!clip.contains(imgRect)) {
                if (clip.intersects(imgRect)) {
                    clipCss = "clip:rect(" + (clip.y - imgRect.y) + "px, "
                            + (clip.x + clip.width - imgRect.x) + "px, "
                            + (clip.y + clip.height - imgRect.y) + "px, "
                            + (clip.x - imgRect.x) + "px);";
                } else {
                    // do not paint out of the clip area
                    return true;
                }
            }
        }

        String css = "htmlImage";
        // This one URL is always written as a div with the extra buttonBackground class, even when
        // styles or an unknown size chose img.
        if (url.endsWith("ajaxswing/laf/icons/button.gif")) {
            css = "buttonBackground htmlImage";
            useImg = false;
        }
        if (useImg) {
            append("<img class=\"");
            append(css);
            append("\" style=\"position:absolute;left:");
        } else {
            append("<div class=\"");
            append(css);
            append("\" style=\"position:absolute;left:");
        }

        // The clip test above used untranslated x,y; only the written position adds the
        // translation.
        append(getTranslateX() + x);
        append("px;top:");
        append(getTranslateY() + y);
        append("px;");

        append(clipCss);
        // The extra semicolon keeps the style valid whether or not clipCss is empty.
        append(";");
        if (useImg) {
            append(additionalStyles);
            append("\"");
            append(" src=\"");
            append(url);
            append("\" >");
        } else {
            // A div with a background image does not size itself, so the image's own width and
            // height are written out.
            append(";width:");
            append(imgRect.width);
            append("px;height:");
            append(imgRect.height);
            append("px;");
            append(additionalStyles);
            append("background-image:url('");
            append(url);
            append("');background-repeat:no-repeat\" >");
            append("</div>");
        }
        return true;
    }
    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height,
            Color bgcolor, ImageObserver observer) {

        // Width and height become CSS sizes on the img, so the browser scales the image to them.
        return drawImage(img, x, y, observer, "width:" + width + "px;"
                + "height:" + height + "px;" + (bgcolor == null ? "" : "background-color:rgb("
                + bgcolor.getRed() + "," + bgcolor.getGreen() + ","
                + bgcolor.getBlue() + ");"));
    }
    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height,
            ImageObserver observer) {
        return drawImage(img, x, y, observer, "width:" + width + "px;"
                + "height:" + height + "px;");
    }
    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
            int sx1, int sy1, int sx2, int sy2, Color bgcolor,
            ImageObserver observer) {
        // The source rectangle is cut out by the inherited getImagePart, then placed at dx1,dy1
        // and scaled to the destination size; for example, dx1=10 and dx2=30 give width:20px.
        img = getImagePart(img, sx1, sy1, sx2, sy2, observer);
        return drawImage(img, dx1, dy1, observer, "width:" + (dx2 - dx1) + "px;"
                + "height:" + (dy2 - dy1) + "px;" + (bgcolor == null ? "" : "background-color:rgb("
                + bgcolor.getRed() + "," + bgcolor.getGreen() + ","
                + bgcolor.getBlue() + ");"));
    }
    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
            int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        img = getImagePart(img, sx1, sy1, sx2, sy2, observer);
        return drawImage(img, dx1, dy1, observer, "width:" + (dx2 - dx1) + "px;"
                + "height:" + (dy2 - dy1) + "px;");
    }
    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        drawLine(x1, y1, x2, y2, Boolean.FALSE);
    }
    /**
     * Chooses among three forms: vertical, horizontal and diagonal. paintResizable is unboxed, so
     * it must not be null; when true it adds a resize cursor.
     */
    public void drawLine(int x1, int y1, int x2, int y2, Boolean paintResizable) {
        if (clip != null && clip.isEmpty()) {
            return;
        }
        if (x1 == x2) {
            // vertical line
            if (clip != null) {
                int clipTop = clip.y;
                int clipBottom = clip.y + clip.height;
                if (y1 > y2) {
                    // XOR swap so that y1 <= y2 before clamping; for example, y1=9 and y2=3 become
                    // 3 and 9. Without a clip the order is left as is, and min/abs below handle
                    // it.
                    y1 ^= y2;
                    y2 = y1 ^ y2;
                    y1 ^= y2;
                }
                if (y1 < clipTop) {
                    y1 = clipTop;
                }
                if (y2 > clipBottom) {
                    y2 = clipBottom;
                }
                // A vertical line whose x, or whose whole span, lies outside the clip draws nothing.
                if (clip.x > x1 || clip.x + clip.width < x1 || y1 > y2) {
                    return;
                }
            }
            append("<div class=\"vl\" style=\"position:absolute;left:");
            append(getTranslateX() + x1);
            append("px;top:");
            append(getTranslateY() + Math.min(y1, y2));
            append("px;width:1px;height:");
            // Both endpoints are included, so rows 3 to 9 give 7px; the height is capped at the
            // clip height.
            int height = Math.abs(y1 - y2) + 1;
            append(clip == null || height <= clip.height ? height : clip.height);
            append("px;background-color:#");
            appendHexColor(getColor());
            append((paintResizable) ? ";cursor:e-resize" : "");
            append("\"></div>");
        } else if (y1 == y2) {
            // horizontal line
            if (clipShape != null && clipShape instanceof Path2D && y1 < 10) {
                try {
                    Path2D path = (Path2D) clipShape;

                    Area clipArea = new Area(clipShape);
                    clipArea.intersect(new Area(new Rectangle(x1
                            + getTranslateX(), y1 + getTranslateY(),
                            Math.abs(x1 - x2), 1)));

                    PathIterator i = clipArea.getPathIterator(null);
                    clipShape = null;
                    double[] coords = new double[6];
                    Point from = null;
                    while (!i.isDone()) {
                        i.currentSegment(coords);

                        if (coords[1] == getTranslateY() || coords[1] == getTranslateY() + y1) {
                            if (from == null) {
                                from = new Point((int) (coords[0] - getTranslateX()), (int) (coords[1] - getTranslateY()));
                            } else {
                                drawLine(from.x, from.y,
                                        (int) (coords[0] - getTranslateX()), (int) (coords[1] - getTranslateY()));
                                from = null;
                                // After a pair is drawn the iterator is advanced an extra time, so
                                // the segment after an end point is skipped as well as the normal
                                // step below.
                                i.next();
                            }
                        }
                        i.next();
                    }
                    clipShape = path;
                    return;
                } catch (Exception ex) {
                    // just in case
                }
            } else if (clip != null) {
                int clipLeft = clip.x;
                int clipRight = clip.x + clip.width;
                // Same swap as the vertical case, so that x1 <= x2 before clamping to the clip's
                // left and right edges.
                if (x1 > x2) {
                    x1 ^= x2;
                    x2 = x1 ^ x2;
                    x1 ^= x2;
                }
                if (x1 < clipLeft) {
                    x1 = clipLeft;
                }
                if (x2 > clipRight) {
                    x2 = clipRight;
                }
                // A horizontal line whose y, or whose whole span, lies outside the clip draws nothing.
                if (clip.y > y1 || clip.y + clip.height < y1 || x1 > x2) {
                    return;
                }
            }
            append("<div class=\"hl\" style=\"position:absolute;top:");
            append(getTranslateY() + y1);
            append("px;left:");
            append(getTranslateX() + Math.min(x1, x2));
            append("px;height:1px;width:");
            // Both endpoints are included, so a line from 0 to 10 is 11px wide, capped at the clip
            // width.
            int width = Math.abs(x1 - x2) + 1;
            append(clip == null || width <= clip.width ? width : clip.width);
            append("px;background-color:#");
            appendHexColor(getColor());
            append((paintResizable) ? ";cursor:n-resize" : "");
            append("\"></div>");
        } else {
            // create a diagonal line
            // /
            append("<div style=\"position:absolute;left:");

            boolean rev = false;

            // These pixel adjustments depend on direction. Example: (0,10) to (10,0) becomes x2=11
            // and y2=-1, then y1=11 and y2=0, and none of the cases below match. That leaves rev
            // false, so the borders are top 11, right 11, bottom 0 and left 0, with the right
            // border coloured and the top and left transparent.
            if (x2 > x1) {
                x2++;
                y2--;
            }

            if (y2 <= y1) {
                y1++;
                y2++;
            }

            String dir = "left";
            if (y1 > y2 && x2 < x1) {
                rev = true;
                dir = "right";
            }

            //inverted case ?
            if (y1 < y2 && x2 < x1) {
                x1 = x1 + 2;
                y1 = y1 + 1;
                y2 = y2 + 3;
            }

            //\
            if (y1 < y2 && x1 < x2) {
                x1 = x1 + 2;
                y1 = y1 + 2;
                y2 = y2 + 2;
                rev = true;
                dir = "right";
            }

            // cdir names the border that carries the colour: the right border when the hypotenuse
            // rises, the bottom border when rev is set.
            String cdir = "bottom";
            if (!rev) {
                cdir = "right";
            }
            // The outer div sits one pixel up and left of the adjusted bounding box, and the inner
            // triangles are positioned relative to it.
            append(getTranslateX() + Math.min(x1, x2) - 1);
            append("px;top:");
            append(getTranslateY() + Math.min(y1, y2) - 1);
            append("px\">");

            append("<div style=\"position:absolute;left:0px;top:0px;"
                    + "height:0px;border-" + dir + "-color:transparent;"
                    + "border-style:solid;border-width: ");
            append((!rev) ? Math.abs(y1 - y2) : 0);
            append("px ");
            append(Math.abs(x1 - x2));
            append("px ");
            append((rev) ? Math.abs(y1 - y2) : 0);
            append("px ");
            append(0);
            append("px;border-" + cdir + "-color:#");

            appendHexColor(getColor());
            if (!rev) {
                append(";border-top-color: transparent;");
            }
            append("\"></div>");

            // same triangle in the background color, shifted by one pixel
            append("<div style=\"position:absolute;left:0px;top:0px;"
                    + "height:0px;border-" + dir + "-color:transparent;"
                    + "border-style:solid;border-width: ");
            append((!rev) ? Math.abs(y1 - y2) : 0);
            append("px ");
            append(Math.abs(x1 - x2));
            append("px ");
            append((rev) ? Math.abs(y1 - y2) : 0);
            append("px ");
            append(0);
            append("px;border-" + cdir + "-color:#");

            // diagonalBackground holds the colour of the last fillRect larger than 2x2, so the
            // mask matches whatever was filled most recently.
            appendHexColor(diagonalBackground);
            if (!rev) {
                append(";border-top-color: transparent;");
            }
            append(";left:");
            if(rev){
                append("-");
            }
            append("1px;\"></div>");

            // closing the div around the whole line
            append("</div>");
        }
    }
    @Override
    public void drawOval(int x, int y, int width, int height) {
        TraceMgr.trace(this,
                "AjaxSwing NOT IMPLEMENTED: "
                + "drawOval(int x, int y, int width, int height)",
                TraceMgr.DEFAULT_WARNING_LEVEL);
    }
    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        TraceMgr.trace(this,
                "AjaxSwing NOT IMPLEMENTED: "
                + "drawPolyline(int[] xPoints, int[] yPoints, int nPoints)",
                TraceMgr.DEFAULT_WARNING_LEVEL);
    }
    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        TraceMgr.trace(this,
                "AjaxSwing NOT IMPLEMENTED: "
                + "drawPolyline(int[] xPoints, int[] yPoints, int nPoints)",
                TraceMgr.DEFAULT_WARNING_LEVEL);
    }
    @Override
    public void drawRect(int x, int y, int width, int height) {
        drawRect(x, y, width, height, "");
    }
    /**
     * The rectangle is clamped to the clip, and any side that was cut is not drawn. Example: clip
     * x from 0 to 100 and a rectangle at x=-5 with width 20 become x=0 and width 15, with no left
     * edge. The string "paintResizable" is a flag for the resize cursor, not CSS.
     */
    public void drawRect(int x, int y, int width, int height, String additionalStyles) {
        if (clip != null && clip.isEmpty()) {
            return;
        }
        boolean disableLeft = false;
        boolean disableTop = false;
        boolean disableRight = false;
        boolean disableBottom = false;
        if (clip != null) {
            int clipLeft = clip.x;
            int clipRight = clip.x + clip.width;
            int clipTop = clip.y;
            int clipBottom = clip.y + clip.height;
            if (x < clipLeft) {
                width -= clipLeft - x;
                x = clipLeft;
                disableLeft = true;
            }
            if (y < clipTop) {
                height -= clipTop - y;
                y = clipTop;
                disableTop = true;
            }
            if (x + width > clipRight) {
                width = clipRight - x;
                disableRight = true;
            }
            if (y + height > clipBottom) {
                height = clipBottom - y;
                disableBottom = true;
            }
        }
        Boolean paintResizable = false;
        if (additionalStyles != null && additionalStyles.equals("paintResizable")) {
            paintResizable = true;
            additionalStyles = null;
        }

        // Other non-empty styles, such as border-radius from drawRoundRect, produce a single
        // bordered div through fillRect. Its background-color:transparent comes after fillRect's
        // own background, so it overrides it.
        if(additionalStyles!=null && additionalStyles.length()!=0){
            fillRect(x, y, width, height, "background-color:transparent;"
                    + "border-style:solid;border-width:1px;border-color:rgb("
                    + getColor().getRed() + "," + getColor().getGreen() + ","
                    + getColor().getBlue() + ");"+additionalStyles);
        }else{
            // Each edge spans width+1 or height+1 pixels because drawLine includes both endpoints.
            // Edges are skipped only where the clip cut that side.
            if (!disableTop) 
                drawLine(x, y, x + width, y,paintResizable);
            if (!disableLeft) 
                drawLine(x, y, x, y + height,paintResizable);
            if (!disableBottom) 
                drawLine(x, y + height, x + width, y + height,paintResizable);
            if (!disableRight) 
                drawLine(x + width, y, x + width, y + height,paintResizable);
        }
    }
    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        TraceMgr.trace(this,
                "AjaxSwing NOT IMPLEMENTED: "
                + "drawRenderableImage(RenderableImage img, AffineTransform xform)",
                TraceMgr.DEFAULT_WARNING_LEVEL);
    }
    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        TraceMgr.trace(this,
                "AjaxSwing NOT IMPLEMENTED: "
                + "drawRenderedImage(RenderedImage img, AffineTransform xform)",
                TraceMgr.DEFAULT_WARNING_LEVEL);
    }
    @Override
    public void drawRoundRect(int x, int y, int width, int height,
            int arcWidth, int arcHeight) {   
        if (clip != null && clip.isEmpty()) {
            return;
        }
        // Only arcWidth becomes the CSS radius; arcHeight is ignored.
        drawRect(x,y,width,height,"border-radius:" + arcWidth + "px;");
    }
    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        drawString(iterator, (int) x, (int) y);
    }
    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        // Collects every character into one string. After the loop the iterator rests on the last
        // character, so the attributes of that position are applied to the whole string.
        if (iterator == null) {
            throw new NullPointerException("AttributedCharacterIterator is null");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(iterator.first());
        while (iterator.getIndex() < iterator.getEndIndex() - 1) {
            sb.append(iterator.next());
        }
        Map<AttributedCharacterIterator.Attribute, Object> oldGraphicsProperties = applyTextAttributes(iterator.getAttributes());
        drawString(sb.toString(), x, y);
        // reset to former graphics configuration
        applyTextAttributes(oldGraphicsProperties);
    }
    /**
     * Only FOREGROUND and FONT attributes take effect, and entries with null values are skipped.
     * It returns the replaced values keyed by attribute, and an attribute that was not changed is
     * absent from that map.
     */
    private Map<AttributedCharacterIterator.Attribute, Object> applyTextAttributes(Map<AttributedCharacterIterator.Attribute, Object> attMap) {
        Map<AttributedCharacterIterator.Attribute, Object> oldValues = new HashMap<>();
        for (AttributedCharacterIterator.Attribute attributeKey : attMap.keySet()) {
            Object oldVal = null;
            Object attributeVal = attMap.get(attributeKey);
            if(attributeVal == null){
                continue;
            }
            if (attributeKey == TextAttribute.FOREGROUND) {
                oldVal = getColor();
                setColor((Color) attributeVal);
            } else if (attributeKey == TextAttribute.FONT) {
                oldVal = getFont();
                setFont((Font) attributeVal);
            }
            if (oldVal != null) {
                oldValues.put(attributeKey, oldVal);
            }
        }
        return oldValues;
    }
    @Override
    public void drawString(String str, float x, float y) {
        drawString(str, (int) x, (int) y);
    }
    @Override
    public void drawString(String str, int x, int y) {
        if (clip != null && clip.isEmpty()) {
            return;
        }

        // The box is built from font metrics: its top is the baseline minus the ascent, so y=20
        // with ascent 12 gives a top of 8. A string wholly outside the clip is skipped, and a
        // partly visible one gets the same clip:rect as images.
        FontMetrics metrics = getFontMetrics(getFont());
        Rectangle bounds = new Rectangle();
        bounds.x = x; // call unclipped !
        bounds.y = y - metrics.getAscent();
        bounds.width = metrics.stringWidth(str);
        bounds.height = metrics.getHeight();

        if (clip != null) {
            if (!clip.contains(bounds)) {
                if (!clip.intersects(bounds)) {
                    return;
                }
            }
        }
        append("<div class=\"htmlString\" style=\"position:absolute;left:");
        // The text is written two pixels right of the requested x.
        append(getTranslateX() + bounds.x+2);
        append("px;top:");
        append(getTranslateY() + bounds.y);
        append("px;width:");
        append(bounds.width);
        append("px;white-space:nowrap;");
        append("text-align:left;");
        appendFontStyle(getFont());
        append(";color:#");
        appendHexColor(getColor());

        if (clip != null && !clip.contains(bounds)) {
           append(";clip:rect(" + (clip.y - bounds.y) + "px, "
                            + (clip.x + clip.width - bounds.x) + "px, "
                            + (clip.y + clip.height - bounds.y) + "px, "
                            + (clip.x - bounds.x) + "px);");
        }
        
        append("\">");

        // A string longer than six characters that starts with <html>, in any case, has its
        // leading "<" replaced by &lt; before appendText. The six-character string "<html>" alone
        // is left unchanged.
        if (str != null && str.length() > 6) {
            if (str.substring(0, 6).equalsIgnoreCase("<html>")) {
                str = "&lt;" + str.substring(1);
            }
        }

        // underlineCharAt, when set, wraps one character in <u>; an index outside the string
        // writes the text plainly.
        if (underlineCharAt == null) {
            appendText(str);
        } else {
            int index = underlineCharAt;
            if (index >= 0 && index < str.length()) {
                appendText(str.substring(0, index));
                append("<u>" + str.charAt(index) + "</u>");
                appendText(str.substring(index + 1));
            } else {
                appendText(str);
            }
        }
        append("</div>");
    }

    /**
     * Each shape is approximated. A RoundRectangle2D is filled as a rounded div, a GeneralPath as
     * its bounding box, and any other Path2D only gets its bounding box outlined. A Rectangle2D is
     * filled directly, and other shapes such as ellipses draw nothing.
     */
    @Override
    public void fill(Shape s) {
        if (clip != null && clip.isEmpty()) {
            return;
        }
        if (s instanceof RoundRectangle2D) {
            RoundRectangle2D r = (RoundRectangle2D) s;
            fillRoundRect((int) r.getMinX(), (int) r.getMinY(),
                    (int) r.getWidth(), (int) r.getHeight(),
                    (int) r.getArcWidth(), (int) r.getArcHeight());
        }
        if (s instanceof Path2D) {

            if(s instanceof GeneralPath){ 
                // The bounds are reduced by one because the rectangle's far edge is exclusive in
                // Java2D.
                Rectangle rect = s.getBounds();
                fillRect(rect.x,rect.y,rect.width-1, rect.height-1);
            }else{
                // outline of the bounds
                Rectangle rect = s.getBounds();
                drawRect(rect.x,rect.y,rect.width-1, rect.height-1);
            }            
        }

        if (s instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) s;
            fillRect((int) r.getMinX(), (int) r.getMinY(),
                    (int) r.getWidth(), (int) r.getHeight());
        }
    }
    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle,
            int arcAngle) {
        TraceMgr.trace(this,
                "AjaxSwing NOT IMPLEMENTED: "
                + "fillArc(int x, int y, int width, int height, int startAngle,"
                + " int arcAngle)",
                TraceMgr.DEFAULT_WARNING_LEVEL);

    }
    @Override
    public void fillOval(int x, int y, int width, int height) {
        // Drawn as a rounded div with radius width/2, since fillRoundRect uses only arcWidth; a
        // 20x10 oval gets border-radius:10px.
        fillRoundRect(x, y, width, height, width / 2, height / 2);
    }
    /**
     * A triangle with one horizontal side is filled row by row. Every other polygon is only
     * outlined as a polyline, closed with a final edge unless the first and last points match.
     * points must be at least 1 and no larger than either array.
     */
    @Override
    public void fillPolygon(int[] x, int[] y, int points) {
        if (clip != null && clip.isEmpty()) {
            return;
        }
        if (points == 3 && x.length == 3 && y.length == 3) {
            // check if it is possible to optimize this
            // if two points are horizontal
            if (y[0] == y[2]) {
                // The side from point 0 to point 2 is horizontal, so the fill starts on y[0] and
                // narrows toward y[1].
                fillTriangleVertical(y[0], y[1], x);
                return;
            }
            if (y[0] == y[1]) {
                fillTriangleVertical(y[0], y[2], x);
                return;
            }
        }
        for (int i = 1; i < points; i++) { // poly line
            drawLine(x[i - 1], y[i - 1], x[i], y[i]);
        }
        if (x[0] != x[points - 1] || y[0] != y[points - 1]) {
            drawLine(x[0], y[0], x[points - 1], y[points - 1]);
        }
    }
    @Override
    public void fillRect(int x, int y, int width, int height) {
        fillRect(x, y, width, height, "");
    }
    /**
     * The rectangle is intersected with the clip, and nothing is written if the intersection is
     * empty. The background comes from the current Paint: a paint whose class name starts with
     * com.incors gives white, and a Color gives that colour. Any other Paint is rendered to a
     * tiled image, and a null paint uses getColor passed through rewriteColor.
     */
    public void fillRect(int x, int y, int width, int height,String additionalStyles) {  
        if (clip != null && clip.isEmpty()) {
            return;
        }
        if (clip != null) {
            Rectangle rect = new Rectangle(x, y, width, height);
            rect = rect.intersection(clip);
            if (rect.isEmpty()) {
                return;
            }
            x = rect.x;
            y = rect.y;
            width = rect.width;
            height = rect.height;
        }

        append("<div style=\"position:absolute;top:");
        append(getTranslateY() + y);
        append("px;left:");
        append(getTranslateX() + x);
        append("px;height:");
        append(height);
        append("px;width:");
        append(width);
        append("px;");
        
        Paint paint = getPaint();
        if (paint != null && paint.getClass().getName().startsWith("com.incors")) {
	    append("background-color:#");

            appendHexColor(Color.WHITE);
        } else if (paint != null && paint instanceof Color) {
            append("background-color:#");
            appendHexColor((Color) paint);

            // Only fills larger than 2x2 update diagonalBackground, so thin lines drawn by fill
            // calls do not change the colour of the diagonal mask.
            if (width > 2 && height > 2) {
                diagonalBackground = (Color) paint;
            }
        } else if (paint != null) {
             if(width>0 && height>0){
                append("background:transparent url(");
                // getCachedPaint is consulted first. Otherwise the paint is rendered once over
                // exactly this rectangle in user space with an identity transform, and the
                // resulting image is referenced by URL.
                String imageUrl=getCachedPaint(paint);
                if(imageUrl==null){
                    Rectangle userBounds = new Rectangle(x, y, width, height);
                    PaintContext pc = paint.createContext(ColorModel.getRGBdefault(), userBounds, userBounds, new AffineTransform(), getRenderingHints());
                    Raster r=pc.getRaster(x, y, width, height);
                    BufferedImage img = new BufferedImage(pc.getColorModel(), (WritableRaster) r, true, null);
                    imageUrl=getImageUrl(img); 
                }
                append(imageUrl);
                append(") repeat 0 0;");
            }

        } else {
            append("background-color:#");
            appendHexColor(rewriteColor(getColor()));
            if (width > 2 && height > 2) {
                diagonalBackground = rewriteColor(getColor());
            }
        }
        append(";");
        // additionalStyles comes last, so its declarations override the background written above.
        append(additionalStyles);
        append("\"></div>");
    }
    @Override
    public void fillRoundRect(int x, int y, int width, int height,
            int arcWidth, int arcHeight) {
        fillRect(x,y,width,height,"border-radius:" + arcWidth + "px;");
    }
    // utility method
    public void fillTriangleVertical(int y, int y1, int[] xt) {
        if (clip != null && clip.isEmpty()) {
            return;
        }
        // draws the triangle as horizontal lines, narrowing row by row
        int dy = Math.abs(y1 - y);
        int py = y > y1 ? -1 : 1;
        int mdx = Math.max(Math.abs(xt[0] - xt[1]), Math.abs(xt[0] - xt[2]));
        int sx = Math.min(xt[0], Math.min(xt[1], xt[2]));
        int i = 0;
        int dx = 0;
        while (y != y1) {
            if (i > 0) {
                // The first row is always full width; later rows trim (mdx/2)*(i+1)/dy from each
                // side, truncated to an int.
                dx = (int) ((mdx / 2.0) * ((float) (i + 1) / dy));
            }
            drawLine(sx + dx, y, sx + mdx - dx, y);
            y += py;
            i++;
        }
    }
}
