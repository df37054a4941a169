package com.syveza.ajaxswing.rendering.html.positioned;

import java.awt.Window;
import java.util.Comparator;

/** 
 * Orders actionable component states: deleted states come first, and among added
 * states windows come before other components.
 */
public class AjaxComponentStateComparator implements Comparator<AjaxComponentState> {


	/**
	 * Deletes (action 1) sort before everything else, and among two adds (action 2) windows come
	 * first. Every other pair compares equal, so the stable Collections.sort keeps their existing
	 * order.
	 */
	@Override
	public int compare(AjaxComponentState ajaxState1, AjaxComponentState ajaxState2) {
		ComponentState state1 = ajaxState1.getState();
		ComponentState state2 = ajaxState2.getState();
		// action 1 = delete, action 2 = add
		if (state1.getAction() == 1 && state2.getAction() != 1) {
			return -1;
		} else if (state1.getAction() != 1 && state2.getAction() == 1) {
			return +1;
		} else if (state1.getAction() == 2 && state2.getAction() == 2) {
			if (ajaxState1.component instanceof Window && !(ajaxState2.component instanceof Window)) {
				return -1;
			} else if (!(ajaxState1.component instanceof Window) && (ajaxState2.component instanceof Window)) {
				return +1;
			}
		}
		return 0;
	}

}
