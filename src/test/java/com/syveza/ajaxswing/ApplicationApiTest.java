/*
 * Tests that an application configured as "Api" can call AjaxSwingManager from its own listeners
 * and reach the agent that serves its session. start brings up the shared server once and writes
 * the conf. end runs after each test: it removes any session listener and ends the browser's
 * session, so every test starts with a new agent. The tests read ApiApp.last, check the text of
 * its label and the content of the action answers, and also run ApiApp in a separate JVM where no
 * router was started.
 */
package com.syveza.ajaxswing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testapps.ApiApp;
import testapps.HelloApp;

/**
 * AjaxSwingManager called from an application's listeners.
 */
public class ApplicationApiTest {

  /**
   * JUnit builds a new instance for each test, so each test gets its own cookies and so its own
   * HTTP session.
   */
  private TestServer.Browser browser = new TestServer.Browser();

  @BeforeClass
  public static void start() throws Exception {
    TestServer.start();
    TestServer.conf("Api", "agent.mainClass=testapps.ApiApp");
  }

  @After
  public void end() {
    // The listener is static in AjaxSwingManager, so a Recorder left installed would also record
    // the sessions of later tests.
    AjaxSwingManager.setAjaxSwingSessionListener(null);
    browser.endSession();
  }

  @Test
  public void listenerCallsReachTheAgent() throws Exception {
    // The Recorder has to be installed before the page loads, or the afterCreate call for this
    // session is lost.
    List<String> calls = TestServer.Recorder.install(new TestServer.Recorder()).calls;
    browser.page("Api");
    String action = HelloApp.click(ApiApp.last.api);
    JsonNode answer = browser.action("Api", action, "");
    // calls.get(1) is the afterCreate entry that follows beforeCreate, so cutting its prefix
    // leaves the client id: "afterCreate 7" gives "7".
    assertEquals("true " + calls.get(1).substring("afterCreate ".length()) + " " + action, ApiApp.last.label.getText());
    assertTrue(answer.get("script").getTextValue().contains("window.open('http://example.org/x');"));
  }

  @Test
  public void theAnswerWaitsForTheOperation() throws Exception {
    browser.page("Api");
    ApiApp app = ApiApp.last;
    // The work click's answer must already hold the finished label, which shows that the answer is
    // sent only after the operation ends.
    assertTrue(browser.action("Api", HelloApp.click(app.work), "").toString().contains(">worked</div>"));

    JsonNode answer = browser.action("Api", HelloApp.click(app.progress), "");
    assertTrue(answer.toString().contains(">progressed</div>"));
    // After progress the dialog must be closed, and its "Working" text must not appear in the
    // answer.
    assertFalse(app.dialog.isShowing());
    assertFalse(answer.toString().contains("Working"));
  }

  @Test
  public void notRunningWhereTheRouterNeverStarted() throws Exception {
    List<String> command = new ArrayList<String>();
    // The same java binary, JVM arguments and class path are used, so the probe runs with the
    // test's classes but outside the webapp.
    command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    command.add("testapps.ApiApp");
    command.add("probe");
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), "UTF-8").trim();
    assertEquals(0, process.waitFor());
    // The exit status has to be 0 and the output exactly "false 0".
    assertEquals("false 0", output);
  }
}
