package com.syveza.ajaxswing.v4;

import com.syveza.ajaxswing.core.AjaxSwingComponentHint;
import com.syveza.ajaxswing.core.AjaxSwingCssClassHint;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.rendering.html.HTMLPage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.SwingHelper;

public class AjaxSwingV4Renderer {

  /**
   * Non-JComponent roots get a clip at their own size, the v4 root flag and a rendering hint
   * naming the component, and their tree is painted by paintChildren. The hint is cleared in
   * finally, so a failing paint does not leave it set. JComponents are painted without this
   * setup.
   */
  protected void paintComponent(HTMLPage p, Component c, AjaxSwingV4Handler ah) {
		ComponentGraphics g = new ComponentGraphics(p, ah);
		if (!(c instanceof JComponent)) {
			Rectangle bounds = c.getBounds();
			g.setClip(0, 0, bounds.width, bounds.height);
			g.setV4Root(true);
			g.setRenderingHint(AjaxSwingComponentHint.getInstance(), c);
			try {
				paintChildren(g, c);
			} finally {
				g.setRenderingHint(AjaxSwingComponentHint.getInstance(), null);
				g.dispose();
			}
		} else {
			c.paint(g);
		}
	}

	/**
	 * Swing's own paint sets no component hint for the components inside a window, so the tree
	 * is painted here: each visible child, last index first, on its own graphics with the hint
	 * on. A JComponent paints itself alone, then its border with the "border" CSS class hint.
	 */
	protected void paintChildren(Graphics g, Component c) {
		if (!(c instanceof Container)) {
			return;
		}
		Container container = (Container) c;
		for (int i = container.getComponentCount() - 1; i >= 0; i--) {
			Component child = container.getComponent(i);
			if (!child.isVisible()) {
				continue;
			}
			Rectangle bounds = child.getBounds();
			Graphics2D cg = (Graphics2D) g.create(bounds.x, bounds.y, bounds.width, bounds.height);
			try {
				cg.setRenderingHint(AjaxSwingComponentHint.getInstance(), child);
				cg.setColor(child.getForeground());
				cg.setFont(child.getFont());
				if (child instanceof JComponent) {
					SwingHelper.paintComponent((JComponent) child, cg);
					cg.setRenderingHint(AjaxSwingCssClassHint.getInstance(), "border");
					SwingHelper.paintBorder((JComponent) child, cg);
					cg.setRenderingHint(AjaxSwingCssClassHint.getInstance(), null);
				} else if (!(child instanceof Container)) {
					child.paint(cg);
				}
				paintChildren(cg, child);
				cg.setRenderingHint(AjaxSwingComponentHint.getInstance(), null);
			} finally {
				cg.dispose();
			}
		}
	}

	public void renderComponent(HTMLPage p, Object comp, AjaxSwingV4Handler ah) throws Exception {
		Component c = (Component) comp;

		StringBuilder body = p.getBody();
		
		// Prepare the root surface
		body.append("<div class=\"ajaxswingv4");
		
    Object clazz = p.getClientAgent().getComponentProperty(c, "cssClass");
    Rectangle bounds = c.getBounds();

    if (clazz != null) {
      body.append(" ").append(clazz.toString());
    }

		if (c instanceof Window) {
			p.getRenderContext().setWindowContainer((Container) c);
			
			// Make sure that windows are kind of visible.
			if (bounds.y < 0) {
			  c.setLocation(bounds.x, 0);
      }

			if (bounds.x < 0) {
			  c.setLocation(0, c.getY());
      }
			
			// Re-read the bounds so the style below uses the position after any move above.
			bounds = c.getBounds();
		}
		
		body.append("\" ");
		body.append("id=\"").append(p.getComponentName(c)).append("\" ");
		
		if (c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			jc.putClientProperty("ajaxswing.v4root", "true");
		}
		
		body.append("onContextMenu").append("=\"return submitMouseMenu('").append(NameUtils.getComponentName(c)).append("', event);\" ");
		
		// When the event has no wheelDelta, the handler reads the delta from event.originalEvent
		// instead.
		body.append("onmousewheel =\" if(!event.wheelDelta){ event = event.originalEvent;} ");
		body.append("return submitMouseEvent('").append(p.getComponentName(c)).append("', event, '/' + event.type + '/')\" ");
		body.append("style=\"position:absolute;");
		body.append("top:").append(bounds.y).append("px;");
		body.append("left:").append(bounds.x).append("px;");
		body.append("width:").append(bounds.width).append("px;");
		body.append("height:").append(bounds.height).append("px;");
		body.append("\" ");
		body.append(">");
		ah.registerUpdatable(c);
		// Focus changes are turned off while painting, and the caller's previous setting is put
		// back afterwards, also when the paint fails.
		boolean focusAllowed = p.getClientAgent().isFocusChangeAllowed(c);
		p.getClientAgent().setFocusChangeAllowed(false);
		try {
			paintComponent(p, c, ah);
		} finally {
			p.getClientAgent().setFocusChangeAllowed(focusAllowed);
		}
		body.append("</div>");
	}
}
