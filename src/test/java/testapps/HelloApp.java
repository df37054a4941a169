/*
 * A frame that counts clicks, reports Enter presses in a text field together with every key typed
 * so far, and opens a tool dialog or a modal dialog. The test reaches the components through last.
 * The static click builds the request path that clicks a component's centre.
 */
package testapps;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A test application: a frame numbered per start, with a label, a text field
 * and buttons that count clicks, open a dialog, open a modal dialog and quit.
 * The test reads its components through last, in the same JVM.
 */
public class HelloApp {

  /**
   * Counts calls to main, so the nth start titles its frame "Frame n".
   */
  private static final AtomicInteger starts = new AtomicInteger();
  public static volatile HelloApp last;

  public JFrame frame;
  public JLabel label = new JLabel("Clicks 0");
  public JTextField field = new JTextField("typed", 10);
  /**
   * The icon is a blank 12x12 image, so the button carries both text and an image.
   */
  public JButton count = new JButton("Count", new ImageIcon(new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB)));
  public JButton open = new JButton("Open");
  public JButton modal = new JButton("Modal");
  public JButton quit = new JButton("Quit");
  public JDialog dialog;
  public JButton close = new JButton("Close");
  public StringBuilder typed = new StringBuilder();
  private int clicks;
  private int enters;

  public static void main(String[] args) {
    int number = starts.incrementAndGet();
    SwingUtilities.invokeLater(() -> last = new HelloApp(number));
  }

  HelloApp(int number) {
    frame = new JFrame("Frame " + number);
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.getContentPane().setLayout(new FlowLayout());
    count.addActionListener(e -> label.setText("Clicks " + (++clicks)));
    // typed accumulates every keyTyped character, so after typing "x" into the field and pressing
    // Enter the label reads "Entered typedx 1 x".
    field.addActionListener(e -> label.setText("Entered " + field.getText() + " " + (++enters) + " " + typed));
    field.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        typed.append(e.getKeyChar());
      }
    });
    open.addActionListener(e -> showDialog(false));
    modal.addActionListener(e -> showDialog(true));
    quit.addActionListener(e -> frame.dispose());
    // One Close button serves both dialogs; it disposes whichever dialog was created last.
    close.addActionListener(e -> dialog.dispose());
    for (Component c : new Component[] { label, field, count, open, modal, quit }) {
      frame.getContentPane().add(c);
    }
    frame.setBounds(10, 10, 520, 120);
    frame.setVisible(true);
  }

  private void showDialog(boolean isModal) {
    // A modal dialog blocks the listener at setVisible until Close disposes it.
    dialog = new JDialog(frame, isModal ? "Question" : "Tool", isModal);
    dialog.getContentPane().setLayout(new FlowLayout());
    dialog.getContentPane().add(close);
    dialog.setBounds(100, 150, 200, 100);
    dialog.setVisible(true);
  }

  /**
   * @return the action that clicks the middle of the component, on its window's element
   */
  public static String click(Component c) {
    Component window = SwingUtilities.getWindowAncestor(c);
    // Converts the centre into window coordinates. An 80x20 button whose origin lies at (40,10) in
    // its window yields the point (80,20), which gives "/click/<window name>/80_20".
    Point p = SwingUtilities.convertPoint(c, c.getWidth() / 2, c.getHeight() / 2, window);
    return "/click/" + com.syveza.ajaxswing.core.NameUtils.getComponentName(window) + "/" + p.x + "_" + p.y;
  }
}
