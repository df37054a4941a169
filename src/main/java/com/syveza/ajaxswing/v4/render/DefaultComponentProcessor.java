package com.syveza.ajaxswing.v4.render;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.v4.ComponentGraphics;

import java.awt.Component;

/**
 * This is the default component processor. It does nothing.
 *
 */
public class DefaultComponentProcessor implements ComponentRenderer, ComponentUpdater {

    public void initialize() {
        // do nothing
    }

    @Override
    public void renderComponent(ComponentGraphics g, Component c)
            throws Exception {
        // do nothing
    }

    /** This component processor does nothing */
    @Override
    public boolean updateComponent(ActionData ad, HttpRequestData reqData)
            throws Exception {
        return false;
    }
}
