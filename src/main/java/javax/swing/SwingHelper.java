package javax.swing;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Patched into java.desktop: calls the protected painting methods of
 * JComponent for the renderer.
 */
public class SwingHelper {

  private SwingHelper() {
  }

  /**
   * @return true when the component and all its parents are visible
   */
  public static boolean isRecursivelyVisible(Component c) {
    for (; c != null; c = c.getParent()) {
      if (!c.isVisible()) {
        return false;
      }
    }
    return true;
  }

  public static void paintComponent(JComponent c, Graphics g) {
    c.paintComponent(g);
  }

  public static void paintBorder(JComponent c, Graphics g) {
    c.paintBorder(g);
  }
}
