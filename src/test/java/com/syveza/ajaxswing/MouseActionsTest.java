/*
 * Sends mouse and window actions to MouseApp and checks the events that its listeners record in
 * app.events. at turns a point in a component's own coordinates into the "<windowId>/<x>_<y>" form
 * that the actions take. The test conf sets updateBrowserInterval to 5000, and the page and the
 * answers must carry that value. The second test resizes the frame through the browser and checks
 * its new bounds.
 */
package com.syveza.ajaxswing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.core.NameUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import testapps.MouseApp;

/**
 * Double clicks, the context menu, drags, the wheel, scrolling and the
 * browser's size reach the application as a desktop's would.
 */
public class MouseActionsTest {

  private TestServer.Browser browser = new TestServer.Browser();

  @BeforeClass
  public static void start() throws Exception {
    TestServer.start();
    // Both the page and the update answers must show 5000.
    TestServer.conf("Mouse", "agent.mainClass=testapps.MouseApp", "agent.updateBrowserInterval=5000");
  }

  /**
   * Actions address the window, so the point is converted into window coordinates. If the pad sits
   * at (20,30) in its window, at(pad, 50, 50) gives "<windowId>/70_80".
   */
  private static String at(Component c, int x, int y) {
    Point p = SwingUtilities.convertPoint(c, x, y, SwingUtilities.getWindowAncestor(c));
    return NameUtils.getComponentName(SwingUtilities.getWindowAncestor(c)) + "/" + p.x + "_" + p.y;
  }

  @Test
  public void mouseEventsReachTheirListeners() throws Exception {
    assertTrue(browser.page("Mouse").contains(", 5000);"));
    MouseApp app = MouseApp.last;
    browser.action("Mouse", "/click/" + at(app.pad, 50, 50), "");
    assertEquals(5000, browser.action("Mouse", "/click2/" + at(app.pad, 50, 50), "").get("updateInterval").getIntValue());
    // released reports the point in pad coordinates again, 50_50, which shows that the window
    // point was mapped back to the pad. click2 gives a click count of 2.
    assertEquals("pressed1;released 50_50;clicked1;pressed1;released 50_50;clicked2;", app.events.toString());

    app.events.setLength(0);
    // The mods "s" adds shift. A context action arrives as a button 3 press that triggers the
    // popup.
    browser.action("Mouse", "/context/" + at(app.pad, 10, 20), "s");
    assertEquals("pressed3 popup shift;released 10_20;clicked1;", app.events.toString());

    app.events.setLength(0);
    String from = at(app.pad, 10, 10);
    // dragXY takes the start point followed by the end point, for example
    // "<windowId>/30_40_80_60".
    browser.action("Mouse", "/dragXY/" + from + "_" + at(app.pad, 60, 30).split("/")[1], "");
    assertEquals("pressed1;dragged;released 60_30;", app.events.toString());

    browser.action("Mouse", "/mousewheel/" + at(app.scroll, 50, 50), "~3");
    // After the wheel action the scroll bar has moved down from 0.
    assertTrue(app.scroll.getVerticalScrollBar().getValue() > 0);
    browser.action("Mouse", "/scroll/" + NameUtils.getComponentName(app.scroll) + "/0_40", "");
    // A scroll action sets the viewport position, so the bar value becomes the y given.
    assertEquals(40, app.scroll.getVerticalScrollBar().getValue());
    browser.endSession();
  }

  @Test
  public void resizeFitsTheWindowsIntoTheBrowser() throws Exception {
    browser.page("Mouse");
    MouseApp app = MouseApp.last;
    browser.action("Mouse", "/resize/" + NameUtils.getComponentName(app.frame) + "/300_200", "");
    // After the browser reports 300x200, the frame has to end up with exactly these bounds.
    assertEquals(new Rectangle(0, 10, 300, 160), app.frame.getBounds());
    browser.endSession();
  }
}
