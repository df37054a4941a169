package testapps;

import java.awt.FlowLayout;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A test application: a frame numbered per start, with a label, a text field,
 * and a button that counts its clicks into the label.
 */
public class HelloApp {

  private static final AtomicInteger starts = new AtomicInteger();

  public static void main(String[] args) {
    int number = starts.incrementAndGet();
    SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame("Frame " + number);
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      frame.getContentPane().setLayout(new FlowLayout());
      JLabel label = new JLabel("Clicks 0");
      JTextField field = new JTextField("typed", 10);
      JButton button = new JButton("Count", new ImageIcon(new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB)));
      int[] clicks = new int[1];
      button.addActionListener(e -> label.setText("Clicks " + (++clicks[0])));
      field.addActionListener(e -> label.setText("Entered " + field.getText()));
      frame.getContentPane().add(label);
      frame.getContentPane().add(field);
      frame.getContentPane().add(button);
      frame.setBounds(10, 10, 400, 120);
      frame.setVisible(true);
    });
  }
}
