package garrovo.cliscript2.scriptwindow;

import garrovo.MainOptions;
import garrovo.Utils;
import garrovo.cliscript2.AbstractScriptContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This panel contains text results from cliscript actions arranged in history
 * list. Each result may also specify one of four types: information, warning
 * error or no type (and specified by the public static final int TYPE fields of
 * this class).
 */
public class ScriptResultPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private JSplitPane jSplitPane = null;

	private JScrollPane jScrollPane = null;

	private JList list = null;

	private JScrollPane jScrollPane1 = null;

	private JTextArea textArea = null;

	private DefaultListModel listModel = null;

	/**
	 * This is set to true once a type is specified, so that entries without a
	 * type get a blank icon and stay aligned with the typed entries.
	 */
	private boolean typesused = false;

	private ScriptWindowObject window;

	/**
	 * If a specified response string is this big or bigger, save it to a file
	 */
	private final int LONGRESPONSE_LENGTH = 4096;

	public ScriptResultPanel(ScriptWindowObject window) {
		super();
		this.window = window;
		initialize();
	}

	/**
	 * The main script interfaces to this object will call this class so it can
	 * be processed.
	 */
	public void addTextResult(String description, String result, int type) {
		if (type != NOTYPE && !typesused) {
			typesused = true;
			// update the list to show the type icons
			list.repaint();
		}

		// Trimming happens before the length check, so surrounding whitespace does not count
		// toward the 4096-character limit.
		result = result.trim();
		// Responses shorter than 4096 characters stay in memory. Anything of 4096 or more is
		// written to a file and read back only when the entry is selected.
		if (result.length() < LONGRESPONSE_LENGTH)
			listModel.addElement(new Result(description, result, type));
		else {
			try {
				listModel.addElement(new Result(description,
						saveLongResult(result), type));
			} catch (Exception e) {
				// If the file cannot be written, the entry is not added at all and the selection
				// step below is skipped.
				return;
			}
		}

		// in case is this the first item, select it
		if (list.getSelectedIndex() == -1)
			list.setSelectedIndex(0);

	}

	public void clear() {
		// Files written by saveLongResult are not deleted here. They stay registered with the
		// window and marked for deletion on exit.
		listModel.removeAllElements();
		textArea.setText("");
	}

	/**
	 * Return the CLIScript associated with the Script window
	 */
	public AbstractScriptContext getCLIScriptContext() {
		return window.cliscriptContext;
	}

	/**
	 * Save the response to a file since it is too large for the list box.
	 */
	private File saveLongResult(String s) throws IOException {
		// A null suffix gives the default ".tmp" ending. deleteOnExit removes the file when the
		// JVM exits, even if the window never does.
		File file = File.createTempFile("scriptresult", null, MainOptions
				.getDataFolder());
		file.deleteOnExit();
		// FileWriter and the FileReader in Result.getText both use the platform default charset,
		// so the text reads back as it was written.
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		bw.write(s);
		bw.close();

		// register the file with the script window as a temporary file
		window.addTemporaryFile(file);

		return file;
	}

	private void initialize() {
		this.setSize(300, 200);
		this.setLayout(new BorderLayout());
		this.add(getJSplitPane(), BorderLayout.CENTER);

	}

	/**
	 * This method initializes jSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setLeftComponent(getJScrollPane());
			jSplitPane.setRightComponent(getJScrollPane1());
		}
		return jSplitPane;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setPreferredSize(new Dimension(100, 100));
			jScrollPane.setViewportView(getList());
		}
		return jScrollPane;
	}

	/**
	 * Holds either in-memory text or a file, never both. A null file means the text is in result.
	 */
	private class Result {
		public int type;

		public String description;

		public String result;

		public File file;

		public Result(String description, String s, int type) {
			this.description = description;
			result = s;
			this.type = type;
			file = null;
		}

		public Result(String description, File f, int type) {
			this.description = description;
			result = null;
			this.type = type;
			file = f;
		}

		/**
		 * The file is read again each time the entry is selected. On a read error, the stack trace
		 * is printed and whatever was read so far is returned.
		 */
		public String getText() {
			if (file == null)
				return result;
			StringBuffer sb = new StringBuffer();
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				char[] cbuf = new char[LONGRESPONSE_LENGTH];
				int len;
				while ((len = br.read(cbuf)) != -1) {
					sb.append(cbuf, 0, len);
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sb.toString();
		}

		public String toString() {
			return description;
		}
	}

	/**
	 * Any other type value is drawn like NOTYPE by the renderer.
	 */
	public static final int NOTYPE = 0;

	public static final int INFOTYPE = 1;

	public static final int WARNINGTYPE = 2;

	public static final int ERRORTYPE = 3;

	/**
	 * This method initializes list
	 * 
	 * @return javax.swing.JList
	 */
	private JList getList() {
		if (list == null) {
			list = new JList();
			listModel = new DefaultListModel();
			list.setModel(listModel);
			list.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					Result result;
					// Selection only loads the full text into the right-hand pane. The caret is
					// reset to 0 so long responses are shown from the top.
					result = (Result) list.getSelectedValue();
					if (result != null) {
						textArea.setText(result.getText());
						textArea.setCaretPosition(0);
					}
				}
			});
			list.setCellRenderer(new ResultRenderer());
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return list;
	}

	private class ResultRenderer extends JLabel implements ListCellRenderer {
		private Result result;

		private ImageIcon blankicon = new ImageIcon(getClass().getResource(
				"/garrovo/images/Blank16.gif"));

		private ImageIcon infoicon = new ImageIcon(getClass().getResource(
				"/garrovo/images/Information16.gif"));

		private ImageIcon warningicon = new ImageIcon(getClass().getResource(
				"/garrovo/images/Alarms16.gif"));

		private ImageIcon erroricon = new ImageIcon(getClass().getResource(
				"/garrovo/images/Logout16.gif"));

		public ResultRenderer() {
			// Paint the background so selection colours are visible
			setOpaque(true);
		}

		/**
		 * One label is reused for every cell, so every call must set the icon, colours and font
		 * again. Otherwise values from the previously painted cell would carry over.
		 */
		public Component getListCellRendererComponent(JList list, Object value, // value
																				// to
																				// display
				int index, // cell index
				boolean isSelected, // is the cell selected
				boolean cellHasFocus) // the list and the cell have the focus
		{
			try {
				result = (Result) value;
				if (result == null)
					return this;

				// Set the text.

				setText(result.toString());

				switch (result.type) {
				case INFOTYPE:
					setIcon(infoicon);
					break;
				case WARNINGTYPE:
					setIcon(warningicon);
					break;
				case ERRORTYPE:
					setIcon(erroricon);
					break;
				default:
					// Once any entry has a type, untyped entries get a blank icon so their text
					// lines up with the typed ones. Before that they get no icon and no gap.
					if (typesused)
						setIcon(blankicon);
					else
						setIcon(null);
				}

			} catch (Exception e) {
			}

			// If the cell is selected then colour the text according to the
			// selected
			// list colour properties. Otherwise just colour the text according
			// to the
			// list colour properties.

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Copy the font from the list.

			setFont(list.getFont());

			return this;
		}
	}

	/**
	 * This method initializes jScrollPane1
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setViewportView(getTextArea());
		}
		return jScrollPane1;
	}

	/**
	 * This method initializes textArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getTextArea() {
		if (textArea == null) {
			textArea = new JTextArea();
			// A monospaced font keeps column-aligned command output lined up.
			textArea.setFont(Utils.getDefaultMonospacedFont());
		}
		return textArea;
	}

}
