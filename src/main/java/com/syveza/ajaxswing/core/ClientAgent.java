package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.AjaxSwingConstants;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.v4.AjaxSwingV4Handler;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import sun.awt.AppContext;
import sun.awt.SunToolkit;

/**
 * A client agent runs one application for one browser session, in an
 * AppContext of its own: its own thread group, event queue and dispatch
 * thread. All of its work runs on a thread of that group.
 */
public abstract class ClientAgent {

  /** How long a request waits for the event queue to become empty */
  protected static final long IDLE_TIMEOUT = 10000;
  /** How long a request waits for an operation to end */
  protected static final long OPERATION_TIMEOUT = 60000;
  /** How long runApp(true) waits for the application's main to return or show a window */
  protected static final long MAIN_TIMEOUT = 60000;

  private static volatile boolean toolkitInstalled;

  static {
    // The main AppContext is made for the thread group that first asks for one, so it is made
    // here, before any agent's own, for the threads of the server.
    AppContext.getAppContext();
  }

  protected String agentName;
  protected String appName;
  protected AjaxSwingProperties props;
  protected AgentInitData initData = new AgentInitData();
  protected HttpRequestData requestData = new HttpRequestData();
  protected HttpResponseData responseData = new HttpResponseData();
  protected Locale userLocale;
  protected String browserLocale;
  protected long sessionTimeout = -1;
  protected String exitPage;
  protected StringBuilder appendJavaScript = new StringBuilder();
  protected Set<String> allowedDownloads = Collections.synchronizedSet(new HashSet<String>());
  protected ClassLoader appClassLoader;
  protected ThreadGroup threadGroup;
  protected AppContext appContext;
  protected ExecutorService worker;
  protected boolean appStarted;
  protected boolean hasShutdown;
  protected volatile boolean focusChangeAllowed = true;
  protected AjaxSwingUIManager uiManager;

  protected final Object operationLock = new Object();
  protected int operationCount;
  protected AWTEventListener modalDialogListener;

  public ClientAgent(String agentName, String appName) throws Exception {
    this.agentName = agentName;
    this.appName = appName;
    props = new AjaxSwingProperties(appName);
    appClassLoader = createAppClassLoader();
    threadGroup = new ThreadGroup("AjaxSwing-" + agentName);
    worker = Executors.newSingleThreadExecutor(r -> {
      Thread t = new Thread(threadGroup, r, "AjaxSwing-" + agentName);
      t.setContextClassLoader(appClassLoader);
      return t;
    });
    uiManager = new AjaxSwingUIManager(this);
    callInAgent(() -> {
      appContext = SunToolkit.createNewAppContext();
      appContext.put(ClientAgent.class, this);
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addVetoableChangeListener(e -> {
        if (!focusChangeAllowed) {
          throw new PropertyVetoException("Focus changes are not allowed while painting", e);
        }
      });
      return null;
    });
  }

  /**
   * @return the agent of the current thread's AppContext, null elsewhere
   */
  public static ClientAgent getCurrentInstance() {
    AppContext context = AppContext.getAppContext();
    return context == null ? null : (ClientAgent) context.get(ClientAgent.class);
  }

  /**
   * @return true once the router has set the agent runtime up in this JVM
   */
  public static boolean isToolkitInstalled() {
    return toolkitInstalled;
  }

  public static void setToolkitInstalled(boolean installed) {
    toolkitInstalled = installed;
  }

  // ------------------------------------------------------------ the work

  public abstract HttpResponseData processHttpRequest(HttpRequestData request) throws Exception;

  public abstract HttpResponseData renderWindows(HttpRequestData request) throws Exception;

  public abstract HTMLPage getHTMLPage();

  public abstract AjaxSwingV4Handler getWindowUpdater();

  public void init(AgentInitData initData, HttpRequestData requestData) throws Exception {
    this.initData = initData;
    this.requestData = requestData;
    new File(initData.getTempDirPath()).mkdirs();
  }

