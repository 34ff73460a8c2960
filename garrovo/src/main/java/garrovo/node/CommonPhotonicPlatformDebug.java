/*
 * Debug-side counterpart that recognizes prompts of the form "word>" and switches back to TL1.
 * performSwitch sends ";", reads the TID and morphs to the matching TL1 node, creating one when
 * none is found; any NodeFailedException leaves the result false.
 */
package garrovo.node;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonPhotonicPlatformDebug extends DebugNode {
   /**
    * Matches a word followed by '>' anywhere in a line, e.g. "shelf1>" captures "shelf1".
    */
   Pattern flightPromptPattern = Pattern.compile("(\\w+)>");
   
   protected boolean createNewTL1Node() {
      try {
         return morph(107, -1 );
      } catch (NodeFailedException nfe) {
      }
      return false;
   }
   
   protected boolean createNewDebugNode() {
      try {
         return morph(117, -1);
      } catch (NodeFailedException nfe) {
      }
      return false;
   }
   
   /// check the line for a next prompt, this includes non "flight-" prompts
   
   protected boolean checkForNextDebugPrompt(String responseLine) {
      boolean found = false;
      
      // get the latest debug name
      
      Matcher flightMatcher = flightPromptPattern.matcher(responseLine);
      if (flightMatcher.find()) {
         found = true;
         // The captured word is recorded as the info string; lines without such a prompt fall back
         // to the parent check.
         if (flightMatcher.groupCount() > 0)
            setInfoString(flightMatcher.group(1));
      } else
         found = super.checkForNextDebugPrompt(responseLine);
      
      return found;
   }
   
   protected boolean performSwitch() {
      boolean morphed = false;
      try {
         super.send(";");
         if (!waitfor(new String[] { "< ", ";" }, 2)) return morphed;
         String tid = getTid();
         Node foundNode = findtl1MorphNode(tid);
         if (foundNode == null) {
            morphed = createNewTL1Node();
         } else
            morphed = morph(foundNode);
         return morphed;
      } catch (NodeFailedException nfe) {
      }
      return morphed;
   }
   
   protected void setPortType(String port, NodeInfo ni) {
      // Port type is left unchanged for any port.
      return;
   }
   
   public int getMyDebugType() {
      return 117;
   }
   
   public int getMyNNCLIType() {
      return 101;
   }
   
   public int getMyTL1Type() {
      return 107;
   }
}
