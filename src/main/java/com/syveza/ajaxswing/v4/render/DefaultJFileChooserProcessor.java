/*
 * Renders a JFileChooser as an HTML block with a browser file input and approve and cancel
 * buttons, and turns the resulting "/upload/..." actions back into chooser calls. The approve
 * button calls onUploadClicked with the chooser's component name, while cancel submits
 * "/upload/<name>/cancel". updateComponent tells the two apart by that suffix. A chosen directory
 * becomes the chooser's current directory rather than being approved.
 */
package com.syveza.ajaxswing.v4.render;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.v4.ComponentGraphics;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

/**
 * An implementation for JFileChooser
 */
public class DefaultJFileChooserProcessor implements ComponentRenderer,
        ComponentUpdater {

    public void initialize() {
        // do nothing
    }

    @Override
    public void renderComponent(ComponentGraphics g, Component c)
            throws Exception {
        JFileChooser chooser = (JFileChooser) c;

        // A chooser with no approve text of its own falls back to the look-and-feel's open label,
        // so the button always has a caption.
        String openButtonText = chooser.getApproveButtonText();
        if (openButtonText == null) {
            openButtonText = UIManager.getString("FileChooser.openButtonText");
        }
        String cancelButtonText = UIManager
                .getString("FileChooser.cancelButtonText");

        // The wrapper takes the chooser's pixel height, and its onclick handler calls
        // cancelBubbleEvent on clicks inside the block.
        g.append("<div onclick=\"return cancelBubbleEvent(event);\" style=\"height:");
        g.append(chooser.getHeight());
        g.append("px\">");

        g.append("<input type=\"file\" id=\"upload.file\" name=\"upload.file\" size=\"60\"");
        g.append(" style=\"width:390px; margin-left:2px; height:20px\">");

        g.append("<input type=submit id=\"upload.ok\" name=\"upload.cancel\" value=\"");
        g.appendText(openButtonText);

        g.append("\" onclick=\"return onUploadClicked('"
                + NameUtils.getComponentName(chooser) + "')\" class=submit style=\"padding:2px 5px;\">");

        g.append("<input type=submit name=\"upload.cancel\" style=\"padding:2px 5px;\" value=\"");
        g.appendText(cancelButtonText);

        g.append("\" onclick=\"return v4Submit('/upload/");
        g.append(NameUtils.getComponentName(chooser));
        g.append("/cancel')\" class=submit>");

        g.append("</div>");
    }

    /** This component processor reacts to file upload / folder navigation events */
    @Override
    public boolean updateComponent(ActionData ad, HttpRequestData reqData)
            throws Exception {
        Component c = ad.getComponent();

        // The cancel test must come first: a cancel action also starts with "/upload/" and would
        // otherwise reach the upload branch.
        if (ad.getActionString().startsWith("/upload/")
                && ad.getActionString().endsWith("/cancel")) {
            JFileChooser chooser = (JFileChooser) c;
            if (chooser != null) {
                chooser.cancelSelection();
            }
        } else if (ad.getActionString().startsWith("/upload/")) {
            JFileChooser chooser = (JFileChooser) c;
            if (chooser != null) {
                // The local path is read from the "upload.localFile" request parameter.
                File clickedFile = new File((String) reqData.getParams().get(
                        "upload.localFile"));

                // if it is a directory then navigate..
                if (clickedFile.isDirectory())
                    chooser.setCurrentDirectory(clickedFile);
                else {
                    // In directories-only mode a plain file is ignored and the chooser stays open.
                    if (chooser.getFileSelectionMode() != JFileChooser.DIRECTORIES_ONLY) {
                        chooser.setSelectedFile(clickedFile);
                        // Both the single and the multiple selection are set to the same file
                        // before approveSelection fires.
                        chooser.setSelectedFiles(new File[] { clickedFile });
                        chooser.approveSelection();
                    }
                }
            }
        }

        // Reports true for every action, including one that matches neither branch.
        return true;
    }
}
