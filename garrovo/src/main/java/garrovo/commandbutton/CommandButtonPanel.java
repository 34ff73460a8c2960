/*
 * A Swing strip that shows one group of command buttons at a time, chosen from a combo box. The
 * combo model may start with two built-in node groups, and a background thread adds more groups by
 * deserializing ".btn" files from a button directory, with each GUI change posted to the event
 * thread. Selecting a group, or calling updateButtons, rebuilds the toolbar. Each button's action
 * command holds its position in the group, so pressing it notifies the registered listeners and
 * then runs that button. Popup menus add, edit, delete, rename and share buttons and groups,
 * saving the group after each change, and arrow buttons scroll the toolbar when it is wider than
 * its viewport.
 */
package garrovo.commandbutton;

import garrovo.ArgRunnable;
import garrovo.DropDownButton;
import garrovo.MainFrame;
import garrovo.MainOptions;

import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.looks.Options;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Represents a collection of buttons that can be used to fire off commands
 * There can be multiple groups of buttons, but they are not collapsible
 */

public class CommandButtonPanel extends JPanel
{
	/**
	 * Inside the anonymous Runnable in updateButtons, "this" is the Runnable, so this field is how
	 * the panel itself gets passed to each DragableButton.
	 */
	private CommandButtonPanel thispanel = this;

	//main/default button panel components
	private JComboBox categoryComboBox = null;
	/**
	 * Right-click menu for a single command button, with Edit and Delete. It is built eagerly in
	 * initialize so that maybeShowButtonPopup never finds it null.
	 */
	private JPopupMenu buttonPopupMenu = null;
	private JMenuItem editMenuItem = null;
	private JMenuItem deleteCategoryMenuItem = null;
	private JMenuItem deleteMenuItem = null;
	private JPanel leftPanel = null;
	private DropDownButton categoryButton = null;
	private JPopupMenu categoryPopupMenu = null;
	private JMenuItem newCategoryMenuItem = null;
	private JToolBar leftToolBar = null;
	private JToolBar commandToolBar = null;
	private JScrollPane scrollPane = null;
	/**
	 * Center area: left arrow on the west, the scrolling command toolbar in the middle, and the
	 * right arrow plus progress bar on the east.
	 */
	private JPanel jPanel = null;
	private JButton leftButton = null;
	private JButton rightButton = null;

	/**
	 * Created in getCategoryComboBox. It holds ButtonCategory objects, and its index order is what
	 * the "userbuttongroup" preference refers to.
	 */
	private DefaultComboBoxModel categoryModel = null;
	private MainFrame mainFrame;
	private JMenuItem editCategoryMenuItem = null;
	private JMenuItem newButtonMenuItem = null;
	private JPanel jPanel1 = null;
	/**
	 * The button that was last right-clicked. The edit and delete menu items read its action
	 * command as the button's index within the selected group.
	 */
	private JButton popupButton = null;

	//button data
	private File buttonDirectory = null;
	/**
	 * When false, the group drop-down button is hidden, rebuilt buttons cannot be dragged, and the
	 * per-button popup is not shown.
	 */
	private boolean editable = true;
	private boolean showDefaultGroups = true;
	/**
	 * When true, preloadButtonGroups only accepts ".btn" files whose names follow the
	 * user/share/public "_pre_" pattern. When false, it accepts every ".btn" file.
	 */
	private boolean filterButtonFiles = true;

	//reusable icons
	private Icon commandIcon;
	private Icon scriptIcon;
	private Icon webIcon;
	private Icon notesIcon;
	private Icon appIcon;
	/**
	 * One Insets object shared by every command button built in updateButtons.
	 */
	private Insets buttonmargin;

	//horizontal scrolling variables
	private Timer scrollTimer = null;
	/**
	 * The repeating scroll task for the arrow currently held down. Each press replaces it, and
	 * releasing the mouse cancels it.
	 */
	private TimerTask scrollTimerTask = null;
	private Runnable scrollRightRunnable = null;
	private Runnable scrollLeftRunnable = null;

	//prevents changes to combobox from triggering an update when not wanted
	private boolean ignoreCategoryChange = false;

	//holds all listeners waiting to be notified
	protected Vector commandButtonListeners = new Vector();
	/**
	 * Runnables that are run at the end of every background load, on the loader thread rather than
	 * the event thread.
	 */
	protected Vector buttonPanelLoadedListeners = new Vector();
	private JMenuItem getButtonsMenuItem = null;
	private JPanel jPanel2 = null;
	/**
	 * Shown as indeterminate while groups load, then hidden again.
	 */
	private JProgressBar progressBar = null;
	private JPanel jPanel3 = null;

	//keeps button groups from loading before initialization has finished
	private boolean initializing = true;

	/**
	 * This method initializes this
	 *
	 */
	public CommandButtonPanel(MainFrame mainFrame, File buttonDirectory, boolean editable, boolean showDefaultGroups, boolean filterButtonFiles)
	{
		super();
		this.mainFrame = mainFrame;
		this.buttonDirectory=buttonDirectory;
		this.editable=editable;
		this.showDefaultGroups = showDefaultGroups;
		this.filterButtonFiles = filterButtonFiles;

		// initialize must come first, because setEditable touches categoryButton, which is only
		// created during layout. Unlike the one-argument constructor, this one starts no loading,
		// so only the built-in groups (if shown) appear until setButtonDirectory is called.
		initialize();
		setEditable(editable);
	}

