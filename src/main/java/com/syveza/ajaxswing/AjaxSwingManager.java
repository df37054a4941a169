package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.ClientAgent;

import java.util.HashMap;

/**
 * Public functions of the AjaxSwing framework
 *
 * Most methods in this class quietly bail out if AjaxSwing is not running
 */
public class AjaxSwingManager {

    private static AjaxSwingSessionListener sessionListener;
    /**
     * Prohibits instantiating this class
     */
    private AjaxSwingManager() {

    }

    /**
     * Marks a beginning of a long operation, ended by a matching
     * endOperation call
     */
    public static void beginOperation() {
        if (!isAjaxSwingRunning()) {
            return ;
        }
        ClientAgent.getCurrentInstance().beginOperation();
    }
    /**
     * Matches previous beginOperation call. To control when the end
     * should occur, use endOperation(boolean).
     *
     * @see #beginOperation
     */
    public static void endOperation() {
        if (!isAjaxSwingRunning()) {
            return ;
        }
        ClientAgent.getCurrentInstance().endOperation();
    }

    /**
     * @param endAfterNextModalDialog set to true if the end of operation
     *        should occur after next modal dialog is closed
     * @see #endOperation
     * @see #beginOperation
     */
    public static void endOperation(boolean endAfterNextModalDialog) {
        if (!isAjaxSwingRunning()) {
            return ;
        }
        ClientAgent.getCurrentInstance().endOperation(endAfterNextModalDialog);
    }

    /**
     * Opens the URL in a new browser tab or window
     * @param url - the URL to open
     */
    public static void openInNewTab(String url) {
        if (!isAjaxSwingRunning()) {
            return ;
        }
        ClientAgent.getCurrentInstance().openInNewTab(url);
    }

    /**
     * Get client Id attached to the current thread
     * @return - client ID, or 0 if AjaxSwing is not running or the lookup fails
     */
    public static int getClientId() {
        if (!isAjaxSwingRunning()) {
            return 0;
        }

        try {
            ClientAgent agent = ClientAgent.getCurrentInstance();
            return agent.getClientId();
        } catch (Throwable x) {
            x.printStackTrace();
            return 0;
        }
    }

    /**
     * Allows to check if AjaxSwing is being used in the current JVM instance
     *
     * @return true if AjaxSwing has been detected in the classpath and its
     *         toolkit is installed
     */
    public static boolean isAjaxSwingRunning() {
        try {
            Class.forName("com.syveza.ajaxswing.core.ClientAgent");

        } catch (Throwable x) {
            return false;
        }

        return ClientAgent.isToolkitInstalled();
    }

    /**
     * Fetches parameters submitted in the http request
     *
     * @return key, value map of request parameters
     */
    public static HashMap getRequestParameters() {
        return ClientAgent.getCurrentInstance().getRequestData().getParams();
    }

    /**
     * Sets the listener notified about session lifecycle events
     *
     * @param sessionListener the listener to register
     */
    public static void setAjaxSwingSessionListener(AjaxSwingSessionListener sessionListener) {
        AjaxSwingManager.sessionListener = sessionListener;
    }

    public static AjaxSwingSessionListener getAjaxSwingSessionListener() {
        return sessionListener;
    }


    
}
