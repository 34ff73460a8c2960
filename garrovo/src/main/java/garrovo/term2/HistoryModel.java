package garrovo.term2;

import java.util.Collection;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * List model for the command history popup; the newest command is last in the list.
 */
public class HistoryModel extends AbstractListModel
{
   private Vector<String> commandHistory = new Vector<String>();

   /** Maximum number of user commands that will be saved */
   private int historySize = 50;

   /** Required to maintain list in the popup. */
   public int getSize()
   {
       return commandHistory != null ? commandHistory.size() : 0;
   }

   /** Required to maintain list in the popup. */
   public Object getElementAt(int index)
   {
       return commandHistory.get(index);
   }

   /**
    * Adds a command to the end of the list, removing earlier copies of it.
    * Nothing is added if the command is empty or equals the last entry.
    */
   public void add(String newUserCommand)
   {
       newUserCommand = newUserCommand.trim();
       // Input is trimmed first; a blank command or one equal to the most recent entry is dropped.
       if(newUserCommand.length() > 0 &&
         (commandHistory.size() == 0 || commandHistory.get(commandHistory.size()-1).toString().compareTo(newUserCommand) != 0))
       {
           ListIterator<String> iterator = commandHistory.listIterator(0);

           // Earlier copies are removed so each command appears once, at its newest position. For
           // example "ls, cd, ls" plus "cd" becomes "ls, cd".
           while(iterator.hasNext())
               if(iterator.next().compareTo(newUserCommand) == 0)
                   iterator.remove();

           commandHistory.add(newUserCommand);
           // The oldest entries are dropped until at most historySize remain.
           while(commandHistory.size() > historySize)
               commandHistory.remove(0);
       }
       // Listeners are notified even when nothing was added.
       fireContentsChanged(this, 0, commandHistory.size());
   }

   /** Replaces entire command history with that of a new list */
   public void setHistoryList(Collection<String> commands)
   {
       // Copies the collection, so later changes to it are not reflected here; historySize is not
       // applied to it.
       commandHistory = new Vector<String>(commands);
       fireContentsChanged(this, 0, commandHistory.size());
   }

   /** Sets the number of commands saved.  Note that any existing commands are NOT purged. */
   public void setHistorySize(int size)
   {
       historySize = size;
   }

   /** Replaces the last command in the history with the specified command */
   public void replaceLast(String command)
   {
      if(commandHistory.size() > 0)
      {
          commandHistory.remove(commandHistory.size() - 1);
          commandHistory.add(command);
          fireContentsChanged(this, commandHistory.size() - 1, commandHistory.size());
      }
   }

   /** Removes a command from the list by index */
   public void remove(int index)
   {
       commandHistory.remove(index);
       fireIntervalRemoved(this, index, index);
   }

   /** Empties entire command history list */
   public void clear()
   {
       commandHistory.clear();
       fireContentsChanged(this, 0, commandHistory.size());
   }

   /** Triggers a rebuild (update) of GUI widgets */
   public void rebuild()
   {
      fireContentsChanged(this, 0, commandHistory.size());
   }

   /** Retrieves current command history */
   public Vector<String> getHistory()
   {
       return commandHistory;
   }
}