	/**
	 * Keeps the field defaults: editable, built-in groups shown, and file filtering on. Buttons
	 * are read from the application data folder, and loading starts at once.
	 */
	public CommandButtonPanel(MainFrame mainFrame)
	{
		super();
		this.mainFrame = mainFrame;
		this.buttonDirectory = MainOptions.getDataFolder();

		initialize();
		preloadButtonGroups();
	}

	/**
	 * This method initializes this
	 *
	 */
	private void initialize()
	{
		BorderLayout borderLayout = new BorderLayout();
		this.setLayout(borderLayout);
		this.setSize(new Dimension(645, 35));
		// Building the left panel creates the combo box and categoryModel. It must run before
		// anything that reads the model, including the icons' later users and preloadButtonGroups.
		this.add(getLeftPanel(), BorderLayout.WEST);
		this.add(getJPanel(), BorderLayout.CENTER);
		getButtonPopupMenu();

		// Icons are loaded once from the classpath and shared by every button that updateButtons
		// creates, according to the button's type.
		commandIcon = new ImageIcon(getClass().getResource("/garrovo/images/Command16.gif"));
		scriptIcon = new ImageIcon(getClass().getResource("/garrovo/images/runbatch.gif"));
		webIcon = new ImageIcon(getClass().getResource("/garrovo/images/WebComponent16.gif"));
		notesIcon = new ImageIcon(getClass().getResource("/garrovo/images/Log.gif"));
		appIcon = new ImageIcon(getClass().getResource("/garrovo/images/App16.gif"));
		buttonmargin = new Insets(0, 2, 0, 2);
		// Until this point preloadButtonGroups does nothing, so no loading can start against
		// half-built components.
		initializing = false;
	}

