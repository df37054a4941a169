/*
 * Splits a browser action of the form /eventType/componentId/params into its pieces. A missing
 * action or mods parameter becomes an empty string. Pieces the action lacks keep their empty
 * defaults.
 */
package com.syveza.ajaxswing.core;

import java.awt.Component;

/**
 * One browser action: the parameter action, /eventType/componentId/params,
 * and the parameter mods.
 */
public class ActionData {

  protected ClientAgent agent;
  protected String actionString;
  protected String eventType = "";
  protected String componentId = "";
  protected String paramsStr = "";
  protected String modifiers;

  public ActionData(ClientAgent agent, HttpRequestData request) {
    this.agent = agent;
    Object action = request.getParams().get("action");
    actionString = action == null ? "" : action.toString();
    Object mods = request.getParams().get("mods");
    modifiers = mods == null ? "" : mods.toString();
    // For /click/btn1/3/4, a limit of 4 gives ["", click, btn1, 3/4]: the leading slash yields an
    // empty first element, and any further slashes stay in the params.
    String[] parts = actionString.split("/", 4);
    if (parts.length > 1) {
      eventType = parts[1];
    }
    if (parts.length > 2) {
      componentId = parts[2];
    }
    if (parts.length > 3) {
      paramsStr = parts[3];
    }
  }

  /**
   * @return the component named by the action, null when the agent's handler
   *         knows none of that name
   */
  public Component getComponent() {
    // The id is looked up through the agent's window updater, so it works only while that agent's
    // handler knows the component.
    return agent.getWindowUpdater().getUpdatable(componentId);
  }

  public ClientAgent getAgent() {
    return agent;
  }

  public String getEventType() {
    return eventType;
  }

  public String getComponentId() {
    return componentId;
  }

  public String getModifiers() {
    return modifiers;
  }

  public String[] getParams() {
    // Split again on each call, e.g. 3/4 gives [3, 4].
    return paramsStr.split("/");
  }

  public String getParamsStr() {
    return paramsStr;
  }

  public String getActionString() {
    return actionString;
  }
}
