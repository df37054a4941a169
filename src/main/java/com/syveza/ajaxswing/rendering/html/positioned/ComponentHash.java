package com.syveza.ajaxswing.rendering.html.positioned;

/**
 * The hash of one component's HTML in a render, with its parent's id and the
 * hash of the window it belongs to (0 for none).
 */
public class ComponentHash {

	public String parentId;
	public int hash;
	public Integer windowHash;

	public ComponentHash(String parentId, int hash, Integer windowHash) {
		this.parentId = parentId;
		this.hash = hash;
		this.windowHash = windowHash;
	}
}
