/*
 * Routes each servlet request to the agent that runs one application for one HTTP session, and
 * creates that agent on the first page request. One helper lives in the servlet context; each
 * holder lives in the session under a name made from the application's name, and also sits in the
 * shared agents set so that shutdown can reach it. Requests for one holder run one at a time under
 * the holder's lock. Depending on the path and its parameters, a request is answered with a temp
 * file, a download, or the agent's rendered answer. When a holder leaves its session, its agent is
 * destroyed.
 */
package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.AjaxSwingProperties;
import com.syveza.ajaxswing.core.ClientAgentFactory;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.HttpResponseData;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.Part;

/**
 * Does the router's work: keeps one agent per application in each HTTP
 * session, passes the requests to it and writes its answers; serves the
 * agent's temp files, downloads and uploads.
 */
public class ServletHelper {

  /**
   * Key of the servlet context attribute that holds the helper, so every caller with the same
   * context gets the same instance.
   */
  private static final String INSTANCE_ATTRIBUTE = ServletHelper.class.getName();
  /**
   * Prefix of the session attribute names; the application's name is appended, e.g.
   * ajaxswing.agent.App, so a session can hold one holder per application.
   */
  private static final String AGENT_ATTRIBUTE = "ajaxswing.agent.";

  protected ServletContext context;
  /**
   * Every holder whose agent was created. It is a concurrent set because destroy removes holders
   * on session-unbinding threads while shutdown iterates over it.
   */
  protected Set<AgentHolder> agents = ConcurrentHashMap.newKeySet();

  protected ServletHelper(ServletContext context) {
    this.context = context;
  }

  /**
   * Static synchronized locks the class, so two threads cannot both find no helper and each store
   * a different one for the same context.
   */
  public static synchronized ServletHelper getInstance(ServletContext context) {
    ServletHelper helper = (ServletHelper) context.getAttribute(INSTANCE_ATTRIBUTE);
    if (helper == null) {
      helper = new ServletHelper(context);
      context.setAttribute(INSTANCE_ATTRIBUTE, helper);
    }
    return helper;
  }

  /**
   * /apps/App: the application's page or an action's answer;
   * /apps/App/file: a file of the agent's temp folder;
   * /apps/App?downloadFileName=name: a download the agent allowed.
   */
  public void processHttpRequest(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    String path = req.getPathInfo();
    // With the path info /App/img/a.png, substring(1) gives App/img/a.png, and split with limit 2
    // gives [App, img/a.png]; the rest of the path stays in one piece. A null path gives a single
    // element.
    String[] parts = path == null ? new String[] { "" } : path.substring(1).split("/", 2);
    String appName = parts[0];
    // An application exists only when conf/<App>.properties is a file in the home folder.
    if (!AjaxSwingProperties.getConfFile(appName).isFile()) {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No application " + appName);
      return;
    }
    HttpSession session = req.getSession(true);
    AgentHolder holder;
    // Locking the session stops two parallel first requests from creating two holders for one
    // application.
    synchronized (session) {
      holder = (AgentHolder) session.getAttribute(AGENT_ATTRIBUTE + appName);
      if (holder == null) {
        holder = new AgentHolder();
        session.setAttribute(AGENT_ATTRIBUTE + appName, holder);
      }
    }
    // Serializes all requests of one agent. destroy is synchronized on the holder too, so it waits
    // until a running request ends.
    synchronized (holder) {
      // A path such as /App/ leaves an empty remainder and falls through to the parameter checks.
      if (parts.length > 1 && parts[1].length() > 0) {
        serveFile(holder, parts[1], resp);
      } else if (req.getParameter("downloadFileName") != null) {
        serveDownload(holder, req.getParameter("downloadFileName"), resp);
      } else {
        answer(holder, appName, req, resp, session);
      }
    }
  }

