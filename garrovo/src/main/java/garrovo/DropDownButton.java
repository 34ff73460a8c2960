package garrovo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuListener;

/**
 * This class creates a drop-down button. The drop-down button class contains a main button
 * on the left and a drop-down arrow button on the right, which displays a
 * pop-up menu.  To add menu items to the pop-up menu, use the addMenuItem()
 * method.  To add action listeners, add the action listener to the main button
 * (i.e.<br>
 * <code>DropDownButton ddbutton = new DropDownButton();</code><br>
 * <code>ddbutton.getMainButton().addActionListener(...);</code>
 *
 */
public class DropDownButton extends JButton
{

	/** A reference to this class to be used in deeper classes. */
	private DropDownButton topbutton = this;

	/**
	 * This toolbar is only used when rollover is set to <code>true</code>.
	 */
	private JToolBar toolBar = null;

	/**
	 * The main button.
	 */
	private JButton mainButton = null;

	/**
	 * The arrow button.
	 */
	private JButton arrowButton = null;

	/**
	 * The panel holding the main button and the arrow button.
	 */
	private JPanel jPanel = null;

	/**
	 * The pop-up menu.
	 */
	private JPopupMenu popup = null;

	/**
	 * Maximum number of visible menu items (unused).
	 */
	private int maxMenuItems = -1;

	/**
	 * Whether this pop-up menu should be enabled, regardless of actually
	 * having menu items in the pop-up menu.
	 */
	private boolean popupEnabled = false;

	/**
	 * This value should be set to false if the pop-up menu should be
	 * disabled completely, regardless of having menu items or setting
	 * <code>popupEnabled</code> to true.
	 */
	private boolean popupAllowed = true;

	/**
	 * The margins to place around each button.
	 */
	private Insets margin = null;

	/**
	 * The direction of the menu when shown.
	 */
	private int direction = DropDownButton.DOWN;

	/**
	 * Whether to use rollover buttons.
	 */
	private boolean useRollover = true;

	/** This value indicates that the drop-down button should display below the button. The default value. */
	public static final int DOWN = 0;

	/** This value indicates that the drop-down button should display above the button. */
	public static final int UP = 1;

	/** This value indicates that the drop-down button should display beside the button on the left. */
	public static final int LEFT = 2;

	/** This value indicates that the drop-down button should display beside the button on the right. */
	public static final int RIGHT = 3;


	/**
	 * Creates a <code>DropDownButton</code>.
	 *
	 * @param rollover whether to use rollover buttons
	 */
	public DropDownButton(boolean rollover)
	{
		// With rollover the panel sits in a non-floatable toolbar, so the buttons get toolbar
		// rollover painting. Without it the panel is added directly.
		super();
		useRollover = rollover;
		if (useRollover)
			add(getToolBar());
		else
			add(getJPanel());

		// The outer button has no border of its own, so only the two inner buttons show one.
		setBorder(null);

		if (useRollover)
			setOpaque(false);
		getModel().setRollover(useRollover);

		// The popup must exist before any visibility check calls popup.getComponentCount().
		// setupMouseListeners also needs both inner buttons, and getToolBar or getJPanel has
		// already built them.
		popup = new JPopupMenu();
		setupMouseListeners();
	}


	/**
	 * Creates a <code>DropDownButton</code> with rollover effects.
	 */
	public DropDownButton()
	{
		this(true);
	}


	/**
	 * This method accepts <code>true</code> to always allow a pop-up menu to be
	 * displayed, regardless of whether any menu items are actually in the pop-up
	 * menu, or <code>false</code> to always allow a pop-up menu to be created
	 * only if menu items are actually in the pop-up menu.
	 *
	 * @param b create the pop-up menu?
	 */
	public void setPopupEnabled(boolean b)
	{
		popupEnabled = b;
		// The arrow shows only when pop-ups are allowed and either forced on or the menu holds at
		// least one component. The same test is repeated in every method that changes the menu.
		setArrowVisible(popupAllowed && ((popupEnabled) || (popup.getComponentCount() > 0)));
	}


