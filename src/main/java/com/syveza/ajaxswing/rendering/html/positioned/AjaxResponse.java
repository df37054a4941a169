/*
 * Holds what one partial update sends: component states, client size, update interval, redirect,
 * script, and the ids of the active window and the focused component. An unset response has an
 * empty state array and an empty script, while redirectURL and both ids stay null until set.
 */
package com.syveza.ajaxswing.rendering.html.positioned;

/**
 * A partial update, serialized to JSON by its getters.
 */
public class AjaxResponse {

	/**
	 * Empty rather than null, so a response with no changed component still carries an array.
	 */
	private ComponentState[] actionableComponentStates = new ComponentState[0];
	/**
	 * Its JSON key comes from getClientHeigth as spelled, so renaming the getter changes the key
	 * in the output.
	 */
	private int clientHeigth;
	private int clientWidth;
	private int updateInterval;
	private String redirectURL;
	/**
	 * Empty by default, so a response with no script sends an empty string rather than null.
	 */
	private String script = "";
	private String activeWindowId;
	private String focusedComponentId;

	public ComponentState[] getActionableComponentStates() {
		return actionableComponentStates;
	}

	public void setActionableComponentStates(ComponentState[] actionableComponentStates) {
		this.actionableComponentStates = actionableComponentStates;
	}

	public int getClientHeigth() {
		return clientHeigth;
	}

	public void setClientHeigth(int clientHeigth) {
		this.clientHeigth = clientHeigth;
	}

	public int getClientWidth() {
		return clientWidth;
	}

	public void setClientWidth(int clientWidth) {
		this.clientWidth = clientWidth;
	}

	public int getUpdateInterval() {
		return updateInterval;
	}

	public void setUpdateInterval(int updateInterval) {
		this.updateInterval = updateInterval;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getActiveWindowId() {
		return activeWindowId;
	}

	public void setActiveWindowId(String activeWindowId) {
		this.activeWindowId = activeWindowId;
	}

	public String getFocusedComponentId() {
		return focusedComponentId;
	}

	public void setFocusedComponentId(String focusedComponentId) {
		this.focusedComponentId = focusedComponentId;
	}
}
