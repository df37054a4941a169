package com.syveza.ajaxswing.core;

import java.awt.RenderingHints;

/**
 * Rendering hint key: a CSS class for what is painted next, e.g. "border"; null ends it.
 * It accepts any value, null included.
 */
public class AjaxSwingCssClassHint extends RenderingHints.Key {

  private static final AjaxSwingCssClassHint instance = new AjaxSwingCssClassHint();

  private AjaxSwingCssClassHint() {
    super(3);
  }

  public static AjaxSwingCssClassHint getInstance() {
    return instance;
  }

  public boolean isCompatibleValue(Object value) {
    return true;
  }
}
