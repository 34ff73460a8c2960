package garrovo.node;

/**
 * Supplies the response to an intermediate prompt met during login.
 * This default implementation gives no response.
 */
public class IntermediatePromptHandler {

    public String getUserResponse(String prompt){return null;}
}
