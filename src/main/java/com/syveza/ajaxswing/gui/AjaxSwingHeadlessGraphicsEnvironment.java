/*
 * Supplies a headless graphics environment that reports one screen, backed by a single
 * AjaxSwingGraphicsDevice created in the constructor. The default screen device, the screen device
 * array and the center point all come from that held device. makeScreenDevice builds a fresh
 * device on each call instead. Font configuration comes from the SunFontManager singleton, and
 * getPrinterJob returns null.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.core.TraceMgr;

import java.awt.GraphicsDevice;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PrinterJob;

import sun.java2d.HeadlessGraphicsEnvironment;

/*
 * Implementation of a headless graphics environment 
 */

public class AjaxSwingHeadlessGraphicsEnvironment extends
		HeadlessGraphicsEnvironment {

	/**
	 * Set in the constructor, so it is non-null once construction finishes.
	 */
	AjaxSwingGraphicsDevice ajaxSwingGraphicsDevice;

	

	public AjaxSwingHeadlessGraphicsEnvironment() {
		super(new AjaxSwingGraphicsEnvironment());
		TraceMgr.trace(this, "constructor");
		ajaxSwingGraphicsDevice = new AjaxSwingGraphicsDevice();
		
	}

	public static class NameHelper {
	}



	/**
	 * Strips the nested NameHelper part from its binary name, for example
	 * "pkg.AjaxSwingHeadlessGraphicsEnvironment$NameHelper" becomes
	 * "pkg.AjaxSwingHeadlessGraphicsEnvironment".
	 */
	public static String getClassName() {
		NameHelper helper = new NameHelper();
		String fullname = helper.getClass().getName();
		int idx = fullname.indexOf('$');

		return fullname.substring(0, idx);
	}

	protected int getNumScreens() {
		TraceMgr.trace(this, "getNumScreens");
		return 1;
	}

	/**
	 * Ignores the index and returns a new device, not the held one.
	 */
	protected GraphicsDevice makeScreenDevice(int screen) {
		TraceMgr.trace(this, "makeScreenDevice, i = " + screen);
		return new AjaxSwingGraphicsDevice();
	}

	@Override
	public GraphicsDevice[] getScreenDevices() throws HeadlessException {
		// Just a single default screen device in a headless environment
		
		return new GraphicsDevice[] { getDefaultScreenDevice() };
	}


	public PrinterJob getPrinterJob() {
		TraceMgr.trace(this, "getPrinterJob");
		return null;
	}



	/*
	 * Load a class with the specified name. Returns null if the class is not
	 * found.
	 */
	protected Class loadClassIfExists(final String name) {
		Class mClass = null;

		try {
			// If the class is missing, the exception is swallowed and null is returned.
			mClass = Class.forName(name);

			TraceMgr.trace(this, "Loaded font configuration class " + name);
		} catch (ClassNotFoundException e) {
		}

		return mClass;
	}

	/**
	 * Throws ClassCastException if the factory's instance is not a SunFontManager.
	 */
	protected sun.awt.FontConfiguration createFontConfiguration() {
		sun.font.SunFontManager fontMgr = ((sun.font.SunFontManager) sun.font.FontManagerFactory
				.getInstance());
		return fontMgr.getFontConfiguration();

	}

	/**
	 * Both flags are ignored.
	 */
	public sun.awt.FontConfiguration createFontConfiguration(boolean preferLocaleFonts,
			boolean preferPropFonts) {
		sun.font.SunFontManager fontMgr = ((sun.font.SunFontManager) sun.font.FontManagerFactory
				.getInstance());
		return fontMgr.getFontConfiguration();

	}

	@Override
	public GraphicsDevice getDefaultScreenDevice() {
		return ajaxSwingGraphicsDevice;
	}

	@Override
	public Point getCenterPoint() throws HeadlessException {
		Rectangle usableBounds = ajaxSwingGraphicsDevice.getDefaultConfiguration()
	            .getBounds();
	    // Center values are truncated to int, so bounds of 1025 by 768 give 512,384.
	    return new Point((int) usableBounds.getCenterX(),
	                     (int) usableBounds.getCenterY());
	}

}
