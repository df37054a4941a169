/*
 * Remote object exported over RMI that serves one client session by forwarding each call to an
 * HTMLClientAgent subclass created in the constructor. The request-handling calls ping the
 * JVMProcess singleton before delegating, and they trace an AjaxSwingException before rethrowing
 * it. A class-wide instancesCount tracks live agents: the constructor increments it once setup
 * succeeds, and shutdown decrements it once per agent, whether shutdown is called remotely or
 * reached through unreferenced when no remote references remain.
 */
package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.AjaxSwingProperties;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.HttpResponseData;
import com.syveza.ajaxswing.rendering.html.HTMLClientAgent;
import com.syveza.core.TraceMgr;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.List;
import java.util.Locale;

/**
 * RMI client agent that forwards its requests to an HTML client agent
 * delegate.
 */
public class ClientAgentImpl extends UnicastRemoteObject implements
    ClientAgentRemote, Unreferenced {

  /**
   * Receives every forwarded call; assigned once in the constructor.
   */
  protected ClientAgent delegate;
  protected String agentName;
  /**
   * Guards shutdown so the counter decrement and the delegate shutdown happen once per agent.
   */
  protected boolean hasShutdown;

  /**
   * Live agents in this JVM; it is changed only while holding the class lock.
   */
  public static int instancesCount;

  
  /**
   * Prepares the agent for the work.
   * <p>
   * @param agentName name of the agent, stored when not null
   * @param appName defines which application settings to use
   * @throws Exception in case the delegate cannot be created or the
   *         application fails to preload
   */
  public ClientAgentImpl(String agentName, String appName) throws Exception {
    super();
    TraceMgr.trace(this, "Instantiating stand alone client agent for app " + appName, 3);
    // The delegate must exist before the preload check because its properties decide it;
    // router.preloadApp defaults to false, and when true the app starts with wait set to true.
    delegate = new ClientAgentDelegate(agentName, appName);
    if (delegate.getProps().getBooleanProperty("router.preloadApp", false)) {
      delegate.runApp(true);
    }
    if (agentName != null) {
      this.agentName = agentName;
    }
    // Incremented last, so a constructor that throws while creating or preloading the delegate
    // never counts toward the total.
    synchronized (ClientAgentImpl.class) { instancesCount++; }
    TraceMgr.trace(this, "Initialization complete, instances in JVM = " + instancesCount, 2);
  }

  
  public void init(AgentInitData initData, HttpRequestData requestData) throws Exception,
      RemoteException {
	try {
		delegate.init(initData, requestData);
	} catch (Exception x) {
		TraceMgr.trace(this, "Failed to initialize", x);
		throw x;
	}
  }
  
  public boolean isDownloadAllowed(String downloadFileName) throws RemoteException {
	  return delegate.isDownloadAllowed(downloadFileName);
  }

  public void runApp(boolean wait) throws AjaxSwingException, RemoteException {
    delegate.runApp(wait);
  }

  /**
   * Synchronizing the flag check means a concurrent unreferenced call and a remote shutdown cannot
   * both decrement the counter.
   */
  public synchronized void shutdown() {
    if (!hasShutdown) {
      hasShutdown = true;
      synchronized (ClientAgentImpl.class) { instancesCount--; }
      TraceMgr.trace(this, "shutdown, remaining instances in JVM = " + instancesCount, 2);
      delegate.shutdown();
    }
  }

  public HttpResponseData processHttpRequest(HttpRequestData request) throws Exception, RemoteException {
    try {
      // The JVMProcess singleton is pinged before each request; exceptions other than
      // AjaxSwingException propagate without being traced.
      JVMProcess.getInstance().ping();
      HttpResponseData output = delegate.processHttpRequest(request);
      TraceMgr.newLine();
      return output;
    } catch (AjaxSwingException x) {
      TraceMgr.trace(this, "Failed to process a request", x);
      TraceMgr.newLine();
      throw x;
    }
  }

  public HttpResponseData renderWindows(HttpRequestData request) throws Exception,
      RemoteException {
	try {
	  JVMProcess.getInstance().ping();
	  HttpResponseData output = delegate.renderWindows(request);
	  TraceMgr.newLine();
    	return output;
	} catch (AjaxSwingException x) {
		TraceMgr.trace(this, "Failed to process a request", x);
		TraceMgr.newLine();
		throw x;
	}
  }
  
  /**
   * The RMI runtime calls this once no client holds a remote reference, releasing the session
   * through the same one-time shutdown.
   */
  public void unreferenced() {
    TraceMgr.trace(this, "unreferenced");
    shutdown();
  }

  public void ping() throws RemoteException {
    JVMProcess.getInstance().ping();
  }

  /**
   * Inner subclass that only passes the constructor arguments on to HTMLClientAgent.
   */
  class ClientAgentDelegate extends HTMLClientAgent {

    public ClientAgentDelegate(String agentName, String appName) throws Exception {
      super(agentName, appName);
    }
  }

  public long getSessionTimeout() throws RemoteException {
    return delegate.getSessionTimeout();
  }

  public void setSessionTimeout(long timeout) throws RemoteException {
    delegate.setSessionTimeout(timeout);
  }

  public String getExitPage() throws RemoteException {
    return delegate.getExitPage();
  }

  public void setExitPage(String exitPage) throws RemoteException {
    delegate.setExitPage(exitPage);
  }

	public Locale getUserLocale() {
		return delegate.getUserLocale();
	}

	public AjaxSwingProperties getProps() {
		return delegate.getProps();
	}


  public void setUserLocale(Locale currentLocale) {
	  delegate.setUserLocale(currentLocale);
  }


  public String getBrowserLocale() {
    return delegate.getBrowserLocale();
  }


  public void setBrowserLocale(String browserLocale) {
    delegate.setBrowserLocale(browserLocale);
  }


	public List getTempFiles() throws RemoteException {
	  return delegate.getTempFiles();
	}
  

}
