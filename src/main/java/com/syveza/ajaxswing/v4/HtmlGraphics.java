/*
 * Base for Graphics2D implementations that write HTML into the page body's StringBuilder. Each
 * append helper first checks outputEnabled, so drawing can proceed without emitting markup.
 * Colours become six hex digits, fonts become CSS declarations relative to a plain 12-point Dialog
 * default, and text is HTML-escaped with spaces kept. Image helpers delegate to an ImageUtils
 * bound to the same page. create() builds a copy of the concrete subclass by reflection and then
 * calls cloneFrom to carry state over.
 */
package com.syveza.ajaxswing.v4;

import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.v4.utils.ImageUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Base class for Graphics implementations that render into the body of an
 * HTML page.
 */

public abstract class HtmlGraphics extends Graphics2D {

  private final HTMLPage page;
	private ImageUtils imageExtractor;
	/**
	 * When false, every append helper writes nothing; create() copies this flag to the new
	 * graphics.
	 */
	private boolean outputEnabled = true;

	public static final Font defaultFont = new Font(Font.DIALOG, Font.PLAIN, 12);
  protected static final Composite defaultComposite = AlphaComposite.SrcOver;
  protected static final Stroke defaultStroke = new BasicStroke();

	/**
	 * Shares the other graphics' page but makes its own ImageUtils; outputEnabled is not copied
	 * and stays true.
	 */
	public HtmlGraphics(HtmlGraphics g) {
		this(g.page);
		this.imageExtractor = new ImageUtils(g.getPage());
	}

	public HtmlGraphics(HTMLPage page) {
		this.page = page;
		this.imageExtractor = new ImageUtils(page);
	}

  public void append(char ch) {
    if (!outputEnabled) {
      return;
    }
    page.getBody().append(ch);
  }

  public void append(int i) {
    if (!outputEnabled) {
      return;
    }
    page.getBody().append(i);
  }

	public void append(String s) {
    if (!outputEnabled) {
      return;
    }
    page.getBody().append(s);
  }

	public void appendFontStyle(Font font) {
	  if (!outputEnabled) {
      return;
    }
		if (font != null) {
			if ("Monospaced".equals(font.getName())) {
				// Map Java's logical monospaced font to the CSS generic family
				append(";font-family:");
				append("monospace");
			}
			// Only differences from the default are written, e.g. size 14 gives ";font-size:14px";
			// each declaration begins with ';' so it is appended after earlier style text.
			if (font.getSize() != defaultFont.getSize()) {
				append(";font-size:");
				append(font.getSize());
				append("px");

			}
			if (font.isBold() != defaultFont.isBold()) {
				append(";font-weight:");
				append(font.isBold() ? "bold" : "normal");

			}
			// Italic is only ever switched on; an upright font writes nothing.
			if (font.isItalic() && !defaultFont.isItalic()) {
				append(";font-style:italic");
			}
		}

	}

	public void appendHexColor(Color color) {
	  if (!outputEnabled) {
      return;
    }
		if (color == null)
			color = Color.BLACK;// JAVA uses black when color is not specified;

		// No '#' is written, e.g. Color(255,0,16) produces "ff0010".
		appendHexValue(color.getRed());
		appendHexValue(color.getGreen());
		appendHexValue(color.getBlue());
	}

	public void appendHexValue(int n) {
    if (!outputEnabled) {
      return;
    }
    String s = Integer.toHexString(n);
    // Pads channel values to two digits: 10 gives "0a", 255 gives "ff".
    if (s.length() == 1) {
      append("0");
    }
    append(s);
  }

	public void appendText(String s) {
    if (!outputEnabled) {
      return;
    }
    // Escaping runs before the replacements so the '&' of &nbsp; is not escaped again; each tab
    // becomes four non-breaking spaces.
    s = StringEscapeUtils.escapeHtml(s);
    s = s.replace(" ", "&nbsp;");
    s = s.replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
    append(s);
  }

	@Override
	public Graphics create() {
		try {
			// Requires the subclass to have a public constructor taking HTMLPage; without one a
			// RuntimeException is thrown.
			HtmlGraphics g = this.getClass().getConstructor(HTMLPage.class).newInstance(this.page);
			g.cloneFrom(this);
			return g;
		} catch (Exception ex) {
			throw new RuntimeException("Failed to create graphics", ex);
		}
	}

	@Override
	public FontMetrics getFontMetrics(Font f) {
		// Metrics come from the default AWT toolkit, not from the browser that shows the text.
		return Toolkit.getDefaultToolkit().getFontMetrics(f);
	}

	public Image getImagePart(Image img, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		return imageExtractor.getImagePart(img, sx1, sy1, sx2, sy2, observer);
	}

	public String getImageUrl(Image image, boolean keepUntilRestart) {
		return imageExtractor.getImageUrl(image, keepUntilRestart);
	}

	public String getImageUrl(Image image) {
		return imageExtractor.getImageUrl(image, false);
	}

	public HTMLPage getPage() {
		return page;
	}

	protected void cloneFrom(HtmlGraphics g) {
		this.outputEnabled = g.outputEnabled;
	}


  protected boolean isOutputEnabled() {
    return outputEnabled;
  }

  protected void setOutputEnabled(boolean outputEnabled) {
    this.outputEnabled = outputEnabled;
  }
}
