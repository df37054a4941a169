package com.syveza.ajaxswing.core;

/**
 * An error of the toolkit: configuration, agent or request.
 */
public class AjaxSwingException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public AjaxSwingException(String message) {
    super(message);
  }

  public AjaxSwingException(String message, Throwable cause) {
    super(message, cause);
  }
}
