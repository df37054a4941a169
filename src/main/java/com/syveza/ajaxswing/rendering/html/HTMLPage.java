package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.rendering.AbstractDocumentRenderer;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The HTML page of an agent: the body its windows are painted into, and the
 * full page around it. Its observers are told when the agent shuts down.
 */
public class HTMLPage extends Observable {

  public static final String JQUERY_PATH = "/webjars/jquery/3.7.1/jquery.min.js";

  protected StringBuilder body = new StringBuilder();
  protected RenderContext renderContext = new RenderContext();
  protected boolean partialUpdateAllowed;
  protected ClientAgent clientAgent;
  protected String redirectURL;
  protected AbstractDocumentRenderer pageRenderer;
  protected Map props = new HashMap();
  protected int snapshotImageIndex;

  public HTMLPage() throws Exception {
  }

  public StringBuilder getBody() {
    return body;
  }

  public RenderContext getRenderContext() {
    return renderContext;
  }

  public boolean isPartialUpdateAllowed() {
    return partialUpdateAllowed;
  }

  public void setPartialUpdateAllowed(boolean partialUpdateAllowed) {
    this.partialUpdateAllowed = partialUpdateAllowed;
  }

  public void beforeRender() {
  }

  public void afterRender() {
  }

  /**
   * Empties the body and the render context before a render.
   * @param complete true before a full page
   */
  public void reset(boolean complete) {
    body = new StringBuilder();
    renderContext.reset();
    redirectURL = null;
  }

  public ClientAgent getClientAgent() {
    return clientAgent;
  }

  public void setClientAgent(ClientAgent agent) {
    clientAgent = agent;
  }

  public String getRedirectURL() {
    return redirectURL;
  }

  public void setRedirectURL(String url) {
    redirectURL = url;
  }

  public String getSubmitURL() {
    return clientAgent.getInitData().submitURL;
  }

  public void setComponentDirty(Component component, boolean dirty) {
  }

  public String getComponentName(Component c) {
    return NameUtils.getComponentName(c);
  }

  public AbstractDocumentRenderer getPageRenderer() {
    return pageRenderer;
  }

  public void setPageRenderer(AbstractDocumentRenderer pageRenderer) {
    this.pageRenderer = pageRenderer;
  }

  /**
   * @return the title of the window being rendered, else the application's name
   */
  public String getTitle() {
    if (renderContext.getWindow() != null && pageRenderer != null) {
      return pageRenderer.getWindowTitle(renderContext.getWindow());
    }
    return clientAgent.getAppName();
  }

  public Map getProps() {
    return props;
  }

  public int getSnapshotImageIndex() {
    return snapshotImageIndex;
  }

  public void incSnapshotIndex() {
    snapshotImageIndex++;
  }

  /**
   * Tells the observers that the agent ends.
   */
  public void notifyShutdown() {
    setChanged();
    notifyObservers();
  }

  /**
   * @return the full page: base href, CSS and scripts, the body, then the
   *         script that starts the browser client
   */
  public String toString() {
    String submitURL = getSubmitURL();
    String contextPath = clientAgent.getInitData().contextPath;
    StringBuilder html = new StringBuilder(body.length() + 1024);
    html.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">");
    html.append("<title>").append(StringEscapeUtils.escapeHtml(clientAgent.getAppName())).append("</title>");
    html.append("<base href=\"").append(submitURL).append("/\">");
    html.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(contextPath).append("/ajaxswing/ajaxswing.css\">");
    html.append("<script type=\"text/javascript\" src=\"").append(contextPath).append(JQUERY_PATH).append("\"></script>");
    html.append("<script type=\"text/javascript\" src=\"").append(contextPath).append("/ajaxswing/ajaxswing.js\"></script>");
    html.append("</head>\n<body>\n");
    html.append(body);
    html.append("\n<script type=\"text/javascript\">ajaxSwingStart('");
    html.append(StringEscapeUtils.escapeJavaScript(submitURL)).append("', ");
    html.append(clientAgent.getUpdateBrowserInterval()).append(");</script>\n</body></html>");
    return html.toString();
  }
}
