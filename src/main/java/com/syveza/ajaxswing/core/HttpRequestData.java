package com.syveza.ajaxswing.core;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The parameters of one HTTP request, as they cross to the agent.
 */
public class HttpRequestData implements Serializable {

  private static final long serialVersionUID = 1L;

  protected HashMap params = new HashMap();

  /**
   * @return the request parameters, name to value
   */
  public HashMap getParams() {
    return params;
  }
}
