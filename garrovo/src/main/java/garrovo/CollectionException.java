/*
 * Checked exception that adds nothing to Exception beyond constructors with and without a message.
 */
package garrovo;

//------------------------------------------------------------------------

public class CollectionException extends Exception
//####################
{
    public CollectionException()
    {}

    public CollectionException(String msg)
    {
        super(msg);
    }

}

//########################################
