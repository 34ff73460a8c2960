/*
 * Toolbar panel that drives a running watch: pausing, auto-pause, manual refresh, clearing,
 * graphing, value conversion, justification, highlighting, saving, logging, stopping, plus combo
 * boxes for the watched commands, watch mode and refresh delay. Most handlers write into shared
 * fields on the Controller (watchPaused, watchDelay, conversionFactor, autopauseTime and others),
 * then set controller.watchInterrupt so the watch cycle picks up the change. They also mirror the
 * state onto MainFrame menu items and its watch label. The constructor builds the widgets, but
 * setup must run with a controller before the controls match the watch. Auto-pause uses a daemon
 * Timer whose ticks run on the Swing thread.
 */
package garrovo.watch;

import garrovo.ArgRunnable;
import garrovo.Controller;
import garrovo.MainFrame;

import com.jgoodies.looks.HeaderStyle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class WatchControlPanel extends JPanel {

    /**
     * Lower bound used by delayComboBoxActionPerformed. Any listed or typed delay shorter than
     * this is raised to it, and the combo box is reset to "<n>s".
     */
    private int minWatchDelay = 1;                                                    // minimum delay in seconds

    private MainFrame mainFrame;
    private Controller controller;

    public JToggleButton autopauseButton;
    public JTextField autopauseTimeField;
    public JButton clearButton;
    public JToggleButton convertButton;
    private JMenuItem convertBytestoBits;
    private JMenuItem convertBytestoKBits;
    private JMenuItem convertCellstoBitsWithHeader;
    private JMenuItem convertCellstoBitsWithoutHeader;
    private JMenuItem convertCellstoKBitsWithHeader;
    private JMenuItem convertCellstoKBitsWithoutHeader;
    public JTextField convertFactorField;
    private JPopupMenu convertMenu;
    private JMenuItem convertNone;
    private JMenuItem convertOther;
    private JLabel delayBangLabel;
    /**
     * Editable, so the selection can be typed text that is not in the list. In that case the
     * selected index is -1 and getWatchDelay parses the text.
     */
    public JComboBox delayComboBox;
    public JToggleButton highlightButton;
    private JPanel jPanel1;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JToolBar jToolBar7;
    public JButton leftRightJustifyButton;
    public JToggleButton pauseButton;
    public JButton refreshButton;
    public JButton savewatchButton;
    public JButton stopButton;
    public JToggleButton summaryButton;
    public JToggleButton watchGraphButton;
    public JButton watchLogButton;
    /**
     * Item order must match the controller's watch mode numbering. setWatchModeIndex and the mode
     * handler pass the index straight through.
     */
    public JComboBox watchModeComboBox;
    public JButton watchedButton;
    /**
     * Holds WatchCommand items, plus a leading String entry for "all" or "both" when there are two
     * or more commands.
     */
    public JComboBox watchedComboBox;

    /**
     * WatchControlPanel constructor.
     *
     * @param mainFrame
     */
    public WatchControlPanel(MainFrame mainFrame) {

        // The controller taken from mainFrame may be null at this point; setup replaces it, and
        // autopause returns early while it is still null.
        this.mainFrame = mainFrame;
        controller = mainFrame.controller;

        initComponents();
        // The summary toggle is built and wired but hidden. Its handler only runs if something
        // makes it visible again.
        summaryButton.setVisible(false);
        // JGoodies Looks reads this client property to draw the toolbar with a single-line header
        // style.
        jToolBar7.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
    }

    /**
     * Brings this panel in line with the given controller: command list, pause state, conversion
     * factor, highlight mode, delay, watch mode and auto-pause. Call it after construction and
     * whenever the active controller changes.
     */
    public void setup(Controller controller) {

        this.controller = controller;

        try {
            setWatchedItems(controller.currentWatchCommands);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // If reading the command list throws an index error, the combo box is simply left
            // empty.
            setWatchedItems(null);
        }

        // pauseWatch and unpauseWatch do nothing when the controller flag already matches, so the
        // flag is flipped first to make the controls follow the controller state. A paused watch
        // keeps its interrupt flag, so showing it runs no pass.
        if (controller.watchPaused) {// reflect state of paused watch command
            boolean interrupt = controller.watchInterrupt;
            controller.watchPaused = false;
            pauseWatch();
            controller.watchInterrupt = interrupt;
        }
        else {
            controller.watchPaused = true;
            unpauseWatch();
        }

        // A factor of exactly 1 counts as no conversion, so the toggle and factor field show only
        // for other values.
        convertButton.setSelected(controller.conversionFactor != 1);
        convertFactorField.setVisible(controller.conversionFactor != 1);
        // setConvertFactor does nothing if the field already shows this value. Otherwise it pushes
        // the parsed value back to the controller and sets the interrupt flag.
        setConvertFactor(controller.conversionFactor);

        setHighlightButtonVisible(controller.watchHighlightVisible);
        highlightButton.setSelected(controller.cliTable.preserveHighlighting);
        // watchDelayString can be typed text, such as "90s", that an editable combo box accepts
        // even when it is not a list item.
        delayComboBox.setSelectedItem(controller.watchDelayString);

        setWatchModeIndex(controller.watchMode);

        // The time field is visible only while auto-pause is on.
        autopauseButton.setSelected(controller.watchAutoPaused);
        autopauseTimeField.setVisible(controller.watchAutoPaused);
    }

    /**
     * Convience method returns selected state of watchGraphButton
     *
     * @return true if watchGraphButton is selected
     */
    public boolean isWatchGraphButtonSelected() {
        return watchGraphButton.isSelected();
    }

    /**
     * Convience method to set watchModeComboBox index
     */
    public void setWatchModeIndex(int index) {
        watchModeComboBox.setSelectedIndex(index);
    }

    /**
     * Convience method to set watchDelayComboBox to given index.
     *
     * @param newindex the index appropriate to the combo box list
     */
    public void setWatchDelayIndex(int newindex) {
        delayComboBox.setSelectedIndex(newindex);
    }

    /**
     * Convience method to set watchDelayComboBox to given string.
     *
     * @param newdelay the new delay.
     */
    public void setWatchDelay(String newdelay) {
        delayComboBox.setSelectedItem(newdelay);
    }

    /**
     * Set minimum watch delay in seconds.
     */
    public void setMinWatchDelay(int seconds) {
        minWatchDelay = seconds;
    }

    /**
     * Convience method returns watchDelayComboBox index
     *
     * @return the index of the currently selected item in the delay combo box
     */
    public int getWatchDelayIndex() {
        return delayComboBox.getSelectedIndex();
    }

    /**
     * Convience method returns watchDelayComboBox selection as float in seconds
     *
     * @return the number of seconds in the selected item as a float
     */
    public float getWatchDelay() {

        // The index of the selected item establishes the number of seconds
        int index = delayComboBox.getSelectedIndex();
        // An editable combo box reports -1 when the shown text does not match any list item.
        if (index != -1) {
            // Each case must match the order of the items added in initComponents. For example,
            // index 8 is "5m" and returns 5 * 60 = 300.
            switch (index) {
                case 0:
                    return 1;
                case 1:
                    return 2;
                case 2:
                    return 3;
                case 3:
                    return 4;
                case 4:
                    return 5;
                case 5:
                    return 10;
                case 6:
                    return 30;
                case 7:
                    return 60;
                case 8:
                    return 5 * 60;
                case 9:
                    return 10 * 60;
                case 10:
                    return 30 * 60;
                case 11:
                    return 60 * 60;
                // Used only if more items are added to the list without a matching case.
                default:
                    return 2;
            }
        }

        // Non-menu item entered. Examine the string
        String value = delayComboBox.getSelectedItem().toString().toLowerCase();
        // An empty entry falls back to 2 seconds, the same as an unreadable one.
        if (value.length() == 0) {
            return 2;
        }
        // Seconds per unit. "1.5m" gives 1.5 * 60 = 90, "2h" gives 7200, and "45" with no suffix
        // gives 45.
        int factor = 1;
        char unit = value.charAt(value.length() - 1);
        // Any trailing letter is stripped. Letters other than s, m, h and d keep factor 1, so "7x"
        // yields 7.
        if (Character.isLetter(unit)) {
            switch (unit) {
                case 's':
                    factor = 1;
                    break;
                case 'm':
                    factor = 60;
                    break;
                case 'h':
                    factor = 60 * 60;
                    break;
                case 'd':
                    factor = 24 * 60 * 60;
                    break;
                default:
                    break;
            }
            value = value.substring(0, value.length() - 1);
        }
        // A number with no unit is taken as seconds. Text that still fails to parse, such as "ab"
        // left over from "abc", gives 2.
        try {
            return Float.parseFloat(value) * factor;
        }
        catch (NumberFormatException e) {
            return 2;
        }
    }

    public void setHighlightButtonVisible(boolean b) {
        highlightButton.setVisible(b);
    }

    /**
     * Rebuilds the watched-command list from v. A null v leaves the combo box empty.
     */
    public void setWatchedItems(Vector v) {

        watchedComboBox.removeAllItems();
        if (v != null) {
            // The leading entry is a String, not a WatchCommand, so choosing it makes
            // watchedComboBoxActionPerformed clear the command filter. A single command gets no
            // such entry.
            if (v.size() > 2)                                                           // if there are any commands, above the minimum
                watchedComboBox.addItem("[Show all " + v.size() + " commands]");    // show 'all' item
            else if (v.size() == 2)
                watchedComboBox.addItem("[Show both commands]");
            for (int i = 0; i < v.size(); i++)
                watchedComboBox.addItem(v.get(i));
        }
    }

    /**
     * Put the watch display into the paused state
     */
    public void pauseWatch() {

        // setup relies on this guard and flips the flag first when it wants the controls redrawn.
        if (controller.watchPaused)
            return;                 // paused already

        // Paused state enables manual refresh and disables the auto-pause controls, since there is
        // nothing left to auto-pause.
        mainFrame.setWatchLabel("Paused");
        pauseButton.setSelected(true);
        mainFrame.pauseMenuItem.setSelected(true);
        mainFrame.refreshWatchMenuItem.setEnabled(true);
        refreshButton.setEnabled(true);
        autopauseButton.setEnabled(false);
        autopauseTimeField.setEnabled(false);

        // Set before watchPaused so that the next check of the watch loop sees both the interrupt
        // and the new paused state.
        controller.watchInterrupt = true;                                           // context sensitive
        controller.watchPaused = true;
    }

    /**
     * Take the watch display out of the paused state
     */
    public void unpauseWatch() {

        if (!controller.watchPaused)
            return;                 // not paused anyway

        mainFrame.clearWatchLabel();
        pauseButton.setSelected(false);
        mainFrame.pauseMenuItem.setSelected(false);
        // Manual refresh is only offered while paused. Running watches refresh on their own.
        mainFrame.refreshWatchMenuItem.setEnabled(false);
        refreshButton.setEnabled(false);
        autopauseButton.setEnabled(true);
        autopauseTimeField.setEnabled(true);
        controller.watchInterrupt = true;                                           // context sensitive
        controller.watchPaused = false;
    }

    /**
     * Shows factor f in the field and applies it to the controller through the field's action
     * handler. A value already shown is left alone, so the controller is not disturbed.
     */
    public void setConvertFactor(float f) {

        // String.valueOf(8f) gives "8.0", which is trimmed to "8". 0.008f stays "0.008".
        String newValue = String.valueOf(f);                                        // the New Value
        if (newValue.endsWith(".0"))                                                // if it ends with .0
            newValue = newValue.substring(0, newValue.indexOf("."));        // strip it off

        // The comparison is between texts, so "8" typed earlier equals the trimmed "8.0" and
        // nothing is re-applied.
        if (convertFactorField.getText().equals(newValue))                         // if already at that value, don't disturb controller
            return;

        convertFactorField.setText(newValue);                                        // update convertfactorer in toolbar
        // A null event is allowed because the handler ignores its argument. It parses the field
        // and sets the controller factor, resetting to 1 on bad text.
        convertFactorFieldActionPerformed(null);                                   // set it
        controller.watchInterrupt = true;                                           // context sensitive
    }

    /**
     * Shows the remaining auto-pause time as h:mm:ss, m:ss or plain seconds. It is skipped while
     * the field has focus so a timer tick does not overwrite what the user is typing.
     */
    public void setAutoPauseTime(long seconds) {

        if (autopauseTimeField.hasFocus())
            return;                     // user is editing the field

        // Example: 3725 seconds gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 5 seconds, shown
        // as "1:02:05".
        long hourInt = seconds / 60 / 60;
        long minuteInt = (seconds - hourInt * 60 * 60) / 60;
        long secondInt = seconds - hourInt * 60 * 60 - minuteInt * 60;
        StringBuffer timeBuffer = new StringBuffer("");
        if (hourInt > 0) {
            timeBuffer.append(hourInt);
            timeBuffer.append(':');
        }

        // Minutes appear whenever hours do, so 3600 gives "1:00:00". 125 gives "2:05" with no
        // padding before the minutes.
        if (minuteInt > 0 || hourInt > 0) {

            if (minuteInt < 10 && hourInt > 0)
                timeBuffer.append('0');

            timeBuffer.append(minuteInt);
            timeBuffer.append(':');
        }

        // Seconds are padded only after a minutes field. 45 alone prints as "45".
        if (secondInt < 10 && (hourInt > 0 || minuteInt > 0))
            timeBuffer.append('0');

        timeBuffer.append(secondInt);
        autopauseTimeField.setText(timeBuffer.toString());
    }

    /**
     * Turns auto-pause off. Running autopause with the button cleared sets autopauseTime to -1 and
     * hides the field; then the periodic task is cancelled so no more ticks are scheduled.
     */
    public void cancelAutoPause() {

        autopauseButton.setSelected(false);
        autopauseButtonActionPerformed(null);
        // Exceptions from cancelling the task are ignored, so this can be called when the task is
        // already finished.
        if (controller.autopauseTimerTask != null)
            try {
                controller.autopauseTimerTask.cancel();
            }
            catch (IllegalStateException exc) {
                // Ignore
            }
    }

    /**
     * Resets only the toggle and field shown here. It does not call the controller, so the
     * controller factor is left as it was.
     */
    public void cancelConversion() {

        convertButton.setSelected(false);
        convertFactorField.setText("1");
        convertFactorField.setVisible(false);
        // Needed because hiding the field changes the toolbar layout.
        revalidate();
    }

    /**
     * Set visibility state of delay threshold exceeded icon
     */
    public void setDelayThresholdExceeded(boolean b) {

        SwingUtilities.invokeLater(new ArgRunnable(b) {
            public void run() {
                if (getBoolean())
                    delayBangLabel.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/bangicon.gif")));
                else
                    delayBangLabel.setIcon(null);
            }
        });
    }

    /**
     * This method is called when a key is pressed and the timeline panel is selected.
     *
     * @param evt
     */
    public void processWatchKeyEvent(KeyEvent evt) {

        evt.consume();                                      // watch key event was consumed
        char pressedChar = evt.getKeyChar();

        if ((pressedChar == 'q') || (pressedChar == 'Q'))
            stopButtonActionPerformed(null);
        // The toggle is flipped before the handler runs because pausewatch reads
        // pauseButton.isSelected() to choose between pausing and resuming.
        if (((pressedChar == 'P') || (pressedChar == 'p')) && (pauseButton.isEnabled())) {
            pauseButton.setSelected(!pauseButton.isSelected());
            pauseButtonjToggleButton10ActionPerformed(null);
        }
        // Refresh is enabled only while paused, so r does nothing during a running watch.
        if (((pressedChar == 'R') || (pressedChar == 'r')) && (refreshButton.isEnabled()))
            refreshButtonActionPerformed(null);
        if ((pressedChar == 'C') || (pressedChar == 'c'))
            clearButtonActionPerformed(null);
        // As with pause, the graph handler takes its on/off state from the button, so the button
        // is flipped first.
        if (((pressedChar == 'g') || (pressedChar == 'G')) && (watchGraphButton.isVisible())) {
            watchGraphButton.setSelected(!watchGraphButton.isSelected());
            watchGraphButtonActionPerformed(null);                                 // get status from button state
        }
    }

    /**
     * Builds and wires every widget. The toolbar sits at the east edge and the command, mode and
     * delay selectors fill the centre. Each listener forwards to a private handler below.
     */
    private void initComponents() {
        convertMenu = new JPopupMenu();
        convertNone = new JMenuItem();
        convertCellstoBitsWithoutHeader = new JMenuItem();
        convertCellstoBitsWithHeader = new JMenuItem();
        convertCellstoKBitsWithoutHeader = new JMenuItem();
        convertCellstoKBitsWithHeader = new JMenuItem();
        convertBytestoBits = new JMenuItem();
        convertBytestoKBits = new JMenuItem();
        convertOther = new JMenuItem();
        jToolBar7 = new JToolBar();
        pauseButton = new JToggleButton();
        autopauseButton = new JToggleButton();
        autopauseTimeField = new JTextField();
        refreshButton = new JButton();
        clearButton = new JButton();
        watchGraphButton = new JToggleButton();
        convertButton = new JToggleButton();
        convertFactorField = new JTextField();
        leftRightJustifyButton = new JButton();
        highlightButton = new JToggleButton();
        summaryButton = new JToggleButton();
        savewatchButton = new JButton();
        watchLogButton = new JButton();
        stopButton = new JButton();
        jPanel6 = new JPanel();
        jPanel1 = new JPanel();
        watchedButton = new JButton();
        watchedComboBox = new JComboBox();
        jPanel5 = new JPanel();
        watchModeComboBox = new JComboBox();
        delayComboBox = new JComboBox();
        delayBangLabel = new JLabel();

        // Popup of preset conversion factors, shown below the convert button by convert(). Each
        // item calls setConvertFactor with a fixed multiplier.
        convertNone.setText("No Conversion");
        convertNone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                convertNoneActionPerformed(evt);
            }
        });

        convertMenu.add(convertNone);

        convertCellstoBitsWithoutHeader.setText("Cells to Bits without Header");
        convertCellstoBitsWithoutHeader.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                convertCellstoBitsWithoutHeaderActionPerformed(evt);
            }
        });

        convertMenu.add(convertCellstoBitsWithoutHeader);

        convertCellstoBitsWithHeader.setText("Cells to Bits with Header");
        convertCellstoBitsWithHeader.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                convertCellstoBitsWithHeaderActionPerformed(evt);
            }
        });

        convertMenu.add(convertCellstoBitsWithHeader);

        convertCellstoKBitsWithoutHeader.setText("Cells to Kbits without Header");
        convertCellstoKBitsWithoutHeader.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                convertCellstoKBitsWithoutHeaderActionPerformed(evt);
            }
        });

        convertMenu.add(convertCellstoKBitsWithoutHeader);

        convertCellstoKBitsWithHeader.setText("Cells to Kbits with Header");
        convertCellstoKBitsWithHeader.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                convertCellstoKBitsWithHeaderActionPerformed(evt);
            }
        });

        convertMenu.add(convertCellstoKBitsWithHeader);

        convertBytestoBits.setText("Bytes to Bits");
        convertBytestoBits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                convertBytestoBitsActionPerformed(evt);
            }
        });

        convertMenu.add(convertBytestoBits);

        convertBytestoKBits.setText("Bytes to Kbits");
        convertBytestoKBits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                convertBytestoKBitsActionPerformed(evt);
            }
        });

        convertMenu.add(convertBytestoKBits);

        convertOther.setText("Other...");
        convertOther.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                convertOtherActionPerformed(evt);
            }
        });

        convertMenu.add(convertOther);

        setLayout(new BorderLayout());

        jToolBar7.setFloatable(false);
        jToolBar7.setRollover(true);
        pauseButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/pause16.gif")));
        pauseButton.setToolTipText("Pause (P)");
        pauseButton.setMargin(new Insets(0, 0, 0, 0));
        // Toolbar buttons that do not take focus on click leave keyboard focus where it was, so
        // the watch key shortcuts keep working.
        pauseButton.setRequestFocusEnabled(false);
        pauseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pauseButtonjToggleButton10ActionPerformed(evt);
            }
        });

        jToolBar7.add(pauseButton);

        autopauseButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Autopause16.gif")));
        autopauseButton.setToolTipText("Auto-pause");
        autopauseButton.setMargin(new Insets(0, 0, 0, 0));
        autopauseButton.setRequestFocusEnabled(false);
        autopauseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                autopauseButtonActionPerformed(evt);
            }
        });

        jToolBar7.add(autopauseButton);

        // "60" is only the starting text. autopause later refreshes it from the controller's
        // countdown each second.
        autopauseTimeField.setText("60");
        autopauseTimeField.setPreferredSize(new Dimension(40, 20));
        autopauseTimeField.setVisible(false);
        autopauseTimeField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                autopauseTimeFieldActionPerformed(evt);
            }
        });

        jToolBar7.add(autopauseTimeField);

        refreshButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/refresh16.gif")));
        refreshButton.setToolTipText("Manual Refresh (R)");
        // Starts disabled because a watch starts unpaused; pauseWatch enables it.
        refreshButton.setEnabled(false);
        refreshButton.setMargin(new Insets(0, 0, 0, 0));
        refreshButton.setRequestFocusEnabled(false);
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                refreshButtonActionPerformed(evt);
            }
        });

        jToolBar7.add(refreshButton);

        clearButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Clear16.gif")));
        clearButton.setToolTipText("Clear Statistics (C)");
        clearButton.setMargin(new Insets(0, 0, 0, 0));
        clearButton.setRequestFocusEnabled(false);
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        jToolBar7.add(clearButton);

        watchGraphButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/watchgraph.gif")));
        watchGraphButton.setToolTipText("Graph (G)");
        watchGraphButton.setMargin(new Insets(0, 0, 0, 0));
        watchGraphButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                watchGraphButtonActionPerformed(evt);
            }
        });

        jToolBar7.add(watchGraphButton);

        convertButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/convert.gif")));
        convertButton.setToolTipText("Convert");
        convertButton.setFocusPainted(false);
        convertButton.setMargin(new Insets(0, 0, 0, 0));
        convertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                convertButtonActionPerformed(evt);
            }
        });

        jToolBar7.add(convertButton);

        // Starts at 1 and hidden, matching the no-conversion state.
        convertFactorField.setText("1");
        convertFactorField.setToolTipText("Multiplication Factor (F)");
        convertFactorField.setPreferredSize(new Dimension(40, 20));
        convertFactorField.setVisible(false);
        convertFactorField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                convertFactorFieldActionPerformed(evt);
            }
        });

        jToolBar7.add(convertFactorField);

        leftRightJustifyButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/AlignLeft16.gif")));
        leftRightJustifyButton.setToolTipText("Justification");
        leftRightJustifyButton.setAlignmentX(0.5F);
        leftRightJustifyButton.setMargin(new Insets(0, 0, 0, 0));
        leftRightJustifyButton.setRequestFocusEnabled(false);
        leftRightJustifyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                leftRightJustifyButtonActionPerformed(evt);
            }
        });

        jToolBar7.add(leftRightJustifyButton);

        highlightButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/highlight.gif")));
        highlightButton.setToolTipText("Highlight Mode");
        highlightButton.setMargin(new Insets(0, 0, 0, 0));
        highlightButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                highlightButtonActionPerformed(evt);
            }
        });

        jToolBar7.add(highlightButton);

        summaryButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/sum.gif")));
        // Starts selected. Its handler stores the inverse, so clicking it off sets watchSummaryOn
        // to true.
        summaryButton.setSelected(true);
        summaryButton.setToolTipText("Summarize");
        summaryButton.setMargin(new Insets(0, 0, 0, 0));
        summaryButton.setRequestFocusEnabled(false);
        summaryButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                summaryButtonActionPerformed(evt);
            }
        });

        jToolBar7.add(summaryButton);

        savewatchButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Save16.gif")));
        savewatchButton.setToolTipText("Save As...");
        savewatchButton.setAlignmentX(0.5F);
        savewatchButton.setMargin(new Insets(0, 0, 0, 0));
        savewatchButton.setRequestFocusEnabled(false);
        savewatchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                savewatchButtonActionPerformed(evt);
            }
        });

        jToolBar7.add(savewatchButton);

        watchLogButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Log16.gif")));
        watchLogButton.setToolTipText("Log to File...");
        watchLogButton.setMargin(new Insets(0, 0, 0, 0));
        watchLogButton.setRequestFocusEnabled(false);
        watchLogButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                watchLogButtonActionPerformed(evt);
            }
        });

        jToolBar7.add(watchLogButton);

        stopButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Stop16.gif")));
        stopButton.setToolTipText("Stop Watching (Q)");
        stopButton.setAlignmentX(0.5F);
        stopButton.setMargin(new Insets(0, 0, 0, 0));
        stopButton.setRequestFocusEnabled(false);
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });

        jToolBar7.add(stopButton);

        add(jToolBar7, BorderLayout.EAST);

        jPanel6.setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout(2, 0));
        jPanel1.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        watchedButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/WatchNew16.gif")));
        watchedButton.setToolTipText("Set Watch Commands");
        watchedButton.setMargin(new Insets(0, 0, 0, 0));
        watchedButton.setRequestFocusEnabled(false);
        watchedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                watchedButtonActionPerformed(evt);
            }
        });

        jPanel1.add(watchedButton, BorderLayout.WEST);

        watchedComboBox.setToolTipText("Commands");
        watchedComboBox.setRequestFocusEnabled(false);
        watchedComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                watchedComboBoxActionPerformed(evt);
            }
        });

        jPanel1.add(watchedComboBox, BorderLayout.CENTER);

        jPanel5.setLayout(new BorderLayout(2, 0));

        watchModeComboBox.setMaximumRowCount(10);
        watchModeComboBox.setToolTipText("Watch Mode");
        watchModeComboBox.setRequestFocusEnabled(false);
        // Ten modes; the index of each item is the mode number passed to the controller.
        watchModeComboBox.addItem("Rate/s");
        watchModeComboBox.addItem("Min rate/s");
        watchModeComboBox.addItem("Max rate/s");
        watchModeComboBox.addItem("Min value");
        watchModeComboBox.addItem("Max value");
        watchModeComboBox.addItem("Change");
        watchModeComboBox.addItem("Average");
        watchModeComboBox.addItem("Avg rate/s");
        watchModeComboBox.addItem("Value");
        watchModeComboBox.addItem("Change-1");
        watchModeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                watchModeComboBoxActionPerformed(evt);
            }
        });

        jPanel5.add(watchModeComboBox, BorderLayout.WEST);

        // Editable so any delay can be typed, for example "90s" or "2h", which getWatchDelay
        // parses.
        delayComboBox.setEditable(true);
        delayComboBox.setMaximumRowCount(12);
        delayComboBox.setToolTipText("Delay Between Refreshes");
        // The order here is the index order used by the switch in getWatchDelay. Adding, removing
        // or reordering items means changing that switch too.
        delayComboBox.addItem("1s");
        delayComboBox.addItem("2s");
        delayComboBox.addItem("3s");
        delayComboBox.addItem("4s");
        delayComboBox.addItem("5s");
        delayComboBox.addItem("10s");
        delayComboBox.addItem("30s");
        delayComboBox.addItem("1m");
        delayComboBox.addItem("5m");
        delayComboBox.addItem("10m");
        delayComboBox.addItem("30m");
        delayComboBox.addItem("1h");
        // Keeps the combo box's natural height but narrows it to 50 pixels.
        delayComboBox
                .setPreferredSize(new Dimension(50, (int) delayComboBox.getPreferredSize().getHeight()));
        delayComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                delayComboBoxActionPerformed(evt);
            }
        });

        jPanel5.add(delayComboBox, BorderLayout.CENTER);

        // Fixed size keeps room for the threshold icon so the layout does not shift when
        // setDelayThresholdExceeded adds or removes it.
        delayBangLabel.setPreferredSize(new Dimension(17, 20));
        jPanel5.add(delayBangLabel, BorderLayout.EAST);

        jPanel1.add(jPanel5, BorderLayout.EAST);

        jPanel6.add(jPanel1, BorderLayout.NORTH);

        add(jPanel6, BorderLayout.CENTER);

    }

    /**
     * "Other..." only selects and focuses the factor field. The typed value is applied when the
     * user presses Enter in the field.
     */
    private void convertOtherActionPerformed(ActionEvent evt) {
        convertFactorField.selectAll();
        convertFactorField.requestFocus();
    }

    private void convertBytestoKBitsActionPerformed(ActionEvent evt) {
        // Multipliers: bytes to bits is 8, and to kilobits is 8 / 1000 = 0.008. The cell factors
        // use 424 bits with header or 384 without, and the kilobit forms divide by 1000.
        setConvertFactor(0.008f);
    }

    private void convertBytestoBitsActionPerformed(ActionEvent evt) {
        setConvertFactor(8);
    }

    private void convertCellstoKBitsWithHeaderActionPerformed(ActionEvent evt) {
        setConvertFactor(0.424f);
    }

    private void convertCellstoKBitsWithoutHeaderActionPerformed(ActionEvent evt) {
        setConvertFactor(0.384f);
    }

    private void convertCellstoBitsWithHeaderActionPerformed(ActionEvent evt) {
        setConvertFactor(424);
    }

    private void convertCellstoBitsWithoutHeaderActionPerformed(ActionEvent evt) {
        setConvertFactor(384);
    }

    private void convertNoneActionPerformed(ActionEvent evt) {
        setConvertFactor(1);
    }

    /**
     * Applies a new refresh delay. It converts to milliseconds, enforces minWatchDelay, updates
     * the controller only on a real change, and shows the minimum back in the box when it had to
     * be forced.
     */
    private void delayComboBoxActionPerformed(ActionEvent evt) {

        // Fractions survive until here. For example, "1.5s" gives 1500 ms, while "0.2s" gives 200
        // ms before the floor check.
        int delay = (int) (getWatchDelay() * 1000);       // new delay in milliseconds
        boolean forcedMinimum = false;

        // With minWatchDelay 1, a 200 ms entry is raised to 1000 ms and marked as forced.
        if (delay < minWatchDelay * 1000) {                 // if below threshold
            delay = minWatchDelay * 1000;                   // forced threshold delay watch
            forcedMinimum = true;
        }

        int lastdelay = controller.watchDelay; // remember last value

        if (controller.watchDelay != delay) {
            // For typed text the selected index is -1, and that value is what gets passed on.
            controller.setCollaborationWatchDelay(delayComboBox.getSelectedIndex());
            controller.watchDelay = delay;
            // Only a shorter delay interrupts the current wait, so the new pace starts at once. A
            // longer one simply applies from the next cycle.
            if (delay < lastdelay)
                controller.watchInterrupt = true;

            controller.watchDelayString = delayComboBox.getSelectedItem().toString();

            // Warns when the delay is below 5 seconds and node type 1 is selected in the node
            // manager. The dialog is queued so this handler returns before it shows.
            if ((controller.watchDelay < 5000) && (controller.nodeManager.isNodeTypeSelected(1)))
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(null, "Delays less than 5 seconds might crash OPE cards.",
                                "OPE Warning", JOptionPane.WARNING_MESSAGE);
                    }
                });
        }

        // Selecting "<n>s" fires this handler again. On that pass the delay equals
        // controller.watchDelay, so the change block is skipped.
        if (forcedMinimum)                                           // invoked?
            setWatchDelay(minWatchDelay + "s");                      // set it now

        // Focus goes back to the command line unless a batch run is in progress.
        if (!controller.runningFromBatchTargets)
            controller.cli.grabFocus();                                   // focus back to cli
    }

    private void watchModeComboBoxActionPerformed(ActionEvent evt) {

        // The guard skips the controller update when the index already matches, such as when setup
        // sets the box from controller state.
        if (controller.watchMode != watchModeComboBox.getSelectedIndex()) {
            controller.setCollaborationWatchMode(watchModeComboBox.getSelectedIndex());
            controller.setWatchMode(watchModeComboBox.getSelectedIndex(), false);
            controller.watchInterrupt = true;                                            // context sensitive
            mainFrame.grabCLIFocus();                                        // leave focus in command window
        }
    }

    /**
     * Sets the controller's command filter from the selection: a WatchCommand filters to that
     * command, and the "all" or "both" string clears the filter.
     */
    private void watchedComboBoxActionPerformed(ActionEvent evt) {

        WatchCommand beforeCommand = controller.currentWatchCommandFilter;

        Object o = watchedComboBox.getSelectedItem();
        // The selection is null while the box is empty, for example during a rebuild in
        // setWatchedItems.
        if (o == null)
            return;

        if (o instanceof WatchCommand)
            controller.currentWatchCommandFilter = (WatchCommand) o;
        else
            controller.currentWatchCommandFilter = null;

        // This is an identity comparison. Selecting the same command object again leaves the graph
        // legend untouched.
        if (controller.currentWatchCommandFilter == beforeCommand)                // if no change, bail now
            return;

        if (controller.watchGraphPanel != null)
            controller.watchGraphPanel.filterLegendForCommand();
    }

    /**
     * Opens the command editor with the current command list; any changes are applied through that
     * dialog and mainFrame.
     */
    private void watchedButtonActionPerformed(ActionEvent evt) {
        WatchCommandDialog wcd = new WatchCommandDialog(mainFrame, true, mainFrame.options.getPreferences());
        wcd.setWatchCommands(controller.currentWatchCommands, true);
        wcd.setMainFrame(mainFrame);
        wcd.show();
    }

    /**
     * Shows "Stopping..." first, then stops the shared watch and the frame's own watch in that
     * order.
     */
    public void stopwatch() {
        mainFrame.setWatchLabel("Stopping...");
        controller.stopCollaborationWatchMode();
        mainFrame.stopWatch();
    }

    private void stopButtonActionPerformed(ActionEvent evt) {
        stopwatch();
    }

    private void watchLogButtonActionPerformed(ActionEvent evt) {
        WatchSaveDialog dialog = new WatchSaveDialog(mainFrame, true);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * Assumes the graph panel exists. No null check is made here.
     */
    private void savewatchButtonActionPerformed(ActionEvent evt) {
        controller.watchGraphPanel.save();
    }

    /**
     * The controller flag is the inverse of the button state, so a selected button means summary
     * off.
     */
    private void summaryButtonActionPerformed(ActionEvent evt) {
        controller.watchSummaryOn = !summaryButton.isSelected();
    }

    /**
     * Copies the button state to the table's preserveHighlighting and the menu item. Public so the
     * menu path can share this logic.
     */
    public void highlight() {

        controller.cliTable.preserveHighlighting = highlightButton.isSelected();
        mainFrame.highlightingMenuItem.setSelected(highlightButton.isSelected());
        if (highlightButton.isSelected())
            mainFrame.setWatchLabel("Constant Highlights");
        else
            mainFrame.setWatchLabel("Refreshed Highlights");
    }

    private void highlightButtonActionPerformed(ActionEvent evt) {
        highlight();
    }

    /**
     * Flips the controller flag itself rather than reading a button, so each call toggles whatever
     * the current state is.
     */
    private void leftRightJustifyButtonActionPerformed(ActionEvent evt) {
        controller.watchRightJustify = !controller.watchRightJustify;         // toggle
        mainFrame.setLeftRightIcon();
    }

    /**
     * Parses the field and applies it as the conversion factor. Text that is not a number, such as
     * "abc", resets both the field and the controller to 1.
     */
    private void convertFactorFieldActionPerformed(ActionEvent evt) {
        try {
            controller.setConversionFactor(Float.parseFloat(convertFactorField.getText()));
        }
        catch (NumberFormatException exc) {
            convertFactorField.setText("1");
            controller.setConversionFactor(1f);
        }
        controller.watchInterrupt = true;                                   // context sensitive
    }

    /**
     * Applies the convert toggle. When on, it shows the factor field and preset menu and
     * re-applies the field's value; when off, it forces factor 1 but leaves the field text as it
     * was.
     */
    public void convert() {
        mainFrame.convertMenuItem.setSelected(convertButton.isSelected());
        if (convertButton.isSelected()) {
            Rectangle buttonbounds = convertButton.getBounds();
            convertFactorField.setVisible(true);
            // Lays out the newly shown field before the popup opens, so the button bounds used
            // below are current.
            validate();
            // The button's bounds are in toolbar coordinates, so the popup opens just below the
            // button's lower-left corner.
            convertMenu.show(jToolBar7, (int) buttonbounds.getX(), (int) (buttonbounds.getY() + buttonbounds
                    .getHeight()));

            try {
                controller.setConversionFactor(Float.parseFloat(convertFactorField.getText()));                      // update controller
            }
            catch (NumberFormatException exc) {
                convertFactorField.setText("1");
                controller.setConversionFactor(1f);
            }
        }
        else {                // deactivate
            controller.setConversionFactor(1f);
            convertFactorField.setVisible(false);
            validate();
        }
        controller.watchInterrupt = true;    // context sensitive
    }

    private void convertButtonActionPerformed(ActionEvent evt) {
        convert();
    }

    private void watchGraphButtonActionPerformed(ActionEvent evt) {
        // The assignment stores the button state in the shared options and also passes it as the
        // visibility argument.
        mainFrame.setWatchGraphVisible(controller,
                mainFrame.options.watchGraphVisible = watchGraphButton.isSelected());
        if (watchGraphButton.isSelected())
            mainFrame.setWatchLabel("Graph ON");
        else
            mainFrame.setWatchLabel("Graph OFF");
    }

    /**
     * Resets shared, summary and per-row watch values in that order; the label is set first so
     * "Cleared" shows at once.
     */
    public void clearwatch() {
        mainFrame.setWatchLabel("Cleared");
        controller.clearCollaborationWatch();
        controller.clearWatchStatistics();          // clear summary statistics in controlled-watch mode
        controller.clearWatchValues();            // clear any rates or numbers
    }

    private void clearButtonActionPerformed(ActionEvent evt) {
        clearwatch();
    }

    /**
     * Runs a single refresh pass on request. The toolbar offers this only while paused.
     */
    public void refreshwatch() {
        mainFrame.setWatchLabel("Refreshing...");
        controller.refreshCollaborationWatch();
        mainFrame.refreshWatch();
    }

    private void refreshButtonActionPerformed(ActionEvent evt) {
        refreshwatch();
    }

    /**
     * Parses the auto-pause field as seconds, m:s or h:m:s.
     *
     * @param evt
     */
    private void autopauseTimeFieldActionPerformed(ActionEvent evt) {
        try {
            String newTime = autopauseTimeField.getText();
            if (newTime.indexOf(':') == -1)
                controller.defaultAutoPauseTime = Integer.parseInt(autopauseTimeField.getText());
            else {
                // StringTokenizer skips empty tokens, so "1::30" reads as 1:30 and ":30" as 30
                // seconds. Tokens after the third are ignored.
                StringTokenizer tok = new StringTokenizer(newTime, ":");
                controller.defaultAutoPauseTime = Integer.parseInt(tok.nextToken());
                if (tok.hasMoreTokens()) {
                    controller.defaultAutoPauseTime = controller.defaultAutoPauseTime * 60
                            + Integer.parseInt(tok.nextToken());
                    if (tok.hasMoreTokens())
                        controller.defaultAutoPauseTime = controller.defaultAutoPauseTime * 60
                                + Integer.parseInt(tok.nextToken());
                }

            }
            // Shorter times are raised; for example, "3" becomes 5 seconds.
            if (controller.defaultAutoPauseTime < 5)
                controller.defaultAutoPauseTime = 5;
            // The absolute deadline in milliseconds is what the timer task compares against the
            // clock.
            controller.autopauseTime = (new Date()).getTime() + controller.defaultAutoPauseTime * 1000;
            mainFrame.grabCLIFocus();              // after getting new time
        }
        catch (NumberFormatException exc) {         // bad field -> cancel auto-pause
            if (controller.defaultAutoPauseTime < 5)
                controller.defaultAutoPauseTime = 5;
            autopauseTimeField.setText("");
            autopauseButton.setSelected(false);
            autopauseButtonActionPerformed(null);
        }
    }

    /**
     * Arms or disarms auto-pause from the button state. Arming sets a deadline of now plus
     * defaultAutoPauseTime and starts a one-second task that counts down and pauses the watch at
     * the deadline.
     */
    public void autopause() {

        if (controller == null)
            return;     // have not been set up yet

        // One assignment sets the controller flag and the menu item to match the button.
        mainFrame.autoPauseMenuItem.setSelected(controller.watchAutoPaused = autopauseButton.isSelected());

        if (autopauseButton.isSelected()) {

            // Visibility changes are queued onto the event thread because this method is also
            // reached from the watch thread through cancelAutoPause.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    autopauseTimeField.setVisible(true);
                }
            });
            validate();
            controller.autopauseTime = (new Date()).getTime() + controller.defaultAutoPauseTime * 1000;
            // Any earlier task is cancelled first, so only one countdown ticks at a time.
            if (controller.autopauseTimerTask != null)
                controller.autopauseTimerTask.cancel();
            // Timer task runs on the timer's daemon thread and hands each tick to the Swing thread,
            // which compares the absolute deadline in autopauseTime against the clock. -1 means disarmed,
            // so a deadline cleared elsewhere makes later ticks do nothing.
            controller.autopauseTimerTask = new TimerTask() {
                public void run() {
                    SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                    // Ticks queued before a disarm still run. The -1 check turns them into no-ops.
                    if (controller.autopauseTime != -1) {                 // if still armed
                        long nowTime = (new Date()).getTime();
                        if (controller.autopauseTime < nowTime) { // if time elapsed
                            // Pausing here goes through cancelAutoPause, which stops this task and
                            // hides the field, before the paused controls are set.
                            controller.pauseCollaborationWatch();
                            cancelAutoPause();
                            pauseWatch();
                            controller.autopauseTime = -1;
                            controller.watchAutoPaused = false;
                        }
                        else {                                          // otherwise display new autopause time
                            // For example, a deadline 125000 ms away shows "2:05".
                            setAutoPauseTime((controller.autopauseTime - nowTime) / 1000);
                        }
                    }
                    }
                    });
                }
            };
            // The timer is created once and reused. As a daemon thread, it does not keep the JVM
            // running.
            if (controller.autopauseTimer == null)
                controller.autopauseTimer = new Timer(true);

            // First run is immediate, so the countdown shows at once, then it repeats every 1000
            // ms.
            controller.autopauseTimer.schedule(controller.autopauseTimerTask, new Date(),
                    1000);              // every second
        }
        else {
            // Marks the deadline disarmed. Ticks already queued then do nothing, even before the
            // task is cancelled.
            controller.autopauseTime = -1;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    autopauseTimeField.setVisible(false);
                    validate();
                }
            });
        }
    }

    private void autopauseButtonActionPerformed(ActionEvent evt) {
        autopause();
    }

    /**
     * Follows the pause button state. Pausing also cancels auto-pause, since a paused watch has
     * nothing left to auto-pause. Both paths set the interrupt flag so the watch loop reacts
     * immediately.
     */
    public void pausewatch() {
        if (pauseButton.isSelected()) {
            controller.pauseCollaborationWatch();
            cancelAutoPause();
            pauseWatch();
        }
        else {
            controller.unpauseCollaborationWatch();
            unpauseWatch();
        }
        controller.watchInterrupt = true;    // context sensitive
    }

    private void pauseButtonjToggleButton10ActionPerformed(ActionEvent evt) {
        pausewatch();
    }
}
