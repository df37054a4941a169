package com.syveza.ajaxswing.v4.render;

import com.syveza.ajaxswing.rendering.AbstractDocumentRenderer;
import com.syveza.ajaxswing.rendering.TemplateEngine;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.v4.ComponentGraphics;
import com.syveza.core.TraceMgr;

import freemarker.template.Template;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a template-driven structured-but-not-known-at-compile-time-layout component renderer.
 * <p/>
 * It renders the shared templates (default and/or custom).
 * <p/>
 * The interface is set up so that custom classes can be used instead - to do this either override this class or
 * add your own ComponentRenderer to the HTMLPage's documentRenderer.
 */
public class TemplateRenderer implements ComponentRenderer {

    protected Template template;

    public TemplateRenderer() {
    }

    public TemplateRenderer(String templateName) throws Exception {
        setTemplateName(templateName);
    }

    public void initialize() {
    }

    @Override
    public void renderComponent(ComponentGraphics g, Component c) throws Exception {
        Map data = getTemplateData(g.getPage(), c);

        // please note that you can pass individual non-default templates per component - in this example case we do not.
        if (template == null) {
            // this is just a convenience override - it grabs your templates
            // that match your component name in the "custom-component" folder
            // therefore for JApplet you would have a "javax.swing.JApplet.html" layout template in that folder
            String fileName = File.separator + getTargetClassName(g.getPage(), c) + ".html";

            // falls back to the "default-component" folder when no custom template exists
            try {
                setTemplateName("custom-component" + fileName);
            } catch (FileNotFoundException ex) {
                setTemplateName("default-component" + fileName);
            }
        }

        StringWriter writer = new StringWriter();
        template.process(data, writer);
        g.append(writer.toString());
    }

    public void setTemplateName(String templateName) throws Exception {
        template = TemplateEngine.getInstance().getConfiguration().getTemplate(templateName);
    }

    protected Map<String, Object> getTemplateData(HTMLPage page, Object component) throws Exception {
        Map<String, Object> root = new HashMap<String, Object>();

        root.put("page", page);
        root.put("agent", page.getClientAgent());
        root.put("component", component);

        if (component instanceof Component) {
            Component comp = (Component) component;
            Rectangle bounds = comp.getBounds();

            root.put("bounds", bounds);
            root.put("id", page.getComponentName(comp));
        }

        return root;
    }

    private String getTargetClassName(HTMLPage page, Object component) {
        AbstractDocumentRenderer doc = page.getPageRenderer();
        Class cls = component.getClass();
        while (cls != Object.class) {
            ComponentRenderer renderer = doc.getComponentRenderer(cls.getName());
            if (renderer == this) {
                break;
            }
            cls = cls.getSuperclass();
        }
        if (doc.getComponentRenderer(cls.getName()) != this) {
            TraceMgr.trace("Failed to find class name for current renderer. Component: " +
                    component.getClass().getName());
        }
        return cls.getName();

    }
}