  /**
   * Runs the application's main class, once, with agent.args, on a thread of
   * the agent's group.
   * @param wait true to return when main has returned, or shows a window while
   *        it runs on, and the event queue is empty
   */
  public void runApp(boolean wait) throws AjaxSwingException {
    synchronized (this) {
      if (appStarted) {
        return;
      }
      appStarted = true;
    }
    final String mainClass = props.getProperty("agent.mainClass");
    if (mainClass == null || mainClass.trim().length() == 0) {
      throw new AjaxSwingException("agent.mainClass is not set for application " + appName);
    }
    String argLine = props.getProperty("agent.args", "").trim();
    final String[] args = argLine.length() == 0 ? new String[0] : argLine.split("\\s+");
    final Throwable[] failure = new Throwable[1];
    Thread main = new Thread(threadGroup, () -> {
      try {
        JComponent.setDefaultLocale(getUserLocale());
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        Class<?> cls = Class.forName(mainClass.trim(), true, appClassLoader);
        cls.getMethod("main", String[].class).invoke(null, (Object) args);
      } catch (InvocationTargetException x) {
        failure[0] = x.getCause();
      } catch (Throwable x) {
        failure[0] = x;
      }
    }, "AjaxSwing-main-" + agentName);
    main.setContextClassLoader(appClassLoader);
    TraceMgr.trace(this, "Starting " + mainClass + " for " + appName, 3);
    main.start();
    if (wait) {
      try {
        long end = System.currentTimeMillis() + MAIN_TIMEOUT;
        while (main.isAlive() && System.currentTimeMillis() < end && !callInAgent(this::hasShowingWindow)) {
          main.join(100);
        }
        callInAgent(() -> {
          waitForIdle();
          return null;
        });
      } catch (Exception x) {
        throw new AjaxSwingException("Failed to run application " + appName, x);
      }
      if (failure[0] != null) {
        TraceMgr.trace(this, "Application failed to start", failure[0]);
        throw new AjaxSwingException("Application " + appName + " failed to start: " + failure[0], failure[0]);
      }
    }
  }

