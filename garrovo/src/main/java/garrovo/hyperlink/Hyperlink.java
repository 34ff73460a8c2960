package garrovo.hyperlink;

import garrovo.term2.TermPosition;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

/**
 * The Class Hyperlink.
 */
public class Hyperlink
{
    
    /** The start and end positions. */
    public TermPosition start=null,end=null;
    
    /** The prefix and sufix. */
    public String prefix=null,sufix=null;
    
    /** The reference. */
    public String reference=null;
    
    /** The selected. */
    public boolean selected=false;
    
    /** The command. */
    public String command=null;
    
    /** The autorun. */
    public boolean autorun=false;
    
    /** The edit. */
    public boolean edit=false;
    
    /** The ontreechange. */
    public String ontreechange=null;
    
    /** The ref object. */
    public Object refObject=null; 
    
    /** The batch. */
    public boolean batch=false;
    
    /** The connect. */
    public boolean connect=false;
    
    /** The cliscript. */
    public boolean cliscript=false;

    /**
     * Instantiates a new hyperlink.
     */
    public Hyperlink() {}

    /**
     * Instantiates a new hyperlink.
     *
     * @param start the start
     * @param refObject the ref object
     * @param end the end
     */
    public Hyperlink(TermPosition start,Object refObject, TermPosition end)
    {
        this.start=start;
        this.end=end;
        this.refObject=refObject;
    }

