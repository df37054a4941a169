/*
 * Passes the JEditorPane's whole text to the page output with append, so the pane's HTML content
 * becomes part of the page's markup.
 */
package com.syveza.ajaxswing.v4.render;

import com.syveza.ajaxswing.v4.ComponentGraphics;

import java.awt.Component;

import javax.swing.JEditorPane;

/**
 * JEditorPane in HTML type.
 */
public class HTMLJEditorPaneRenderer implements ComponentRenderer {

    public void initialize() {
        // do nothing
    }

    @Override
    public void renderComponent(ComponentGraphics g, Component c) throws Exception {
        JEditorPane pane = (JEditorPane)c;

        g.append(pane.getText());
    }
}