	/**
	 * This method accepts <code>true</code> to make pop-up menus allowable,
	 * or <code>false</code> to disable all pop-up menus regardless of other
	 * settings.
	 *
	 * @param b whether to allow pop-up menus
	 */
	public void setPopupAllowed(boolean b)
	{
		popupAllowed = b;
		// Re-runs the visibility test with the new allowed flag and the current enabled flag.
		setPopupEnabled(popupEnabled);
	}


	/**
	 * Sets the <code>popup</code> pop-up menu for this drop-down button.
	 *
	 * @param popup the pop-up menu to set
	 */
	public void setPopup(JPopupMenu popup)
	{
		this.popup = popup;
		// Listeners added through addPopupMenuListener stay on the previous popup; they do not
		// move to the new one.
		setArrowVisible(popupAllowed && ((popupEnabled) || (popup.getComponentCount() > 0)));
	}


	/**
	 * Sets the direction in which the pop-up menu should display.  Direction can be one
	 * of the following values:  DropDownButton.DOWN, DropDownButton.UP, DropDownButton.LEFT,
	 * DropDownButton.RIGHT.
	 *
	 * @param direction the direction in which to display the pop-up menu
	 */
	public void setPopupDirection(int direction)
	{
		// Adding the arrow button again moves it within jPanel. For UP and DOWN it sits to the
		// right of the main button, for LEFT and RIGHT below it. Any other value keeps the old
		// icon, and showpopup then shows nothing.
		this.direction = direction;

		if ((direction == UP) || (direction == DOWN))
			jPanel.add(getArrowRolloverButton(), BorderLayout.EAST);
		else
			jPanel.add(getArrowRolloverButton(), BorderLayout.SOUTH);

		switch (direction)
		{
			case DOWN:
				arrowButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/tinydownarrow.gif")));
				break;

			case UP:
				arrowButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/tinyuparrow.gif")));
				break;

			case LEFT:
				arrowButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/tinyleftarrow.gif")));
				break;

			case RIGHT:
				arrowButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/tinyrightarrow.gif")));
				break;
		}
	}


	/**
	 * Returns the direction in which the pop-up menu is set to display.
	 *
	 * @return the direction in which the pop-up menu shows
	 */
	public int getPopupDirection()
	{
		return direction;
	}


	/**
	 * Shows or hides the arrow button which activates the pop-up menu.
	 *
	 * @param b whether to show the arrow button
	 */
	private void setArrowVisible(boolean b)
	{
		// Even when shown, the arrow is clickable only while the main button is enabled.
		arrowButton.setEnabled(b && mainButton.isEnabled());
		arrowButton.setVisible(b);
	}


	/**
	 * Returns <code>true</code> if a pop-up menu is enabled for this button.
	 *
	 * @return <code>true</code> if a pop-up menu is enabled
	 */
	public boolean getPopupEnabled()
	{
		// popupAllowed is not part of this result, so this can return true while the arrow is
		// hidden.
		return (popupEnabled) || (popup.getComponentCount() > 0);
	}


	/**
	 * Sets whether both buttons are able to request focus.
	 *
	 * @param b whether the component is able to request focus
	 */
	public void setRequestFocusEnabled(boolean b)
	{
		super.setRequestFocusEnabled(b);
		mainButton.setRequestFocusEnabled(b);
		arrowButton.setRequestFocusEnabled(b);
	}


