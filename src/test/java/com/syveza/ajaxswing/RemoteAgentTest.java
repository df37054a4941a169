/*
 * Checks ClientAgentImpl through its RMI stub and through the router.preloadApp conf. listen
 * installs a Recorder whose afterCreate also stores HelloApp.last, which shows which application
 * instance existed when the agent was announced. The first test calls each remote method through
 * the stub in turn and ends with shutdown. The second checks that a preloaded application is
 * created before afterCreate and is rendered once.
 */
package com.syveza.ajaxswing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.core.HttpRequestData;

import java.rmi.server.RemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testapps.HelloApp;

/**
 * ClientAgentImpl as a remote object, and the preloaded application.
 */
public class RemoteAgentTest {

  private TestServer.Browser browser = new TestServer.Browser();
  private List<ClientAgentRemote> agents;
  /**
   * Holds one entry per afterCreate call. Entries are added in the order sessions are created.
   */
  private List<HelloApp> appsAtCreate = new ArrayList<HelloApp>();

  @BeforeClass
  public static void start() throws Exception {
    TestServer.start();
    TestServer.conf("Hello", "agent.mainClass=testapps.HelloApp");
    TestServer.conf("Preloaded", "agent.mainClass=testapps.HelloApp", "router.preloadApp=true");
  }

  @After
  public void end() {
    AjaxSwingManager.setAjaxSwingSessionListener(null);
    browser.endSession();
  }

  private void listen() {
    // super.afterCreate is called so that calls and agents are still filled.
    agents = TestServer.Recorder.install(new TestServer.Recorder() {
      public void afterCreate(int clientId, ClientAgentRemote clientAgent) {
        super.afterCreate(clientId, clientAgent);
        appsAtCreate.add(HelloApp.last);
      }
    }).agents;
  }

  @Test
  public void stubAnswersEachRemoteCall() throws Exception {
    listen();
    browser.page("Hello");
    HelloApp app = HelloApp.last;
    // toStub returns the exported object's stub, so the calls below go through RMI and not
    // straight to the agent.
    ClientAgentRemote stub = (ClientAgentRemote) RemoteObject.toStub(agents.get(0));
    assertTrue(stub instanceof ClientAgentImpl_Stub);
    stub.ping();
    assertEquals("testapps.HelloApp", stub.getProps().getProperty("agent.mainClass"));
    stub.setSessionTimeout(5000);
    assertEquals(5000, stub.getSessionTimeout());
    stub.setExitPage("/bye.html");
    assertEquals("/bye.html", stub.getExitPage());
    stub.setBrowserLocale("de-DE,de;q=0.8");
    assertEquals("de-DE,de;q=0.8", stub.getBrowserLocale());
    // The user locale follows the first language tag: "de-DE" gives Locale.GERMANY, until
    // setUserLocale overrides it.
    assertEquals(Locale.GERMANY, stub.getUserLocale());
    stub.setUserLocale(Locale.FRENCH);
    assertEquals(Locale.FRENCH, stub.getUserLocale());
    assertFalse(stub.isDownloadAllowed("anything"));
    assertTrue(stub.renderWindows(new HttpRequestData()).getContent().contains("windowtitle=\"" + app.frame.getTitle() + "\""));
    HttpRequestData poll = new HttpRequestData();
    // An empty action is a poll. Nothing has changed, so the state list is empty.
    poll.getParams().put("action", "");
    assertTrue(stub.processHttpRequest(poll).getContent().startsWith("{\"actionableComponentStates\":[]"));
    assertFalse(stub.getTempFiles().isEmpty());
    stub.runApp(true);
    // runApp(true) leaves the same HelloApp as the last one.
    assertTrue(app == HelloApp.last);
    stub.shutdown();
    // After shutdown the frame is no longer displayable.
    assertFalse(app.frame.isDisplayable());
  }

  @Test
  public void preloadRunsTheApplicationOnceBeforeInit() throws Exception {
    // This may be an instance from an earlier test, or null.
    HelloApp before = HelloApp.last;
    listen();
    String page = browser.page("Preloaded");
    // The application seen at afterCreate is new and is the one that serves the page, so it was
    // created before the agent was announced and not created again afterwards.
    assertFalse(appsAtCreate.get(0) == before);
    assertTrue(appsAtCreate.get(0) == HelloApp.last);
    assertEquals(1, page.split("windowtitle=").length - 1);
  }
}
