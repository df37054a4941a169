package com.syveza.ajaxswing;

/**
 * Global constants used in the toolkit
 */
public interface AjaxSwingConstants {

    /**
     * Height of the right, left, or bottom beveled border. Used to calculate
     * children positions in untitled panels and window content area
     */
    public final static int                 BORDER_HEIGHT = 4;
    /**
     * Width of the right, left, or bottom beveled border. Used to calculate
     * children positions in untitled panels and window content area
     */
    public final static int                 BORDER_WIDTH = 4;

    /**
     * Height of the right, left, or bottom beveled titled border. Used to calculate
     * children positions in titled panels and window content area
     */
    public final static int                 TITLED_BORDER_HEIGHT = 20;
    /**
     * Width of the right, left, or bottom beveled titled border. Used to calculate
     * children positions in titled panels and window content area
     */
    public final static int                 TITLED_BORDER_WIDTH = 20;

    /**
     * How much height is occupied by the window title 
     */
    public final static int                 WINDOW_TITLE_HEIGHT = 24;

    /**
     * Window bounds before maximization. 
     */
    public static final String AJAXSWING_NORMAL_BOUNDS = "ajaxswingNormalBounds";
    
    /**
     * User client property prefix
     */
    public static final String              AJAXSWING_PROPERTY_PREFIX = "ajaxswing.";
    
    /**
     * Uses the prefix to make HTML attributes different from other client properties
     */
    public static final String HTML_ATTRIBUTES = AJAXSWING_PROPERTY_PREFIX + "html.attributes";

    /**
     * Determines who should open selected files
     */
    public static final String FILE_OPENER = AJAXSWING_PROPERTY_PREFIX + "fileOpener";
    
    /**
     * Component name assigned by the toolkit
     */
    public static final String NAME = AJAXSWING_PROPERTY_PREFIX + "name";
    
}
