package com.syveza.core;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the trace of the program, to the log file once one is set, else to
 * System.out. A line is written when its level is at or below the cutoff
 * level; errors are always written with their stack trace.
 */
public class TraceMgr {

  /** Level of warnings, written with the default cutoff */
  public static final int DEFAULT_WARNING_LEVEL = 2;

  /** Level of the calls that name none */
  public static final int DEFAULT_LEVEL = 5;

  private static int cutoffLevel = Integer.getInteger("ajaxswing.traceLevel", 3).intValue();
  private static PrintWriter out = new PrintWriter(System.out, true);

  private TraceMgr() {
  }

  public static int getCutoffLevel() {
    return cutoffLevel;
  }

  /**
   * Sends the trace to the file of that name in the root folder.
   */
  public static synchronized void setLogFileName(String fileName) {
    File file = new File(Utilities.getRootDir(), fileName);
    try {
      out = new PrintWriter(new FileWriter(file, true), true);
    } catch (IOException x) {
      trace("Failed to open the log file " + file, x);
    }
  }

  public static void trace(Object src, String msg) {
    trace(src, msg, DEFAULT_LEVEL);
  }

  public static void trace(Object src, String msg, int level) {
    if (level <= cutoffLevel) {
      write(src, msg, null);
    }
  }

  public static void trace(Object src, String msg, Throwable x) {
    write(src, msg, x);
  }

  public static void trace(String msg) {
    trace(null, msg, DEFAULT_LEVEL);
  }

  public static void trace(String msg, int level) {
    trace(null, msg, level);
  }

  public static void trace(String msg, Throwable x) {
    write(null, msg, x);
  }

  public static synchronized void newLine() {
    out.println();
  }

  private static synchronized void write(Object src, String msg, Throwable x) {
    StringBuilder line = new StringBuilder();
    line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
    line.append(" [").append(Thread.currentThread().getName()).append("] ");
    if (src != null) {
      line.append(src.getClass().getSimpleName()).append(": ");
    }
    line.append(msg);
    out.println(line);
    if (x != null) {
      x.printStackTrace(out);
    }
  }
}
