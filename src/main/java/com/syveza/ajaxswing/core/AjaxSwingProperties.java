/*
 * Holds the settings of one application, read from the conf folder of the home folder.
 * conf/default.properties is loaded first, then conf/<App>.properties, so keys in the
 * application's file replace the defaults. A missing file is traced and skipped. The typed getters
 * fall back to the given default for a blank or unparsable value.
 */
package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of one application: conf/default.properties, then
 * conf/&lt;App&gt;.properties over it, in the home folder.
 */
public class AjaxSwingProperties extends Properties {

  private static final long serialVersionUID = 1L;

  public AjaxSwingProperties(String appName) throws IOException {
    load(getConfFile("default"));
    // A null name loads only the defaults.
    if (appName != null) {
      load(getConfFile(appName));
    }
  }

  /**
   * @return the conf file of that application in the home folder
   */
  public static File getConfFile(String appName) {
    return new File(new File(Utilities.getRootDir(), "conf"), appName + ".properties");
  }

  private void load(File file) throws IOException {
    // A missing file is traced at level 3 and leaves the keys loaded so far unchanged.
    if (!file.isFile()) {
      TraceMgr.trace(this, "No settings file " + file, 3);
      return;
    }
    InputStream in = new FileInputStream(file);
    try {
      load(in);
    } finally {
      in.close();
    }
  }

  public boolean getBooleanProperty(String key, boolean defaultValue) {
    String value = getProperty(key);
    // Blank gives the default; any other text is false unless it equals true, ignoring case.
    return value == null || value.trim().length() == 0 ? defaultValue : Boolean.parseBoolean(value.trim());
  }

  public int getIntProperty(String key, int defaultValue) {
    String value = getProperty(key);
    if (value == null || value.trim().length() == 0) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException x) {
      TraceMgr.trace(this, "Not a number: " + key + "=" + value, TraceMgr.DEFAULT_WARNING_LEVEL);
      return defaultValue;
    }
  }
}
