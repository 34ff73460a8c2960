/*
 * Draws PathEntry items in a list, choosing an icon by entry type and optionally indenting by
 * level. A single label is reused for every cell, so each call resets the text, icon, border and
 * colours before it is returned. The icons are loaded once from the classpath when the renderer is
 * built.
 */
package garrovo.ftp.ftpgui;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * The Class PathEntryRenderer.
 */
public class PathEntryRenderer
 extends JLabel
 implements ListCellRenderer
{
    
    /** The icons for each path entry type. */
    private ImageIcon foldericon, driveicon, mydocsicon, desktopicon, homeicon;
    
    /** The entry. */
    private PathEntry entry;
    
    /** The indent. */
    private boolean indent;

    /**
     * Instantiates a new path entry renderer.
     */
    public PathEntryRenderer()
    {
        foldericon=new ImageIcon(getClass().getResource("/garrovo/images/Folder16.gif"));
        driveicon=new ImageIcon(getClass().getResource("/garrovo/images/HardDrive.gif"));
        mydocsicon=new ImageIcon(getClass().getResource("/garrovo/images/MyDocuments.gif"));
        desktopicon=new ImageIcon(getClass().getResource("/garrovo/images/Desktop.gif"));
        homeicon=new ImageIcon(getClass().getResource("/garrovo/images/Home16.gif"));
        indent=false;
        // The label must be opaque, or the selection background set below would not be painted.
        setOpaque(true);
    }

    /* (non-Javadoc)
     * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
     */
    public Component getListCellRendererComponent(JList list,Object obj,int index,boolean isSelected,boolean cellHasFocus)
    {
        try
        {
            // A non-PathEntry value throws ClassCastException, and the catch block then shows its
            // toString text.
            entry=(PathEntry)obj;
            if(entry==null)
            {
                // A null value returns the label unchanged, still holding the previous cell's
                // text, icon and colours.
                return this;
            }
            setText(entry.label);
            switch(entry.type)
            {
                case PathEntry.FOLDER:
                // Unknown type values share the folder icon.
                default:
                    setIcon(foldericon);
                    break;
                case PathEntry.DRIVE:
                    setIcon(driveicon);
                    break;
                case PathEntry.MYDOCUMENTS:
                    setIcon(mydocsicon);
                    break;
                case PathEntry.DESKTOP:
                    setIcon(desktopicon);
                    break;
                case PathEntry.HOME:
                    setIcon(homeicon);
                    break;
            }
            // The indent is 10 pixels per level, so a level-2 entry starts 20 pixels in.
            if(indent)
                setBorder(new EmptyBorder(0,entry.level * 10,0,0));
            else
                setBorder(null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            setText(obj.toString());
            setBorder(null);
        }
        // Colours are set even after a failed cast, so fallback cells still show the selection
        // state.
        if(isSelected)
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
     * Sets the indent.
     *
     * @param b the new indent
     */
    public void setIndent(boolean b)
    {
        // Takes effect only on cells rendered after this call.
        indent=b;
    }
}
