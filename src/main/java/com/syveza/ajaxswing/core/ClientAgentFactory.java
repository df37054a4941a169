/*
 * Agent creation depends on init running first, because jvmFactory stays null until init loads its
 * class. Ids from nextClientId are not tied to any agent. createAgent and destroyAgent wrap the
 * factory call and the agent's shutdown in before and after calls to the session listener, but
 * only when one is registered.
 */
package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.AjaxSwingManager;
import com.syveza.ajaxswing.AjaxSwingSessionListener;
import com.syveza.ajaxswing.ServletHelper;
import com.syveza.core.TraceMgr;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gives client ids and creates and destroys client agents through the
 * JVMFactory named by router.jvmFactory, telling the session listener.
 */
public class ClientAgentFactory {

  /**
   * A binary name with $, which Class.forName needs for a nested class.
   */
  public static final String DEFAULT_JVM_FACTORY = "com.syveza.ajaxswing.AjaxSwingRouter$InProcessJVMFactory";

  /**
   * Shared by all sessions; the first id given out is 1.
   */
  private static final AtomicInteger clientIds = new AtomicInteger();
  private static JVMFactory jvmFactory;

  private ClientAgentFactory() {
  }

  public static void init(ServletHelper helper) throws Exception {
    String className = new AjaxSwingProperties(null).getProperty("router.jvmFactory", DEFAULT_JVM_FACTORY);
    TraceMgr.trace("Using JVM factory " + className, 3);
    // The class needs a no-argument constructor and must be a JVMFactory, or init throws.
    jvmFactory = (JVMFactory) Class.forName(className).getDeclaredConstructor().newInstance();
    ClientAgent.setToolkitInstalled(true);
  }

  public static int nextClientId() {
    return clientIds.incrementAndGet();
  }

  public static ClientAgentRemote createAgent(int clientId, String appName) throws Exception {
    AjaxSwingSessionListener listener = AjaxSwingManager.getAjaxSwingSessionListener();
    if (listener != null) {
      listener.beforeCreate();
    }
    // Client 7 gets the agent name agent7; if this call throws, afterCreate is never reached.
    ClientAgentRemote agent = jvmFactory.createClientAgent("agent" + clientId, appName);
    if (listener != null) {
      listener.afterCreate(clientId, agent);
    }
    return agent;
  }

  public static void destroyAgent(int clientId, ClientAgentRemote agent) {
    AjaxSwingSessionListener listener = AjaxSwingManager.getAjaxSwingSessionListener();
    if (listener != null) {
      listener.beforeDestroy(clientId, agent);
    }
    try {
      // A failed shutdown is only traced, so afterDestroy still runs.
      agent.shutdown();
    } catch (Exception x) {
      TraceMgr.trace("Failed to shut down agent " + clientId, x);
    }
    if (listener != null) {
      listener.afterDestroy(clientId, agent);
    }
  }
}
