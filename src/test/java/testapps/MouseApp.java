/*
 * A frame with a pad that logs its mouse events into events, and a scroll pane over a panel far
 * taller than its viewport.
 */
package testapps;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A test application: a pad that records the mouse events it gets, and a
 * scroll pane over a tall panel.
 */
public class MouseApp {

  public static volatile MouseApp last;

  public JFrame frame = new JFrame("Mouse");
  public JPanel pad = new JPanel();
  public JScrollPane scroll = new JScrollPane(new JPanel());
  /**
   * Written on the event thread and read by the test, so a synchronized buffer is used.
   */
  public StringBuffer events = new StringBuffer();

  public static void main(String[] args) {
    SwingUtilities.invokeLater(() -> last = new MouseApp());
  }

  MouseApp() {
    MouseAdapter recorder = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Records the button number and modifiers; a shift-press of button 1 logs "pressed1
        // shift;".
        events.append("pressed" + e.getButton() + (e.isPopupTrigger() ? " popup" : "") + (e.isShiftDown() ? " shift" : "") + ";");
      }

      public void mouseClicked(MouseEvent e) {
        events.append("clicked" + e.getClickCount() + ";");
      }

      public void mouseDragged(MouseEvent e) {
        // A run of drag events logs a single "dragged;" until any other event is logged.
        if (!events.toString().endsWith("dragged;")) {
          events.append("dragged;");
        }
      }

      public void mouseReleased(MouseEvent e) {
        // Logs the release point in pad coordinates, e.g. "released 10_20;".
        events.append("released " + e.getX() + "_" + e.getY() + ";");
      }
    };
    pad.addMouseListener(recorder);
    pad.addMouseMotionListener(recorder);
    pad.setPreferredSize(new Dimension(200, 100));
    // A 2000-high view inside a 100-high pane makes the vertical scroll bar scrollable.
    scroll.getViewport().getView().setPreferredSize(new Dimension(100, 2000));
    scroll.setPreferredSize(new Dimension(150, 100));
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.getContentPane().setLayout(new FlowLayout());
    frame.getContentPane().add(pad);
    frame.getContentPane().add(scroll);
    frame.setBounds(10, 10, 520, 160);
    frame.setVisible(true);
  }
}
