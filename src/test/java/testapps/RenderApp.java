/*
 * A frame for rendering tests. It holds a snapshot component, a label carrying a cssClass client
 * property, a button, an HTML editor pane and three components whose own paint code sets hints or
 * draws unusual shapes. It also holds a text field whose document supplies a validation pattern.
 * The test reaches them through last.
 */
package testapps;

import com.syveza.ajaxswing.core.AjaxSwingAppendHtmlHint;
import com.syveza.ajaxswing.core.AjaxSwingCssClassHint;
import com.syveza.ajaxswing.support.validation.AjaxSwingDocumentValidator;
import com.syveza.ajaxswing.v4.ComponentGraphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.PlainDocument;

/**
 * A test application for the renderers chosen by conf lines, the component
 * properties and the hints that its own paint code sets.
 */
public class RenderApp {

  public static volatile RenderApp last;

  public JFrame frame = new JFrame("Render");
  public Snapshot snapshot = new Snapshot();
  public JLabel label = new JLabel("Templated <label>");
  public JButton button = new JButton("Custom");
  public JEditorPane pane = new JEditorPane("text/html", "<b>bold</b>");
  public Hinted hinted = new Hinted();
  public LimitedField limited = new LimitedField();
  public Drawn drawn = new Drawn();

  public static void main(String[] args) {
    SwingUtilities.invokeLater(() -> last = new RenderApp());
  }

  RenderApp() {
    // The client property supplies a CSS class without any paint code.
    label.putClientProperty("ajaxswing.cssClass", "fromClient");
    limited.setDocument(new ValidatedDocument());
    snapshot.setPreferredSize(new Dimension(40, 20));
    hinted.setPreferredSize(new Dimension(20, 20));
    drawn.setPreferredSize(new Dimension(20, 20));
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.getContentPane().setLayout(new FlowLayout());
    for (Component c : new Component[] { snapshot, label, button, pane, hinted, limited, drawn }) {
      frame.getContentPane().add(c);
    }
    // The negative origin places the frame's top-left corner partly off-screen.
    frame.setBounds(-30, -20, 600, 120);
    frame.setVisible(true);
  }

  /** Paints a blue square on no background */
  public static class Snapshot extends JComponent {
    /**
     * A null background means the component supplies no background colour.
     */
    public Color getBackground() {
      return null;
    }

    protected void paintComponent(Graphics g) {
      g.setColor(Color.BLUE);
      g.fillRect(0, 0, 10, 10);
    }
  }

  /** Sets the toolkit's hints in its painting */
  public static class Hinted extends JComponent {
    protected void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g;
      // Both hints are set before the fill, so they apply to the 5x5 square.
      g2.setRenderingHint(AjaxSwingAppendHtmlHint.getInstance(), "<span class=\"appended\">more</span>");
      g2.setRenderingHint(AjaxSwingCssClassHint.getInstance(), "thumb");
      g2.fillRect(0, 0, 5, 5);
      // Clearing the class hint keeps it from carrying over to later drawing on this graphics.
      g2.setRenderingHint(AjaxSwingCssClassHint.getInstance(), null);
    }
  }

  /**
   * Draws images on background colours and lines outside its 20x20 clip, in colours other than
   * the current one; fails one paint into HTML when asked
   */
  public static class Drawn extends JComponent {
    public volatile boolean failPaint;

    protected void paintComponent(Graphics g) {
      // Only paints onto ComponentGraphics fail, and the flag is cleared before throwing, so
      // exactly one such paint fails.
      if (failPaint && g instanceof ComponentGraphics) {
        failPaint = false;
        throw new IllegalStateException("failed paint");
      }
      BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
      g.setColor(new Color(0x11, 0x22, 0x33));
      // Each of the three drawImage overloads gets its own background colour, all different from
      // the colour set just before.
      g.drawImage(image, 0, 0, new Color(0xaa, 0xbb, 0xcc), null);
      g.drawImage(image, 0, 0, 8, 8, new Color(0xdd, 0xee, 0xff), null);
      g.drawImage(image, 0, 0, 8, 8, 0, 0, 2, 2, new Color(0x99, 0x88, 0x77), null);
      g.setColor(new Color(0x12, 0x34, 0x56));
      // Both lines start at coordinate 30, beyond the 20x20 preferred size.
      g.drawLine(5, 30, 5, 40);
      g.drawLine(30, 5, 40, 5);
    }
  }

  /** A text field of the application with the fields that the validation reads */
  public static class LimitedField extends JTextField {
    /**
     * maxLength and _allowedExcludedCharacters are package-private fields with no accessors.
     */
    int maxLength = 5;
    String _allowedExcludedCharacters = "#";

    LimitedField() {
      // Six columns wide.
      super(6);
    }
  }

  public static class ValidatedDocument extends PlainDocument implements AjaxSwingDocumentValidator {
    public Map<String, Object> getParams() {
      // A single-entry map whose pattern allows digits only, including no digits at all.
      return Collections.singletonMap("pattern", "[0-9]*");
    }
  }
}
