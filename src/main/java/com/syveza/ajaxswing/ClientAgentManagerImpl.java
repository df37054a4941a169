/*
 * Remote manager object exported over RMI; besides tracing its construction it declares no members
 * of its own.
 */
package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.ClientAgentManagerRemote;
import com.syveza.core.TraceMgr;

import java.rmi.server.UnicastRemoteObject;

public class ClientAgentManagerImpl extends UnicastRemoteObject implements
    ClientAgentManagerRemote {

  public ClientAgentManagerImpl() throws Exception {
    super();
    TraceMgr.trace(this, "constructor");
  }

}
