package com.syveza.ajaxswing.core;

import java.awt.RenderingHints;

/**
 * Rendering hint key: HTML that the painting code appends to the page.
 * It accepts any value, null included.
 */
public class AjaxSwingAppendHtmlHint extends RenderingHints.Key {

  private static final AjaxSwingAppendHtmlHint instance = new AjaxSwingAppendHtmlHint();

  private AjaxSwingAppendHtmlHint() {
    super(2);
  }

  public static AjaxSwingAppendHtmlHint getInstance() {
    return instance;
  }

  public boolean isCompatibleValue(Object value) {
    return true;
  }
}
