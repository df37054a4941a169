package java.awt;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Patched into java.desktop: emulates the native input events of a user's
 * mouse and keyboard, so that Swing's own listeners fire. Mouse events go to
 * the component's window in window coordinates, as the native ones do, and
 * AWT's lightweight dispatcher finds the component under the point; key
 * events go to the component. Called on the dispatch thread.
 */
public class NativeEmulator {

  /** The masks of JDK 1.3 that the callers add; the events take the extended ones alone */
  private static final int OLD_MASKS = InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.META_MASK
      | InputEvent.ALT_MASK | InputEvent.ALT_GRAPH_MASK | InputEvent.BUTTON1_MASK;

  /** How long emulateFocus waits for the focus, in ms */
  private static final int FOCUS_TIMEOUT = 1000;

  private NativeEmulator() {
  }

  /**
   * One press, release and click of the left button, with that click count.
   */
  public static void mouseLeftClick(Component comp, Point p, int clickCount, int mods) {
    Window w = getWindow(comp);
    Point wp = SwingUtilities.convertPoint(comp, p, w);
    mouse(w, MouseEvent.MOUSE_MOVED, wp, mods, 0, false, MouseEvent.NOBUTTON);
    mouse(w, MouseEvent.MOUSE_PRESSED, wp, mods | InputEvent.BUTTON1_DOWN_MASK, clickCount, false, MouseEvent.BUTTON1);
    mouse(w, MouseEvent.MOUSE_RELEASED, wp, mods, clickCount, false, MouseEvent.BUTTON1);
    mouse(w, MouseEvent.MOUSE_CLICKED, wp, mods, clickCount, false, MouseEvent.BUTTON1);
  }

  /**
   * A click of the right button, the popup trigger on its press.
   */
  public static void mouseRightClick(Component comp, Point p, int mods) {
    Window w = getWindow(comp);
    Point wp = SwingUtilities.convertPoint(comp, p, w);
    mouse(w, MouseEvent.MOUSE_MOVED, wp, mods, 0, false, MouseEvent.NOBUTTON);
    mouse(w, MouseEvent.MOUSE_PRESSED, wp, mods | InputEvent.BUTTON3_DOWN_MASK, 1, true, MouseEvent.BUTTON3);
    mouse(w, MouseEvent.MOUSE_RELEASED, wp, mods, 1, false, MouseEvent.BUTTON3);
    mouse(w, MouseEvent.MOUSE_CLICKED, wp, mods, 1, false, MouseEvent.BUTTON3);
  }