	/**
	 * Sets both buttons to enabled or not enabled.  If <code>popupAllowed</code>
	 * is not set to <code>true</code>, the arrow button will stay hidden, even
	 * if <code>popupEnabled</code> is set to <code>true</code>.
	 *
	 * @param b enabled?
	 */
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);

		// The inner buttons are updated later, on the event thread, with the value carried by
		// ArgRunnable. Right after this call, mainButton.isEnabled() can still return the old
		// value.
		SwingUtilities.invokeLater(new ArgRunnable(b)
		{
			public void run()
			{
				mainButton.setEnabled(getBoolean());
				arrowButton.setEnabled(getBoolean() && popupAllowed && ((popupEnabled) || (popup.getComponentCount() > 0)) && mainButton.isEnabled());
				arrowButton.setVisible(popupAllowed && ((popupEnabled) || (popup.getComponentCount() > 0)));
			}
		});
	}


	/**
	 * Sets the icon for the main button to the specified icon.
	 *
	 * @param icon the icon
	 */
	public void setIcon(Icon icon)
	{
		mainButton.setIcon(icon);
	}


	/**
	 * Sets the tool tip text on the main button.
	 *
	 * @param s the tool tip text
	 */
	public void setToolTipText(String s)
	{
		mainButton.setToolTipText(s);
	}


	/**
	 * Sets the margins to the buttons.
	 *
	 * @param m the margins
	 */
	public void setMargin(Insets m)
	{
		// This can run before mainButton exists. The margin is then kept and applied when
		// getMainRolloverButton creates the button. The arrow button always keeps zero insets.
		if (mainButton != null)
			mainButton.setMargin(m);
		else
			margin = m;
	}


	/**
	 * Returns the main button so you can add action listeners, key listeners, etc.
	 *
	 * @return the main button
	 */
	public JButton getMainButton()
	{
		return mainButton;
	}


	/**
	 * Adds a menu item to the pop-up menu for this drop-down button.
	 *
	 * @param m the menu item to add
	 */
	public void addMenuItem(JMenuItem m)
	{
		popup.add(m);
		setArrowVisible(popupAllowed && ((popupEnabled) || (popup.getComponentCount() > 0)));
	}


	/**
	 * Adds a menu item to the pop-up menu for this drop-down button at the specified index.
	 *
	 * @param m the menu item to add
	 * @param index the index at which to add the menu item
	 */
	public void addMenuItem(JMenuItem m, int index)
	{
		popup.add(m, index);
		setArrowVisible(popupAllowed && ((popupEnabled) || (popup.getComponentCount() > 0)));
	}


	/**
	 * Returns the number of components in the pop-up menu.
	 *
	 * @return the number of components
	 */
	public int getMenuComponentCount()
	{
		return popup.getComponentCount();
	}


	/**
	 * Returns the menu item in the pop-up menu at the specified index.
	 *
	 * @param index the index of the menu item to get
	 * @return the menu item in the pop-up menu at the specified index
	 */
	public JMenuItem getMenuItem(int index)
	{
		// Separators are components of the popup too, so an index that points at one fails this
		// cast.
		return (JMenuItem) popup.getComponent(index);
	}


	/**
	 * Adds a separator to the pop-up menu for this drop-down button.
	 */
	public void addSeparator()
	{
		// A separator is counted by getComponentCount in later visibility checks, but the arrow is
		// not re-evaluated here.
		popup.addSeparator();
	}


	/**
	 * Removes the menu item from the pop-up menu for this drop-down button.
	 *
	 * @param menuItem the menu item to remove
	 */
	public void removeMenuItem(JMenuItem menuItem)
	{
		popup.remove(menuItem);
		setArrowVisible(popupAllowed && ((popupEnabled) || (popup.getComponentCount() > 0)));
	}


	/**
	 * Removes the menu item at the specific index from the pop-up menu
	 * for this drop-down button.
	 *
	 * @param index the index of the menu item to remove
	 */
	public void removeMenuItem(int index)
	{
		popup.remove(index);
		setArrowVisible(popupAllowed && ((popupEnabled) || (popup.getComponentCount() > 0)));
	}


	/**
	 * Removes all menu items from the pop-up menu.
	 */
	public void removeAllMenuItems()
	{
		popup.removeAll();
		// The arrow is hidden even when popupEnabled is true, until the next call that re-runs the
		// visibility test.
		setArrowVisible(false);
	}


	/**
	 * Adds a listener to listen for when the pop-up menu is shown or hidden.
	 *
	 * @param l the listener to add
	 */
	public void addPopupMenuListener(PopupMenuListener l)
	{
		popup.addPopupMenuListener(l);
	}


	/**
	 * Creates, sets up, and returns the toolbar that this button uses when rollovers
	 * are on.
	 *
	 * @return the toolbar for this button
	 */
	private JToolBar getToolBar()
	{

		if (toolBar == null)
		{
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.setRollover(useRollover);
			if (useRollover)
				toolBar.setOpaque(false);
			toolBar.add(getJPanel());
			toolBar.setMargin(new Insets(0, 0, 0, 0));
			toolBar.setBorder(null);
		}

		return toolBar;
	}


	/**
	 * Returns the main left button, setting up its action listener as
	 * necessary.
	 *
	 * @return the main button
	 */
	private JButton getMainRolloverButton()
	{

		if (mainButton == null)
		{
			mainButton = new JButton();
			if (useRollover)
				mainButton.setOpaque(false);
			if (margin != null)
				mainButton.setMargin(margin);

			mainButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Clicks on the main button are re-fired as action events of this component,
					// so listeners added to the DropDownButton itself also receive them.
					topbutton.fireActionPerformed(e);
				}
			});
		}

		return mainButton;
	}


	/**
	 * Returns the arrow button, setting up its action listener as necessary.
	 *
	 * @return the arrow button
	 */
	private JButton getArrowRolloverButton()
	{

		if (arrowButton == null)
		{
			arrowButton = new JButton();
			// The arrow starts with the down icon and disabled. A menu item or setPopupEnabled is
			// needed before it can be used.
			arrowButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/tinydownarrow.gif")));
			arrowButton.setMargin(new Insets(0, 0, 0, 0));
			if (useRollover)
				arrowButton.setOpaque(false);
			arrowButton.setEnabled(false);
			arrowButton.setFocusPainted(false);

			arrowButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					showpopup();
				}});
		}

		return arrowButton;
	}


	/**
	 * Displays the pop-up menu on the screen in the direction specified.
	 */
	public void showpopup()
	{
		// The position is given in the parent's coordinates relative to this component. For UP
		// with a button at y=40 and a popup 100 high, the popup is placed at y=-60, so its bottom
		// edge meets the button's top. LEFT subtracts the width the same way.
		Dimension size = popup.getPreferredSize();

		switch (direction)
		{
			case DOWN:
				popup.show(topbutton.getParent(), topbutton.getX(), topbutton.getY() + topbutton.getHeight());
				break;

			case UP:
				popup.show(topbutton.getParent(), topbutton.getX(), topbutton.getY() - (int) size.getHeight());
				break;

			case LEFT:
				popup.show(topbutton.getParent(), topbutton.getX() - (int) size.getWidth(), topbutton.getY());
				break;

			case RIGHT:
				popup.show(topbutton.getParent(), topbutton.getX() + topbutton.getWidth(), topbutton.getY());
				break;
		}
	}


	/**
	 * This method sets up the mouse listeners to track when the mouse enters/exits
	 * the button area.
	 */
	private void setupMouseListeners()
	{

		// One listener drives the rollover of both buttons, so the pair highlights as a single
		// control.
		MouseListener l = new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				if (useRollover)
				{
					mainButton.getModel().setRollover(true);
					arrowButton.getModel().setRollover(true);
				}
			}


			public void mouseExited(MouseEvent e)
			{
				if (useRollover)
				{
					mainButton.getModel().setRollover(false);
					arrowButton.getModel().setRollover(false);
				}
			}
		};

		mainButton.addMouseListener(l);
		arrowButton.addMouseListener(l);
	}


	/**
	 * Creates and returns the panel holding the main button and the arrow button.
	 *
	 * @return a panel containing the drop-down button
	 */
	private JPanel getJPanel()
	{

		if (jPanel == null)
		{
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			jPanel.setOpaque(false);
			// The main button in CENTER takes the remaining width, and the arrow starts at EAST,
			// as for DOWN.
			jPanel.add(getMainRolloverButton(), BorderLayout.CENTER);
			jPanel.add(getArrowRolloverButton(), BorderLayout.EAST);
		}

		return jPanel;
	}


	/**
	 * Sets the main button text to the specified text.
	 *
	 * @param s the text to display on the main button
	 */
	public void setText(String s)
	{
		mainButton.setText(s);
	}

}
