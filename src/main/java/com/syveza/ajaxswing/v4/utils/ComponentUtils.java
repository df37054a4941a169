package com.syveza.ajaxswing.v4.utils;

import com.syveza.ajaxswing.core.ClientAgent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.plaf.basic.BasicInternalFrameTitlePane;

/**
 * Questions about components that the rendering asks.
 */
public class ComponentUtils {

    private ComponentUtils() {
    }

    /**
     * @return the agent's active window: the focus manager's, else the newest
     *         showing modal dialog, else the newest showing window, else null
     */
    public static Container getActiveWindow() {
        Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (active != null && active.isShowing()) {
            return active;
        }
        Window newest = null;
        Window modal = null;
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                newest = w;
                if (w instanceof Dialog && ((Dialog) w).isModal()) {
                    modal = w;
                }
            }
        }
        return modal != null ? modal : newest;
    }

    /**
     * @return true for the title bar of a decorated window or internal frame
     */
    public static boolean isTitledPane(Component c) {
        return c instanceof BasicInternalFrameTitlePane
                || (c != null && c.getClass().getName().endsWith("TitlePane"));
    }

    /**
     * @return the CSS classes of a component's element: the name of its
     *         nearest JDK class, then its component property cssClass
     */
    public static String getCssClasses(Component c) {
        Class<?> cls = c.getClass();
        while (!cls.getName().startsWith("java.") && !cls.getName().startsWith("javax.")) {
            cls = cls.getSuperclass();
        }
        String classes = cls.getSimpleName();
        ClientAgent agent = ClientAgent.getCurrentInstance();
        String cssClass = agent == null ? null : agent.getComponentProperty(c, "cssClass");
        return cssClass == null ? classes : classes + " " + cssClass;
    }

    public static boolean isWindow(Component c) {
        return c instanceof Window;
    }
}
