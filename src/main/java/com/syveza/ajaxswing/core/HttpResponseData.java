package com.syveza.ajaxswing.core;

import java.io.Serializable;

/**
 * The agent's answer to one HTTP request: the page or JSON text, and the file
 * that the application asked to send to the browser.
 */
public class HttpResponseData implements Serializable {

  private static final long serialVersionUID = 1L;

  protected String content;
  protected String contentType = "text/html;charset=UTF-8";
  protected String downloadFileName;
  /** true when the application has ended and the agent shut down */
  protected boolean agentShutdown;

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public String getDownloadFileName() {
    return downloadFileName;
  }

  public void setDownloadFileName(String downloadFileName) {
    this.downloadFileName = downloadFileName;
  }

  public boolean isAgentShutdown() {
    return agentShutdown;
  }

  public void setAgentShutdown(boolean agentShutdown) {
    this.agentShutdown = agentShutdown;
  }
}
