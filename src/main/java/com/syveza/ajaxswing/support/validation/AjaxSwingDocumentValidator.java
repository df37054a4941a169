package com.syveza.ajaxswing.support.validation;

import java.util.Map;

/**
 * Implemented by an application's Document to send its validation settings to
 * the browser with the text field's input.
 */
public interface AjaxSwingDocumentValidator {

  public Map<String, Object> getParams();
}
