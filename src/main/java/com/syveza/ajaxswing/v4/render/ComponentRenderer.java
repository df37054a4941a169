package com.syveza.ajaxswing.v4.render;

import com.syveza.ajaxswing.v4.ComponentGraphics;

import java.awt.Component;

/**
 * Writes a component's HTML in place of its painting.
 */
public interface ComponentRenderer {

    public void initialize();

    public void renderComponent(ComponentGraphics g, Component c) throws Exception;
}
