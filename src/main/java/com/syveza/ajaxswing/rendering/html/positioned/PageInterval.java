package com.syveza.ajaxswing.rendering.html.positioned;

/**
 * A part of the page body, [start, end) of output, written for one component.
 */
public class PageInterval {

	public int start;
	public int end;
	public StringBuilder output;
}
