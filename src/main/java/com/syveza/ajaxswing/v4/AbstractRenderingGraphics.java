/*
 * Keeps the drawing state that the HTML graphics subclasses read, with a translation alone
 * standing for the transform; rotate, scale, shear and copyArea only log a warning. The clip is
 * held twice: clip in user space, shifted opposite to each translate so it keeps covering the same
 * device pixels, and clipShape in device space, fixed from the translation current when setClip
 * runs. cloneFrom gives the copy its own translation, clip rectangle and hint map, so a child
 * graphics can move or clip without changing its source.
 */
package com.syveza.ajaxswing.v4;

import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.core.TraceMgr;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * The Graphics2D state of the HTML graphics: the translation, the clip, the
 * colour, font, paint and hints. The clip is kept in user space; clipShape
 * holds it in device space.
 */
public abstract class AbstractRenderingGraphics extends HtmlGraphics {

    /**
     * Built on the first call, then shared by every instance.
     */
    private static GraphicsConfiguration deviceConfiguration;

    /** the clip in user space, null for none */
    protected Rectangle clip;
    /** the clip in device space, null for none */
    protected Shape clipShape;
    /** the colour of the last fill, the background of diagonal lines */
    protected Color diagonalBackground = Color.WHITE;
    /** index of the character to underline in the next strings, or null */
    protected Integer underlineCharAt;
    /**
     * The device offset of the user origin; getTranslate hands out a copy so callers cannot move
     * it.
     */
    protected Point translate = new Point();

    /**
     * setColor keeps color and paint equal; after a setPaint with a non-Color they differ, and
     * color keeps the last Color.
     */
    private Color color = Color.BLACK;
    private Paint paint = Color.BLACK;
    private Color background = Color.WHITE;
    private Font font = defaultFont;
    private Stroke stroke = defaultStroke;
    private Composite composite = defaultComposite;
    /**
     * May hold null values, which getRenderingHints leaves out.
     */
    private Map<Object, Object> hints = new HashMap<Object, Object>();

    public AbstractRenderingGraphics(HTMLPage page) {
        super(page);
    }

    @Override
    protected void cloneFrom(HtmlGraphics g) {
        super.cloneFrom(g);
        // When copying from another kind of HtmlGraphics, only the superclass state is copied and
        // this object keeps its own.
        if (g instanceof AbstractRenderingGraphics) {
            AbstractRenderingGraphics other = (AbstractRenderingGraphics) g;
            clip = other.clip == null ? null : new Rectangle(other.clip);
            // Shared rather than copied, since this class only replaces clipShape and never
            // changes it in place.
            clipShape = other.clipShape;
            diagonalBackground = other.diagonalBackground;
            underlineCharAt = other.underlineCharAt;
            translate = new Point(other.translate);
            color = other.color;
            paint = other.paint;
            background = other.background;
            font = other.font;
            stroke = other.stroke;
            composite = other.composite;
            hints = new HashMap<Object, Object>(other.hints);
        }
    }

    // ------------------------------------------------------------ translation

    public Point getTranslate() {
        return new Point(translate);
    }

    public int getTranslateX() {
        return translate.x;
    }

    public int getTranslateY() {
        return translate.y;
    }

    /**
     * Moves the origin only; the clip keeps its user space numbers.
     */
    public void translateNoClip(int dx, int dy) {
        // With translate (0,0) and clip (0,0,100,50), translateNoClip(10,5) leaves the clip
        // numbers alone, so the clip now covers device (10,5,100,50).
        translate.translate(dx, dy);
    }

    @Override
    public void translate(int x, int y) {
        translate.translate(x, y);
        if (clip != null) {
            // Keeps the clip on the same device pixels: translate(10,5) with clip (0,0,100,50)
            // gives origin (10,5) and clip (-10,-5,100,50); clipShape, being in device space,
            // needs no change.
            clip.translate(-x, -y);
        }
    }

    @Override
    public void translate(double tx, double ty) {
        // Math.round sends halves upward: 2.5 gives 3, and -2.5 gives -2.
        translate((int) Math.round(tx), (int) Math.round(ty));
    }

    @Override
    public void rotate(double theta) {
        TraceMgr.trace(this, "AjaxSwing NOT IMPLEMENTED: rotate", TraceMgr.DEFAULT_WARNING_LEVEL);
    }

    @Override
    public void rotate(double theta, double x, double y) {
        TraceMgr.trace(this, "AjaxSwing NOT IMPLEMENTED: rotate", TraceMgr.DEFAULT_WARNING_LEVEL);
    }

    @Override
    public void scale(double sx, double sy) {
        TraceMgr.trace(this, "AjaxSwing NOT IMPLEMENTED: scale", TraceMgr.DEFAULT_WARNING_LEVEL);
    }

    @Override
    public void shear(double shx, double shy) {
        TraceMgr.trace(this, "AjaxSwing NOT IMPLEMENTED: shear", TraceMgr.DEFAULT_WARNING_LEVEL);
    }

    /**
     * Only the translation of the transform is applied.
     */
    @Override
    public void transform(AffineTransform tx) {
        // Adds to the current translation: origin (10,5) and a transform translating by (3,4) give
        // (13,9).
        translate(tx.getTranslateX(), tx.getTranslateY());
    }

    @Override
    public void setTransform(AffineTransform tx) {
        // Translates by the difference so the clip shifts as well: origin (10,5) and a transform
        // translating to (0,0) call translate(-10,-5).
        translate(tx.getTranslateX() - translate.x, tx.getTranslateY() - translate.y);
    }

    @Override
    public AffineTransform getTransform() {
        return AffineTransform.getTranslateInstance(translate.x, translate.y);
    }

    // ------------------------------------------------------------ clip

