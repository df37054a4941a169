package testapps;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A test application whose main waits in a modal input dialog, as
 * JOptionPane.showInputDialog makes it, for a name, then shows a frame that
 * greets it. The test clicks the dialog's button through ok.
 */
public class NameApp {

  public static volatile JButton ok;

  public static void main(String[] args) {
    JOptionPane pane = new JOptionPane("Your name?", JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    pane.setWantsInput(true);
    ok = find(pane, "OK");
    pane.createDialog(null, "Name").setVisible(true);
    String name = (String) pane.getInputValue();
    SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame("Welcome");
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      frame.getContentPane().add(new JLabel("Welcome, " + name));
      frame.setBounds(10, 10, 300, 100);
      frame.setVisible(true);
    });
  }

  private static JButton find(Container c, String text) {
    for (Component child : c.getComponents()) {
      JButton found = child instanceof JButton && text.equals(((JButton) child).getText()) ? (JButton) child
          : child instanceof Container ? find((Container) child, text) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
