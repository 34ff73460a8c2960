/*
 * A Swing dialog for choosing a tab-separated batch data file, optionally editing its rows in a
 * table, and then starting the job. The first tab wraps a file chooser and the Start Job, Edit
 * Data and Cancel buttons. Switching to the second tab loads the selected file into a
 * BatchDataModel whose columns come from the variables passed to the constructor. saveChanges
 * writes edits back to the chosen file, or to a temporary file that then becomes the selection.
 * After the dialog closes, callers read getApproved, getSelectedFile and getSkipHeaderRow, and
 * approved turns true only through openButtonActionPerformed.
 */
package garrovo.batch;

import garrovo.FrameManager;
import garrovo.MainOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class BatchDataChooserDialog
extends JDialog
{
  /**
   * Set to true only when Start Job proceeds with a selected file, so Cancel and closing the
   * window both leave it false.
   */
  boolean approved = false;
  BatchDataModel dataModel;
  /**
   * The first line of the loaded file, kept when the skip-header box was checked at load time so
   * saveChanges can write it back unchanged; null when no header was read.
   */
  String headerRow[] = null;
  /**
   * The file whose contents are currently in the table, so tabbedPaneStateChanged can tell whether
   * reloading would throw away unsaved edits to that same file.
   */
  File loadedFile = null;
  FrameManager frameManager;
  /** Creates new form BatchDataChooserDialog */
  public BatchDataChooserDialog(JFrame parent, boolean modal, FrameManager fm_, Vector variables)
  {
    super(parent, modal);
    frameManager = fm_;
    // Built before initComponents, because initComponents binds editTable to this model.
    dataModel = new BatchDataModel(variables);

    initComponents();

    setLocationRelativeTo(parent);

    java.util.prefs.Preferences prefs = frameManager.options.getPreferences();
    // When no directory preference is stored, the chooser falls back to the Batch folder under the
    // working directory.
    String dataChooserPath = prefs.get("batchjobpath",new File(MainOptions.workingDirectory,"Batch").getAbsolutePath());

    fileChooser.setCurrentDirectory(new File(dataChooserPath));

    // The header checkbox defaults to checked when no preference exists.
    skipHeaderCheckBox.setSelected(prefs.getBoolean("batchdataheaderrow", true));

    editTable.grabFocus();
  }

  public boolean getApproved()
  {
    return approved;
  }

  public boolean getSkipHeaderRow()
  {
    return skipHeaderCheckBox.isSelected();
  }

  public File getSelectedFile()
  {
    return fileChooser.getSelectedFile();
  }

  /**
   * Writes only when the model reports edits, with a tab after every cell including the last and a
   * newline after each row. A null cell is written as an empty field. The changed flag is cleared
   * only on success, so after an IOException it stays true, and openButton2ActionPerformed uses
   * that to keep the dialog open.
   */
  public void saveChanges()
  {
    if (dataModel.changed)
    {
      try
      {
        File f;
        if (fileChooser.getSelectedFile() != null)
          f = fileChooser.getSelectedFile();
        else
        {
          // When no file is selected, the edits go into a temporary file that becomes the
          // chooser's selection, so getSelectedFile hands the job that file; it is deleted when
          // the JVM exits.
          f = File.createTempFile("batchdata_", ".txt");
          fileChooser.setSelectedFile(f);
          f.deleteOnExit();
        }
        
        PrintWriter w = new PrintWriter(new FileWriter(f));

        // A header read from the file is rewritten as it was. Otherwise, if skip-header is
        // checked, a header is built from the column names so the saved file still has a first
        // line to skip. For example, columns x and y give the line "x\ty\t".
        if (headerRow != null)
        {
          for (int i=0; i<headerRow.length; i++)
          {
            if (headerRow[i] != null)
              w.print(headerRow[i]);
            w.print('\t');
          }
          w.print('\n');
        }
        else if (skipHeaderCheckBox.isSelected())
        {
          for (int j=0; j<dataModel.getColumnCount(); j++)
          {
            w.print(dataModel.getColumnName(j));
            w.print('\t');
          }
          w.print('\n');
        }

        // Every model row is written in order, with each row padded to the full column count by
        // trailing tabs.
        for (int i=0; i<dataModel.getRowCount(); i++)
        {
          for (int j=0; j<dataModel.getColumnCount(); j++)
          {
            if (dataModel.getValueAt(i,j) != null)
              w.print(dataModel.getValueAt(i,j));
            w.print('\t');
          }
          w.print('\n');
        }
        w.close();
        dataModel.changed = false;
      }
      catch (java.io.IOException e)
      {
        JOptionPane.showMessageDialog(this, "Could not save the batch data: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  private void initComponents()//GEN-BEGIN:initComponents
  {
    tabbedPane = new javax.swing.JTabbedPane();
    jPanel4 = new javax.swing.JPanel();
    fileChooser = new javax.swing.JFileChooser();
    jPanel1 = new javax.swing.JPanel();
    jPanel2 = new javax.swing.JPanel();
    openButton = new javax.swing.JButton();
    editButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    jPanel3 = new javax.swing.JPanel();
    skipHeaderCheckBox = new javax.swing.JCheckBox();
    editPanel = new javax.swing.JPanel();
    jPanel6 = new javax.swing.JPanel();
    jScrollPane1 = new javax.swing.JScrollPane();
    editTable = new javax.swing.JTable();
    jToolBar1 = new javax.swing.JToolBar();
    insertBeforeButton = new javax.swing.JButton();
    insertAfterButton = new javax.swing.JButton();
    deleteButton = new javax.swing.JButton();
    jPanel11 = new javax.swing.JPanel();
    jPanel21 = new javax.swing.JPanel();
    openButton2 = new javax.swing.JButton();
    cancelButton2 = new javax.swing.JButton();
    jPanel31 = new javax.swing.JPanel();

    setTitle("Choose a Data File...");
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog(evt);
      }
    });

    tabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        tabbedPaneStateChanged(evt);
      }
    });

    jPanel4.setLayout(new java.awt.BorderLayout());

    // The chooser's own buttons are hidden so the dialog's buttons drive it, but a double-click on
    // a file still fires the approve action, which fileChooserActionPerformed handles.
    fileChooser.setControlButtonsAreShown(false);
    fileChooser.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        fileChooserActionPerformed(evt);
      }
    });

    jPanel4.add(fileChooser, java.awt.BorderLayout.CENTER);

    jPanel1.setLayout(new java.awt.BorderLayout());

    jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 5, 0, 5)));
    openButton.setText("Start Job");
    openButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        openButtonActionPerformed(evt);
      }
    });

    jPanel2.add(openButton);

    editButton.setText("Edit Data");
    editButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        editButtonActionPerformed(evt);
      }
    });

    jPanel2.add(editButton);

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });

    jPanel2.add(cancelButton);

    jPanel1.add(jPanel2, java.awt.BorderLayout.EAST);

    jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

    skipHeaderCheckBox.setText("Skip header row");
    jPanel3.add(skipHeaderCheckBox);

    jPanel1.add(jPanel3, java.awt.BorderLayout.CENTER);

    jPanel4.add(jPanel1, java.awt.BorderLayout.SOUTH);

    tabbedPane.addTab("Choose Data File", jPanel4);

    editPanel.setLayout(new java.awt.BorderLayout());

    jPanel6.setLayout(new java.awt.BorderLayout());

    jPanel6.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 0, 10)));
    jScrollPane1.setPreferredSize(new java.awt.Dimension(200, 100));
    editTable.setModel(dataModel);
    // With auto-resize off, columns keep their width and the table scrolls sideways when there are
    // many variables.
    editTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    editTable.setRowSelectionAllowed(false);
    jScrollPane1.setViewportView(editTable);

    jPanel6.add(jScrollPane1, java.awt.BorderLayout.CENTER);

    jToolBar1.setFloatable(false);
    jToolBar1.setRollover(true);
    insertBeforeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/RowInsertBefore24.gif")));
    insertBeforeButton.setText("Insert Before");
    insertBeforeButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
    // The toolbar buttons don't take focus, so the table keeps its cell selection, and the
    // handlers read that selection through editTable.getSelectedRow.
    insertBeforeButton.setRequestFocusEnabled(false);
    insertBeforeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        insertBeforeButtonActionPerformed(evt);
      }
    });

    jToolBar1.add(insertBeforeButton);

    insertAfterButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/RowInsertAfter24.gif")));
    insertAfterButton.setText("Insert After");
    insertAfterButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
    insertAfterButton.setRequestFocusEnabled(false);
    insertAfterButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        insertAfterButtonActionPerformed(evt);
      }
    });

    jToolBar1.add(insertAfterButton);

    deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/RowDelete24.gif")));
    deleteButton.setText("Delete Row");
    deleteButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
    deleteButton.setRequestFocusEnabled(false);
    deleteButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        deleteButtonActionPerformed(evt);
      }
    });

    jToolBar1.add(deleteButton);

    jPanel6.add(jToolBar1, java.awt.BorderLayout.NORTH);

    editPanel.add(jPanel6, java.awt.BorderLayout.CENTER);

    jPanel11.setLayout(new java.awt.BorderLayout());

    jPanel11.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 5, 0, 5)));
    openButton2.setText("Start Job");
    openButton2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        openButton2ActionPerformed(evt);
      }
    });

    jPanel21.add(openButton2);

    cancelButton2.setText("Cancel");
    cancelButton2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        // The second Cancel shares the first tab's handler.
        cancelButtonActionPerformed(evt);
      }
    });

    jPanel21.add(cancelButton2);

    jPanel11.add(jPanel21, java.awt.BorderLayout.EAST);

    jPanel31.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

    jPanel11.add(jPanel31, java.awt.BorderLayout.CENTER);

    editPanel.add(jPanel11, java.awt.BorderLayout.SOUTH);

    tabbedPane.addTab("Edit Data", editPanel);

    getContentPane().add(tabbedPane, java.awt.BorderLayout.NORTH);

    pack();
  }//GEN-END:initComponents

  /**
   * Reloads the table when the edit tab becomes visible and a file is selected, unless the model
   * holds unsaved edits for that same file. Selecting a different file discards the old edits
   * without saving them. Lines are split with StringTokenizer, which treats a run of tabs as one
   * delimiter, so empty cells collapse and later values shift left. Tokens beyond the column count
   * are dropped, and missing ones stay null. For example, "1\t\t3" with three columns gives
   * ["1","3",null].
   */
  private void tabbedPaneStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_tabbedPaneStateChanged
  {//GEN-HEADEREND:event_tabbedPaneStateChanged
    if (tabbedPane.getSelectedComponent() == editPanel &&
        fileChooser.getSelectedFile() != null &&
        !(dataModel.changed && fileChooser.getSelectedFile().equals(loadedFile)))
    {
      File f = fileChooser.getSelectedFile();
      loadedFile = f;
      try
      {
        // clear the table

        dataModel.removeAll();
        // The model is cleared and marked unchanged before reading, so the freshly loaded rows
        // don't count as edits.
        dataModel.changed = false;

        headerRow = null;

        // read the data

        BufferedReader r = new BufferedReader(new FileReader(f));
        boolean firstRow = true;

        while (r.ready())
        {
          StringTokenizer t = new StringTokenizer(r.readLine(),"\t");
          String entry[] = new String[dataModel.getColumnCount()];
          for (int i=0; t.hasMoreTokens() && i<entry.length; i++)
          {
            entry[i] = t.nextToken();
          }

          // skip header row?
          if (firstRow && skipHeaderCheckBox.isSelected())
            headerRow = entry;
          else
            dataModel.addRow(entry);
          firstRow = false;
        }
        r.close();
      }
      catch (java.io.IOException e)
      {
        // The error is only printed, and the table keeps whatever rows were read before the
        // failure.
        e.printStackTrace();
      }
    }
  }//GEN-LAST:event_tabbedPaneStateChanged

  private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_deleteButtonActionPerformed
  {//GEN-HEADEREND:event_deleteButtonActionPerformed
    // Delete does nothing unless a cell is selected.
    if (editTable.getSelectedRow() >= 0)
      dataModel.deleteRow(editTable.getSelectedRow());
  }//GEN-LAST:event_deleteButtonActionPerformed

  private void insertAfterButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_insertAfterButtonActionPerformed
  {//GEN-HEADEREND:event_insertAfterButtonActionPerformed
    // Passes the selected row without checking it, which is -1 when nothing is selected, and
    // leaves that case to BatchDataModel.insertRowAfter.
    dataModel.insertRowAfter(editTable.getSelectedRow());
  }//GEN-LAST:event_insertAfterButtonActionPerformed

  private void insertBeforeButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_insertBeforeButtonActionPerformed
  {//GEN-HEADEREND:event_insertBeforeButtonActionPerformed
    // With no selection, a row is inserted at the top of the table.
    if (editTable.getSelectedRow() >= 0)
      dataModel.insertRowBefore(editTable.getSelectedRow());
    else
      dataModel.insertRowBefore(0);
  }//GEN-LAST:event_insertBeforeButtonActionPerformed

  private void editButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editButtonActionPerformed
  {//GEN-HEADEREND:event_editButtonActionPerformed
    // Selecting the tab fires tabbedPaneStateChanged, which loads the selected file into the
    // table.
    tabbedPane.setSelectedComponent(editPanel);
  }//GEN-LAST:event_editButtonActionPerformed

  private void openButton2ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_openButton2ActionPerformed
  {//GEN-HEADEREND:event_openButton2ActionPerformed
    // Start Job on the edit tab saves first. If the save failed and changed is still true, the
    // dialog stays open so the edits aren't lost.
    saveChanges();
    if (dataModel.changed)
      return;
    openButtonActionPerformed(evt);
  }//GEN-LAST:event_openButton2ActionPerformed

  private void fileChooserActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_fileChooserActionPerformed
  {//GEN-HEADEREND:event_fileChooserActionPerformed
    // JFileChooser's approve command is "ApproveSelection", matched here by case-insensitive
    // substring; the cancel command is ignored.
    if (evt.getActionCommand().toLowerCase().indexOf("approve") != -1)
      openButtonActionPerformed(evt);
  }//GEN-LAST:event_fileChooserActionPerformed

  // event handler
  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cancelButtonActionPerformed
  {//GEN-HEADEREND:event_cancelButtonActionPerformed
    // Closing through Cancel leaves approved false, so the caller sees the dialog as declined.
    closeDialog(null);
  }//GEN-LAST:event_cancelButtonActionPerformed

  private void openButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_openButtonActionPerformed
  {//GEN-HEADEREND:event_openButtonActionPerformed
    // With no file selected, Start Job does nothing and the dialog stays open.
    if (getSelectedFile() == null)
      return;

    java.util.prefs.Preferences prefs = frameManager.options.getPreferences();
    // Only the header checkbox is stored here, so the next dialog starts with the same choice.
    prefs.putBoolean("batchdataheaderrow", this.getSkipHeaderRow());

    approved = true;
    closeDialog(null);
  }//GEN-LAST:event_openButtonActionPerformed

  // event handler
  private void closeDialog(java.awt.event.WindowEvent evt)//GEN-FIRST:event_closeDialog
  {//GEN-HEADEREND:event_closeDialog
    // Hides and disposes the dialog. When it is modal, this makes the caller's show call return so
    // the caller can read the getters.
    setVisible(false);
    dispose();
  }//GEN-LAST:event_closeDialog

  
  
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton deleteButton;
  private javax.swing.JPanel jPanel6;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JPanel jPanel21;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JButton insertAfterButton;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JCheckBox skipHeaderCheckBox;
  private javax.swing.JButton insertBeforeButton;
  private javax.swing.JButton cancelButton2;
  private javax.swing.JTable editTable;
  private javax.swing.JFileChooser fileChooser;
  private javax.swing.JButton editButton;
  private javax.swing.JButton openButton;
  private javax.swing.JPanel jPanel11;
  private javax.swing.JPanel editPanel;
  private javax.swing.JPanel jPanel31;
  private javax.swing.JButton openButton2;
  private javax.swing.JTabbedPane tabbedPane;
  private javax.swing.JButton cancelButton;
  private javax.swing.JToolBar jToolBar1;
  // End of variables declaration//GEN-END:variables
}
