/*
 * Drives the Hello and Fields applications with actions of the form
 * "/<verb>/<componentId>/<argument>" and checks the JSON answer against the state of the Swing
 * components. open loads a page and keeps the HelloApp it created. state finds one component's
 * entry among the answer's actionableComponentStates. typeAndEnter runs a caret, type and keydown
 * sequence on a field of Fields. Together the tests check that each answer carries only the
 * components that changed, that modal dialogs block their owner, that two sessions keep their
 * typing apart, that quitting redirects to the exit page, and that an unknown component id fails.
 */
package com.syveza.ajaxswing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.core.NameUtils;

import java.net.http.HttpResponse;

import javax.swing.JTextField;

import org.codehaus.jackson.JsonNode;
import org.junit.BeforeClass;
import org.junit.Test;

import testapps.FieldsApp;
import testapps.HelloApp;

/**
 * Clicks, keys and typing reach the application; answers are partial updates.
 */
public class BrowserActionsTest {

  private TestServer.Browser browser = new TestServer.Browser();
  /**
   * Set by open and reset on every page load, because it is read from HelloApp.last.
   */
  private HelloApp app;

  @BeforeClass
  public static void start() throws Exception {
    TestServer.start();
    TestServer.conf("Hello", "agent.mainClass=testapps.HelloApp");
    TestServer.conf("Fields", "agent.mainClass=testapps.FieldsApp");
  }

  /**
   * The page load has to come first: HelloApp.last only points at this session's instance once the
   * GET has created it.
   */
  private void open() throws Exception {
    browser.page("Hello");
    app = HelloApp.last;
  }

  /** @return the state of that component in the answer, or null */
  private static JsonNode state(JsonNode answer, Object component) {
    // Ids in the answer are the names that NameUtils gives components, so the same function is
    // used to match them.
    String id = NameUtils.getComponentName((java.awt.Component) component);
    // The first state with a matching componentId is returned. null means the component was not
    // part of this partial update.
    for (JsonNode state : answer.get("actionableComponentStates")) {
      if (id.equals(state.get("componentId").getTextValue())) {
        return state;
      }
    }
    return null;
  }

  /** Clicks into the field of Fields, which must take the focus, types the text and presses Enter */
  private static void typeAndEnter(TestServer.Browser user, JTextField field, String text) throws Exception {
    String id = NameUtils.getComponentName(field);
    // The caret action must name this field as the focused one. Checking that before typing makes
    // sure the text and the Enter key go to this field and not to the one that had focus before.
    assertEquals(id, user.action("Fields", "/caret/" + id + "/0", "").get("focusedComponentId").getTextValue());
    user.action("Fields", "/type/" + id + "/" + text, "");
    // Per the method comment, "_10" after the id is the Enter key press.
    user.action("Fields", "/keydown/" + id + "/_10", "");
  }

  @Test
  public void clickUpdatesOnlyWhatChanged() throws Exception {
    open();
    JsonNode answer = browser.action("Hello", HelloApp.click(app.count), "");
    JsonNode label = state(answer, app.label);
    // Only the label changed on this click. Its state carries the new text, and the quit button
    // and the frame stay out of the answer.
    assertEquals(3, label.get("action").getIntValue());
    assertTrue(label.get("html").getTextValue().contains("Clicks&nbsp;1"));
    assertEquals(null, state(answer, app.quit));
    assertEquals(null, state(answer, app.frame));
    answer = browser.action("Hello", HelloApp.click(app.count), "");
    assertTrue(state(answer, app.label).get("html").getTextValue().contains("Clicks&nbsp;2"));
    // An empty action is a poll. When nothing has changed since the last answer it returns an
    // empty state list.
    assertTrue(browser.action("Hello", "", "").get("actionableComponentStates").size() == 0);
    browser.endSession();
  }

  @Test
  public void typingThenEnterReachesTheTextField() throws Exception {
    open();
    String id = NameUtils.getComponentName(app.field);
    browser.action("Hello", "/type/" + id + "/typed more", "");
    assertEquals("typed more", app.field.getText());
    JsonNode answer = browser.action("Hello", "/keydown/" + id + "/_13", "");
    // In the label's html, spaces are written as &nbsp;.
    assertTrue(state(answer, app.label).get("html").getTextValue().contains("Entered&nbsp;typed&nbsp;more&nbsp;1&nbsp;&nbsp;more"));
    browser.endSession();
  }

