package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.ClientAgentImpl;

/**
 * Creates the client agents. This one creates them in the router's own JVM.
 */
public class JVMFactory {

  public JVMFactory() throws Exception {
  }

  public ClientAgentRemote createClientAgent(String agentName, String appName) throws Exception {
    return new ClientAgentImpl(agentName, appName);
  }
}
