package com.syveza.ajaxswing;

/**
 * The JVM process that runs the agents; the router pings it with each request.
 */
public class JVMProcess {

  private static final JVMProcess instance = new JVMProcess();

  private volatile long lastPingTime;

  private JVMProcess() {
  }

  public static JVMProcess getInstance() {
    return instance;
  }

  public void ping() {
    lastPingTime = System.currentTimeMillis();
  }
}