    @Override
    public Rectangle getClipBounds() {
        // A copy, so callers cannot change the clip; null means there is no clip.
        return clip == null ? null : new Rectangle(clip);
    }

    @Override
    public Shape getClip() {
        // Answers the bounds rectangle, even when clipShape holds a shape that is not a rectangle.
        return getClipBounds();
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        Rectangle rect = new Rectangle(x, y, width, height);
        // Intersects in user space: clip (0,0,100,50) and clipRect(50,20,100,100) give
        // (50,20,50,30). Disjoint rectangles give a width or height of zero or less.
        setClip(clip == null ? rect : clip.intersection(rect));
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        setClip(new Rectangle(x, y, width, height));
    }

    /**
     * A shape other than a rectangle is kept in clipShape, in device space, and
     * its bounds in clip.
     */
    @Override
    public void setClip(Shape shape) {
        if (shape == null) {
            clip = null;
            clipShape = null;
        } else if (shape instanceof Rectangle2D) {
            clip = shape.getBounds();
            // With origin (10,5), setClip(0,0,20,20) gives clip (0,0,20,20) and clipShape
            // (10,5,20,20).
            clipShape = new Rectangle(clip.x + translate.x, clip.y + translate.y, clip.width, clip.height);
        } else {
            clip = shape.getBounds();
            // Moved by the origin current at this call; a later translate changes clip but not
            // this shape.
            clipShape = AffineTransform.getTranslateInstance(translate.x, translate.y).createTransformedShape(shape);
        }
    }

    @Override
    public void clip(Shape shape) {
        // A rectangle, or any shape when there is no clip yet, needs no shape intersection. A
        // first non-rectangular shape is simply set, while a rectangle goes through clipRect,
        // which replaces clipShape with a rectangle.
        if (clip == null || shape instanceof Rectangle2D) {
            Rectangle bounds = shape.getBounds();
            if (clip == null && !(shape instanceof Rectangle2D)) {
                setClip(shape);
            } else {
                clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
            }
        } else {
            // Saved before setClip replaces it. clipShape then holds the new shape alone, and only
            // clip, the user-space bounds, is intersected with the old clip.
            Rectangle previous = clip;
            setClip(shape);
            clip = clip.intersection(previous);
        }
    }

    @Override
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        return s.intersects(rect);
    }

    // ------------------------------------------------------------ state

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color c) {
        // A null colour is ignored; a colour also replaces the paint, so an earlier gradient is
        // dropped.
        if (c != null) {
            color = c;
            paint = c;
        }
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void setPaint(Paint p) {
        // A Color goes through setColor so both fields stay equal; null is ignored.
        if (p instanceof Color) {
            setColor((Color) p);
        } else if (p != null) {
            paint = p;
        }
    }

    /**
     * @return the URL of an image already made for the paint, or null; none
     *         is kept, equal images share one file anyway
     */
    public String getCachedPaint(Paint p) {
        return null;
    }

    /**
     * @return the colour that a fill without paint uses
     */
    public Color rewriteColor(Color c) {
        return c;
    }

    @Override
    public Color getBackground() {
        return background;
    }

    @Override
    public void setBackground(Color color) {
        // Null is stored as given; clearRect then passes it to setColor, which ignores it, so the
        // fill runs with the current colour and paint.
        background = color;
    }

    @Override
    public Font getFont() {
        return font;
    }

    @Override
    public void setFont(Font font) {
        // A null font is ignored and the current one kept.
        if (font != null) {
            this.font = font;
        }
    }

    @Override
    public Stroke getStroke() {
        return stroke;
    }

    @Override
    public void setStroke(Stroke s) {
        stroke = s;
    }

    @Override
    public Composite getComposite() {
        return composite;
    }

    @Override
    public void setComposite(Composite comp) {
        composite = comp;
    }

    @Override
    public void setPaintMode() {
    }

    @Override
    public void setXORMode(Color c) {
    }

    @Override
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        // A null value is stored here and later left out by getRenderingHints.
        hints.put(hintKey, hintValue);
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return hints.get(hintKey);
    }

    @Override
    public void setRenderingHints(Map<?, ?> map) {
        // Replaces every hint, whereas addRenderingHints keeps the existing ones.
        hints.clear();
        hints.putAll(map);
    }

    @Override
    public void addRenderingHints(Map<?, ?> map) {
        hints.putAll(map);
    }

    @Override
    public RenderingHints getRenderingHints() {
        // A new object on each call, so changing it leaves this graphics' hints as they are.
        RenderingHints result = new RenderingHints(null);
        for (Map.Entry<Object, Object> hint : hints.entrySet()) {
            if (hint.getValue() != null) {
                result.put(hint.getKey(), hint.getValue());
            }
        }
        return result;
    }

    @Override
    public FontRenderContext getFontRenderContext() {
        // Identity transform, no antialiasing and no fractional metrics, whatever hints are set.
        return new FontRenderContext(null, false, false);
    }

    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        if (deviceConfiguration == null) {
            // Taken from a 1×1 ARGB off-screen image, which needs no screen device.
            deviceConfiguration = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getDeviceConfiguration();
        }
        return deviceConfiguration;
    }

    // ------------------------------------------------------------ the rest

    @Override
    public void clearRect(int x, int y, int width, int height) {
        Paint oldPaint = paint;
        Color oldColor = color;
        // setColor sets both color and paint to the background for the fill.
        setColor(background);
        fillRect(x, y, width, height);
        // Restored directly rather than through setColor, so a paint that is not a Color comes
        // back unchanged.
        color = oldColor;
        paint = oldPaint;
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        TraceMgr.trace(this, "AjaxSwing NOT IMPLEMENTED: copyArea", TraceMgr.DEFAULT_WARNING_LEVEL);
    }

    @Override
    public void dispose() {
    }
}
