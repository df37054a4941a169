package com.syveza.ajaxswing.laf.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The icon of an internal frame's title bar: paints the frame's own icon.
 */
public class FrameIcon implements Icon {

  protected Icon icon;

  public FrameIcon(Icon icon) {
    this.icon = icon;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    icon.paintIcon(c, g, x, y);
  }

  public int getIconWidth() {
    return icon.getIconWidth();
  }

  public int getIconHeight() {
    return icon.getIconHeight();
  }
}
