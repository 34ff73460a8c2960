/*
 * Renders address books as icon-plus-name cells for both JList and JTable by reconfiguring this
 * one label on every call and returning it. Each call casts the value to AddressBook, sets its
 * name as the text, and picks an icon from its flags in a fixed order. Values that fail the cast
 * are shown by their string, with a book icon for names ending in ".abk" and a folder icon
 * otherwise. Both methods then apply the selection or normal colours of the hosting component.
 */
package garrovo;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

public class AddressBookRenderer
        extends JLabel
        implements ListCellRenderer,
        TableCellRenderer
{

    /**
     * Each renderer instance loads its own copies of these six icons from the classpath once, at
     * construction.
     */
    private ImageIcon badpasswordIcon = new ImageIcon(getClass().getResource("/garrovo/images/AddressBookBadPassword16.gif"));
    private ImageIcon newIcon = new ImageIcon(getClass().getResource("/garrovo/images/New16.gif"));
    private ImageIcon passwordIcon = new ImageIcon(getClass().getResource("/garrovo/images/Password16.gif"));
    private ImageIcon bookIcon = new ImageIcon(getClass().getResource("/garrovo/images/AddressBookNoPassword16.gif"));
    private ImageIcon xIcon = new ImageIcon(getClass().getResource("/garrovo/images/AddressBookX16.gif"));
    private ImageIcon folderIcon = new ImageIcon(getClass().getResource("/garrovo/images/Folder16.gif"));

    /**
     * Holds whichever address book was rendered last; it is overwritten on each call.
     */
    private AddressBook book;

    /**
     * Constructor
     */
    public AddressBookRenderer()
    {
        setFont(getFont().deriveFont(Font.PLAIN));
        // Makes the label paint its background, which is needed for the selection colours set
        // below to be visible.
        setOpaque(true);
    }



    /**
     * Because the same label is returned for every row, every path sets both text and icon so
     * nothing carries over from the previous row.
     */
    public Component getListCellRendererComponent(
            JList list,
            Object obj,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
    {

        try
        {
            // Icon precedence: a bad password wins over everything, then a never-opened book, then
            // a failed auto-update, then a non-empty encryption password, else the plain book
            // icon.
            book = (AddressBook) obj;
            // Set the text value to the name of the Address Book
            setText(book.toString());

            // Set the Icon
            if (book.badPassword)
            {
                setIcon(badpasswordIcon);
            }
            else if (!book.openedBefore)
            {
                setIcon(newIcon);
            }
            else if (book.autoupdateFailed)
            {
                // display red X to indicate a problem
                setIcon(xIcon);
            }
            else if ((book.encryptionPassword != null) && (book.encryptionPassword.length > 0))
            {
                // This book has a password
                setIcon(passwordIcon);
            }
            else
            {
                setIcon(bookIcon);
            }

        }
        catch (ClassCastException e)
        {
            // Reached when the list holds something other than an AddressBook, such as a file or
            // folder entry.
            setText(obj.toString());
            if (obj.toString().endsWith(".abk"))
            {
                setIcon(bookIcon);
            }
            else
            {
                setIcon(folderIcon);
            }
        }
        catch (NullPointerException e)
        {
            // A null list value casts without error but fails on toString, so it gets an empty
            // name with the plain book icon.
            setText("");
            setIcon(bookIcon);
        }

        // Colours come from the list itself, so the cell follows the list's current look.
        if (isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        return this;
    }

    /**
     * Follows the same steps as the list version, except that a null value has no fallback here,
     * and any non-null password array, even an empty one, gets the password icon.
     */
    public Component getTableCellRendererComponent(
            JTable table,
            Object obj,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int col)
    {

        try
        {
            book = (AddressBook) obj;
            // Set the text value to the name of the Address Book
            setText(book.toString());

            // Set the Icon
            if (book.badPassword)
            {
                setIcon(badpasswordIcon);
            }
            else if (!book.openedBefore)
            {
                setIcon(newIcon);
            }
            else if (book.autoupdateFailed)
            {
                // display red X to indicate a problem
                setIcon(xIcon);
            }
            else if (book.encryptionPassword != null)
            {
                // This book has a password
                setIcon(passwordIcon);
            }
            else
            {
                setIcon(bookIcon);
            }

        }
        catch (ClassCastException e)
        {
            setText(obj.toString());
            if (obj.toString().endsWith(".abk"))
            {
                setIcon(bookIcon);
            }
            else
            {
                setIcon(folderIcon);
            }
        }

        if (isSelected)
        {
            setBackground(table.getSelectionBackground());
            setForeground(table.getSelectionForeground());
        }
        else
        {
            setBackground(table.getBackground());
            setForeground(table.getForeground());
        }

        return this;
    }

}
