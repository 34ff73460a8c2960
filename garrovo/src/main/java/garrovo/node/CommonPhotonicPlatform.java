/*
 * Adds port-based type selection and a switching probe to TL1Node. performSwitch sends probes in
 * turn and reads the replies: a TL1-style reply morphs to a debug node, a debug-style menu or
 * error reply morphs to a known debug node, and otherwise the TID read after ";" picks another TL1
 * node. The getMy methods return the type codes used when morphing.
 */
package garrovo.node;

public class CommonPhotonicPlatform extends TL1Node {
   /**
    * Sent in place of the text "logout", per send().
    */
   public final char QUIT = 17; // ^Q
   
   private static final String TL1_DEFAULT_PORT = "23";
   private static final String TL1_ALT_DEFAULT_PORT = "10001";
   private static final String DEBUG_DEFAULT_PORT = "8888";
   
   protected boolean morphToNewDebugNode(Node fromNode) {
      try {
         // Any NodeFailedException becomes false; 117 is the same code getMyDebugType returns.
         return morph(fromNode, 117, -1);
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
   
   public void send() {
      if (currentCommand.equals("logout"))
         send(QUIT);
      else
         super.send();
   }
   
   public void postMorphSetup() {
      try {
         super.postMorphSetup();
      } catch (NodeFailedException ne) {
         // When the inherited setup fails, a fresh debug node is created instead.
         createNewDebugNode();
      }
   }
   
   protected boolean performSwitch() {
      boolean morphed = false;
      try {
         // First probe: a reply ending in "> " or ": ", or the two-character "\377\377" sequence,
         // morphs the last TL1 morph node into a debug node.
         if (waitfor(new String[] {"\377\377", "> ", ": "}, 2, true)) {
            Node foundNode = findLasttl1MorphNode();
            morphed = morphToNewDebugNode(foundNode);
            return morphed;
         }
         
         super.send(' ');
         // Second probe: a space and newline; a debug-style reply reuses the last debug morph
         // node, falling back to the first.
         super.send('\n');
         
         if (waitfor(new String[] {"Main Menu:",
               "Command not found.",
               "Not a valid command - try again",
               ": ", "$", "> "}, 2, true)) {
            Node foundNode = findLastdebugMorphNode();
            if (foundNode == null) {
               foundNode = findFirstdebugMorphNode();
            }
            morphed = morph(foundNode);
            return morphed;
         }
         
         super.send(";");
         
         if (!waitfor(new String[] {"< ", ";"}, 2)) return morphed;
         
         String tid = getTid();
         // No switch when no TID is read or it names this node.
         if (tid == null || tid.equals(name)) return morphed;
         
         Node foundNode = findtl1MorphNode(tid);
         morphed = morph(foundNode);
         return morphed;
      } catch (NodeFailedException nfe) {
      }
      return morphed;
   }
   
   protected void setPortType(String port, NodeInfo ni) {
      // Ports "23" and "10001" mean TL1 and "8888" means debug; any other port leaves portType
      // unchanged.
      if (port.equals(TL1_DEFAULT_PORT) ||
            port.equals(TL1_ALT_DEFAULT_PORT)) {
         ni.portType = NodeInfo.PORT_TYPE_TL1;
      } else if (port.equals(DEBUG_DEFAULT_PORT)) {
         ni.portType = NodeInfo.PORT_TYPE_DEBUG;
      }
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
