/*
 * A checked exception that carries an optional message and nothing else.
 */
package garrovo.node;

public class IncompleteEscapeSequenceException extends Exception
{
    public IncompleteEscapeSequenceException()
    {
        super();
    }

    public IncompleteEscapeSequenceException(String msg)
    {
        super(msg);
    }
}