    /**
     * Instantiates a new hyperlink.
     *
     * @param start the start
     * @param end the end
     * @param descriptor the descriptor
     */
    public Hyperlink(TermPosition start, TermPosition end,String descriptor)
    {
        this.start=start;
        this.end=end;
        // A null descriptor leaves every option at its default.
        if(descriptor==null)
            return;
        boolean error=false;
        if(descriptor.startsWith("<"))
            descriptor=descriptor.substring(1);
        if(descriptor.endsWith(">"))
            descriptor=descriptor.substring(0,descriptor.length()-1);
        // Double every backslash before tokenizing.
        for(int i=0; i < descriptor.length(); i++)
        {
            if(descriptor.charAt(i) == '\\')
            {
                // An escape character has been found.  Add a '\' character here.
                descriptor = descriptor.substring(0,i+1) + '\\' + descriptor.substring(i+1);
                i++;
            }
        }
        StreamTokenizer tok=new StreamTokenizer(new StringReader(descriptor));
        tok.resetSyntax();
        tok.wordChars('a', 'z');
        tok.wordChars('A', 'Z');
        // Characters 160 to 255 count as word characters so accented letters stay inside words.
        tok.wordChars(160, 255);
        tok.wordChars('0','9');
        tok.wordChars('-','-');
        tok.wordChars('/','/');
        tok.whitespaceChars(0,' ');
        // The slash is a word character and also a comment character; an unquoted slash thus
        // starts a comment.
        tok.commentChar('/');
        tok.quoteChar('\"');
        tok.quoteChar('\'');
        try
        {
            // Parsing stops at the first error; values parsed before it are kept.
            while(tok.nextToken()!=StreamTokenizer.TT_EOF && !error)
            {
                switch(tok.ttype)
                {
                    case StreamTokenizer.TT_WORD:
                        // The keyword checks are not exclusive, so after an href or prefix value
                        // the following checks test that value's text too.
                        if(tok.sval.equalsIgnoreCase("href"))
                        {
                            // A keyword must be followed directly by '=', and then by a word or a
                            // double-quoted string; a single-quoted value counts as an error.
                            if(tok.nextToken()=='=')
                            {
                                tok.nextToken();
                                if(tok.ttype!=StreamTokenizer.TT_WORD && tok.ttype!='"')
                                    error=true;
                                else
                                {
                                    buildReference(tok);
                                    reference=reference_buf.toString();
                                }
                            }
                            else
                                error=true;
                        }
                        if(tok.sval==null)
                            break;
                        if(tok.sval.equalsIgnoreCase("prefix"))
                        {
                            if(tok.nextToken()=='=')
                            {
                                tok.nextToken();
                                if(tok.ttype!=StreamTokenizer.TT_WORD && tok.ttype!='"')
                                    error=true;
                                else
                                    prefix=tok.sval;
                            }
                            else
                                error=true;
                        }

                        if(tok.sval==null)
                            break;
                        if(tok.sval.equalsIgnoreCase("ontreechange"))
                        {
                            if(tok.nextToken()=='=')
                            {
                                tok.nextToken();
                                if(tok.ttype!=StreamTokenizer.TT_WORD && tok.ttype!='"')
                                    error=true;
                                else
                                    ontreechange=tok.sval;
                            }
                            else
                                error=true;
                            // continue skips the flag checks, so an ontreechange value never sets
                            // a flag.
                            continue;
                        }

                        if(tok.sval.equalsIgnoreCase("autorun"))
                            autorun=true;
                        if(tok.sval.equalsIgnoreCase("selected"))
                            selected=true;
                        if(tok.sval.equalsIgnoreCase("edit"))
                            edit=true;
                        if(tok.sval.equalsIgnoreCase("batch"))
                            batch=true;
                        if(tok.sval.equalsIgnoreCase("connect"))
                            connect=true;
                        if(tok.sval.equalsIgnoreCase("cliscript"))
                            cliscript=true;
                        break;
                }
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        if(error)
        {
            System.out.println("Error while creating hyperlink from:\n"+descriptor);
        }
    }

    /** The reference_buf. */
    private StringBuffer reference_buf=new StringBuffer();

    /**
     * Builds the reference.
     *
     * @param tok the tok
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private void buildReference(StreamTokenizer tok) throws IOException
    {
        // A quoted piece ending in a backslash had an escaped quote; the backslash is turned into
        // a quote and parsing goes on to the next token.
        if(tok.ttype=='"' && tok.sval.length()>0 && tok.sval.charAt(tok.sval.length()-1)=='\\')
        {
            reference_buf.append(tok.sval.substring(0,tok.sval.length()-1)+'\"');
        }
        else if(tok.ttype=='\\') 
        {
            tok.nextToken();
            if(tok.ttype!='\\')
                tok.pushBack();
            else
            {
                // A doubled backslash stands for a quote: the trailing character is dropped and a
                // quote added.
                reference_buf.deleteCharAt(reference_buf.length()-1);
                reference_buf.append('\"');
            }
        }
        else if(tok.ttype==StreamTokenizer.TT_EOF)
            return;
        else
        {
            // Word pieces join with a space; a plain quoted string closes the reference, and its
            // trailing space is removed later by trim in run.
            reference_buf.append(tok.sval+" ");
            if(tok.ttype=='"')
                return;
        }
        // Recursion goes on until a closing quoted string or the end of input.
        tok.nextToken();
        buildReference(tok);
    }

    /**
     * Instantiates a new hyperlink.
     *
     * @param newstart the newstart
     * @param newend the newend
     * @param prefix the prefix
     * @param newreference the newreference
     * @param autorun the autorun
     */
    public Hyperlink(TermPosition newstart, TermPosition newend,String prefix,String newreference,boolean autorun)
    {
        start=newstart;
        end=newend;
        // A null prefix or reference throws NullPointerException here.
        this.prefix=new String(prefix);
        reference=new String(newreference);
        this.autorun=autorun;
    }

    /**
     * Builds the descriptor.
     *
     * @param autorun the autorun
     * @return the string
     */
    public static String buildDescriptor(boolean autorun)
    {
        String descriptor="<";
        if(autorun)
            descriptor+="autorun";
        descriptor+=">";
        return descriptor;
    }

    /**
     * Builds the descriptor.
     *
     * @param href the href
     * @param autorun the autorun
     * @return the string
     */
    public static String buildDescriptor(String href, boolean autorun)
    {
        // href is inserted unescaped, so a quote inside it ends the value early when parsed.
        String descriptor="<href=\""+href+"\"";
        if(autorun)
            descriptor+=" autorun";
        descriptor+=">";
        return descriptor;
    }

    /**
     * Builds the descriptor.
     *
     * @param href the href
     * @param prefix the prefix
     * @param autorun the autorun
     * @return the string
     */
    public static String buildDescriptor(String href, String prefix, boolean autorun)
    {
        String descriptor="<href=\""+href+"\"";
        if(prefix!=null)
            descriptor+=" prefix=\""+prefix+"\"";
        if(autorun)
            descriptor+=" autorun";
        descriptor+=">";
        return descriptor;
    }

    /**
     * Run.
     */
    public void run()
    {
        // Only text links build a command; links with a refObject leave command unchanged.
        if(refObject==null)
        {
            command="";
            if(prefix!=null)
                command=prefix.trim()+" ";
            // reference must not be null here.
            command+=reference.trim();
            command=command.trim();
        }
    }

    /**
     * Sets the selected.
     *
     * @param b the new selected
     */
    public void setSelected(boolean b)
    {
        selected=b;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() { return getClass().toString(); }

}
