/*
 * Builds a text field with a browse button beside it for choosing a file or directory path. The
 * button opens a JFileChooser set up from the current filter extension, chooser mode and default
 * directory, and on OK writes the chosen absolute path into the text field. Edits to the text
 * field run every registered Runnable, in the order they were added. Relative default directories
 * are resolved against the directory of the running script's file.
 */
package garrovo.cliscript2.scriptwindow;

import garrovo.cliscript2.AbstractScriptContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.filechooser.FileFilter;

public class FileChooserField extends JPanel {
	private AbstractScriptContext context;
	private JTextField field;
	private JButton fileChooserButton;
	private File defaultDirectory;
	/**
	 * Plain Runnables, not CaretListeners; each one is run on every caret update, without the
	 * event.
	 */
	private Vector caretListeners = new Vector();
	String extLabel = "Text Files";
	/**
	 * Default filter, applied unless setFilterExtension sets ext to null.
	 */
	String   ext = ".txt";

	private final int FILESANDDIRECTORIES = 0;
	private final int FILES = 1;
	private final int DIRECTORIES = 2;
	/**
	 * One of the three int modes above, chosen through setChooserMode.
	 */
	private int chooserMode = FILESANDDIRECTORIES;

	public FileChooserField(AbstractScriptContext c) {
		context = c;
		// Starts in the directory holding the running script's file.
		defaultDirectory = new File(context.cliscript2.filename).getParentFile();

		setLayout(new BorderLayout(2, 0));
		field = new JTextField();
		field.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				for (int i=0; i<caretListeners.size(); i++) {
					((Runnable)caretListeners.get(i)).run();
				}
			}
		});
		add(field, BorderLayout.CENTER);

		fileChooserButton = new JButton();
		// The 21 by 21 size fits an icon-only button; setButtonText restores it when the text is
		// cleared.
		fileChooserButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
		fileChooserButton.setPreferredSize(new Dimension(21, 21));
		fileChooserButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
		        final JFileChooser chooser = new JFileChooser();
						// Directory mode gets no filter; in the other modes directories are still
						// accepted so the user can move between folders, and endsWith matching is
						// case-sensitive.
						if (ext != null && chooserMode != DIRECTORIES) {
							FileFilter filter = new FileFilter() {
								public boolean accept(File f) {
									String fileName = f.getName();
									return (f.isDirectory() || fileName.endsWith(ext));
								}
				
								public String getDescription() {
									return extLabel + " (*" + ext + ")";
								}
							};
							chooser.setFileFilter(filter);
						}
						switch (chooserMode) {
							case FILES:
								chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
								break;
							case DIRECTORIES:
								chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
								break;
							default:
		        		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
						}
		        chooser.setDialogTitle("File Chooser");
		        chooser.setCurrentDirectory(defaultDirectory);
		        // Clears any selection so the dialog opens with nothing preselected.
		        chooser.setSelectedFile(null);
		        int returnVal = chooser.showDialog(context.controller.mainFrame, "OK");
		        if(returnVal == JFileChooser.APPROVE_OPTION) {
		            // The text field is child 0 of the button's panel because it was added before
		            // the button.
		            JButton button = (JButton)evt.getSource();
		            JPanel panel = (JPanel)button.getParent();
		            JTextField field = (JTextField)panel.getComponent(0);
		            field.setText(chooser.getSelectedFile().getAbsolutePath());
		        }
		    }
		});
		fileChooserButton.setRequestFocusEnabled(false);
		fileChooserButton.setToolTipText("Open");
		add(fileChooserButton, BorderLayout.EAST);
	}

	public void setText(String s) {
		field.setText(s);
	}

	public String getText() {
		return field.getText();
	}

	public void addCaretListener(Runnable r) {
		caretListeners.add(r);
	}

	public void setButtonText(String s) {
		fileChooserButton.setText(s);
		// Empty or null text goes back to the icon-only size and tooltip.
		if (s == null || s.length() == 0) {
			fileChooserButton.setPreferredSize(new Dimension(21, 21));
			fileChooserButton.setToolTipText("Open");
		} else {
			// A null preferred size lets the button size itself to its text.
			fileChooserButton.setPreferredSize(null);
			fileChooserButton.setToolTipText(null);
		}
	}

	public void setEnabled(boolean b) {
		field.setEnabled(b);
		fileChooserButton.setEnabled(b);
	}

	public void setDefaultDirectory(String s) {
		defaultDirectory = new File(s);
		// A relative path is first taken against the script's directory; for example "data"
		// becomes the script folder's data subfolder, but only if that is a directory, and
		// otherwise the relative File stays as given.
		if (!defaultDirectory.isAbsolute()) {
			File relativeDir = new File(new File(context.cliscript2.filename).getParentFile(), s);
			if (relativeDir.isDirectory()) defaultDirectory = relativeDir;
		}
	} 

	public JTextField getTextFieldComponent() {
		return field;
	}

	public void setFilterExtension(String s, String label) {
		// "csv" becomes ".csv", ".csv" is kept, and null switches the filter off.
		if (s != null && ! s.startsWith(".")) ext = "." + s;
		else ext = s;
		extLabel = label;
	}

	public void setChooserMode(String s) {
		// Matching ignores case; any other string selects files and directories.
		if (s.equalsIgnoreCase("directories")) chooserMode = DIRECTORIES;
		else if (s.equalsIgnoreCase("files")) chooserMode = FILES;
		else chooserMode = FILESANDDIRECTORIES;
	}
}
