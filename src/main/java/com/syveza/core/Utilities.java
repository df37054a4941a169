package com.syveza.core;

import java.io.File;

/**
 * Shared helpers: the root folder (ajaxswing.home) that holds the log, conf
 * and temp folders.
 */
public class Utilities {

  private static String rootDir = ".";

  private Utilities() {
  }

  public static void setRootDir(String dir) {
    rootDir = dir;
  }

  public static String getRootDir() {
    return rootDir;
  }

  /**
   * Deletes a file, or a folder with all it holds.
   */
  public static void deleteRecursively(File file) {
    File[] content = file.listFiles();
    if (content != null) {
      for (File child : content) {
        deleteRecursively(child);
      }
    }
    file.delete();
  }
}