  /**
   * Turns the wheel by amount notches, positive towards the user.
   */
  public static void mouseWheel(Component comp, Point p, int amount, int mods) {
    Window w = getWindow(comp);
    Point wp = SwingUtilities.convertPoint(comp, p, w);
    mouse(w, MouseEvent.MOUSE_MOVED, wp, mods, 0, false, MouseEvent.NOBUTTON);
    Point screen = screenPoint(w, wp);
    w.dispatchEvent(new MouseWheelEvent(w, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), mods & ~OLD_MASKS, wp.x, wp.y,
        screen.x, screen.y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, amount));
  }

  /**
   * Presses the left button at from, on source, drags in steps and releases
   * it at to, on target. The points stay where they were on the screen when
   * the drag began, even when the window moves with it.
   */
  public static void mouseDragAndDrop(Component source, Component target, Point from, Point to, int mods) {
    Window w = getWindow(source);
    Point start = SwingUtilities.convertPoint(source, from, w);
    Point end = SwingUtilities.convertPoint(target, to, w);
    Point origin = screenPoint(w, new Point(0, 0));
    mouse(w, MouseEvent.MOUSE_MOVED, start, mods, 0, false, MouseEvent.NOBUTTON);
    mouse(w, MouseEvent.MOUSE_PRESSED, start, mods | InputEvent.BUTTON1_DOWN_MASK, 1, false, MouseEvent.BUTTON1);
    int steps = 5;
    for (int i = 1; i <= steps; i++) {
      Point onScreen = new Point(origin.x + start.x + (end.x - start.x) * i / steps, origin.y + start.y + (end.y - start.y) * i / steps);
      Point now = screenPoint(w, new Point(0, 0));
      Point wp = new Point(onScreen.x - now.x, onScreen.y - now.y);
      mouse(w, MouseEvent.MOUSE_DRAGGED, wp, mods | InputEvent.BUTTON1_DOWN_MASK, 0, false, MouseEvent.NOBUTTON);
    }
    Point now = screenPoint(w, new Point(0, 0));
    Point last = new Point(origin.x + end.x - now.x, origin.y + end.y - now.y);
    mouse(w, MouseEvent.MOUSE_RELEASED, last, mods, 1, false, MouseEvent.BUTTON1);
  }

  /**
   * Gives the component the keyboard focus. The request is asynchronous, so
   * the events are dispatched until the focus arrives (at most FOCUS_TIMEOUT
   * ms), also when the toolkit answers false for a window that is not focused
   * yet: the keys that follow then act on this component.
   */
  public static void emulateFocus(Component comp) {
    if (!comp.isFocusOwner()) {
      // False may only mean that the focus comes later, with its window
      comp.requestFocus(false);
      SecondaryLoop loop = new WaitDispatchSupport((EventDispatchThread) Thread.currentThread(), () -> !comp.isFocusOwner());
      javax.swing.Timer timeout = new javax.swing.Timer(FOCUS_TIMEOUT, e -> loop.exit());
      timeout.setRepeats(false);
      timeout.start();
      loop.enter();
      timeout.stop();
    }
  }

  /**
   * Prepares Enter in a text field, as a user's typing has it focused; the
   * key itself comes with keypress.
   */
  public static void emulateEnter(JTextField comp, int mods, int keyCode) {
    emulateFocus(comp);
  }

  /**
   * Presses and releases a key on the component, with the character it types;
   * a window passes it to its focus owner.
   */
  public static void keypress(Component comp, int mods, int keyCode) {
    if (comp instanceof Window && ((Window) comp).getMostRecentFocusOwner() != null) {
      comp = ((Window) comp).getMostRecentFocusOwner();
    }
    char ch = getKeyChar(keyCode, mods);
    key(comp, KeyEvent.KEY_PRESSED, mods, keyCode, ch);
    if (ch != KeyEvent.CHAR_UNDEFINED) {
      key(comp, KeyEvent.KEY_TYPED, mods, KeyEvent.VK_UNDEFINED, ch);
    }
    key(comp, KeyEvent.KEY_RELEASED, mods, keyCode, ch);
  }

  /**
   * Types the text into a text component, as key events: the part of the old
   * text after their common start is selected and typed over, or deleted with
   * Backspace when nothing is left to type.
   */
  public static void typeText(Component comp, String text, String oldText) {
    JTextComponent field = (JTextComponent) comp;
    int common = 0;
    while (common < text.length() && common < oldText.length() && text.charAt(common) == oldText.charAt(common)) {
      common++;
    }
    field.select(common, oldText.length());
    if (common == text.length()) {
      if (common < oldText.length()) {
        keypress(comp, 0, KeyEvent.VK_BACK_SPACE);
      }
      return;
    }
    for (char ch : text.substring(common).toCharArray()) {
      int keyCode = KeyEvent.getExtendedKeyCodeForChar(ch);
      int mods = Character.isUpperCase(ch) ? InputEvent.SHIFT_DOWN_MASK : 0;
      key(comp, KeyEvent.KEY_PRESSED, mods, keyCode, ch);
      key(comp, KeyEvent.KEY_TYPED, mods, KeyEvent.VK_UNDEFINED, ch);
      key(comp, KeyEvent.KEY_RELEASED, mods, keyCode, ch);
    }
  }

  private static Window getWindow(Component comp) {
    return comp instanceof Window ? (Window) comp : SwingUtilities.getWindowAncestor(comp);
  }

  private static Point screenPoint(Window w, Point p) {
    Point location = w.isShowing() ? w.getLocationOnScreen() : w.getLocation();
    return new Point(location.x + p.x, location.y + p.y);
  }

  private static void mouse(Window w, int id, Point p, int mods, int clickCount, boolean popupTrigger, int button) {
    Point screen = screenPoint(w, p);
    w.dispatchEvent(new MouseEvent(w, id, System.currentTimeMillis(), mods & ~OLD_MASKS, p.x, p.y, screen.x, screen.y,
        clickCount, popupTrigger, button));
  }

  private static void key(Component comp, int id, int mods, int keyCode, char ch) {
    comp.dispatchEvent(new KeyEvent(comp, id, System.currentTimeMillis(), mods & ~OLD_MASKS, keyCode, ch));
  }

  /**
   * @return the character a key types: Enter, Backspace, Tab, Escape and
   *         Delete their control characters, letters and digits themselves,
   *         other keys none
   */
  private static char getKeyChar(int keyCode, int mods) {
    if ((mods & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK)) != 0) {
      return KeyEvent.CHAR_UNDEFINED;
    }
    switch (keyCode) {
    case KeyEvent.VK_ENTER:
    case KeyEvent.VK_BACK_SPACE:
    case KeyEvent.VK_TAB:
    case KeyEvent.VK_ESCAPE:
    case KeyEvent.VK_DELETE:
    case KeyEvent.VK_SPACE:
      return (char) keyCode;
    default:
      if (keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) {
        return (char) keyCode;
      }
      if (keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z) {
        return (mods & InputEvent.SHIFT_DOWN_MASK) != 0 ? (char) keyCode : Character.toLowerCase((char) keyCode);
      }
      return KeyEvent.CHAR_UNDEFINED;
    }
  }
}
