/*
 * Checks file transfer between the browser and the Files application. For uploads, a multipart
 * POST fills the application's JFileChooser, or a cancel action closes it. For downloads, a click
 * answers with a redirectURL that serves one file, or a zip for a folder. open installs a
 * Recorder, loads the page and opens the chooser, then checks that the answer contains the upload
 * input. end clears the listener and the session after each test. download follows a redirect and
 * requires a 200.
 */
package com.syveza.ajaxswing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.core.NameUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFileChooser;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testapps.FilesApp;
import testapps.HelloApp;

/**
 * Files: upload through a file chooser, download to the browser.
 */
public class FilesTest {

  private TestServer.Browser browser = new TestServer.Browser();
  /**
   * Filled by the Recorder that open installs. agents.get(0) is the agent of this test's session.
   */
  private List<ClientAgentRemote> agents;

  @BeforeClass
  public static void start() throws Exception {
    TestServer.start();
    TestServer.conf("Files", "agent.mainClass=testapps.FilesApp");
  }

  @After
  public void end() {
    AjaxSwingManager.setAjaxSwingSessionListener(null);
    browser.endSession();
  }

  private FilesApp open() throws Exception {
    // The Recorder is installed before the page loads so that this session's afterCreate is
    // recorded.
    agents = TestServer.Recorder.install(new TestServer.Recorder()).agents;
    browser.page("Files");
    FilesApp app = FilesApp.last;
    JsonNode answer = browser.action("Files", HelloApp.click(app.open), "");
    // The answer's HTML sits inside a JSON string, so its quotes appear escaped.
    assertTrue(answer.toString().contains("id=\\\"upload.file\\\""));
    return app;
  }

  @Test
  public void uploadIsApprovedWithTheBytes() throws Exception {
    FilesApp app = open();
    // The bytes include a zero, a value above 127, and CR and LF, to check that binary content
    // passes through the multipart parsing unchanged.
    byte[] bytes = { 1, 2, 3, 0, (byte) 200, 10, 13 };
    String boundary = "b0undary";
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // The first part is the "action" field with the chooser's upload action. The second is the
    // file part named upload.file, followed by the raw bytes.
    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\n/upload/"
        + NameUtils.getComponentName(app.chooser) + "\r\n--" + boundary
        + "\r\nContent-Disposition: form-data; name=\"upload.file\"; filename=\"data.bin\"\r\n"
        + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
    body.write(bytes);
    // The closing boundary ends with "--".
    body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
    // The request is built by hand because post only sends url-encoded forms.
    HttpResponse<byte[]> response = browser.send(HttpRequest.newBuilder(browser.uri("/apps/Files"))
        .header("Content-Type", "multipart/form-data; boundary=" + boundary)
        .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
    assertEquals(200, response.statusCode());
    assertEquals(JFileChooser.APPROVE_OPTION, app.result);
    assertArrayEquals(bytes, Files.readAllBytes(app.selected.toPath()));
    // The uploaded file is listed among the agent's temp files.
    assertTrue(agents.get(0).getTempFiles().contains(app.selected.getPath()));
  }

  @Test
  public void cancelReturnsCancel() throws Exception {
    FilesApp app = open();
    // "cancel" in place of a file closes the chooser without a selection.
    browser.action("Files", "/upload/" + NameUtils.getComponentName(app.chooser) + "/cancel", "");
    assertEquals(JFileChooser.CANCEL_OPTION, app.result);
  }

  @Test
  public void fileAndFolderDownloads() throws Exception {
    browser.page("Files");
    FilesApp app = FilesApp.last;
    HttpResponse<byte[]> file = download(browser.action("Files", HelloApp.click(app.file), ""));
    assertEquals("attachment; filename=\"out.txt\"", file.headers().firstValue("Content-Disposition").get());
    assertEquals("the file", new String(file.body(), "UTF-8"));

    // A folder arrives as a zip archive, one entry per file.
    ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(download(browser.action("Files", HelloApp.click(app.folder), "")).body()));
    List<String> entries = new ArrayList<String>();
    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
      entries.add(entry.getName() + "=" + new String(zip.readAllBytes(), "UTF-8"));
    }
    // The entries are sorted so the check does not depend on the order in the archive.
    entries.sort(null);
    assertEquals("[a.txt=first, b.csv=second]", entries.toString());

    // A download URL typed by hand, and not one taken from a redirect, answers 403.
    assertEquals(403, browser.get("/apps/Files?downloadFileName=out.txt").statusCode());
  }

  private HttpResponse<byte[]> download(JsonNode answer) throws Exception {
    String url = answer.get("redirectURL").getTextValue();
    // The redirect carries the /ctx prefix, which is stripped because uri adds it again.
    assertTrue(url, url.startsWith("/ctx/apps/Files?downloadFileName="));
    HttpResponse<byte[]> response = browser.get(url.substring("/ctx".length()));
    assertEquals(200, response.statusCode());
    return response;
  }
}
