/*
 * Builds and shows a small frame with a name field, a button and a label; pressing the button or
 * Enter in the field sets the label to a greeting made from the typed name.
 */
package example;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The README's example: a frame with a label, a text field and a button that
 * greets the name typed.
 */
public class HelloSwing {

  public static void main(String[] args) {
    // Swing components are created and shown on the event dispatch thread, so the whole setup is
    // queued there.
    SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame("Hello AjaxSwing");
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      JLabel label = new JLabel("Your name:");
      JTextField name = new JTextField(12);
      JButton button = new JButton("Greet");
      JLabel greeting = new JLabel("Nobody greeted yet");
      // One listener serves both sources and reads the field at each event; an empty field gives
      // "Hello, !".
      ActionListener greet = e -> greeting.setText("Hello, " + name.getText() + "!");
      button.addActionListener(greet);
      name.addActionListener(greet);
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      panel.add(label);
      panel.add(name);
      panel.add(button);
      panel.add(greeting);
      frame.getContentPane().add(panel);
      frame.setSize(460, 110);
      frame.setLocation(40, 40);
      frame.setVisible(true);
    });
  }
}
