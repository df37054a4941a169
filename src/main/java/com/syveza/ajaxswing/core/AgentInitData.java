package com.syveza.ajaxswing.core;

import java.io.Serializable;

/**
 * What the router tells an agent when it starts: its client id, its temp
 * folder, the URLs it answers under and the size of the browser's client area.
 */
public class AgentInitData implements Serializable {

  private static final long serialVersionUID = 1L;

  public int clientId;
  public int clientWidth = 1024;
  public int clientHeight = 768;
  /** the application's URL, e.g. /context/apps/App */
  public String submitURL;
  /** the webapp's context path */
  public String contextPath = "";
  protected String tempDirPath;

  /**
   * @return the agent's temp folder, ending with a separator
   */
  public String getTempDirPath() {
    return tempDirPath;
  }

  public void setTempDirPath(String tempDirPath) {
    this.tempDirPath = tempDirPath;
  }
}