  protected void answer(AgentHolder holder, String appName, HttpServletRequest req, HttpServletResponse resp,
      HttpSession session) throws IOException {
    HttpResponseData output;
    try {
      // The first request creates the agent and renders it. Later requests render when they have
      // no action parameter and pass the action to the agent otherwise.
      if (holder.agent == null) {
        createAgent(holder, appName, req);
        output = holder.agent.renderWindows(getRequestData(holder, req));
      } else if (req.getParameter("action") == null) {
        output = holder.agent.renderWindows(getRequestData(holder, req));
      } else {
        output = holder.agent.processHttpRequest(getRequestData(holder, req));
      }
      // The agent gives the timeout in ms and the session takes seconds, e.g. 1800000 becomes
      // 1800.
      session.setMaxInactiveInterval((int) (holder.agent.getSessionTimeout() / 1000));
    } catch (Exception x) {
      TraceMgr.trace(this, "Failed to process a request for " + appName, x);
      // String.valueOf writes "null" when the exception has no message.
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(x.getMessage()));
      return;
    }
    resp.setContentType(output.getContentType());
    resp.setHeader("Cache-Control", "no-cache, no-store");
    // The length is taken from the UTF-8 bytes, not the character count, so it stays right for
    // non-ASCII text.
    byte[] content = output.getContent().getBytes("UTF-8");
    resp.setContentLength(content.length);
    resp.getOutputStream().write(content);
    resp.flushBuffer();
    // Removal happens after the answer is flushed. It unbinds the holder, whose valueUnbound
    // destroys the agent, so the next request creates a new one.
    if (output.isAgentShutdown()) {
      session.removeAttribute(AGENT_ATTRIBUTE + appName);
    }
  }

  protected void createAgent(AgentHolder holder, String appName, HttpServletRequest req) throws Exception {
    int clientId = ClientAgentFactory.nextClientId();
    ClientAgentRemote agent = ClientAgentFactory.createAgent(clientId, appName);
    holder.clientId = clientId;
    holder.agent = agent;
    // The holder is registered before init and runApp, so shutdown or unbinding still destroys the
    // agent when either of them throws.
    agents.add(holder);
    AgentInitData initData = new AgentInitData();
    initData.clientId = clientId;
    initData.contextPath = req.getContextPath();
    // E.g. context /ctx, servlet /apps and App give /ctx/apps/App.
    initData.submitURL = req.getContextPath() + req.getServletPath() + "/" + appName;
    // Each agent gets home/temp/<clientId>/ with a trailing separator, which is also the folder
    // serveFile serves from.
    initData.setTempDirPath(new File(getTempDir(), String.valueOf(clientId)).getAbsolutePath() + File.separator);
    // tempDir is set before the next getRequestData, so an upload in the very first request
    // already lands in this folder.
    holder.tempDir = new File(initData.getTempDirPath());
    agent.init(initData, getRequestData(holder, req));
    agent.setBrowserLocale(req.getHeader("Accept-Language"));
    // Blocks until main returns or shows a window and the event queue is empty, so the first
    // render sees the application's windows.
    agent.runApp(true);
  }

  /**
   * @return the request's parameters; the part upload.file of a multipart
   *         request stored in the agent's temp folder, its path as upload.localFile
   */
  protected HttpRequestData getRequestData(AgentHolder holder, HttpServletRequest req) throws Exception {
    HttpRequestData data = new HttpRequestData();
    HashMap params = data.getParams();
    Enumeration<String> names = req.getParameterNames();
    while (names.hasMoreElements()) {
      String name = names.nextElement();
      // Only the first value of a repeated parameter is kept.
      params.put(name, req.getParameter(name));
    }
    String contentType = req.getContentType();
    // Uploads are stored only once the holder has a temp folder, i.e. after createAgent.
    if (contentType != null && contentType.startsWith("multipart/form-data") && holder.tempDir != null) {
      Part part = req.getPart("upload.file");
      if (part != null && part.getSubmittedFileName() != null && part.getSubmittedFileName().length() > 0) {
        File uploadDir = new File(holder.tempDir, "upload");
        uploadDir.mkdirs();
        // Only the last name element of the submitted name is kept, e.g. dir/a.txt becomes a.txt.
        // A later upload with the same name replaces the file.
        File file = new File(uploadDir, Paths.get(part.getSubmittedFileName()).getFileName().toString());
        InputStream in = part.getInputStream();
        try {
          Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
          in.close();
        }
        // Frees the container's own storage of the part once its bytes are copied.
        part.delete();
        params.put("upload.localFile", file.getPath());
      }
    }
    return data;
  }

  /**
   * Serves a file of the agent's temp folder.
   */
  protected void serveFile(AgentHolder holder, String name, HttpServletResponse resp) throws IOException {
    File file = holder.tempDir == null ? null : new File(holder.tempDir, name);
    // Comparing canonical paths means a name such as ../other, which resolves outside the temp
    // folder, gets 404 like a missing file.
    if (file == null || !file.isFile() || !isInside(file, holder.tempDir)) {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    String mimeType = context.getMimeType(file.getName());
    resp.setContentType(mimeType == null ? "application/octet-stream" : mimeType);
    copy(file, resp);
  }

  /**
   * Streams home/temp/&lt;name&gt; as an attachment when the agent allows it.
   */
  protected void serveDownload(AgentHolder holder, String name, HttpServletResponse resp) throws IOException {
    // The 403 check comes first: only names the agent passed to allowDownload are looked up at
    // all.
    if (holder.agent == null || !holder.agent.isDownloadAllowed(name)) {
      resp.sendError(HttpServletResponse.SC_FORBIDDEN);
      return;
    }
    File file = new File(getTempDir(), name);
    if (!file.isFile()) {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    resp.setContentType("application/octet-stream");
    // Quotes are removed so the file name stays one quoted header value.
    resp.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName().replace("\"", "") + "\"");
    copy(file, resp);
  }

  private boolean isInside(File file, File dir) throws IOException {
    // The appended separator stops a sibling such as temp/12345 from counting as inside temp/1234;
    // the folder itself does not count as inside.
    return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
  }

  private void copy(File file, HttpServletResponse resp) throws IOException {
    // The content length is taken from the file's size on disk.
    resp.setContentLength((int) file.length());
    OutputStream out = resp.getOutputStream();
    Files.copy(file.toPath(), out);
    out.flush();
  }

  protected File getTempDir() {
    return new File(Utilities.getRootDir(), "temp").getAbsoluteFile();
  }

  /**
   * Shuts all agents down.
   */
  public void shutdown() {
    // The set is concurrent, so destroy may remove holders during this loop.
    for (AgentHolder holder : agents) {
      holder.destroy();
    }
  }

  /**
   * The session's agent of one application; shut down when it leaves the session.
   */
  protected class AgentHolder implements HttpSessionBindingListener {

    /**
     * clientId, agent and tempDir stay unset until createAgent fills them.
     */
    protected int clientId;
    protected ClientAgentRemote agent;
    protected File tempDir;

    public void valueBound(HttpSessionBindingEvent event) {
    }

    /**
     * Called when the attribute is removed or replaced, or when the session is invalidated or
     * times out.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
      destroy();
    }

    protected synchronized void destroy() {
      // remove is true only the first time, so the agent is destroyed at most once even when
      // unbinding and shutdown both call this.
      if (agents.remove(this) && agent != null) {
        ClientAgentFactory.destroyAgent(clientId, agent);
      }
    }
  }
}