  /**
   * @return true when one of the agent's windows shows; called on a thread of the agent
   */
  protected boolean hasShowingWindow() {
    for (Window w : Window.getWindows()) {
      if (w.isShowing()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Disposes the windows and the AppContext, tells the page's observers and
   * deletes the temp folder.
   */
  public void shutdown() {
    synchronized (this) {
      if (hasShutdown) {
        return;
      }
      hasShutdown = true;
    }
    TraceMgr.trace(this, "Shutting down agent " + agentName, 3);
    try {
      invokeOnDispatchThread(() -> {
        for (Window w : Window.getWindows()) {
          w.dispose();
        }
      }, IDLE_TIMEOUT);
    } catch (Throwable x) {
      TraceMgr.trace(this, "Failed to dispose windows", x);
    }
    HTMLPage page = getHTMLPage();
    if (page != null) {
      page.notifyShutdown();
    }
    worker.shutdownNow();
    Thread disposer = new Thread(threadGroup.getParent(), () -> {
      try {
        appContext.dispose();
      } catch (Throwable x) {
        TraceMgr.trace(this, "Failed to dispose the AppContext", x);
      }
    }, "AjaxSwing-shutdown-" + agentName);
    disposer.start();
    try {
      disposer.join(IDLE_TIMEOUT);
    } catch (InterruptedException x) {
      Thread.currentThread().interrupt();
    }
    if (initData.getTempDirPath() != null) {
      Utilities.deleteRecursively(new File(initData.getTempDirPath()));
    }
  }

  /**
   * Runs the task on the agent's worker thread, or at once when the caller is
   * a thread of the agent's group.
   */
  protected <T> T callInAgent(Callable<T> task) throws Exception {
    if (isAgentThread()) {
      return task.call();
    }
    try {
      return worker.submit(task).get();
    } catch (ExecutionException x) {
      Throwable cause = x.getCause();
      if (cause instanceof Exception) {
        throw (Exception) cause;
      }
      throw new AjaxSwingException("Agent task failed", cause);
    }
  }

  protected boolean isAgentThread() {
    ThreadGroup group = Thread.currentThread().getThreadGroup();
    return group != null && (group == threadGroup || threadGroup.parentOf(group));
  }

  /**
   * Runs the task on the agent's dispatch thread and waits for it, at most
   * timeout ms. Errors of the task are thrown here.
   */
  protected void invokeOnDispatchThread(Runnable task, long timeout) throws Exception {
    final Throwable[] failure = new Throwable[1];
    final CountDownLatch done = new CountDownLatch(1);
    callInAgent(() -> {
      EventQueue.invokeLater(() -> {
        try {
          task.run();
        } catch (Throwable x) {
          failure[0] = x;
        } finally {
          done.countDown();
        }
      });
      return null;
    });
    if (!done.await(timeout, TimeUnit.MILLISECONDS)) {
      throw new AjaxSwingException("The application did not answer in time");
    }
    if (failure[0] instanceof Exception) {
      throw (Exception) failure[0];
    } else if (failure[0] != null) {
      throw new AjaxSwingException("Failed on the dispatch thread", failure[0]);
    }
  }

  /**
   * Waits, on a thread of the agent, until its event queue stays empty and no
   * operation runs (bounded).
   */
  protected void waitForIdle() throws InterruptedException {
    long end = System.currentTimeMillis() + OPERATION_TIMEOUT;
    while (true) {
      waitForEmptyQueue();
      synchronized (operationLock) {
        if (operationCount == 0 || System.currentTimeMillis() >= end) {
          return;
        }
        operationLock.wait(Math.max(1, end - System.currentTimeMillis()));
      }
    }
  }

  private void waitForEmptyQueue() throws InterruptedException {
    EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
    long end = System.currentTimeMillis() + IDLE_TIMEOUT;
    int idleChecks = 0;
    while (idleChecks < 2 && System.currentTimeMillis() < end) {
      CountDownLatch marker = new CountDownLatch(1);
      EventQueue.invokeLater(marker::countDown);
      marker.await(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
      idleChecks = queue.peekEvent() == null ? idleChecks + 1 : 0;
      Thread.sleep(20);
    }
  }

  // ------------------------------------------------------------ operations

  public void beginOperation() {
    synchronized (operationLock) {
      operationCount++;
    }
  }

  public void endOperation() {
    synchronized (operationLock) {
      if (operationCount > 0) {
        operationCount--;
      }
      operationLock.notifyAll();
    }
  }

  /**
   * @param endAfterNextModalDialog true to end the operation when the next
   *        modal dialog closes
   */
  public void endOperation(boolean endAfterNextModalDialog) {
    if (!endAfterNextModalDialog) {
      endOperation();
      return;
    }
    synchronized (operationLock) {
      if (modalDialogListener != null) {
        return;
      }
      modalDialogListener = new AWTEventListener() {
        public void eventDispatched(AWTEvent event) {
          if (event.getID() == WindowEvent.WINDOW_CLOSED && event.getSource() instanceof Dialog
              && ((Dialog) event.getSource()).isModal() && getCurrentInstance() == ClientAgent.this) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            synchronized (operationLock) {
              modalDialogListener = null;
            }
            endOperation();
          }
        }
      };
    }
    Toolkit.getDefaultToolkit().addAWTEventListener(modalDialogListener, AWTEvent.WINDOW_EVENT_MASK);
  }

  // ------------------------------------------------------------ settings

  public AjaxSwingProperties getProps() {
    return props;
  }

  public String getAppName() {
    return appName;
  }

  public int getClientId() {
    return initData.clientId;
  }

  public AgentInitData getInitData() {
    return initData;
  }

  public HttpRequestData getRequestData() {
    return requestData;
  }

  public HttpResponseData getResponseData() {
    return responseData;
  }

  public long getSessionTimeout() {
    if (sessionTimeout < 0) {
      return props.getIntProperty("agent.sessionTimeout", 30 * 60 * 1000);
    }
    return sessionTimeout;
  }

  public void setSessionTimeout(long timeout) {
    sessionTimeout = timeout;
  }

  /**
   * @return the page the browser goes to when the application ends
   */
  public String getExitPage() {
    if (exitPage != null) {
      return exitPage;
    }
    return props.getProperty("agent.exitPage", initData.contextPath + "/exit.html");
  }

  public void setExitPage(String exitPage) {
    this.exitPage = exitPage;
  }

  /**
   * @return the locale set, else the browser's first language, else the JVM's
   */
  public Locale getUserLocale() {
    if (userLocale != null) {
      return userLocale;
    }
    if (browserLocale != null && browserLocale.trim().length() > 0) {
      String first = browserLocale.split(",")[0].split(";")[0].trim();
      if (first.length() > 0 && !"*".equals(first)) {
        return Locale.forLanguageTag(first);
      }
    }
    return Locale.getDefault();
  }

  public void setUserLocale(Locale locale) {
    userLocale = locale;
  }

  public String getBrowserLocale() {
    return browserLocale;
  }

  public void setBrowserLocale(String browserLocale) {
    this.browserLocale = browserLocale;
  }

  public int getUpdateBrowserInterval() {
    return props.getIntProperty("agent.updateBrowserInterval", 0);
  }

  public void setClientSize(int width, int height) {
    initData.clientWidth = width;
    initData.clientHeight = height;
  }

  public AjaxSwingUIManager getUIManager() {
    return uiManager;
  }

  public boolean isFocusChangeAllowed(Component c) {
    return focusChangeAllowed;
  }

  public void setFocusChangeAllowed(boolean allowed) {
    focusChangeAllowed = allowed;
  }

  /**
   * @return the client property "ajaxswing."+key of a JComponent, else the
   *         setting component.&lt;class&gt;.&lt;key&gt;, else null
   */
  public String getComponentProperty(Component c, String key) {
    if (c instanceof JComponent) {
      Object value = ((JComponent) c).getClientProperty(AjaxSwingConstants.AJAXSWING_PROPERTY_PREFIX + key);
      if (value != null) {
        return value.toString();
      }
    }
    return c == null ? null : props.getProperty("component." + c.getClass().getName() + "." + key);
  }

  /**
   * @return the setting window.&lt;title&gt;.&lt;key&gt;, else &lt;key&gt;, else null
   */
  public String getWindowProperty(String title, String key) {
    String value = props.getProperty("window." + title + "." + key);
    return value != null ? value : props.getProperty(key);
  }

  // ------------------------------------------------------------ the answer

  public void appendJavaScript(String script) {
    appendJavaScript.append(script);
  }

  /**
   * @return the script to send with the next answer, null when there is none
   */
  public String getAppendJavaScript() {
    return appendJavaScript.length() == 0 ? null : appendJavaScript.toString();
  }

  public void clearAppendJavaScript() {
    appendJavaScript.setLength(0);
  }

  /**
   * The next answer opens the URL in a new browser tab.
   */
  public void openInNewTab(String url) {
    appendJavaScript("window.open('" + url.replace("\\", "\\\\").replace("'", "\\'") + "');");
  }

  public void allowDownload(String downloadFileName) {
    allowedDownloads.add(downloadFileName);
  }

  public boolean isDownloadAllowed(String downloadFileName) {
    return allowedDownloads.contains(downloadFileName);
  }

  /**
   * @return the paths of the files the agent wrote into its temp folder
   */
  public List getTempFiles() {
    ArrayList<String> files = new ArrayList<String>();
    if (initData.getTempDirPath() != null) {
      listFiles(new File(initData.getTempDirPath()), files);
    }
    return files;
  }

  private void listFiles(File dir, List<String> files) {
    File[] content = dir.listFiles();
    if (content != null) {
      for (File file : content) {
        if (file.isDirectory()) {
          listFiles(file, files);
        } else {
          files.add(file.getPath());
        }
      }
    }
  }

  /**
   * A loader of its own over agent.classPath, relative to the home folder;
   * the webapp's loader when it is empty.
   */
  protected ClassLoader createAppClassLoader() throws Exception {
    ClassLoader parent = getClass().getClassLoader();
    String classPath = props.getProperty("agent.classPath", "").trim();
    if (classPath.length() == 0) {
      return parent;
    }
    List<URL> urls = new ArrayList<URL>();
    for (String entry : classPath.split(File.pathSeparator)) {
      if (entry.trim().length() > 0) {
        File file = new File(entry.trim());
        if (!file.isAbsolute()) {
          file = new File(Utilities.getRootDir(), entry.trim());
        }
        urls.add(file.toURI().toURL());
      }
    }
    return new URLClassLoader(urls.toArray(new URL[urls.size()]), parent);
  }
}
