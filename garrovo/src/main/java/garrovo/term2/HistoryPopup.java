package garrovo.term2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements the popup for command history.
 */
public class HistoryPopup extends JWindow
{
    private JScrollPane scrollPane;
    private JList list;
    private HistoryModel model;

    /** These are the users of this class that are interested in selection */
    private Vector<HistoryListener> historyListeners = new Vector<HistoryListener>();

    private boolean abovePrompt = true;

    /**
     * Creates instance
     * @param owner    the container that created this object (to help maintain Z-order)
     * @param model    the data structure associated with the command history
     */
    public HistoryPopup(Frame owner, HistoryModel model)
    {
       super(owner);
       this.model = model;
       initComponents();

       // Set preferences
       list.setBackground(new Color(230, 230, 230));
    }

    /**
     * Initializes the component by laying out GUI widgets and attaching events.
     */
    private void initComponents()
    {
        JPanel contentPane = new JPanel();
        scrollPane = new JScrollPane();
        list = new JList();

        // The popup never takes focus, so keystrokes keep going to the terminal while it is shown.
        setFocusableWindowState(false);
        contentPane.setLayout(new BorderLayout());
        contentPane.setRequestFocusEnabled(false);
        contentPane.setBorder(new CompoundBorder(new LineBorder(new Color(0, 0, 0), 1, true),
                                                 new EmptyBorder(new Insets(2, 2, 2, 2))));
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setRequestFocusEnabled(false);
        list.setModel(model);
        list.setRequestFocusEnabled(false);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Shows at most 10 rows; an empty history gives a visible row count of 0.
        list.setVisibleRowCount(Math.min(model.getSize(), 10));

        list.addListSelectionListener(new ListSelectionListener()
        {
                public void valueChanged(ListSelectionEvent e)
                {
                      // A cleared selection fires valueChanged with a null value, which is not
                      // reported as a choice.
                      if(list.getSelectedValue() != null)  // initialized to null value
                         fireCommandChosen((String)list.getSelectedValue());
                }
        });
        list.addMouseListener(new MouseAdapter()
        {
                public void mouseClicked(MouseEvent e)
       		    {
       		        super.mouseClicked(e);
       		        // A single click only selects an item, which is reported as chosen; a double
       		        // click executes it and hides the popup.
       		        if(e.getClickCount() == 2)
       		        {
       		        	fireCommandExecuted((String)list.getSelectedValue());
       		        	setVisible(false);
       		        }
       		    }
       	});
        scrollPane.setViewportView(list);
        contentPane.add(scrollPane, BorderLayout.CENTER);

        setContentPane(contentPane);
    }

    /**
     * Convenience routine for the TermArea's frequent need to add a command to the history
     * while keeping things sync'd up.
     */
    public void addCommand(String command)
    {
       // Adds through the model so the list and the model stay in step, then recomputes the height
       // and clears the selection.
       model.add(command);  // Mimicing data so that selections are aligned
       list.setVisibleRowCount(Math.min(model.getSize(), 10));
       gotoLast();
    }

    /** Returns the number of commands in the history */
    public int getCount()
    {
        return model.getSize();
    }

    public String getLast()
    {
        if(model.getSize() > 0)
            return (String)model.getElementAt(model.getSize() - 1);
        else
            return null;
    }

    /**
     * Finds the latest (when searching backwards) matching command for a given prefix.
     * This search prevents having to keep some kind of iterator on where we last stopped.
     *
     * @param prefix    the string to match on (case-insensitive)
     * @return          the first match found working backwards, or null if no match
     */
    public String findMatch(String prefix)
    {
        int prefixLength = prefix.length();

        try
        {
            for(int i = model.getSize() - 1; i >= 0; i--)
            {
                String entry = model.getElementAt(i).toString();
                // Compares only the first prefix-length characters of each entry; an entry shorter
                // than the prefix cannot match, and an empty prefix matches the newest entry.
                if(entry.length() > prefixLength)
                    entry = entry.substring(0, prefixLength);
                if(entry.equalsIgnoreCase(prefix))
                    return model.getElementAt(i).toString();
            }
            return null;
        }
        catch(ArrayIndexOutOfBoundsException e)  // list of commands has changed so iterator doesn't point to where it used to
        {
            return null;
        }
    }    
    
    /** Replaces last command in model with the specified String */
    public void replaceLast(String s)
    {
    	model.replaceLast(s);
    }

    /** Clears the selection and scrolls to the last entry */
    public void gotoLast()
    {
       // List changes are deferred to the Swing event thread because callers may be on other
       // threads.
       SwingUtilities.invokeLater(new Runnable()
       {
           public void run()
           {
               list.clearSelection();
               list.ensureIndexIsVisible(model.getSize() - 1);
           }
       });
    }

    /**
     * Moves the selected item back one item.
     * If nothing is selected, the last entry is selected.
     */
    public void previous()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
           public void run()
           {
               int index = list.getSelectedIndex();
               // At index 0 the selection stays on the first entry; with no selection it starts
               // from the newest.
               if(index > 0)
               {
                   list.setSelectedIndex(index - 1);
                   list.ensureIndexIsVisible(index - 1);
               }
               else if(index == -1)
               {
                   list.setSelectedIndex(model.getSize() - 1);
                   list.ensureIndexIsVisible(model.getSize() - 1);
               }
           }
        });
    }

    /** Moves the selected item forward one item (towards end of list) if not at end.
     *  However, if we're already at "end of list", then move to "after the end of list".
     *  @return true if the selection was moved forward, false if it moved after the end
     */
    public boolean next()
    {
        // Checked on the calling thread and again inside the runnable, because the selection may
        // change before the runnable runs. Moving past the last entry clears the selection and
        // returns false.
        if(list.getSelectedIndex() < model.getSize() - 1)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                   int index = list.getSelectedIndex();
                   if(index < model.getSize() - 1)
                   {
                       list.setSelectedIndex(index + 1);
                       list.ensureIndexIsVisible(index + 1);
                   }
                }
            });
            return true;
        }
        else
            gotoLast();
            
        return false;
    }

    public String getSelectedCommand()
    {
       try
       {
           // With no selection the index is -1, so the lookup throws and null is returned.
           return (String)model.getElementAt(list.getSelectedIndex());
       }
       catch(Exception e)
       {
           return null;
       }
    }

    public void addHistoryListener(HistoryListener listener)
    {
        historyListeners.add(listener);
    }

     public void removeHistoryListener(HistoryListener listener)
     {
       historyListeners.remove(listener);
     }

     private void fireCommandChosen(String command)
     {
         for(int i = 0; i < historyListeners.size(); i++)
              historyListeners.get(i).commandChosen(command);
     }

     private void fireCommandExecuted(String command)
     {
         for(int i = 0; i < historyListeners.size(); i++)
              historyListeners.get(i).commandExecuted(command);
     }
     
     public void setAbovePrompt(boolean b) 
     {
         abovePrompt = b;
     }
     
     public boolean isAbovePrompt() 
     {
         return abovePrompt;
     }
    }
