/*
 * Provides a drop-down Connect button whose popup menu offers ways to make a connection. Choosing
 * a menu item fires the button's own action event. Listeners find out which choice was made by
 * reading the getter flags while that event is being handled. The add-to-current, new-tab and
 * separate-tabs items each set their flag only for the span of fireActionPerformed. The this-tab
 * item sets no flag, so every getter reads false for it. The setAllowed methods choose which items
 * are visible and enabled.
 */
package garrovo.connect;

import garrovo.DropDownButton;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ConnectButton extends DropDownButton {
	// variables declaration
	private JPopupMenu connectPopupMenu;
	private JMenuItem addToCurrentMenuItem;
	private JMenuItem newTabMenuItem;
	private JMenuItem separateTabsMenuItem;
	private JMenuItem thisTabMenuItem;
	private boolean addToCurrentConnections = false;
	private boolean connectInNewTab = false;
	private boolean connectInSeparateTabs = false;

	// end of variables declaration

	/**
	 * Creates new form ConnectButton
	 */
	public ConnectButton() {
		super(false);
		setText("Connect");
		// Starts disabled; the owner has to enable it once a connection can be made.
		setEnabled(false);
		setFocusPainted(false);

		connectPopupMenu = new JPopupMenu();
		thisTabMenuItem = new JMenuItem();
		addToCurrentMenuItem = new JMenuItem();
		newTabMenuItem = new JMenuItem();
		separateTabsMenuItem = new JMenuItem();

		addToCurrentMenuItem.setText("Add to Current Connections");
		addToCurrentMenuItem.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addToCurrentMenuItemActionPerformed(evt);
			}
		});
		connectPopupMenu.add(addToCurrentMenuItem);

		thisTabMenuItem.setText("Connect in Current CLI Tab");
		thisTabMenuItem.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				thisTabMenuItemActionPerformed(evt);
			}
		});
		// The this-tab item stays hidden and disabled until setThisTabAllowed(true) is called.
		thisTabMenuItem.setEnabled(false);
		thisTabMenuItem.setVisible(false);
		connectPopupMenu.add(thisTabMenuItem);

		newTabMenuItem.setText("Connect in a New CLI Tab");
		newTabMenuItem.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				newTabMenuItemActionPerformed(evt);
			}
		});
		connectPopupMenu.add(newTabMenuItem);

		separateTabsMenuItem.setText("Connect in Separate CLI Tabs");
		// The separate-tabs item starts disabled but still visible until setSeparateTabsAllowed is
		// called.
		separateTabsMenuItem.setEnabled(false);
		separateTabsMenuItem.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				separateTabsMenuItemActionPerformed(evt);
			}
		});
		connectPopupMenu.add(separateTabsMenuItem);

		setPopup(connectPopupMenu);
	}

	/**
	 * Enables and shows the item, or disables and hides it, in one step, so a disallowed choice is
	 * never left visible but unusable.
	 */
	public void setAddToCurrentAllowed(boolean b) {
		addToCurrentMenuItem.setEnabled(b);
		addToCurrentMenuItem.setVisible(b);
	}

	public void setSeparateTabsAllowed(boolean b) {
		separateTabsMenuItem.setEnabled(b);
		separateTabsMenuItem.setVisible(b);
	}

	public void setThisTabAllowed(boolean b) {
		thisTabMenuItem.setEnabled(b);
		thisTabMenuItem.setVisible(b);
	}

	private void addToCurrentMenuItemActionPerformed(final java.awt.event.ActionEvent evt) {
		// Each flag is cleared again once the action has been fired, so a choice only holds for
		// the event it was made with.
		addToCurrentConnections = true;
		fireActionPerformed(evt);
		addToCurrentConnections = false;
	}

	private void newTabMenuItemActionPerformed(final java.awt.event.ActionEvent evt) {
		connectInNewTab = true;
		fireActionPerformed(evt);
		connectInNewTab = false;
	}

	private void separateTabsMenuItemActionPerformed(final java.awt.event.ActionEvent evt) {
		connectInSeparateTabs = true;
		fireActionPerformed(evt);
		connectInSeparateTabs = false;
	}

	/**
	 * No flag is set here, so during this event getAddToCurrentConnections, getConnectInNewTab and
	 * getConnectInSeparateTabs all return false.
	 */
	private void thisTabMenuItemActionPerformed(final java.awt.event.ActionEvent evt) {
		fireActionPerformed(evt);
	}

	/**
	 * True only while listeners are running for the add-to-current item's event, so it must be
	 * read inside actionPerformed and not afterwards.
	 */
	public boolean getAddToCurrentConnections() {
		return addToCurrentConnections;
	}

	public boolean getConnectInNewTab() {
		return connectInNewTab;
	}

	public boolean getConnectInSeparateTabs() {
		return connectInSeparateTabs;
	}
}
