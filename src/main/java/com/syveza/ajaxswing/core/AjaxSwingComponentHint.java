package com.syveza.ajaxswing.core;

import java.awt.RenderingHints;

/**
 * Rendering hint key: the component being painted; null when it ends.
 * It accepts any value, null included.
 */
public class AjaxSwingComponentHint extends RenderingHints.Key {

  private static final AjaxSwingComponentHint instance = new AjaxSwingComponentHint();

  private AjaxSwingComponentHint() {
    super(1);
  }

  public static AjaxSwingComponentHint getInstance() {
    return instance;
  }

  public boolean isCompatibleValue(Object value) {
    return true;
  }
}
