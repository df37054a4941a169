package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.AjaxSwingConstants;

import java.awt.Component;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JComponent;

/**
 * Gives each component a short id of letters and digits, once: the id of its
 * element in the page, the name of its input and the componentId of actions.
 */
public class NameUtils {

  private static final AtomicLong counter = new AtomicLong();
  private static final Map<Component, String> names = new WeakHashMap<Component, String>();

  private NameUtils() {
  }

  public static String getComponentName(Component c) {
    if (c instanceof JComponent) {
      JComponent jc = (JComponent) c;
      Object name = jc.getClientProperty(AjaxSwingConstants.NAME);
      if (name == null) {
        name = newName();
        jc.putClientProperty(AjaxSwingConstants.NAME, name);
      }
      return name.toString();
    }
    synchronized (names) {
      String name = names.get(c);
      if (name == null) {
        name = newName();
        names.put(c, name);
      }
      return name;
    }
  }

  private static String newName() {
    return "c" + Long.toString(counter.incrementAndGet(), 36);
  }
}
