/*
 * A frame whose Open button shows a file chooser and stores its return code and selected file for
 * the test. The File and Folder buttons write to the current client agent's temp folder, then set
 * the written file's or folder's path as the response's download file name.
 */
package testapps;

import com.syveza.ajaxswing.core.ClientAgent;

import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A test application: opens a file chooser and keeps its answer; sends a file,
 * or a folder of two files, from its temp folder to the browser.
 */
public class FilesApp {

  public static volatile FilesApp last;

  public JFrame frame = new JFrame("Files");
  public JButton open = new JButton("Open");
  public JButton file = new JButton("File");
  public JButton folder = new JButton("Folder");
  public JFileChooser chooser;
  /**
   * Stays -1 until the chooser returns. showOpenDialog blocks until the dialog closes, so result
   * and selected change only after that.
   */
  public volatile int result = -1;
  public volatile File selected;

  public static void main(String[] args) {
    SwingUtilities.invokeLater(() -> last = new FilesApp());
  }

  FilesApp() {
    open.addActionListener(e -> {
      chooser = new JFileChooser();
      result = chooser.showOpenDialog(frame);
      selected = chooser.getSelectedFile();
    });
    file.addActionListener(e -> download("out.txt", false));
    folder.addActionListener(e -> download("report", true));
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.getContentPane().setLayout(new FlowLayout());
    frame.getContentPane().add(open);
    frame.getContentPane().add(file);
    frame.getContentPane().add(folder);
    frame.setBounds(10, 10, 300, 100);
    frame.setVisible(true);
  }

  /**
   * The content is written before the path is set on the response, so the named file already
   * exists. An IOException is rethrown unchecked and the path is not set.
   */
  private void download(String name, boolean isFolder) {
    ClientAgent agent = ClientAgent.getCurrentInstance();
    File target = new File(agent.getInitData().getTempDirPath(), name);
    try {
      if (isFolder) {
        // For a folder, the download name is the folder itself, holding a.txt and b.csv.
        target.mkdirs();
        Files.write(new File(target, "a.txt").toPath(), "first".getBytes());
        Files.write(new File(target, "b.csv").toPath(), "second".getBytes());
      } else {
        Files.write(target.toPath(), "the file".getBytes());
      }
    } catch (IOException x) {
      throw new RuntimeException(x);
    }
    agent.getResponseData().setDownloadFileName(target.getPath());
  }
}
