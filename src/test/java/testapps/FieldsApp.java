/*
 * A frame holding a button, two text fields and a text area; pressing Enter in a field appends an
 * entry for it to fired.
 */
package testapps;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A test application: a button, then two text fields whose actions record
 * their text, and a text area.
 */
public class FieldsApp {

  public static volatile FieldsApp last;

  public JFrame frame = new JFrame("Fields");
  public JTextField first = new JTextField(8);
  public JTextField second = new JTextField(8);
  public JTextArea area = new JTextArea(3, 10);
  /**
   * Appended on the event thread and read by the test, so a synchronized buffer is used.
   */
  public StringBuffer fired = new StringBuffer();

  public static void main(String[] args) {
    SwingUtilities.invokeLater(() -> last = new FieldsApp());
  }

  FieldsApp() {
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.getContentPane().setLayout(new FlowLayout());
    // Entry format: text "ab" in the first field gives "first ab;".
    first.addActionListener(e -> fired.append("first " + first.getText() + ";"));
    second.addActionListener(e -> fired.append("second " + second.getText() + ";"));
    frame.getContentPane().add(new JButton("Other"));
    frame.getContentPane().add(first);
    frame.getContentPane().add(second);
    frame.getContentPane().add(new JScrollPane(area));
    frame.setBounds(10, 10, 520, 120);
    frame.setVisible(true);
  }
}
