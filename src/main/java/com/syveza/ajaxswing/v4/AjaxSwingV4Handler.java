package com.syveza.ajaxswing.v4;

import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.rendering.AbstractDocumentRenderer;
import com.syveza.ajaxswing.v4.render.ComponentUpdater;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * One per agent: the page's document renderer, the agent's window updater,
 * and the components that actions may name.
 */
public class AjaxSwingV4Handler extends AbstractDocumentRenderer {

  protected Map<String, WeakReference<Component>> updatables = new HashMap<String, WeakReference<Component>>();

  public AjaxSwingV4Handler(Properties props) {
    super(props);
  }

  public synchronized void registerUpdatable(Component c) {
    updatables.put(NameUtils.getComponentName(c), new WeakReference<Component>(c));
  }

  /**
   * @return the registered component of that name, or null
   */
  public synchronized Component getUpdatable(String name) {
    WeakReference<Component> ref = updatables.get(name);
    return ref == null ? null : ref.get();
  }

  /**
   * @return the updater of the class or of its nearest superclass that has one
   */
  public ComponentUpdater getComponentUpdater(Class cls) {
    return (ComponentUpdater) findProcessor("updater.", cls);
  }
}
