package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.HttpResponseData;
import com.syveza.ajaxswing.rendering.html.positioned.AjaxPage;
import com.syveza.ajaxswing.v4.AjaxSwingV4Handler;
import com.syveza.ajaxswing.v4.AjaxSwingV4Renderer;
import com.syveza.ajaxswing.v4.AjaxSwingV4Updater;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;

/**
 * The agent that answers with HTML: a full page, or the JSON partial update
 * of its AjaxPage after an action.
 */
public class HTMLClientAgent extends ClientAgent {

  protected AjaxPage page;
  protected AjaxSwingV4Handler handler;
  protected AjaxSwingV4Renderer renderer = new AjaxSwingV4Renderer();
  protected AjaxSwingV4Updater updater = new AjaxSwingV4Updater();

  public HTMLClientAgent(String agentName, String appName) throws Exception {
    super(agentName, appName);
    handler = new AjaxSwingV4Handler(props);
    page = new AjaxPage();
    page.setClientAgent(this);
    page.setPageRenderer(handler);
  }

  public HTMLPage getHTMLPage() {
    return page;
  }

  public AjaxSwingV4Handler getWindowUpdater() {
    return handler;
  }

  /**
   * @return the full page of the agent's windows
   */
  public HttpResponseData renderWindows(HttpRequestData request) throws Exception {
    return callInAgent(() -> {
      requestData = request;
      responseData = new HttpResponseData();
      responseData.setContent(render(false, false));
      return responseData;
    });
  }

  /**
   * Applies the request's action on the dispatch thread, waits until the
   * application is idle and answers the partial update; the exit page when no
   * window is left.
   */
  public HttpResponseData processHttpRequest(HttpRequestData request) throws Exception {
    return callInAgent(() -> {
      requestData = request;
      responseData = new HttpResponseData();
      applyAction(new ActionData(this, request));
      boolean ended = !hasShowingWindow();
      String content = render(true, ended);
      responseData.setContent(content);
      if (content.startsWith("{")) {
        responseData.setContentType("application/json;charset=UTF-8");
      }
      responseData.setAgentShutdown(ended);
      return responseData;
    });
  }

  protected void applyAction(ActionData ad) throws Exception {
    if (ad.getEventType().length() == 0) {
      return;
    }
    if (ad.getComponent() == null) {
      throw new AjaxSwingException("No component " + ad.getComponentId() + " for action " + ad.getActionString());
    }
    final Throwable[] failure = new Throwable[1];
    final HttpRequestData request = requestData;
    EventQueue.invokeLater(() -> {
      try {
        updater.updateComponent(request, ad);
      } catch (Throwable x) {
        TraceMgr.trace(this, "Failed to apply action " + ad.getActionString(), x);
        failure[0] = x;
      }
    });
    waitForIdle();
    if (failure[0] != null) {
      throw new AjaxSwingException("Failed to apply action " + ad.getActionString() + ": " + failure[0], failure[0]);
    }
  }

  /**
   * Renders each showing window, oldest first, on the dispatch thread. While
   * partial update is allowed, a window that a modal dialog blocks is left out
   * and recorded. The answer is made before afterRender, which keeps this
   * render's hashes for the next: the deleted components are those of the last
   * render that this one did not render.
   */
  protected String render(boolean partial, boolean exit) throws Exception {
    final String[] output = new String[1];
    invokeOnDispatchThread(() -> {
      page.reset(!partial);
      if (!partial) {
        page.setPartialUpdateAllowed(false);
      }
      page.beforeRender();
      Window[] windows = Window.getWindows();
      for (Window w : windows) {
        if (!w.isShowing()) {
          continue;
        }
        if (page.isPartialUpdateAllowed() && isBlocked(w, windows)) {
          page.getRenderContext().blockedWindows.put(w.hashCode(), w);
          continue;
        }
        page.startInterval(w);
        try {
          renderer.renderComponent(page, w, handler);
        } catch (Exception x) {
          throw new AjaxSwingException("Failed to render " + w, x);
        }
        page.endInterval(w);
      }
      if (exit) {
        page.setRedirectURL(getExitPage());
      }
      output[0] = page.toString();
      page.afterRender();
    }, IDLE_TIMEOUT);
    return output[0];
  }

  /**
   * @return true when a showing modal dialog, other than the window and its
   *         owners' dialogs, blocks the window
   */
  protected boolean isBlocked(Window w, Window[] windows) {
    for (Window other : windows) {
      if (other != w && other instanceof Dialog && ((Dialog) other).isModal() && other.isShowing()
          && !isOwnedBy(w, other)) {
        return true;
      }
    }
    return false;
  }

  private boolean isOwnedBy(Window w, Window owner) {
    for (Component c = w.getOwner(); c != null; c = ((Window) c).getOwner()) {
      if (c == owner) {
        return true;
      }
    }
    return false;
  }
}
