/*
 * Turns one client event (ActionData) into Swing input on its target component, chosen by
 * comparing the event type string with each known type. Mouse events carry "x_y" points and
 * modifier letters and are replayed through NativeEmulator. Scroll, resize and caret events set
 * state directly, and typing compares the field's text before and after emulation. The ifs are
 * independent but each tests a different literal, so at most one branch runs. After that, a
 * class-specific ComponentUpdater from the agent's window updater may apply further changes.
 */
package com.syveza.ajaxswing.v4;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.v4.render.ComponentUpdater;
import com.syveza.ajaxswing.v4.render.DefaultComponentProcessor;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.NativeEmulator;
import java.awt.Point;
import java.awt.event.KeyEvent;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class AjaxSwingV4Updater {

	public boolean updateComponent(HttpRequestData reqData, ActionData ad) throws Exception {
		Component comp = ad.getComponent();

		ClientAgent ca = ad.getAgent();
		
		// params[0] is the point as "x_y"; the modifier string supplies Shift/Ctrl/Alt letters.
		if ("click".equals(ad.getEventType())) {
			int mods = getEventModifiers(ad.getModifiers());
			Point p = getEventPoint(ad.getParams()[0]);
			NativeEmulator.mouseLeftClick(comp, p, 1, mods);
		}

		if ("click2".equals(ad.getEventType())) {
			int mods = getEventModifiers(ad.getModifiers());
			Point p = getEventPoint(ad.getParams()[0]);
			NativeEmulator.mouseLeftClick(comp, p, 2, mods);
		}

    /** Handle context menu call **/
		if ("context".equals(ad.getEventType())) {
			int mods = getEventModifiers(ad.getModifiers());
			Point p = getEventPoint(ad.getParams()[0]);
			NativeEmulator.mouseRightClick(comp, p, mods);
		}

		// Send scroll
		if ("mousewheel".equals(ad.getEventType())) {
			int mods = getEventModifiers(ad.getModifiers());
			Point p = getEventPoint(ad.getParams()[0]);
			// The wheel amount is whatever follows the last '~' in the modifier string, e.g.
			// "s~-3" gives Shift and a wheel value of -3.
			int wheelval = Integer.parseInt( ad.getModifiers().substring(ad.getModifiers().lastIndexOf('~')+1));
			NativeEmulator.mouseWheel(comp, p, wheelval, mods);
		}
		
		if ("dragXY".equals(ad.getEventType())) {
			// Four numbers as "sx_sy_tx_ty", e.g. "10_20_30_40" drags from (10,20) to (30,40)
			// within the same component.
			String p[] = ad.getParams()[0].split("_");
			Point source = new Point(Integer.valueOf(p[0]),Integer.valueOf(p[1]));
			Point target = new Point(Integer.valueOf(p[2]),Integer.valueOf(p[3]));
			NativeEmulator.mouseDragAndDrop(comp, comp, source, target, 0);
		}
		
		// The point's x and y become the horizontal and vertical scrollbar values; components
		// other than JScrollPane ignore this event.
		if ("scroll".equals(ad.getEventType())) {
			Point p = getEventPoint(ad.getParams()[0]);
			if (comp instanceof JScrollPane) {
				JScrollPane scr = (JScrollPane) comp;
				if (scr.getHorizontalScrollBar()!=null) {
					scr.getHorizontalScrollBar().setValue(p.x);
				}
				if (scr.getVerticalScrollBar()!=null) {
					scr.getVerticalScrollBar().setValue(p.y);
				}
			}
		}
		
		if ("keydown".equals(ad.getEventType())) {
			if (comp != null) {
				// params[0] is "mods_keycode", e.g. "c_65" gives Ctrl with key code 65.
				String n[] = ad.getParams()[0].split("_");
				int mods = getEventModifiers(n[0]);
				int kc = Integer.valueOf(n[1]);
				// The client sends carriage return for Enter; Swing expects line feed
				kc = (kc == 13) ? '\n' : kc;
				if (comp instanceof JTextComponent) {
					emulateFocus(ca, comp);

					// Tab in a multi-line text component is sent with Ctrl added, which Swing
					// treats as focus traversal rather than inserting a tab character.
					if ((comp instanceof JTextArea || comp instanceof JEditorPane) && kc == KeyEvent.VK_TAB)
						mods |= KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK;
				}
				
				// For Enter in a JTextField the enter emulation runs first, and the plain keypress
				// below is still sent afterwards.
				if (comp instanceof JTextField && kc == KeyEvent.VK_ENTER)
					NativeEmulator.emulateEnter((JTextField) comp, mods, kc);
				
				NativeEmulator.keypress(comp, mods, kc);
			}
		}

		// The whole new text arrives as the parameter string; the previous text is saved in a
		// client property before any change.
		if ("type".equals(ad.getEventType())) {
			String text = ad.getParamsStr();
			String oldText = getTextSafe((JTextComponent) comp);
			((JTextComponent) comp).putClientProperty("ajaxswing.oldText", oldText);

			// Key-by-key emulation is on unless the agent property is set to false.
			if (ca.getProps().getBooleanProperty("agent.emulateKeyType", true)) {
				NativeEmulator.typeText(comp, text, oldText);
			}

			String newText = getTextSafe((JTextComponent) comp);
			// If emulation was skipped or produced other text, the text is set directly; if the
			// document still differs (for example when it alters the input), the client's text is
			// stored as the old text instead.
			if (!text.equals(newText)) {
				((JTextComponent) comp).setText(text);
				newText = getTextSafe((JTextComponent) comp);
				if (!text.equals(newText)) {
					((JTextComponent) comp).putClientProperty("ajaxswing.oldText", text);
				}
			}
		}

		// The point holds the browser's width and height rather than a position.
		if ("resize".equals(ad.getEventType())) {
			Point point = getEventPoint(ad.getParams()[0]);
			ca.setClientSize(point.x, point.y);
			ca.getUIManager().resizeWindows();
		}
		
		if ("caret".equals(ad.getEventType())) {
			// A bad position or a non-text component is only traced, so the rest of the update
			// still runs.
			try {
				int position = Integer.parseInt(ad.getParams()[0]);
				// A click into the input: the field takes the focus, as a desktop's click gives it
				emulateFocus(ca, comp);
				((JTextComponent) comp).setCaretPosition(position);
			} catch (Exception e) {
				TraceMgr.trace(e,"Failed to set caret position");
			}
		}
		
		// The lookup uses the component's exact class; the default processor is skipped.
		ComponentUpdater cpu = ca.getWindowUpdater().getComponentUpdater(comp.getClass());
		if (cpu != null && !(cpu instanceof DefaultComponentProcessor)) {
			cpu.updateComponent(ad, reqData);
		}

		return true;
	}

	/**
	 * Gives comp the focus. The wait for it is an operation of the agent: the
	 * queue is empty while the focus is on its way, and the answer waits for it.
	 */
	private void emulateFocus(ClientAgent ca, Component comp) {
		ca.beginOperation();
		try {
			NativeEmulator.emulateFocus(comp);
		} finally {
			ca.endOperation();
		}
	}

	/**
	 * Letters may appear anywhere in the string, so "sc" gives Shift and Ctrl; both the extended
	 * DOWN_MASK and the older MASK bits are set for each.
	 */
	private int getEventModifiers(String mods) {
		int ret = 0;
		if (mods.contains("s"))
			ret |= KeyEvent.SHIFT_DOWN_MASK | KeyEvent.SHIFT_MASK;
		if (mods.contains("c"))
			ret |= KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK;
		if (mods.contains("a"))
			ret |= KeyEvent.ALT_MASK | KeyEvent.ALT_DOWN_MASK;
		return ret;
	}

	private Point getEventPoint(String string) {
		// "12_34" gives (12,34); a string with no '_' makes substring(0, -1) throw.
		int idx = string.indexOf('_');
		int x = Integer.parseInt(string.substring(0, idx));
		int y = Integer.parseInt(string.substring(idx + 1));
		return new Point(x, y);
	}
	
	private String getTextSafe(JTextComponent comp) {
		try {
			// A null component and any Throwable from getText both yield an empty string.
			return comp == null ? "" : comp.getText();
		} catch (Throwable e) {
			return "";
		}
	}

}
