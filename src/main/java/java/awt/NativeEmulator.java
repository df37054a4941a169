package java.awt;

import javax.swing.JTextField;

/**
 * Patched into java.desktop: emulates the native input events of a user's
 * mouse and keyboard on a component, so that Swing's own listeners fire.
 */
public class NativeEmulator {

  private static final String ISSUE = "Clicks, keys and typing reach the application; answers are partial updates";

  private NativeEmulator() {
  }

  public static void mouseLeftClick(Component comp, Point p, int clickCount, int mods) {
    throw new UnsupportedOperationException(ISSUE);
  }

  public static void mouseRightClick(Component comp, Point p, int mods) {
    throw new UnsupportedOperationException(ISSUE);
  }

  public static void mouseWheel(Component comp, Point p, int amount, int mods) {
    throw new UnsupportedOperationException(ISSUE);
  }

  public static void mouseDragAndDrop(Component source, Component target, Point from, Point to, int mods) {
    throw new UnsupportedOperationException(ISSUE);
  }

  public static void emulateFocus(Component comp) {
    throw new UnsupportedOperationException(ISSUE);
  }

  public static void emulateEnter(JTextField comp, int mods, int keyCode) {
    throw new UnsupportedOperationException(ISSUE);
  }

  public static void keypress(Component comp, int mods, int keyCode) {
    throw new UnsupportedOperationException(ISSUE);
  }

  public static void typeText(Component comp, String text, String oldText) {
    throw new UnsupportedOperationException(ISSUE);
  }
}
