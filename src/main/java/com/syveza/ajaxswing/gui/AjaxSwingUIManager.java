package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.ClientAgent;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Keeps an agent's windows within the browser's client area, and tells the
 * application's own classes from the JDK's and the toolkit's.
 */
public class AjaxSwingUIManager {

  private static final String[] NOT_CUSTOM = { "java.", "javax.", "sun.", "com.sun.", "jdk.", "com.syveza." };

  protected ClientAgent agent;

  public AjaxSwingUIManager(ClientAgent agent) {
    this.agent = agent;
  }

  /**
   * @return true for a class of the application, not of the JDK or of this program
   */
  public static boolean isCustomClass(String className) {
    for (String prefix : NOT_CUSTOM) {
      if (className.startsWith(prefix)) {
        return false;
      }
    }
    return true;
  }

  public static boolean hasCustomClasses(Object[] objects) {
    for (Object o : objects) {
      if (o != null && isCustomClass(o.getClass().getName())) {
        return true;
      }
    }
    return false;
  }

  public static boolean isServerSideBrowsingEnabled(ClientAgent agent, Container c) {
    return "true".equals(agent.getComponentProperty(c, "serverSideBrowsing"));
  }

  /**
   * Moves each showing window of the agent, and shrinks it where it is still
   * too big, so that it fits in the client area. Runs on the agent's dispatch
   * thread.
   */
  public void resizeWindows() {
    AgentInitData data = agent.getInitData();
    for (Window w : Window.getWindows()) {
      if (!w.isShowing()) {
        continue;
      }
      Rectangle bounds = w.getBounds();
      Rectangle fitted = new Rectangle(bounds);
      fitted.width = Math.min(bounds.width, data.clientWidth);
      fitted.height = Math.min(bounds.height, data.clientHeight);
      fitted.x = Math.max(0, Math.min(bounds.x, data.clientWidth - fitted.width));
      fitted.y = Math.max(0, Math.min(bounds.y, data.clientHeight - fitted.height));
      if (!fitted.equals(bounds)) {
        w.setBounds(fitted);
        w.validate();
      }
    }
  }
}
