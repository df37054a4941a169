/*
 * Keeps one shared Freemarker configuration that reads UTF-8 templates from the templates folder
 * under Utilities.getRootDir(). getInstance checks that folder on each call and builds a new
 * instance when it has changed, so callers should fetch the configuration again rather than keep
 * it.
 */
package com.syveza.ajaxswing.rendering;

import com.syveza.core.Utilities;

import freemarker.template.Configuration;

import java.io.File;
import java.io.IOException;

/**
 * Holds the Freemarker configuration over the home folder's templates/ (made again when
 * the home folder changes).
 */
public class TemplateEngine {

  private static TemplateEngine instance;

  private final Configuration configuration;
  private final String rootDir;

  protected TemplateEngine() throws IOException {
    rootDir = Utilities.getRootDir();
    // Fixes Freemarker's compatibility level to the one named.
    configuration = new Configuration(Configuration.VERSION_2_3_34);
    configuration.setDirectoryForTemplateLoading(new File(rootDir, "templates"));
    configuration.setDefaultEncoding("UTF-8");
  }

  public static synchronized TemplateEngine getInstance() throws IOException {
    if (instance == null || !instance.rootDir.equals(Utilities.getRootDir())) {
      instance = new TemplateEngine();
    }
    return instance;
  }

  public Configuration getConfiguration() {
    return configuration;
  }
}
