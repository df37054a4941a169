/*
 * Records where one component's markup lies in a page body and derives a hash from it. The page
 * calls startInterval and endInterval around each stretch of output, so a component whose markup
 * is split by its children's markup collects several intervals. computeHash then sums the ids,
 * each interval's text and the script into one int, which is compared with the previous render.
 */
package com.syveza.ajaxswing.rendering.html.positioned;

import com.syveza.core.TraceMgr;

import java.util.ArrayList;
import java.util.List;

public class AjaxComponentState {

	public List<PageInterval> pageIntervals = new ArrayList<PageInterval>();
	private int hash; 
	protected ComponentState state;
	/**
	 * Holds the page's partial-update allowance as it was when this state started; the page
	 * restores it when the state ends.
	 */
	public boolean partialUpdateAllowed;
	protected boolean ignoreThisState;
	public Object component;
	
	public AjaxComponentState(Object component, AjaxPage ajaxPage) {
		state = new ComponentState(component, ajaxPage);
		this.component = component;
	}

	/**
	 * Sums hash codes, so int overflow wraps and interval order does not matter. Null ids or
	 * script add nothing, and an interval with no output is skipped with a warning.
	 */
	public void computeHash(AjaxPage page) {
		hash = 0;
		// lets create a hash from all HTML intervals so that we can identify identical components later on.
		if (getState().getComponentId() != null) {
			hash += getState().getComponentId().hashCode();
		}
		if (getState().getParentId() != null) {
			hash += getState().getParentId().hashCode();
		}
		for (int i = 0; i < pageIntervals.size(); i++) {
			PageInterval interval = pageIntervals.get(i);
			if (interval.output != null) {
			hash += interval.output.substring(interval.start, interval.end).hashCode();
			} else {
				TraceMgr.trace(this, "*** WARNING: null output for compid = " + getState().getComponentId() + " start = "+interval.start+", end= "+interval.end, 3);
			}
		}
		if (getState().getJavaScript() != null) {
			hash += getState().getJavaScript().hashCode();
		}
	}

	public PageInterval getFirstInterval() {
		return pageIntervals.get(0);
	}

	public PageInterval getLastInterval() {
		return pageIntervals.get(pageIntervals.size() - 1);
	}

	/**
	 * Opens an interval at the current body length unless the last one already ends exactly there.
	 * In that case endInterval extends it, so adjacent output stays in one interval.
	 */
	public void startInterval(AjaxPage ajaxPage) {
		if (pageIntervals.size() <= 0 || getLastInterval().end != ajaxPage.getBody().length()) {
			PageInterval interval = new PageInterval();
			interval.start = ajaxPage.getBody().length();
			pageIntervals.add(interval);
		}
	}

	/**
	 * Needs an open interval from startInterval. If nothing was written since its start, the
	 * interval is dropped; otherwise it is closed at the body length and keeps the body builder
	 * for later substring calls.
	 */
	public void endInterval(AjaxPage ajaxPage) {
		if (ajaxPage.getBody().length() > getLastInterval().start) {
			getLastInterval().end = ajaxPage.getBody().length();
			getLastInterval().output = ajaxPage.getBody();
		} else {
			pageIntervals.remove(pageIntervals.size() - 1);
		}
	}

	public List<PageInterval> getPageIntervals() {
		return pageIntervals;
	}


	public void setPageIntervals(List<PageInterval> pageIntervals) {
		this.pageIntervals = pageIntervals;
	}


	public int getHash() {
		return hash;
	}

	public void setHash(int hash) {
		this.hash = hash;
	}

	public ComponentState getState() {
		return state;
	}

	public void setState(ComponentState state) {
		this.state = state;
	}

	public void setIgnoreThisState(boolean ignore) {
		this.ignoreThisState= ignore;
		
	}
	
	public boolean ignoreThisState() {
		return this.ignoreThisState;
	}

	public boolean hasIntervals() {
		return pageIntervals.size() > 0;
	}	
}
