package garrovo.hyperlink;

import garrovo.term2.TermPosition;

import java.util.Vector;

/**
 * The Class HyperlinkManager.
 */
public class HyperlinkManager
{
    
    /** The hyperlinks. */
    private Vector<Hyperlink> hyperlinks= new Vector<Hyperlink>();
    
    /** The selected hyperlink. */
    private Hyperlink selectedHyperlink = null;
    
    /** The maxhyperlinks. */
    private int maxhyperlinks=300;
    
    /** The scroll count. */
    private int scrollCount=0;

    /**
     * Instantiates a new hyperlink manager.
     */
    public HyperlinkManager() {}

    /**
     * Adds the hyperlink.
     *
     * @param start the start
     * @param end the end
     * @param prefix the prefix
     * @param reference the reference
     * @param issueCommand the issue command
     */
    public void addHyperlink(TermPosition start, TermPosition end, String prefix, String reference, boolean issueCommand)
    {
        // New links go at the front so the most recent link covering a cell is found first.
        hyperlinks.insertElementAt(new Hyperlink(start,end,prefix.trim(),reference.trim(),issueCommand),0);
    }

    /**
     * Adds the hyperlink.
     *
     * @param start the start
     * @param end the end
     * @param descriptor the descriptor
     * @param label the label
     */
    public void addHyperlink(TermPosition start, TermPosition end, String descriptor, String label)
    {
        Hyperlink hyperlink=new Hyperlink(start,end,descriptor);
        // A descriptor without an href uses the visible label as the reference.
        if(hyperlink.reference==null || hyperlink.reference.length()==0)
            hyperlink.reference=label;
        hyperlinks.insertElementAt(hyperlink,0);
    }    
    
    /**
     * Adds the hyperlink.
     *
     * @param start the start
     * @param refObject the ref object
     * @param end the end
     */
    public void addHyperlink(TermPosition start,Object refObject,TermPosition end)
    {
        hyperlinks.insertElementAt(new Hyperlink(start,refObject,end),0);
    }

    /**
     * Gets the hyperlink.
     *
     * @param row the row
     * @param col the col
     * @return the hyperlink
     */
    public Hyperlink getHyperlink(int row,int col)
    {
        Hyperlink scanlink,sublink;
        int numhyperlinks=hyperlinks.size();
        // Rows are turned into absolute rows by adding the scroll count, matching the row stored
        // in each link.
        TermPosition tp=new TermPosition(row+scrollCount,col);
        for(int i=0; i<numhyperlinks; i++)
        {
            scanlink=hyperlinks.get(i);
            // Zero-length links never match.
            if(! scanlink.start.equals(scanlink.end))
            {
                if( scanlink.start.before(tp) && scanlink.end.after(tp))
                {
                    if(scanlink.refObject==null)
                        return scanlink;
                    else
                    {
                        // For an object link, later entries that start after it and cover the
                        // point take precedence; the scan stops at the first one that does not
                        // start after it.
                        for(int j=i+1; j<numhyperlinks; j++)
                        {
                            sublink=hyperlinks.get(j);
                            if( sublink==null ||
                                !sublink.start.after(scanlink.start))
                                break;
                            if(sublink.start.before(tp) && sublink.end.after(tp))
                                return sublink;
                        }
                    }
                    return scanlink;
                }
            }
        }
        // When nothing is hit, any selection is cleared.
        deselectHyperlink();
        selectedHyperlink=null;
        return null;
    }

    /**
     * Deselect hyperlink.
     */
    public void deselectHyperlink()
    {
        if(selectedHyperlink!=null)
            selectedHyperlink.setSelected(false);
    }

    /**
     * Clear expired hyperlinks.
     */
    public void clearExpiredHyperlinks()
    {
        int i, numhyperlinks=hyperlinks.size();
        for(i=0; i<numhyperlinks; i++)
        {
            // Links are cleared from the front only until the first one below the scrolled-off
            // rows, so older links further back can stay.
            if(hyperlinks.get(i).start.row>scrollCount)
                break;
            hyperlinks.remove(i);
            numhyperlinks--;
            i--;
        }
    }

    /**
     * Trim.
     */
    public void trim()
    {
        // A limit of -1 means no limit.
        if(maxhyperlinks==-1)
            return;

        // Removing at the limit index drops the oldest links, which are at the end.
        while(hyperlinks.size()>maxhyperlinks)
            hyperlinks.remove(maxhyperlinks);
    }

    /**
     * Scroll.
     */
    public void scroll()
    {
        scrollCount++;
    }

    /**
     * Scroll.
     *
     * @param count the count
     */
    public void scroll(int count)
    {
        scrollCount+=count;
    }

    /**
     * Clear hyperlinks after offset.
     *
     * @param row the row
     */
    public void clearHyperlinksAfterOffset(int row)
    {
        int i,numhyperlinks=hyperlinks.size();
        Hyperlink scanlink;
        for(i=0; i<numhyperlinks; i++)
        {
            scanlink=hyperlinks.get(i);
            // row is compared with the stored absolute rows without adding the scroll count.
            if(scanlink.start.row>=row)
            {
                hyperlinks.remove(i);
                i--;
                numhyperlinks--;
            }
        }
    }

    /**
     * Clear hyperlinks.
     */
    public void clearHyperlinks()
    {
        hyperlinks=new Vector<Hyperlink>();
    }
}
