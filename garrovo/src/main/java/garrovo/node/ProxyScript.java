package garrovo.node;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;

/**
 * Proxy that runs a script file; its fields are the script path plus the variables the script asks
 * the user for.
 */
public class ProxyScript extends Proxy
{
    protected String        filename;

    /**
     *******************************************************
     * Creates a script proxy for an existing script file.
     */
    public ProxyScript(String filename) throws FileNotFoundException
    {
        this.filename = filename;

        method = PROXY_SCRIPT;
        // The file must exist when the proxy is built; the "script" field always holds its path.
        if(!new File(filename).exists())
            throw new FileNotFoundException(filename);

        addField("script", filename);
    }

    /**
     *******************************************************
     * Prepare the proxy for script execution.  The main
     * functionality of this method is to create the variable
     * fields the user will be required to fill in upon
     * executing the script, by reading "textarg/passwordarg"
     * calls inside "filename".
     *
     * @return the complete list of variable names
     * @throws IOException if the file isn't found
     */
    public ScriptVariable [] getScriptVariables() throws IOException
    {
        removeAllFields();
        addField("script", filename);

        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
        StreamTokenizer st = new StreamTokenizer(r);

        /*
         * set up the script parser (a StreamTokenizer)
         * to help us form the variable name list
         */
        st.eolIsSignificant(true);
        st.parseNumbers();
        st.slashSlashComments(true);
        st.slashStarComments(true);
        // Underscore counts as a word character so variable names such as my_var are read as one
        // token.
        st.wordChars('_', '_');

        while(st.nextToken() != StreamTokenizer.TT_EOF)
        {
            /*
             * find a "textarg" or "passwordarg" call
             */
            if(st.ttype == StreamTokenizer.TT_WORD)
            {
                String verb = st.sval;
                if(verb.compareToIgnoreCase("textarg") == 0 ||
                    verb.compareToIgnoreCase("passwordarg") == 0)
                {
                    /*
                     * get the argument's name
                     */
                    st.nextToken();
                    // Only the form textarg "Label" name is recognised; anything else is pushed
                    // back and the rest of the line skipped.
                    if(st.ttype != '\"')
                        st.pushBack();
                    else
                    {
                        String label = st.sval;

                        /*
                         * get the variable's name
                         */
                        st.nextToken();
                        if(st.ttype != StreamTokenizer.TT_WORD)
                            st.pushBack();
                        else
                        {
                            String variableName = st.sval;
                            ScriptVariable newvar = addField(label, variableName, null);

                            if(verb.compareToIgnoreCase("passwordarg") == 0)
                                newvar.passwordarg = true;
                        }
                    }
                }
            }

            /*
             * skip to the end of this line
             */
            while(st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF)
                st.nextToken();
        }

        r.close();

        /*
         * return all of the script variables
         */
        return (ScriptVariable [])fields.toArray(new ScriptVariable[0]);
    }

    /**
     *******************************************************
     * Adds a field to the accounts.
     * @return the newly added field
     */
    @Override
    public ScriptVariable addField(String name, String value)
    {
        return super.addField(name, value);
    }

    /**
     *******************************************************
     * Get the value of a field.
     * @return the field's value
     */
    @Override
    public String getField(String name)
    {
        return super.getField(name);
    }

    /**
     *******************************************************
     * Set the value of a field.
     */
    @Override
    public void setField(String name, String value)
    {
        super.setField(name, value);
    }

    /**
     *******************************************************
     * Remove all fields from this proxy.
     */
    @Override
    public void removeAllFields()
    {
        fields.removeAllElements();
    }
}
