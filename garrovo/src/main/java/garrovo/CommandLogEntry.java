/*
 * Holds one command log record in public fields and decides whether it matches a text and date
 * filter, caching the outcome in isFilteredOut for later reads.
 */
package garrovo;

import java.util.Date;

public class CommandLogEntry
{
  public Date    timestamp;
  public String  nodename;
  public String  user;
  public String  status;
  public String  command;
  /**
   * Result of the last checkFilter call; the table's second filter pass reads this instead of
   * calling checkFilter again.
   */
  public boolean isFilteredOut = false;

//-------------

  public CommandLogEntry()
  //==========================
  { }

//------------------------------

  public CommandLogEntry(Date newTimestamp, String newNode, String newUser, String newStatus, String newCommand)
  //=============================================================================================================
  {
    timestamp = newTimestamp;
    nodename  = newNode;
    user      = newUser;
    status    = newStatus;
    command   = newCommand;
  }

//------------------------------

  public boolean checkFilter( String text, Date datefilter, boolean after )
  //======================================================================
  {
    // With no text and no date, the entry is always kept.
    if ((text == null || text.length() == 0) && datefilter == null)
    {
      isFilteredOut = false;
      return false;
    }

    // Hidden when the text occurs in none of the four string fields; an empty text matches
    // everything through indexOf, so only the date can exclude the entry.
    if ( (nodename.indexOf(text) == -1)
      && (user.indexOf(text) == -1)
      && (status.indexOf(text) == -1)
      && (command.indexOf(text) == -1))

      isFilteredOut = true;
    else if ( datefilter != null
      && (  (timestamp.compareTo(datefilter) > 0 || after)
         && (timestamp.compareTo(datefilter) < 0 || !after)))
      isFilteredOut = true;
    else
      isFilteredOut = false;

    return isFilteredOut;
  }
}
