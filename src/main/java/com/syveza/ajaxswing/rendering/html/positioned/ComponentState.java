package com.syveza.ajaxswing.rendering.html.positioned;

import com.syveza.ajaxswing.core.NameUtils;

import java.awt.Component;
import java.awt.Window;

/**
 * What a partial update tells the browser about one component: its id, its
 * parent's id (null for a window), the action and its HTML.
 */
public class ComponentState {

	private static final String[] ACTION_DESCRIPTIONS = { "none", "delete", "add", "update" };

	protected String componentId;
	protected String parentId;
	/** 0 none, 1 delete, 2 add, 3 update */
	protected int action;
	protected String html;
	protected String javaScript;

	public ComponentState(Object component, AjaxPage page) {
		if (component instanceof Component) {
			Component c = (Component) component;
			componentId = NameUtils.getComponentName(c);
			if (!(c instanceof Window) && c.getParent() != null) {
				parentId = NameUtils.getComponentName(c.getParent());
			}
		}
	}

	public ComponentState(String id) {
		componentId = id;
	}

	public static String getActionDescription(int action) {
		return action >= 0 && action < ACTION_DESCRIPTIONS.length ? ACTION_DESCRIPTIONS[action] : "unknown";
	}

	public String getComponentId() {
		return componentId;
	}

	public String getParentId() {
		return parentId;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getJavaScript() {
		return javaScript;
	}
}
