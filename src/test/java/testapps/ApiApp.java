/*
 * A Swing frame whose three buttons exercise AjaxSwingManager. Api shows the running flag, the
 * client id and the "action" request parameter, then asks for a new tab. Work and Progress each
 * begin an operation and end it from a background thread 400 ms later; Progress also holds a modal
 * dialog open until that thread disposes it. With any argument, main prints and returns without
 * building a frame.
 */
package testapps;

import com.syveza.ajaxswing.AjaxSwingManager;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A test application whose listeners call AjaxSwingManager. Its main prints
 * isAjaxSwingRunning and getClientId when it runs outside the router.
 */
public class ApiApp {

  /**
   * Set on the event thread and read by the test thread, hence volatile.
   */
  public static volatile ApiApp last;

  public JFrame frame = new JFrame("Api");
  public JLabel label = new JLabel("none");
  public JButton api = new JButton("Api");
  public JButton work = new JButton("Work");
  public JButton progress = new JButton("Progress");
  public JDialog dialog;

  public static void main(String[] args) {
    if (args.length > 0) {
      System.out.println(AjaxSwingManager.isAjaxSwingRunning() + " " + AjaxSwingManager.getClientId());
      return;
    }
    SwingUtilities.invokeLater(() -> last = new ApiApp());
  }

  ApiApp() {
    api.addActionListener(e -> {
      label.setText(AjaxSwingManager.isAjaxSwingRunning() + " " + AjaxSwingManager.getClientId() + " "
          + AjaxSwingManager.getRequestParameters().get("action"));
      AjaxSwingManager.openInNewTab("http://example.org/x");
    });
    work.addActionListener(e -> {
      AjaxSwingManager.beginOperation();
      later(() -> AjaxSwingManager.endOperation(), "worked");
    });
    progress.addActionListener(e -> {
      AjaxSwingManager.beginOperation();
      dialog = new JDialog(frame, "Working", true);
      // Started before setVisible, because a modal dialog blocks this listener until it is
      // disposed, which only the thread does.
      later(() -> AjaxSwingManager.endOperation(true), "progressed");
      dialog.setBounds(50, 50, 100, 60);
      dialog.setVisible(true);
    });
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.getContentPane().setLayout(new FlowLayout());
    frame.getContentPane().add(label);
    frame.getContentPane().add(api);
    frame.getContentPane().add(work);
    frame.getContentPane().add(progress);
    frame.setBounds(10, 10, 500, 100);
    frame.setVisible(true);
  }

  /** A background thread of the application: waits, ends the operation, then shows the text */
  private void later(Runnable end, String text) {
    new Thread(() -> {
      try {
        Thread.sleep(400);
      } catch (InterruptedException x) {
        // An interrupt skips both the end call and the label update.
        return;
      }
      end.run();
      // Label and dialog change on the event thread; the end call above runs on this background
      // thread.
      SwingUtilities.invokeLater(() -> {
        label.setText(text);
        if (dialog != null) {
          dialog.dispose();
        }
      });
    }).start();
  }
}
