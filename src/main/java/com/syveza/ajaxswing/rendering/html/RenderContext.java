package com.syveza.ajaxswing.rendering.html;

import java.awt.Container;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.SwingUtilities;

/**
 * The state of one render: the window being painted and the windows left out
 * because a modal dialog blocks them.
 */
public class RenderContext {

  /** Windows not rendered because a modal dialog blocks them, keyed by their hashCode() */
  public HashMap<Integer, Window> blockedWindows = new HashMap<Integer, Window>();

  protected Window window;

  public Window getWindow() {
    return window;
  }

  public void setWindowContainer(Container container) {
    window = container instanceof Window ? (Window) container : SwingUtilities.getWindowAncestor(container);
  }

  public boolean wasWindowBlocked(Integer windowHash) {
    return blockedWindows.containsKey(windowHash);
  }

  public void reset() {
    blockedWindows.clear();
    window = null;
  }
}
