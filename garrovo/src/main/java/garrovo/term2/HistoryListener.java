package garrovo.term2;

/**
 * Receives selections from a HistoryPopup, which reports a choice first and an execution
 * separately.
 */
public interface HistoryListener
{
   /** Called when command is chosen by user but has not been executed */
   public void commandChosen(String item);

   /** Called after command has been "executed" by user */
   public void commandExecuted(String command);
}
