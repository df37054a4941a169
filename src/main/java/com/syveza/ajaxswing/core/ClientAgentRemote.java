/*
 * Declares the calls the router makes on one client agent, and each of them can throw
 * RemoteException because the agent is reached as a Remote object. The HTML agent answers
 * renderWindows with a full page and processHttpRequest with the update for one action.
 */
package com.syveza.ajaxswing.core;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Locale;

/**
 * Remote interface of a client agent: the calls the router makes.
 */
public interface ClientAgentRemote extends Remote {

  public String getBrowserLocale() throws RemoteException;

  public String getExitPage() throws RemoteException;

  public AjaxSwingProperties getProps() throws RemoteException;

  public long getSessionTimeout() throws RemoteException;

  public List getTempFiles() throws RemoteException;

  public Locale getUserLocale() throws RemoteException;

  public void init(AgentInitData initData, HttpRequestData requestData) throws Exception, RemoteException;

  public boolean isDownloadAllowed(String downloadFileName) throws RemoteException;

  public void ping() throws Exception, RemoteException;

  /**
   * The HTML agent answers with JSON when its output starts with {, and it sets agentShutdown and
   * redirects to the exit page once no window is showing.
   */
  public HttpResponseData processHttpRequest(HttpRequestData request) throws Exception, RemoteException;

  public HttpResponseData renderWindows(HttpRequestData request) throws Exception, RemoteException;

  public void runApp(boolean wait) throws AjaxSwingException, RemoteException;

  public void setBrowserLocale(String browserLocale) throws RemoteException;

  public void setExitPage(String exitPage) throws RemoteException;

  public void setSessionTimeout(long timeout) throws RemoteException;

  public void setUserLocale(Locale locale) throws RemoteException;

  /**
   * ClientAgentFactory.destroyAgent calls this and only traces a failure.
   */
  public void shutdown() throws RemoteException;
}
