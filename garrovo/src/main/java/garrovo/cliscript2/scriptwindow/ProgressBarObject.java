/*
 * Exposes a progress bar to scripts, queuing most updates on the Swing event thread through
 * ArgRunnable.
 */
package garrovo.cliscript2.scriptwindow;

import garrovo.ArgRunnable;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressBarObject extends AbstractScriptWindowComponent {
  public ProgressBarObject(JProgressBar field) {
    this.field = field;
  }

  public void setIndeterminate(boolean b) {
    SwingUtilities.invokeLater(new ArgRunnable(b) {
      public void run() {
        ((JProgressBar)field).setIndeterminate(getBoolean());
      }
    });
  }

  /**
   * Unlike the other setters, the maximum is set at once on the calling thread.
   */
  public void setMax(int max) {
    ((JProgressBar)field).setMaximum(max);
  }

  public void setValue(int value) {
    SwingUtilities.invokeLater(new ArgRunnable(value) {
      public void run() {
        ((JProgressBar)field).setValue(getInt());
      }
    });
  }

  public void setText(String s) {
    SwingUtilities.invokeLater(new ArgRunnable(s) {
      public void run() {
        ((JProgressBar)field).setString(getString());
      }
    });
  }

  public void setTextVisible(boolean b) {
    SwingUtilities.invokeLater(new ArgRunnable(b) {
      public void run() {
        ((JProgressBar)field).setStringPainted(getBoolean());
      }
    });
  }

  public String getClassName() {
    return "ProgressBarObject";
  }

  /**
   * The current value is read on the calling thread and value plus one is queued, so a value
   * queued by setValue but not yet applied is not seen; if two calls both read 5, both queue 6.
   */
  public synchronized void increment() {
    int val = ((JProgressBar)field).getValue();
    SwingUtilities.invokeLater(new ArgRunnable(val+1) {
      public void run() {
        ((JProgressBar)field).setValue(getInt());
      }
    });
  }
}