	//this method should not block the EDT
	private synchronized void preloadButtonGroups()
	{
		if(!initializing)
		{
			// File reading and deserializing run on this separate thread so the event thread is
			// not blocked. Every change to Swing components inside it is posted with invokeLater.
			Thread t = new Thread(new Runnable()
			{
				public synchronized void run()
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							progressBar.setVisible(true);
							progressBar.setIndeterminate(true);
						}
					});

					// listFiles returns null when the path is not a readable directory; that case,
					// like a null directory, becomes an empty array just below.
					File[] files = (buttonDirectory == null) ? null : buttonDirectory.listFiles(new FileFilter()
					{
						public boolean accept(File pathname)
						{
							String name = pathname.getName();
							if(name.endsWith(".btn"))
							{
								if(filterButtonFiles)
								{
									// The text from the first underscore onward must start with
									// "_pre_", and the name must start with the user's prefix,
									// "share_" or "public_". Example: "share_pre_tools.btn" gives
									// substring "_pre_tools.btn" and passes, while
									// "share_tools.btn" gives "_tools.btn" and is rejected.
									return (name.indexOf('_') != -1 && name.substring(
											name.indexOf('_')).startsWith("_pre_")
											&& (name.startsWith(MainOptions.prefsUser + '_') || name.startsWith("share_") || name.startsWith("public_")));
								}
								else
								{
									return true;
								}
							}
							return false;
						}
					});
					if(files == null)
					{
						files = new File[0];
					}
					// Files are handled in the order listFiles returns them, and that order
					// becomes the order of the groups in the combo box.
					for(int i = 0; i < files.length; i++)
					{
						try
						{
							ObjectInputStream in = new ObjectInputStream(new FileInputStream(
									files[i]));
							ButtonCategory newcat = (ButtonCategory)in.readObject();
							in.close();
							// These values are set on each group after it is read: the directory
							// it came from, whether it is shared (its file name starts with
							// "share_"), and the main frame.
							newcat.buttondirectory = buttonDirectory;
							newcat.shared = files[i].getName().startsWith("share_");
							newcat.setMainFrame(mainFrame);
							//Use the SwingUtilities to modify the GUI
							SwingUtilities.invokeLater(new ArgRunnable(newcat)
							{
								public void run()
								{
									// The group is appended to the model on the event thread. If
									// the model was empty, DefaultComboBoxModel also selects this
									// first added element.
									categoryModel.addElement(getObject());
								}
							});

							// The update download runs on the loader thread, after the group has
							// already been queued for adding.
							if(newcat.autodownload)
							{
								newcat.downloadUpdates();
							}
						}
						catch(Exception e)
						{
							// A file that cannot be opened, read or cast to ButtonCategory is
							// skipped, and loading goes on with the next file.
							continue; // couldn't open, so ignore file
						}
					}
					// Because this is called off the event thread, updateButtons queues its
					// rebuild. invokeLater runs tasks in order, so the rebuild sees every group
					// queued above.
					updateButtons();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							//select the last button group used (in case there's multiple button groups)
							int lastgroupindex = mainFrame.options.getPreferences().getInt("userbuttongroup", -1);
							// The index was stored by cleanup, and -1 means nothing was saved.
							// Setting the index fires the combo's action listener, which rebuilds
							// the buttons for that group.
							if(lastgroupindex != -1)
							{
								try
								{
									// JComboBox throws IllegalArgumentException for an index
									// outside the list, for example when fewer groups load than
									// last time. The catch keeps the current selection.
									categoryComboBox.setSelectedIndex(lastgroupindex);
								}
								catch(Exception e)
								{
									//do nothing.  index is out of bounds
								}
							}

							progressBar.setIndeterminate(false);
							progressBar.setValue(100);
							progressBar.setVisible(false);
							// The button starts disabled, so it only becomes usable once loading
							// has finished. If setEditable(false) was applied, the button stays
							// hidden, since that call also sets it invisible.
							categoryButton.setEnabled(true);
						}
					});

					//notify all listeners that the CommandButtonPanel has been fully loaded
					for(int i = 0; i < buttonPanelLoadedListeners.size(); i++)
					{
						((Runnable)buttonPanelLoadedListeners.get(i)).run();
					}
				}
			});

			// The method returns at once, so callers cannot assume any groups are loaded yet; they
			// should use addButtonPanelLoadedListener instead.
			t.start();
		}
	}

	public int getCategoryCount()
	{
		// Counts the built-in groups too. While a load is running, it counts only the groups added
		// to the model so far.
		return categoryModel.getSize();
	}

	public void setButtonDirectory(File f)
	{
		// Removes every group, the built-in node groups included, then reloads only the groups
		// found in the new directory.
		buttonDirectory = f;
		categoryModel.removeAllElements();
		preloadButtonGroups();
	}

	public void setEditable(boolean b)
	{
		// Buttons already on the toolbar keep their old drag setting until the next updateButtons.
		editable = b;
		categoryButton.setEnabled(b);
		categoryButton.setVisible(b);
	}

	public void addCommandButtonListener(CommandButtonListener cbl)
	{
		commandButtonListeners.add(cbl);
	}

	public void removeCommandButtonListener(CommandButtonListener cbl)
	{
		commandButtonListeners.remove(cbl);
	}

	//can be used to certain features that may rely upon button panel loading first
	public void addButtonPanelLoadedListener(Runnable r)
	{
		// The runnable runs on the loader thread after the final GUI update has been queued, which
		// may be before that update has executed.
		buttonPanelLoadedListeners.add(r);
	}

	public void removeButtonPanelLoadedListener(Runnable r)
	{
		buttonPanelLoadedListeners.remove(r);
	}

	/**
	 * processes all button "pressed" events
	 * @param ub
	 */
	protected void buttonPressed(UserButton ub)
	{
		// Called by each button's action listener before the button itself runs, so listeners see
		// the press before the command's effects.
		for(int i = 0; i < commandButtonListeners.size(); i++)
		{
			((CommandButtonListener)commandButtonListeners.get(i)).commandButtonPressed(ub);
		}
	}

	public void cleanup()
	{
		if(scrollTimer != null)
		{
			// Stops the timer's background thread used by the scroll arrows.
			scrollTimer.cancel();
		}

		try
		{
			// Saves the selected position so that the next preloadButtonGroups can restore it. Any
			// failure here is ignored.
			mainFrame.options.getPreferences().putInt("userbuttongroup", categoryComboBox.getSelectedIndex());
		}
		catch(Exception e)
		{
			//ignore error; not vital
		}
	}

	public void buttonGroupReordered() throws IOException
	{
		// The toolbar already shows the new order, but each button's action command still holds
		// its old index into the group. The loop collects the group's buttons by those old
		// indexes, then renumbers the commands to match their new positions. Example: commands
		// "2","0","1" give the list [b2,b0,b1], and the commands become "0","1","2".
		ButtonCategory cat = (ButtonCategory)categoryComboBox.getSelectedItem();
		Vector newbuttons = new Vector();
		Component[] buttons = commandToolBar.getComponents();
		for(int i = 0; i < buttons.length; i++)
		{
			// Expects every toolbar component to be a JButton whose action command is a number,
			// which updateButtons guarantees.
			JButton button = (JButton)buttons[i];
			newbuttons.add(cat.getButton(Integer.parseInt(button.getActionCommand())));
			button.setActionCommand("" + i);
		}
		cat.setButtons(newbuttons);
		// Saving can throw IOException, which reaches the caller.
		cat.save();
	}

	private JComboBox getCategoryComboBox()
	{
		if(categoryComboBox == null)
		{
			categoryComboBox = new JComboBox();
			categoryComboBox.setRequestFocusEnabled(false);
			categoryComboBox.setOpaque(true);
			// The model is created here and nowhere else, so any code that reads categoryModel
			// depends on this getter having run during initialize.
			categoryModel = new DefaultComboBoxModel();
			if(showDefaultGroups)
			{
				// The two built-in groups take indexes 0 and 1 ahead of any groups loaded from
				// files.
				categoryModel.addElement(new NodeTypeCategory(mainFrame));
				categoryModel.addElement(new NodeCategory(mainFrame));
			}
			categoryComboBox.setModel(categoryModel);
			categoryComboBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// reloadCategory sets this flag while it swaps a model entry, so the selection
					// change it makes does not start a second rebuild.
					if(!ignoreCategoryChange)
					{
						updateButtons();
					}
				}
			});
		}
		return categoryComboBox;
	}

	//must call this when changing button groups or editing buttons within a group
	public void updateButtons()
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				// With no groups in the model there is nothing to show, and the toolbar is left
				// unchanged.
				ButtonCategory cat = (ButtonCategory)categoryComboBox.getSelectedItem();
				if(cat == null)
					return;
				categoryComboBox.setSelectedItem(cat);
				categoryComboBox.repaint();
				// Contextual groups are read again from their file on every rebuild, and the fresh
				// object replaces the old one in the model.
				if(cat.isContextual())
				{
					//force categories that rely on a node to reload with the next node so there's no stale data
					cat = reloadCategory(cat);
				}
				// All old buttons and their listeners are discarded. Buttons are rebuilt from the
				// group each time, never patched in place.
				commandToolBar.removeAll();
				UserButton[] buttons = cat.getButtons();
				for(int i=0;i<buttons.length;i++)
				{
					DragableButton button = new DragableButton(thispanel, buttons[i].getLabel());
					button.setDragable(editable);
					button.setToolTipText(buttons[i].getToolTip());
					button.setRequestFocusEnabled(false);
					// The action command is the button's index in the group. The click handler,
					// edit, delete and reorder all depend on it matching the button's toolbar
					// position.
					button.setActionCommand(""+i);
					button.setMargin(buttonmargin);
					// Command and script buttons are disabled if the controller is parsing a
					// script when the toolbar is rebuilt. They stay that way until the next
					// rebuild.
					if(buttons[i] instanceof CommandButton)
					{
						button.setIcon(commandIcon);
						button.setEnabled(!mainFrame.controller.parsingScript);
					}
					else if(buttons[i] instanceof ScriptButton)
					{
						button.setIcon(scriptIcon);
						button.setEnabled(!mainFrame.controller.parsingScript);
					}
					else if(buttons[i] instanceof URLButton)
					{
						button.setIcon(webIcon);
					}
					else if(buttons[i] instanceof NotesButton)
					{
						button.setIcon(notesIcon);
					}
					else if(buttons[i] instanceof AppButton)
					{
						button.setIcon(appIcon);
					}
					button.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							// The group is looked up again at click time, and the index from the
							// action command picks the button within it.
							int buttonindex = Integer.parseInt(e.getActionCommand());
							ButtonCategory cat = (ButtonCategory)categoryComboBox.getSelectedItem();
							buttonPressed(cat.getButton(buttonindex));
							cat.getButton(buttonindex).run();
						}
					});
					// Both press and release are checked because, in Swing, platforms differ on
					// which of the two events reports isPopupTrigger.
					button.addMouseListener(new MouseAdapter()
					{
						public void mousePressed(MouseEvent e)
						{
							maybeShowButtonPopup(e);
						}
						public void mouseReleased(MouseEvent e)
						{
							maybeShowButtonPopup(e);
						}
					});
					commandToolBar.add(button);
				}
				commandToolBar.revalidate();
				commandToolBar.repaint();
				// After every rebuild, the arrow buttons and the combo width are recalculated to
				// match the new contents.
				checkForScrollButtons();
				resizeComboBox();
			}
		};

		// Runs at once on the event thread; from any other thread it is queued there instead.
		if(SwingUtilities.isEventDispatchThread())
		{
			r.run();
		}
		else
		{
			SwingUtilities.invokeLater(r);
		}
	}

	private ButtonCategory reloadCategory(ButtonCategory cat)
	{
		try
		{
			// The group's own file is read again. The shared flag is copied from the old object,
			// and the main frame is set on the new one.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(
					cat.getButtonFile()));
			ButtonCategory newcat = (ButtonCategory)in.readObject();
			in.close();
			newcat.shared = cat.shared;
			newcat.setMainFrame(mainFrame);

			int index;
			// Finds the old group's position so the fresh object can take the same slot and the
			// selection stays on it.
			for(index=0;index<categoryModel.getSize();index++)
			{
				if(categoryModel.getElementAt(index).equals(cat))
					break;
			}
			ignoreCategoryChange = true;
			categoryModel.removeElementAt(index);
			categoryModel.insertElementAt(newcat,index);
			categoryComboBox.setSelectedIndex(index);
			ignoreCategoryChange = false;
			cat = newcat;
		}
		catch(Exception e)
		{
			// If reading fails, the old group object is kept but emptied, so the toolbar shows no
			// buttons for it.
			cat.removeAllButtons();
		}
		return cat;
	}

	//handle the visibility of the scroll buttons on the command button bar
	private void checkForScrollButtons()
	{
		// Before layout the viewport width is 0, so the arrows stay hidden. Example: a 400 px
		// viewport with a 520 px toolbar shows both arrows.
		boolean toobig = scrollPane.getViewport().getWidth() > 0 &&
			commandToolBar.getPreferredSize().getWidth() > scrollPane.getViewport().getWidth();
		leftButton.setVisible(toobig);
		rightButton.setVisible(toobig);
	}

	private void maybeShowButtonPopup(MouseEvent e)
	{
		//should only allow editing of buttons in editable mode
		if(e.isPopupTrigger() && editable)
		{
			popupButton = (JButton)e.getSource();
			// The button is marked selected so the user can see which one the menu acts on. The
			// menu then opens above the click point, shifted up by its own preferred height.
			popupButton.setSelected(true);  //allow user to see which button is selected
			//allows right-clicked button to be edited and deleted
			buttonPopupMenu.show(e.getComponent(),e.getX(),e.getY()-(int)buttonPopupMenu.getPreferredSize().getHeight());
		}
	}

	private JPopupMenu getButtonPopupMenu()
	{
		if(buttonPopupMenu == null)
		{
			buttonPopupMenu = new JPopupMenu();
			buttonPopupMenu.add(getEditMenuItem());
			buttonPopupMenu.add(getDeleteMenuItem());
		}
		return buttonPopupMenu;
	}

	private JMenuItem getEditMenuItem()
	{
		if(editMenuItem == null)
		{
			editMenuItem = new JMenuItem();
			editMenuItem.setText("Edit Button");
			editMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Preferences16.gif")));
			editMenuItem.setMnemonic(KeyEvent.VK_E);
			editMenuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The index comes from the right-clicked button. After the dialog returns, the
					// group is saved and rebuilt whether or not anything was changed.
					int buttonindex = Integer.parseInt(popupButton.getActionCommand());
					ButtonCategory cat = (ButtonCategory)categoryComboBox.getSelectedItem();
					EditButtonDialog ebd = new EditButtonDialog(mainFrame, true, "Edit Button", cat.getButton(buttonindex));
					ebd.show();
					try
					{
						cat.save();
					}
					catch(IOException exc)
					{
					}
					updateButtons();
				}
			});
		}
		return editMenuItem;
	}

	private JMenuItem getDeleteCategoryMenuItem()
	{
		if(deleteCategoryMenuItem == null)
		{
			deleteCategoryMenuItem = new JMenuItem();
			deleteCategoryMenuItem.setText("Delete Button Group");
			deleteCategoryMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
			deleteCategoryMenuItem.setMnemonic(KeyEvent.VK_D);
			deleteCategoryMenuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// This item is disabled by the category popup listener when no group is
					// selected or the selected group is contextual.
					ButtonCategory cat = (ButtonCategory)categoryComboBox.getSelectedItem();
					if(JOptionPane.showConfirmDialog(mainFrame,"Do you want to delete the \"" + cat + "\" button group?","Delete Button Group", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					{
						categoryModel.removeElement(cat);
						File buttonfile = cat.getButtonFile();
						try
						{
							// The group leaves the model before its file is deleted. File.delete
							// reports failure by returning false.
							buttonfile.delete();
						}
						catch(Exception exc)
						{
						}
					}
				}
			});
		}
		return deleteCategoryMenuItem;
	}

	private JMenuItem getDeleteMenuItem()
	{
		if(deleteMenuItem == null)
		{
			deleteMenuItem = new JMenuItem();
			deleteMenuItem.setText("Delete Button");
			deleteMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
			deleteMenuItem.setMnemonic(KeyEvent.VK_D);
			deleteMenuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The button is removed from the group and from the toolbar at the same index,
					// and the group is saved without a full rebuild.
					if(JOptionPane.showConfirmDialog(mainFrame, "Do you want to delete the \"" + popupButton.getText() + "\" button?","Delete Button", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					{
						int buttonindex = Integer.parseInt(popupButton.getActionCommand());
						ButtonCategory cat = (ButtonCategory)categoryComboBox.getSelectedItem();
						cat.removeButton(buttonindex);
						commandToolBar.remove(buttonindex);
						try
						{
							cat.save();
						}
						catch(Exception exc)
						{
						}
						//reindex all the buttons
						int count = commandToolBar.getComponentCount();
						// Renumbers the remaining buttons so each command again equals its
						// position. Example: after deleting index 1 of three buttons, the button
						// that held "2" now holds "1".
						for(int i=0;i<count;i++)
						{
							((JButton)commandToolBar.getComponent(i)).setActionCommand(""+i);
						}
						repaint();
					}
				}
			});
		}
		return deleteMenuItem;
	}

	/**
	 * This method initializes leftPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getLeftPanel()
	{
		if(leftPanel == null)
		{
			BorderLayout borderLayout1 = new BorderLayout();
			borderLayout1.setHgap(2);
			leftPanel = new JPanel();
			leftPanel.setLayout(borderLayout1);
			leftPanel.add(getLeftToolBar(), BorderLayout.CENTER);
		}
		return leftPanel;
	}

	/**
	 * This method initializes categoryButton
	 *
	 * @return garrovo.DropDownButton
	 */
	private DropDownButton getCategoryButton()
	{
		if(categoryButton == null)
		{
			// A plain click on this button adds a new button to the selected group, while its
			// drop-down opens the group menu.
			categoryButton = new DropDownButton();
			categoryButton.setMargin(new Insets(0, 0, 0, 0));
			categoryButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/AddButton16.gif")));
			categoryButton.setBackground(Color.white);
			categoryButton.setRequestFocusEnabled(false);
			// Disabled until the background load re-enables it.
			categoryButton.setEnabled(false);
			categoryButton.setPopup(getCategoryPopupMenu());
			categoryButton.setPopupDirection(1);
			categoryButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					EditButtonDialog ebd = new EditButtonDialog(mainFrame, true, "Add New Button");
					ebd.show();
					if(!ebd.wasCanceled())
					{
						ButtonCategory cat = (ButtonCategory)categoryComboBox.getSelectedItem();
						// The dialog builds the new button for the selected group. The group is
						// then saved and the toolbar is rebuilt.
						cat.addButton(ebd.getButton(cat));
						try
						{
							((ButtonCategory)categoryComboBox.getSelectedItem()).save();
						}
						catch(IOException exc)
						{
						}
						updateButtons();
					}
				}
			});
		}
		return categoryButton;
	}

	/**
	 * This method initializes categoryPopupMenu
	 *
	 * @return javax.swing.JPopupMenu
	 */
	private JPopupMenu getCategoryPopupMenu()
	{
		if(categoryPopupMenu == null)
		{
			categoryPopupMenu = new JPopupMenu();
			categoryPopupMenu.add(getNewCategoryMenuItem());
			categoryPopupMenu.add(getGetButtonsMenuItem());
			categoryPopupMenu.add(getEditCategoryMenuItem());
			categoryPopupMenu.add(getDeleteCategoryMenuItem());
			categoryPopupMenu.addSeparator();
			categoryPopupMenu.add(getNewButtonMenuItem());
			categoryPopupMenu.addPopupMenuListener(new PopupMenuListener()
			{
				public void popupMenuWillBecomeVisible(PopupMenuEvent e)
				{
					ButtonCategory cat = (ButtonCategory)categoryComboBox.getSelectedItem();
					// Renaming and deleting are offered only for a selected group that is not
					// contextual.
					boolean fixed = cat == null || cat.isContextual();
					editCategoryMenuItem.setEnabled(!fixed);
					deleteCategoryMenuItem.setEnabled(!fixed);
				}

				public void popupMenuCanceled(PopupMenuEvent e) { }

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
			});
			categoryPopupMenu.validate();
			categoryPopupMenu.revalidate();
		}
		return categoryPopupMenu;
	}

	/**
	 * This method initializes newCategoryMenuItem
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getNewCategoryMenuItem()
	{
		if(newCategoryMenuItem == null)
		{
			newCategoryMenuItem = new JMenuItem();
			newCategoryMenuItem.setText("New Button Group");
			newCategoryMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/AddButtonCat16.gif")));
			newCategoryMenuItem.setMnemonic(KeyEvent.VK_N);
			newCategoryMenuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Both dialogs are shown first. A cancelled name discards the whole action,
					// while an empty name keeps the name ButtonCategory gives by default.
					String newname = JOptionPane.showInputDialog(mainFrame,"Enter a name for the new button group:");
					Object[] possibleValues = { "Private", "Public" };
					Object selectedValue = JOptionPane.showInputDialog(null,
							"Pick the Button Group Visibility", "Button Group Visibility",
							JOptionPane.INFORMATION_MESSAGE, null,
							possibleValues, possibleValues[0]);
					if(newname != null)
					{
						ButtonCategory cat = new ButtonCategory(mainFrame);
						if(newname.length() > 0)
						{
							cat.setName(newname);
						}
						// The group is marked globally visible only if "Public" was picked; a
						// cancelled visibility dialog gives null, which makes it private.
						cat.setGlobalVisibility("Public".equals(selectedValue));

						// If the name is already taken, the first free suffix from " 2" upward is
						// used. Example: with "Tools" and "Tools 2" present, the new group becomes
						// "Tools 3".
						boolean found = false;
						for(int i=0;i<categoryModel.getSize();i++)
						{
							if(((ButtonCategory)categoryModel.getElementAt(i)).getName().equals(cat.name))
							{
								found = true;
								break;
							}
						}
						if(found)
						{
							int index = 2;
							boolean done = false;
							while(!done)
							{
								String tempname = cat.name + " " + index;
								found = false;
								for(int i=0;i<categoryModel.getSize();i++)
								{
									if(((ButtonCategory)categoryModel.getElementAt(i)).getName().equals(tempname))
									{
										found = true;
										break;
									}
								}
								if(!found)
								{
									cat.name = tempname;
									done = true;
								}
								index++;
							}
						}
						try
						{
							cat.save();
						}
						catch(IOException exc)
						{
						}
						// The group is added after saving. Selecting it fires the combo listener,
						// which rebuilds the toolbar for the new, empty group.
						categoryModel.addElement(cat);
						categoryComboBox.setSelectedItem(cat);
					}
				}
			});
		}
		return newCategoryMenuItem;
	}

	/**
	 * This method initializes leftToolBar
	 *
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getLeftToolBar()
	{
		if(leftToolBar == null)
		{
			leftToolBar = new JToolBar();
			leftToolBar.setFloatable(false);
			leftToolBar.add(getJPanel1());
			leftToolBar.add(getCategoryButton());
			// The JGoodies Looks header style gives the toolbar its single-header appearance.
			leftToolBar.putClientProperty(Options.HEADER_STYLE_KEY, HeaderStyle.SINGLE);
		}
		return leftToolBar;
	}

	/**
	 * This method initializes commandToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getCommandToolBar()
	{
		if(commandToolBar == null)
		{
			commandToolBar = new JToolBar();
			commandToolBar.setFloatable(false);
			commandToolBar.setBorder(null);
			commandToolBar.putClientProperty(Options.HEADER_STYLE_KEY, HeaderStyle.SINGLE);
		}
		return commandToolBar;
	}

	/**
	 * This method initializes scrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrollPane()
	{
		if(scrollPane == null)
		{
			scrollPane = new JScrollPane();
			// Both scrollbars are hidden; the arrow buttons move the horizontal scrollbar's value
			// directly.
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			scrollPane.setBorder(null);
			scrollPane.setViewportView(getCommandToolBar());
		}
		return scrollPane;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel()
	{
		if(jPanel == null)
		{
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			jPanel.add(getLeftButton(), BorderLayout.WEST);
			jPanel.add(getScrollPane(), BorderLayout.CENTER);
			jPanel.add(getJPanel2(), BorderLayout.EAST);
			// A resize can make the toolbar fit or overflow, so the arrows are checked again.
			jPanel.addComponentListener(new ComponentAdapter()
			{
				public void componentResized(ComponentEvent e)
				{
					checkForScrollButtons();
				}
			});
		}
		return jPanel;
	}

	/**
	 * This method initializes leftButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getLeftButton()
	{
		if(leftButton == null)
		{
			leftButton = new JButton();
			leftButton.setMargin(new Insets(0, 2, 0, 2));
			leftButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/tinyleftarrow.gif")));
			leftButton.setRequestFocusEnabled(false);
			leftButton.setVisible(false);
			// Pressing scrolls 15 px at once, then after 200 ms keeps scrolling every 50 ms until
			// the mouse is released. The timer task posts each step to the event thread.
			leftButton.addMouseListener(new MouseAdapter()
			{
				public void mouseReleased(MouseEvent e)
				{
					try
					{
						scrollTimerTask.cancel();
					}
					catch(Exception exc){}
				}
				public void mousePressed(MouseEvent e)
				{
					if(scrollTimer == null)
					{
						// The timer is created on the first press and shared by both arrows.
						// cleanup cancels it.
						scrollTimer = new Timer();
					}
					if(scrollLeftRunnable == null)
					{
						scrollLeftRunnable = new Runnable()
						{
							public void run()
							{
								// The scrollbar model clamps the value, so at the left edge the
								// result stays at its minimum.
								scrollPane.getHorizontalScrollBar().setValue(scrollPane.getHorizontalScrollBar().getValue()-15);
							}
						};
					}
					scrollLeftRunnable.run();
					scrollTimer.scheduleAtFixedRate(scrollTimerTask=new TimerTask()
					{
						public void run()
						{
							SwingUtilities.invokeLater(scrollLeftRunnable);
						}
					},200,50);
				}
			});
		}
		return leftButton;
	}

	/**
	 * This method initializes rightButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getRightButton()
	{
		if(rightButton == null)
		{
			rightButton = new JButton();
			rightButton.setMargin(new Insets(0, 2, 0, 2));
			rightButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/tinyrightarrow.gif")));
			rightButton.setRequestFocusEnabled(false);
			rightButton.setVisible(false);
			rightButton.addMouseListener(new MouseAdapter()
			{
				public void mouseReleased(MouseEvent e)
				{
					try
					{
						scrollTimerTask.cancel();
					}
					catch(Exception exc){}
				}
				public void mousePressed(MouseEvent e)
				{
					if(scrollTimer == null)
					{
						scrollTimer = new Timer();
					}
					if(scrollRightRunnable == null)
					{
						scrollRightRunnable = new Runnable()
						{
							public void run()
							{
								scrollPane.getHorizontalScrollBar().setValue(scrollPane.getHorizontalScrollBar().getValue()+15);
							}
						};
					}
					scrollRightRunnable.run();
					// Mirrors the left arrow, moving +15 px per step with the same 200 ms delay
					// and 50 ms period.
					scrollTimer.scheduleAtFixedRate(scrollTimerTask=new TimerTask()
					{
						public void run()
						{
							SwingUtilities.invokeLater(scrollRightRunnable);
						}
					},200,50);
				}
			});
		}
		return rightButton;
	}

	/**
	 * This method initializes editCategoryMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getEditCategoryMenuItem()
	{
		if(editCategoryMenuItem == null)
		{
			editCategoryMenuItem = new JMenuItem();
			editCategoryMenuItem.setText("Rename Button Group");
			editCategoryMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Rename16.gif")));
			editCategoryMenuItem.setMnemonic(KeyEvent.VK_R);
			editCategoryMenuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ButtonCategory cat = (ButtonCategory)categoryComboBox.getSelectedItem();
					String newname = JOptionPane.showInputDialog(mainFrame,"Enter a new name for the \"" + cat + "\" button group:",cat.name);
					if(newname != null && newname.length() > 0)
					{
						// The old file is captured before the rename so that, once the group is
						// saved under its new name, the old file can be deleted.
						File oldfile = cat.getButtonFile();
						cat.setName(newname);
						try
						{
							cat.save();
							oldfile.delete();
						}
						catch(Exception exc)
						{
						}
					}
					// Runs even when the dialog was cancelled; the combo is widened or narrowed to
					// fit the group names.
					categoryComboBox.validate();
					resizeComboBox();
				}
			});
		}
		return editCategoryMenuItem;
	}

	/***
	 * automatically resizes the button group combobox to fit the max button group name lengths
	 */
	private void resizeComboBox()
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				int max = 0;
				FontMetrics m = categoryComboBox.getFontMetrics(categoryComboBox.getFont());
				for(int i=0;i<categoryModel.getSize();i++)
				{
					try
					{
						int temp;
						// Measures each group's label with the combo's font, keeping the widest. A
						// failure on one entry skips only that entry.
						if((temp=m.stringWidth(categoryModel.getElementAt(i).toString())) > max)
						{
							max = temp;
						}
					}catch(Exception e){}
				}
				// Extra 21 px is added to the widest label. Example: a widest label of 120 px
				// gives a width of 141.
				Dimension d = new Dimension(max+21,(int)categoryComboBox.getPreferredSize().getHeight());
				// Minimum, maximum and preferred sizes are all set alike, so the surrounding
				// layouts keep the combo at exactly this width.
				categoryComboBox.setMinimumSize(d);
				categoryComboBox.setMaximumSize(d);
				categoryComboBox.setPreferredSize(d);
				categoryComboBox.setSize(d);
				categoryComboBox.revalidate();
			}
		};

		if(SwingUtilities.isEventDispatchThread())
		{
			r.run();
		}
		else
		{
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * This method initializes newButtonMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getNewButtonMenuItem()
	{
		if(newButtonMenuItem == null)
		{
			newButtonMenuItem = new JMenuItem();
			newButtonMenuItem.setMnemonic(KeyEvent.VK_A);
			newButtonMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/AddButton16.gif")));
			newButtonMenuItem.setText("Add New Button");
			newButtonMenuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Does the same as a plain click on the category drop-down button.
					EditButtonDialog ebd = new EditButtonDialog(mainFrame, true, "Add New Button");
					ebd.show();
					if(!ebd.wasCanceled())
					{
						ButtonCategory cat = (ButtonCategory)categoryComboBox.getSelectedItem();
						cat.addButton(ebd.getButton(cat));
						try
						{
							((ButtonCategory)categoryComboBox.getSelectedItem()).save();
						}
						catch(IOException exc)
						{
						}
						updateButtons();
					}
				}
			});
		}
		return newButtonMenuItem;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1()
	{
		if(jPanel1 == null)
		{
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setHgap(0);
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setVgap(1);
			jPanel1 = new JPanel();
			jPanel1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
			jPanel1.setOpaque(false);
			jPanel1.setLayout(flowLayout);
			// Holds the combo box in a left-aligned flow layout with no horizontal gap.
			jPanel1.add(getCategoryComboBox(), null);
		}
		return jPanel1;
	}

	/**
	 * This method initializes getButtonsMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getGetButtonsMenuItem()
	{
		if(getButtonsMenuItem == null)
		{
			getButtonsMenuItem = new JMenuItem();
			getButtonsMenuItem.setText("Share Button Group");
			getButtonsMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Ftp16.gif")));
			getButtonsMenuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ButtonCategory cat = (ButtonCategory)categoryComboBox.getSelectedItem();
					if(cat != null)
					{
						// The dialog is given the selected group. Only when it reports a change
						// are the groups reloaded.
						GetButtonDialog gbd = new GetButtonDialog(mainFrame, true, cat);
						gbd.setLocationRelativeTo(mainFrame);
						gbd.show();
						
						if(gbd.groupChanged())
						{
							//group has been exported/modified, so the user button groups are reloaded
							for(int i=0;i<categoryModel.getSize();i++)
							{
								ButtonCategory cat2 = (ButtonCategory)categoryModel.getElementAt(i);
								// Only the built-in node groups are kept. Every group that came
								// from a file is removed before the reload.
								if(!((cat2 instanceof NodeTypeCategory) || (cat2 instanceof NodeCategory)))
								{
									categoryModel.removeElementAt(i);
									// Steps back one place, since removing an element shifts the
									// next one into index i.
									i--;
								}
							}
							// Reloading happens in the background, so the groups are added back to
							// the model later on the event thread.
							preloadButtonGroups();  //loads in the background
							for(int i=0;i<categoryModel.getSize();i++)
							{
								if(categoryModel.getElementAt(i).equals(cat))
								{
									categoryComboBox.setSelectedIndex(i);
									break;
								}
							}
						}
					}
				}
			});
		}
		return getButtonsMenuItem;
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2()
	{
		if(jPanel2 == null)
		{
			jPanel2 = new JPanel();
			jPanel2.setLayout(new BorderLayout());
			jPanel2.add(getRightButton(), BorderLayout.WEST);
			jPanel2.add(getJPanel3(), BorderLayout.CENTER);
		}
		return jPanel2;
	}

	/**
	 * This method initializes progressBar	
	 * 	
	 * @return javax.swing.JProgressBar	
	 */
	private JProgressBar getProgressBar()
	{
		if(progressBar == null)
		{
			progressBar = new JProgressBar();
			progressBar.setString("Loading Buttons...");
			progressBar.setStringPainted(true);
		}
		return progressBar;
	}

	/**
	 * This method initializes jPanel3	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel3()
	{
		if(jPanel3 == null)
		{
			// Default GridBag constraints center the progress bar in the cell at its preferred
			// size.
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			jPanel3 = new JPanel();
			jPanel3.setLayout(new GridBagLayout());
			jPanel3.add(getProgressBar(), gridBagConstraints);
		}
		return jPanel3;
	}
	
}
