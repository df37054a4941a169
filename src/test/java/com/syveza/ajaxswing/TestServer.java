/*
 * Runs the webapp from src/main/webapp on Jetty under /ctx, over a home folder that start empties
 * and refills. start is idempotent, so every test class can call it. Later calls keep the server
 * and only add conf files through conf. Browser holds one cookie-based HTTP session and wraps GET,
 * form POST and JSON actions, each of which throws an AssertionError on unexpected answers.
 * endSession invalidates the session on the server. Recorder is an AjaxSwingSessionListener that
 * records calls and agents, and install makes one the listener.
 */
package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.core.Utilities;

import java.io.File;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Jetty with the webapp of src/main/webapp under /ctx, over a home folder that
 * the tests fill, and a browser of one session.
 */
public class TestServer {

  /**
   * Deleted and rebuilt by the first start. Tests write conf files and templates beneath it.
   */
  public static final File HOME = new File("target/test-home").getAbsoluteFile();

  /**
   * These are static, so every test class in the JVM shares one server and one port.
   */
  private static Server server;
  private static WebAppContext webapp;
  private static int port;

  public static synchronized void start() throws Exception {
    // Only the first call builds the server. Later calls return at once and keep the folder along
    // with the conf files already written.
    if (server != null) {
      return;
    }
    // Clears what an earlier run left behind.
    Utilities.deleteRecursively(HOME);
    new File(HOME, "conf").mkdirs();
    Files.copy(new File("home/conf/default.properties").toPath(), new File(HOME, "conf/default.properties").toPath(),
        StandardCopyOption.REPLACE_EXISTING);
    // Only these two default templates are copied into the home folder.
    for (String template : new String[] { "javax.swing.JButton.html", "javax.swing.JLabel.html" }) {
      File copy = new File(HOME, "templates/default-component/" + template);
      copy.getParentFile().mkdirs();
      Files.copy(new File("home/templates/default-component/" + template).toPath(), copy.toPath());
    }
    // The property has to be set before the server starts, so the webapp finds the home folder.
    System.setProperty("ajaxswing.home", HOME.getPath());
    // Port 0 lets the OS pick a free port, which is read back once the server has started.
    server = new Server(0);
    webapp = new WebAppContext("src/main/webapp", "/ctx");
    // With parent priority, the webapp uses the test class path first, so AjaxSwingManager and the
    // testapps classes are the same ones the tests use, and their static state is shared.
    webapp.setParentLoaderPriority(true);
    server.setHandler(webapp);
    server.start();
    port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  /** Writes conf/&lt;app&gt;.properties */
  public static void conf(String app, String... lines) throws Exception {
    // Overwrites any earlier conf for the app. Lines are joined with newlines and written as
    // ISO-8859-1, the encoding that properties files are read in.
    Files.write(new File(HOME, "conf/" + app + ".properties").toPath(), String.join("\n", lines).getBytes(StandardCharsets.ISO_8859_1));
  }

  /** The browser of one HTTP session */
  public static class Browser {

    /**
     * Keeps the JSESSIONID cookie, so every request from this Browser belongs to one session.
     */
    private final CookieManager cookies = new CookieManager();
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();

    public HttpResponse<byte[]> get(String path) throws Exception {
      return send(HttpRequest.newBuilder(uri(path)).GET());
    }

    /** GET /apps/&lt;app&gt;: the full page, which must answer 200 */
    public String page(String app) throws Exception {
      HttpResponse<byte[]> response = get("/apps/" + app);
      if (response.statusCode() != 200) {
        throw new AssertionError("GET " + app + " answered " + response.statusCode());
      }
      return new String(response.body(), StandardCharsets.UTF_8);
    }

    /** POSTs an action and answers the response */
    public HttpResponse<byte[]> post(String app, String action, String mods) throws Exception {
      // action and mods are URL-encoded, so slashes, spaces and newlines in an action arrive
      // intact.
      String form = "action=" + URLEncoder.encode(action, "UTF-8") + "&mods=" + URLEncoder.encode(mods, "UTF-8");
      return send(HttpRequest.newBuilder(uri("/apps/" + app)).header("Content-Type", "application/x-www-form-urlencoded")
          .POST(HttpRequest.BodyPublishers.ofString(form)));
    }

    /** POSTs an action that must answer JSON */
    public JsonNode action(String app, String action, String mods) throws Exception {
      HttpResponse<byte[]> response = post(app, action, mods);
      String body = new String(response.body(), StandardCharsets.UTF_8);
      // An answer that does not start with "{" is not JSON, for example an error page, and fails
      // with its status and body.
      if (response.statusCode() != 200 || !body.startsWith("{")) {
        throw new AssertionError(action + " answered " + response.statusCode() + ": " + body);
      }
      return new ObjectMapper().readTree(body);
    }

    public HttpResponse<byte[]> send(HttpRequest.Builder request) throws Exception {
      return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    public URI uri(String path) {
      // Every path is relative to the /ctx context.
      return URI.create("http://localhost:" + port + "/ctx" + path);
    }

    /** Ends the HTTP session as a timeout would */
    public void endSession() {
      for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
        if ("JSESSIONID".equals(cookie.getName())) {
          // The cookie value is mapped to the session id, and the session is invalidated on the
          // server, just as a timeout would end it.
          webapp.getSessionHandler().getSession(webapp.getSessionHandler().getSessionIdManager().getId(cookie.getValue())).invalidate();
        }
      }
    }
  }

  /** A session listener that records its calls and the agents it was told of */
  public static class Recorder implements AjaxSwingSessionListener {

    /**
     * Entries in call order, such as "afterCreate 7".
     */
    public final List<String> calls = new ArrayList<String>();
    /**
     * The agent from each afterCreate call, in order.
     */
    public final List<ClientAgentRemote> agents = new ArrayList<ClientAgentRemote>();

    /** Sets a new recorder as the session listener */
    public static Recorder install(Recorder recorder) {
      // Replaces any earlier listener. The recorder is returned so that callers can keep its
      // lists.
      AjaxSwingManager.setAjaxSwingSessionListener(recorder);
      return recorder;
    }

    public void beforeCreate() {
      calls.add("beforeCreate");
    }

    public void afterCreate(int clientId, ClientAgentRemote clientAgent) {
      calls.add("afterCreate " + clientId);
      agents.add(clientAgent);
    }

    public void beforeDestroy(int clientId, ClientAgentRemote clientAgent) {
      calls.add("beforeDestroy " + clientId);
    }

    public void afterDestroy(int clientId, ClientAgentRemote clientAgent) {
      calls.add("afterDestroy " + clientId);
    }
  }
}
