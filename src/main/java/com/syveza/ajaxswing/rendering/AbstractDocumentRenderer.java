package com.syveza.ajaxswing.rendering;

import com.syveza.ajaxswing.v4.render.ComponentRenderer;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Finds the processors of a component class from the settings
 * renderer.&lt;class&gt; and updater.&lt;class&gt;, along the class's superclasses.
 * Each processor is created once, then initialized.
 */
public abstract class AbstractDocumentRenderer {

  private static final Object NONE = new Object();

  protected Properties props;
  protected Map<String, Object> processors = new HashMap<String, Object>();

  public AbstractDocumentRenderer(Properties props) {
    this.props = props;
  }

  public ComponentRenderer getComponentRenderer(Component c) {
    return getComponentRenderer(c.getClass());
  }

  /**
   * @return the renderer of the class or of its nearest superclass that has one
   */
  public ComponentRenderer getComponentRenderer(Class cls) {
    return (ComponentRenderer) findProcessor("renderer.", cls);
  }

  /**
   * @return the renderer set for exactly this class, or null
   */
  public ComponentRenderer getComponentRenderer(String className) {
    return (ComponentRenderer) getProcessor("renderer." + className);
  }

  /**
   * @return the window's title, never null
   */
  public String getWindowTitle(Window window) {
    String title = null;
    if (window instanceof Frame) {
      title = ((Frame) window).getTitle();
    } else if (window instanceof Dialog) {
      title = ((Dialog) window).getTitle();
    }
    return title == null ? "" : title;
  }

  protected Object findProcessor(String prefix, Class cls) {
    for (; cls != null; cls = cls.getSuperclass()) {
      Object processor = getProcessor(prefix + cls.getName());
      if (processor != null) {
        return processor;
      }
    }
    return null;
  }

  protected synchronized Object getProcessor(String key) {
    Object processor = processors.get(key);
    if (processor == null) {
      processor = NONE;
      String className = props.getProperty(key);
      if (className != null && className.trim().length() > 0) {
        try {
          ClassLoader loader = Thread.currentThread().getContextClassLoader();
          processor = Class.forName(className.trim(), true, loader).getDeclaredConstructor().newInstance();
          if (processor instanceof ComponentRenderer) {
            ((ComponentRenderer) processor).initialize();
          }
        } catch (Exception x) {
          TraceMgr.trace(this, "Failed to create processor " + className + " for " + key, x);
          processor = NONE;
        }
      }
      processors.put(key, processor);
    }
    return processor == NONE ? null : processor;
  }
}
