/*
 * Checks what a first page load shows: the window HTML, the images it references, a separate agent
 * and window for each session, a 404 for an application without conf, and listener calls plus temp
 * cleanup when a session ends. Each test makes its own Browser and ends its session itself. The
 * After method only removes any listener. The last test checks that a main method waiting in a
 * modal dialog still gets its page answered within five seconds. title pulls the first windowtitle
 * out of a page.
 */
package com.syveza.ajaxswing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testapps.HelloApp;
import testapps.NameApp;

/**
 * Opening an application shows its windows in the browser.
 */
public class OpenApplicationTest {

  @BeforeClass
  public static void start() throws Exception {
    TestServer.start();
    TestServer.conf("Hello", "agent.mainClass=testapps.HelloApp");
    TestServer.conf("Name", "agent.mainClass=testapps.NameApp");
  }

  @After
  public void noListener() {
    // Tests that install a Recorder leave it behind, so it is cleared here after each test.
    AjaxSwingManager.setAjaxSwingSessionListener(null);
  }

  @Test
  public void pageShowsTheWindowAndItsImagesAreServed() throws Exception {
    TestServer.Browser browser = new TestServer.Browser();
    String page = browser.page("Hello");
    // The base href makes relative image names resolve under /ctx/apps/Hello/.
    assertTrue(page.contains("<base href=\"/ctx/apps/Hello/\">"));
    assertTrue(page.contains("windowtitle=\"Frame "));
    assertTrue(page.contains(">Clicks&nbsp;0</div>"));
    assertTrue(page.matches("(?s).*<input [^>]*type=\"text\"[^>]*class=\"htmlInput\".*"));
    assertTrue(page.contains("onInputSetValue('"));
    // Image names are "img", hex digits and ".png", and they are fetched relative to the base.
    Matcher image = Pattern.compile("src=\"(img[0-9a-f]+\\.png)\"").matcher(page);
    assertTrue(image.find());
    HttpResponse<byte[]> png = browser.get("/apps/Hello/" + image.group(1));
    assertEquals(200, png.statusCode());
    assertTrue(ImageIO.read(new java.io.ByteArrayInputStream(png.body())).getWidth() > 0);
    // An image name the agent never produced answers 404.
    assertEquals(404, browser.get("/apps/Hello/nothing.png").statusCode());
    browser.endSession();
  }

  @Test
  public void eachSessionHasItsOwnAgentAndWindows() throws Exception {
    TestServer.Browser first = new TestServer.Browser();
    TestServer.Browser second = new TestServer.Browser();
    String firstTitle = title(first.page("Hello"));
    String secondTitle = title(second.page("Hello"));
    // Different titles show that each session got its own frame.
    assertFalse(firstTitle.equals(secondTitle));
    String again = first.page("Hello");
    assertEquals(firstTitle, title(again));
    // Loading the page again in the same session reuses the agent and renders one window, not two.
    assertEquals(1, again.split("windowtitle=").length - 1);
    first.endSession();
    second.endSession();
  }

  @Test
  public void applicationWithoutConfAnswers404() throws Exception {
    assertEquals(404, new TestServer.Browser().get("/apps/NoSuchApp").statusCode());
  }

  @Test
  public void sessionEndDestroysTheAgentAndTellsTheListener() throws Exception {
    List<String> calls = TestServer.Recorder.install(new TestServer.Recorder()).calls;
    TestServer.Browser browser = new TestServer.Browser();
    browser.page("Hello");
    // The client id comes from the afterCreate entry, which follows beforeCreate.
    String clientId = calls.get(1).substring("afterCreate ".length());
    // The agent's temp folder is HOME/temp/<clientId>. It must exist during the session and be
    // gone after it.
    File tempDir = new File(TestServer.HOME, "temp/" + clientId);
    assertTrue(tempDir.isDirectory());
    browser.endSession();
    // Ending the session calls the listener's two destroy methods, in order, with the same client
    // id.
    assertEquals("[beforeCreate, afterCreate " + clientId + ", beforeDestroy " + clientId + ", afterDestroy " + clientId + "]",
        calls.toString());
    assertFalse(tempDir.exists());
  }

  @Test
  public void mainWaitingInAModalDialogShowsItAtOnce() throws Exception {
    TestServer.Browser browser = new TestServer.Browser();
    long start = System.currentTimeMillis();
    String page = browser.page("Name");
    assertTrue(System.currentTimeMillis() - start < 5000);
    assertTrue(page.contains(">Your&nbsp;name?</div>"));
    // The input's name is the component id that the type action takes.
    Matcher input = Pattern.compile("<input [^>]*name=\"(\\w+)\"").matcher(page);
    assertTrue(input.find());
    browser.action("Name", "/type/" + input.group(1) + "/Ann", "");
    assertTrue(browser.action("Name", HelloApp.click(NameApp.ok), "").toString().contains(">Welcome,&nbsp;Ann</div>"));
    browser.endSession();
  }

  private static String title(String page) {
    Matcher m = Pattern.compile("windowtitle=\"([^\"]*)\"").matcher(page);
    assertTrue(m.find());
    return m.group(1);
  }
}