  @Test
  public void enterFiresTheActionOfTheFieldTypedInAndLinesReachTheTextArea() throws Exception {
    browser.page("Fields");
    FieldsApp fields = FieldsApp.last;
    typeAndEnter(browser, fields.first, "one");
    typeAndEnter(browser, fields.second, "two");
    // fired records each field's action in order. Pressing Enter in the second field fires only
    // that field's action.
    assertEquals("first one;second two;", fields.fired.toString());
    // Newlines in the typed text reach the text area as line breaks.
    browser.action("Fields", "/type/" + NameUtils.getComponentName(fields.area) + "/one\ntwo\nthree", "");
    assertEquals("one\ntwo\nthree", fields.area.getText());
    browser.endSession();
  }

  @Test
  public void typingInTurnInTwoSessionsReachesTheFieldOfEach() throws Exception {
    TestServer.Browser other = new TestServer.Browser();
    browser.page("Fields");
    FieldsApp a = FieldsApp.last;
    other.page("Fields");
    FieldsApp b = FieldsApp.last;
    // Each turn lists a browser, the FieldsApp of its session and the text to type, and the turns
    // alternate between the two sessions.
    Object[][] turns = { { browser, a, "Anne" }, { other, b, "Bill" }, { browser, a, "Ada" } };
    for (Object[] turn : turns) {
      // A user's pause: after it the focus is slower to come from the other session's window
      Thread.sleep(300);
      typeAndEnter((TestServer.Browser) turn[0], ((FieldsApp) turn[1]).first, (String) turn[2]);
    }
    // Each app recorded only its own session's turns, in order, so no typing crossed from one
    // session to the other.
    assertEquals("first Anne;first Ada;", a.fired.toString());
    assertEquals("first Bill;", b.fired.toString());
    browser.endSession();
    other.endSession();
  }

  @Test
  public void dialogsComeAndGoAndAModalOneBlocksItsOwner() throws Exception {
    open();
    JsonNode answer = browser.action("Hello", HelloApp.click(app.open), "");
    JsonNode dialog = state(answer, app.dialog);
    // The action code of the dialog's state differs between the answer that opens it and the one
    // that closes it. The dialog has no parentId in the answer.
    assertEquals(2, dialog.get("action").getIntValue());
    assertEquals(null, dialog.get("parentId").getTextValue());
    answer = browser.action("Hello", HelloApp.click(app.close), "");
    assertEquals(1, state(answer, app.dialog).get("action").getIntValue());

    answer = browser.action("Hello", HelloApp.click(app.modal), "");
    assertEquals(2, state(answer, app.dialog).get("action").getIntValue());
    // While the modal dialog shows, neither the frame nor its root pane appears in the answer.
    assertEquals(null, state(answer, app.frame));
    assertEquals(null, state(answer, app.frame.getRootPane()));
    answer = browser.action("Hello", HelloApp.click(app.close), "");
    assertEquals(1, state(answer, app.dialog).get("action").getIntValue());
    assertFalse(app.dialog.isShowing());
    browser.endSession();
  }

  @Test
  public void closingTheLastWindowGoesToTheExitPage() throws Exception {
    open();
    HelloApp first = app;
    JsonNode answer = browser.action("Hello", HelloApp.click(app.quit), "");
    // The redirect includes the /ctx context path.
    assertEquals("/ctx/exit.html", answer.get("redirectURL").getTextValue());
    open();
    // A page load after the last window closed creates a new HelloApp.
    assertFalse(first == app);
    browser.endSession();
  }

  @Test
  public void unknownComponentAnswersAnError() throws Exception {
    open();
    // post is used instead of action, because action throws on any status other than 200.
    HttpResponse<byte[]> response = browser.post("Hello", "/click/nosuchid/1_1", "");
    assertEquals(500, response.statusCode());
    browser.endSession();
  }
}
