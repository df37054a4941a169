package testapps;

import com.syveza.ajaxswing.core.AjaxSwingAppendHtmlHint;
import com.syveza.ajaxswing.core.AjaxSwingCssClassHint;
import com.syveza.ajaxswing.support.validation.AjaxSwingDocumentValidator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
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

  public static void main(String[] args) {
    SwingUtilities.invokeLater(() -> last = new RenderApp());
  }

  RenderApp() {
    label.putClientProperty("ajaxswing.cssClass", "fromClient");
    limited.setDocument(new ValidatedDocument());
    snapshot.setPreferredSize(new Dimension(40, 20));
    hinted.setPreferredSize(new Dimension(20, 20));
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.getContentPane().setLayout(new FlowLayout());
    for (Component c : new Component[] { snapshot, label, button, pane, hinted, limited }) {
      frame.getContentPane().add(c);
    }
    frame.setBounds(10, 10, 600, 120);
    frame.setVisible(true);
  }

  /** Paints a blue square on no background */
  public static class Snapshot extends JComponent {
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
      g2.setRenderingHint(AjaxSwingAppendHtmlHint.getInstance(), "<span class=\"appended\">more</span>");
      g2.setRenderingHint(AjaxSwingCssClassHint.getInstance(), "thumb");
      g2.fillRect(0, 0, 5, 5);
      g2.setRenderingHint(AjaxSwingCssClassHint.getInstance(), null);
    }
  }

  /** A text field of the application with the fields that the validation reads */
  public static class LimitedField extends JTextField {
    int maxLength = 5;
    String _allowedExcludedCharacters = "#";

    LimitedField() {
      super(6);
    }
  }

  public static class ValidatedDocument extends PlainDocument implements AjaxSwingDocumentValidator {
    public Map<String, Object> getParams() {
      return Collections.singletonMap("pattern", "[0-9]*");
    }
  }
}
