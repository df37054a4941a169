/*
 * Checks that conf lines and component properties choose how components become HTML. start writes
 * the Render conf and a custom JButton template into the home folder before any page loads. One
 * test checks the chosen renderers: a snapshot image with the conf's background color, templated
 * label and button, and HTML editor content. The others check CSS classes from the conf and from
 * the client, attributes of the limited input field, which background colors appear in the page,
 * and that focus still changes after a paint has failed.
 */
package com.syveza.ajaxswing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.core.NameUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import testapps.RenderApp;

/**
 * Chosen renderers, component properties and hints from the application.
 */
public class RenderersTest {

  /**
   * Package prefix of the renderer classes named in the conf.
   */
  private static final String RENDER = "com.syveza.ajaxswing.v4.render.";

  @BeforeClass
  public static void start() throws Exception {
    TestServer.start();
    // "renderer.<class>" lines choose a renderer for a component class; the $ form names a nested
    // class. "component.<class>.<property>" lines set a property for every component of that
    // class. The window.Render line sets the snapshot renderer's background.
    TestServer.conf("Render", "agent.mainClass=testapps.RenderApp",
        "renderer.testapps.RenderApp$Snapshot=" + RENDER + "SnapshotRenderer",
        "window.Render.snapshotRenderer.backgroundColor=00ff00",
        "renderer.javax.swing.JLabel=" + RENDER + "TemplateRenderer",
        "renderer.javax.swing.JButton=" + RENDER + "TemplateRenderer",
        "renderer.javax.swing.JEditorPane=" + RENDER + "HTMLJEditorPaneRenderer",
        "component.javax.swing.JButton.cssClass=fromConf",
        "component.testapps.RenderApp$LimitedField.disableLiveSubmit=true");
    // Templates in custom-component take the place of the defaults. ${id} and ${bounds.width} must
    // come out as the button's id and width.
    File custom = new File(TestServer.HOME, "templates/custom-component/javax.swing.JButton.html");
    custom.getParentFile().mkdirs();
    Files.write(custom.toPath(), "<span class=\"custom\">${id} ${bounds.width}</span>".getBytes("UTF-8"));
  }

  @Test
  public void renderersChosenByConfLines() throws Exception {
    TestServer.Browser browser = new TestServer.Browser();
    String page = browser.page("Render");
    RenderApp app = RenderApp.last;

    Matcher snapshot = Pattern.compile("<img src=\"(img[0-9a-f]+\\.png)\" class=\"SnapshotRenderer\" />").matcher(page);
    assertTrue(snapshot.find());
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(browser.get("/apps/Render/" + snapshot.group(1)).body()));
    // The snapshot is 40 pixels wide. Pixel (5,5) must be opaque blue in ARGB, and pixel (30,15)
    // the conf's green 00ff00.
    assertEquals(40, image.getWidth());
    assertEquals(0xff0000ff, image.getRGB(5, 5));
    assertEquals(0xff00ff00, image.getRGB(30, 15));

    // The label text is HTML-escaped, so "<label>" appears as &lt;label&gt;.
    assertTrue(page.contains(">Templated &lt;label&gt;</div>"));
    assertTrue(page.contains("<span class=\"custom\">" + NameUtils.getComponentName(app.button) + " " + app.button.getWidth() + "</span>"));
    // HTML in the editor pane passes through unescaped.
    assertTrue(page.contains("<b>bold</b>"));
    browser.endSession();
  }

  @Test
  public void componentPropertiesAndHintsChangeTheHtml() throws Exception {
    TestServer.Browser browser = new TestServer.Browser();
    String page = browser.page("Render");
    RenderApp app = RenderApp.last;
    // The label's class "fromClient" is set by the application, and the button's "fromConf" comes
    // from the conf line.
    assertTrue(page.contains("<div class=\"JLabel fromClient\" id=\"" + NameUtils.getComponentName(app.label) + "\""));
    assertTrue(page.contains("<div class=\"JButton fromConf\" id=\"" + NameUtils.getComponentName(app.button) + "\""));

    assertTrue(page.contains("<span class=\"appended\">more</span>"));
    assertTrue(page.matches("(?s).*<div class=\"thumb\"><div style=\"[^\"]*\"></div></div>.*"));

    Matcher input = Pattern.compile("<input [^>]*name=\"" + NameUtils.getComponentName(app.limited) + "\"[^>]*>").matcher(page);
    assertTrue(input.find());
    // The input carries disableLiveSubmit from the conf, a maxlength of 5, a check against the
    // character "#", and a validator whose pattern accepts digits only.
    assertTrue(input.group().contains(" disableLiveSubmit=\"true\" "));
    assertTrue(input.group().contains(" maxlength='5' "));
    assertTrue(input.group().contains("'#'.indexOf(String.fromCharCode(char))"));
    assertTrue(input.group().contains(" documentValidator='{&quot;pattern&quot;:&quot;[0-9]*&quot;}'"));
    browser.endSession();
  }

  @Test
  public void paintKeepsToTheBackgroundArgumentTheClipAndTheScreen() throws Exception {
    TestServer.Browser browser = new TestServer.Browser();
    String page = browser.page("Render");
    // The frame's div has to sit at 0,0 and be 600 pixels wide.
    assertTrue(page.matches("(?s).*<div class=\"ajaxswingv4[^>]* id=\"" + NameUtils.getComponentName(RenderApp.last.frame)
        + "\" [^>]*style=\"position:absolute;top:0px;left:0px;width:600px;.*"));
    assertTrue(page.contains("background-color:rgb(170,187,204);"));
    assertTrue(page.contains("background-color:rgb(221,238,255);"));
    assertTrue(page.contains("background-color:rgb(153,136,119);"));
    // These two colors must not appear anywhere in the page.
    assertFalse(page.contains("rgb(17,34,51)"));
    assertFalse(page.contains("#123456"));
    browser.endSession();
  }

  @Test
  public void failedPaintLeavesFocusChangesAllowed() throws Exception {
    TestServer.Browser browser = new TestServer.Browser();
    browser.page("Render");
    RenderApp app = RenderApp.last;
    // The next paint fails, so the poll answers 500.
    app.drawn.failPaint = true;
    assertEquals(500, browser.post("Render", "", "").statusCode());
    String id = NameUtils.getComponentName(app.limited);
    // Even after the failed paint, a caret action still moves the focus to the limited field.
    assertEquals(id, browser.action("Render", "/caret/" + id + "/0", "").get("focusedComponentId").getTextValue());
    browser.endSession();
  }
}
