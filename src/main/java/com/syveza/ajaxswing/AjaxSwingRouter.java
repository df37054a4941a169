/*
 * Servlet that receives every HTTP request for the toolkit and hands it to a shared ServletHelper.
 * init resolves the ajaxswing.home directory, checking the system property first and then the
 * servlet init parameter, and points the root directory and log file at it. It then gets the
 * helper for the servlet context and initializes ClientAgentFactory with it. Only a complete init
 * sets initSuccessful, which doPost checks before passing the request and response to the helper;
 * GET requests take the same path as POST, and destroy shuts the helper down.
 */
package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.ClientAgentFactory;
import com.syveza.ajaxswing.core.JVMFactory;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Generic servlet used to process all incoming HTTP requests for AjaxSwing
 * applications.
 */
public class AjaxSwingRouter extends HttpServlet {

  /**
   * Keeps track of the initialization status.<br>
   * All HTTP requests will fail with a <code>ServletException</code>
   * if init() is unsuccessful.
   */
  protected boolean initSuccessful = false;
  /**
   * Shared helper for this servlet context, set in init and used by doPost and destroy.
   */
  protected ServletHelper helper;

  public static final String PROPS_FILE_NAME = "propsFileName";

  /**
   * Performs once-per-lifetime servlet initialization.
   */
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    log("init for " + this);
    initHome(config);
    TraceMgr.trace(this, "init", 3);

    // A ServletException from the helper lookup passes through unchanged; any other Throwable,
    // errors included, is logged and wrapped so the container always sees a ServletException
    // carrying the cause.
    try {
      helper = ServletHelper.getInstance(getServletContext());
      ClientAgentFactory.init(helper);
    } catch (ServletException x) {
      throw x;
    } catch (Throwable x) {
      TraceMgr.trace(this, "Failed to initialize", x);
      throw new ServletException("Failed to initialize AjaxSwing", x);
    }

    TraceMgr.trace(this, "init complete", 3);
    TraceMgr.newLine();
    // Set last, so an exception anywhere above leaves it false and doPost rejects every request.
    initSuccessful = true;
  } // init()

  private void initHome(ServletConfig config) throws ServletException {
    // The JVM system property wins over the servlet init parameter; a blank value counts as unset,
    // so a property holding only spaces falls back to the parameter.
    String ajaxSwingHome = System.getProperty("ajaxswing.home");
    if (ajaxSwingHome == null || ajaxSwingHome.trim().length() == 0) {
      ajaxSwingHome = config.getInitParameter("ajaxswing.home");
    }
    
    if (ajaxSwingHome == null || ajaxSwingHome.trim().length() == 0) {
      System.out.println("Initialization property ajaxswing.home is not specified. " +
          "Use -Dajaxswing.home=dir switch to java command line");
      throw new ServletException("Initialization property ajaxswing.home is not specified. " +
      "Use -Dajaxswing.home=dir switch for java command line or define a servlet parameter for AjaxSwingRouter");
    } else {
      // Written back to system properties so later readers of ajaxswing.home see the value even
      // when it came from the servlet parameter.
      System.setProperty("ajaxswing.home", ajaxSwingHome);
      Utilities.setRootDir(ajaxSwingHome);
      TraceMgr.setLogFileName("ajaxswing.log");
      TraceMgr.trace("Initialized AjaxSwing logger with ajaxswing.home=" + ajaxSwingHome, 3);
    }
  }

  /**
   * Performs once-per-lifetime servlet cleanup here.
   */
  public void destroy() {
    helper.shutdown();
    super.destroy();
  } // destroy()

  public void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    // The trace line break is written after the whole request has been handled.
    super.service(request, response);
    TraceMgr.newLine();
  }

  /**
   * For all GETs, just run the POST method.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    doPost(request, response);
  } // doGet()


  /**
   * Handle POST request from HTTP client.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    long startTime = System.currentTimeMillis();
    // The level check avoids building the trace string when detailed tracing is off.
    if (TraceMgr.getCutoffLevel() >= 5) {
      TraceMgr.trace(this, "doPost, path = " + request.getPathInfo()
          + ", characterEncoding = " + request.getCharacterEncoding());
    }

    // Handle summary failure from init()
    if (!initSuccessful) {
      throw new ServletException("Invalid state, AjaxSwing was not " +
          "initialized. See log files for details.");
    }//if

    helper.processHttpRequest(request, response);
    
    if (TraceMgr.getCutoffLevel() >= 3) {
      // Integer division truncates to whole seconds: a 1999 ms request logs 1, and anything under
      // 1000 ms logs 0.
      long processTime = (System.currentTimeMillis() - startTime) / 1000;
      TraceMgr.trace(this, "doPost completed in (s): " + processTime, 3);
    }

  }

  /**
   * Returns a short description of the servlet.
   *
   * @return String information about this servlet.
   */
  public String getServletInfo() {
    return "AjaxSwing.AjaxSwingRouter is a service servlet used to " +
        "forward HTTP request to applications, web-enabled through AjaxSwing";
  }


  /**
   * Nested factory that adds only a public no-argument constructor to JVMFactory.
   */
  public static class InProcessJVMFactory extends JVMFactory {

    public InProcessJVMFactory() throws Exception {
      super();
    }

  }
}
