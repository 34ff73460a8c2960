/*
 * Accumulates text in a growable char array where only the first `length` chars are content. When
 * an append runs past capacity, the array either grows by a share of its size, bounded by
 * maximumIncrement and maximumSize, or, with autoscroll on, drops chars from the front and adds
 * them to scrollCount. Once growth or resize hits maximumSize, autoscroll is switched on, so later
 * appends scroll instead of growing. Search, compare and substring methods look only at the
 * content.
 */
package garrovo.node;

import java.util.Arrays;

public class MutableString
{
	protected char[] buffer;
	int length=0;
	int size=256;
	int basesize=256;
	/**
	 * Share of the current size that grow() adds: at size 256 and 0.5 it adds 128, giving 384.
	 */
	float incrementFactor=0.5f;
	/**
	 * Smallest share of size that scroll(int) discards at once, and the headroom resize() leaves
	 * when it truncates: at size 256 that is round(25.6)=26 chars.
	 */
	float scrollFactor=0.1f;
	int maximumIncrement=32768;
	/**
	 * -1 means no upper bound on size.
	 */
	int maximumSize=-1;
	/**
	 * Number of chars dropped from the front since the last clear.
	 */
	int scrollCount=0;
	boolean autoscroll=false;

	public MutableString()
	{
		buffer=new char[size];
	}

	public MutableString(int size)
	{
		basesize=size;
		this.size=size;
		buffer=new char[size];
	}

	public MutableString(int size, float incrementFactor)
	{
		basesize=size;
		this.size=size;
		buffer=new char[size];
		this.incrementFactor=incrementFactor;
	}

	public MutableString(int size, float incrementFactor, boolean autoscroll)
	{
		basesize=size;
		this.size=size;
		buffer=new char[size];
		this.autoscroll=autoscroll;
		this.incrementFactor=incrementFactor;
	}

	public MutableString(String s)
	{
		buffer=s.toCharArray();
		basesize=size=length=buffer.length;
	}

	/**
	 * Copies only the source's content chars; autoscroll and maximumSize keep their defaults, and
	 * size is set to the source's length rather than its capacity.
	 */
	public MutableString(MutableString s)
	{
		buffer=new char[s.buffer.length];
		System.arraycopy(s.buffer,0,buffer,0,s.length);
		size=s.length();
		basesize=s.basesize;
		length=s.length();
		incrementFactor=s.incrementFactor;
	}

	/**
	 * Reallocates only when size has drifted from basesize; otherwise the old array is reused and
	 * its stale chars sit past length.
	 */
	public void clear()
	{
		length=0;
		scrollCount=0;
		if(size!=basesize)
		{
			size=basesize;
			buffer=new char[size];
		}
	}

	public void clear(int size)
	{
		length=0;
		scrollCount=0;
		if(size!=this.size)
		{
			this.size=size;
			buffer=new char[size];
		}
	}

	public String toString()
	{
		return new String(buffer).substring(0,length);
	}

	public String trim()
	{
		return new String(buffer,0,length).trim();
	}

	public int length()
	{
		return length;
	}

	public float getIncrementFactor()
	{
		return incrementFactor;
	}

	public void setIncrementFactor(float incrementFactor)
	{
		this.incrementFactor=incrementFactor;
	}

	public int getMaximumIncrement()
	{
		return maximumIncrement;
	}

	public void setMaximumIncrement(int max)
	{
		this.maximumIncrement=max;
	}

	public int getMaximumSize()
	{
		return maximumSize;
	}

	/**
	 * Shrinking below the current size goes through resize(), which may keep only the tail of the
	 * content and turn autoscroll on.
	 */
	public void setMaximumSize(int max)
	{
		this.maximumSize=max;
		if(maximumSize!=-1 && maximumSize<size)
			resize(maximumSize);
	}

	public int getBaseSize()
	{
		return basesize;
	}

	public void setBaseSize(int base)
	{
		this.basesize=base;
	}

	public boolean getAutoscroll()
	{
		return autoscroll;
	}

	public void setAutoscroll(boolean autoscroll)
	{
		this.autoscroll=autoscroll;
	}

	public char charAt(int index)
	{
		return buffer[index];
	}

	private void scroll()
	{
		System.arraycopy(buffer,1,buffer,0,length-1);
		length--;
		scrollCount++;
	}

	private void scroll(int step)
	{
		// Raises small steps to the scrollFactor minimum so scrolling happens in chunks: size 256
		// with step 5 drops 26 chars. A step covering the whole content empties it and counts
		// every char as scrolled.
		if(step<size*scrollFactor) step=Math.round(size*scrollFactor);
		if(step<length)
		{
			System.arraycopy(buffer,step,buffer,0,length-step);
			length-=step;
			scrollCount+=step;
		}
		else
		{
			scrollCount+=length;
			length=0;
		}
	}

	/**
	 * Each '\r' is removed by shifting the rest of the content left by one in place.
	 */
	public void removeCarriageReturns()
	{
		for(int i=0; i<length; i++)
			if(buffer[i]=='\r')
			{
				for(int j=i;j<length-1;j++)
					buffer[j]=buffer[j+1];
				length--;
			}
	}

	private void grow()
	{
		// Growth is round(size*incrementFactor), capped at maximumIncrement and at least 1, so a
		// factor of 0 still grows by one char.
		int increment=Math.round(size*incrementFactor);
		if(increment>maximumIncrement) increment=maximumIncrement;
		if(increment<1) increment=1;
		size+=increment;
		if(maximumSize!=-1 && size>maximumSize)
		{
			size=maximumSize;
			autoscroll=true;
		}
		char[] newbuffer=new char[size];
		System.arraycopy(buffer,0,newbuffer,0,length);
		buffer=newbuffer;
	}

	/**
	 * Shrinking only moves length. Growing past size reallocates, and the newly exposed chars are
	 * whatever the array holds there.
	 */
	public void setLength(int length)
	{
		if(length<this.length)
			this.length=length;
		else
		{
			if(length>size) resize(length);
			this.length=length;
		}
	}

	/**
	 * Reallocates to exactly `size`. If the content does not fit, its last size-increment chars
	 * are kept: length 300 into size 200 with increment 20 copies 180 chars from index 120, sets
	 * scrollCount to 120 and turns on autoscroll.
	 */
	private void resize(int size)
	{
		char[] newbuffer=new char[size];
		if(size>0)
		{
			if(length<=size)
			{
				System.arraycopy(buffer,0,newbuffer,0,length);
			}
			else
			{
				// keep only the tail of the content and switch to scrolling
				int increment=Math.round(size*scrollFactor);
				System.arraycopy(buffer,length-size+increment,newbuffer,0,size-increment);
				scrollCount=(length-size+increment);
				length=size-increment;
				autoscroll=true;
			}
		}
		else
		{
			length=size;
		}
		this.buffer=newbuffer;
		this.size=size;
	}

	private void ensureCapacity(int minimumCapacity)
	{
		// Returns only when size strictly exceeds the request; otherwise it reallocates to exactly
		// minimumCapacity, without the growth factor.
		if(size>minimumCapacity) return;
		resize(minimumCapacity);
	}

	/**
	 * When full, autoscroll with no maximum (-1) always takes the first branch, so one front char
	 * is dropped per appended char at the current size.
	 */
	public void append(char c)
	{
		if(length>=size)
		{
			if(autoscroll && length>=maximumSize)
			{
				scroll();
			}
			else
			{
				grow();
				if(autoscroll) scroll();
			}
		}
		if(length==65536)
		{
			System.out.println("append(char "+c+")");
			System.out.println("size        = "+size);
			System.out.println("basesize    = "+basesize);
			System.out.println("buffer      = "+buffer.length);
			System.out.println("maximumSize = "+maximumSize);
			System.out.println("length      = "+length);
			System.out.println("scrollCount = "+scrollCount);
			System.out.println("autoscroll  = "+autoscroll);
		}
		buffer[length]=c;
		length++;
	}

	public void append(String s)
	{
		char[] sarray=s.toCharArray();
		// If the result would reach capacity, it either scrolls off the overflow, or grows to the
		// exact need and then grows once more for headroom.
		if(length+sarray.length>=size)
		{
			if(autoscroll && length+sarray.length>=maximumSize)
			{
				scroll(length+sarray.length-size);
			}
			else
			{
				if(length+sarray.length>size)
					ensureCapacity(length+sarray.length);
				grow();
			}
		}

		// A string at least as long as the buffer replaces all content with its last `size` chars.
		if(sarray.length<size)
		{
			ensureCapacity(length+sarray.length);
			System.arraycopy(sarray,0,buffer,length,sarray.length);
			length+=sarray.length;
		}
		else
		{
			System.arraycopy(sarray,sarray.length-size,buffer,0,size);
			scrollCount+=(size-length);
			length=size;
		}
	}

	public void overwrite(String s)
	{
		int slength=s.length();
		ensureCapacity(slength+1);
		char[] cs=s.toCharArray();
		char[] buffer=this.buffer;
		this.length=slength;
		System.arraycopy(cs,0,buffer,0,slength);
	}

	/**
	 * Orders by length first and only then char by char, so "b" sorts before "aa".
	 */
	public int compareTo(String s)
	{
		int slength=s.length();
		if(length>slength) return 1;
		if(length<slength) return -1;
		for(int i=0;i<slength;i++)
		{
			if(buffer[i]<s.charAt(i)) return -1;
			if(buffer[i]>s.charAt(i)) return 1;
		}
		return 0;
	}

	public int indexOf(char c)
	{
		return indexOf(c,0);
	}

	public int indexOf(int c)
	{
		return indexOf((char)c,0);
	}

	public int indexOf(int c,int fromIndex)
	{
		return indexOf((char)c,fromIndex);
	}

	public int indexOf(char c,int fromIndex)
	{
		for(int i=fromIndex;i<length;i++)
		{
			if(buffer[i]==c)
				return i;
		}
		return -1;
	}

	public int indexOf(String s)
	{
		return indexOf(s,0);
	}

	/**
	 * Naive scan: after a partial match fails, i returns to the match start and the loop moves on
	 * one past it. An empty pattern, or one longer than the remaining content, gives -1.
	 */
	public int indexOf(String s,int fromIndex)
	{
		char[] c=s.toCharArray();
		int slength=c.length;
		if(slength>length-fromIndex) return -1;
		if(slength==0) return -1;
		int start=0;
		int pos=0;

		for(int i=fromIndex;i<length;i++)
		{
			if(buffer[i]==c[pos])
			{
				if(pos==0)
				{
					start=i;
				}
				pos++;
				if(pos==slength)
				{
					return start;
				}
			}
			else
			{
				if(pos>0) i=start;
				pos=0;
			}
		}
		return -1;
	}

	public int indexOf(char[] s,int fromIndex)
	{
		int slength=s.length;
		if(slength>length-fromIndex) return -1;
		if(slength==0) return -1;
		int start=0;
		int pos=0;

		for(int i=fromIndex;i<length;i++)
		{
			if(buffer[i]==s[pos])
			{
				if(pos==0)
				{
					start=i;
				}
				pos++;
				if(pos==slength)
				{
					return start;
				}
			}
			else
			{
				if(pos>0) i=start;
				pos=0;
			}
		}
		return -1;
	}

	public int lastIndexOf(char c)
	{
		return lastIndexOf(c,length-1);
	}

	public int lastIndexOf(char c,int fromIndex)
	{
		for(int i=fromIndex;i>=0;i--)
		{
			if(buffer[i]==c)
				return i;
		}
		return -1;
	}

	public int lastIndexOf(String s)
	{
		return lastIndexOf(s,length-1);
	}

	/**
	 * Matches backwards from the pattern's last char; start holds the index of that char, so the
	 * result start-slength+1 is where the match begins.
	 */
	public int lastIndexOf(String s,int fromIndex)
	{
		int slength=s.length();
		if(slength>length) return -1;
		int start=length;
		int pos=slength-1;

		for(int i=fromIndex;i>=0;i--)
		{
			if(buffer[i]==s.charAt(pos))
			{
				if(pos==slength-1)
				{
					start=i;
				}
				pos--;
				if(pos<0)
				{
					return start-slength+1;
				}
			}
			else
			{
				if(pos<slength-1) i=start;
				pos=slength-1;
			}
		}
		return -1;
	}

	public boolean startsWith(String s)
	{
		int slength=s.length();
		if(slength>length) return false;
		for(int i=0;i<slength;i++)
		{
			if(buffer[i]!=s.charAt(i))
				return false;
		}
		return true;
	}

	public boolean startsWith(String s,int fromIndex)
	{
		int slength=s.length();
		if(slength>length-fromIndex) return false;
		for(int i=fromIndex;i<fromIndex+slength;i++)
		{
			if(buffer[i]!=s.charAt(i-fromIndex))
				return false;
		}
		return true;
	}

	public boolean endsWith(String s)
	{
		int slength=s.length();
		if(slength>length) return false;
		for(int i=length-slength;i<length;i++)
		{
			if(buffer[i]!=s.charAt(i-length+slength))
				return false;
		}
		return true;
	}

	public String substring(int beginIndex,int endIndex)
		throws IndexOutOfBoundsException
	{
		if(beginIndex<0 || endIndex>length || beginIndex>endIndex)
			throw new IndexOutOfBoundsException("begin: "+beginIndex+"; end: "+endIndex+"; length: "+length+"; buflen: "+buffer.length+"; scrollcount="+scrollCount+"; buffer: "+new String(buffer));
		char[] s=new char[endIndex-beginIndex];
		System.arraycopy(buffer,beginIndex,s,0,endIndex-beginIndex);
		return new String(s);
	}

	public String substring(int beginIndex)
	{
		if(beginIndex<0 || beginIndex>length || beginIndex>buffer.length)
			throw new IndexOutOfBoundsException("begin: "+beginIndex+"; length: "+length+"; buflen: "+buffer.length+"; scrollcount="+scrollCount+"; buffer: "+new String(buffer));
		char[] s=new char[length-beginIndex];
		System.arraycopy(buffer,beginIndex,s,0,length-beginIndex);
		return new String(s);
	}

	/**
	 * Tab stops are every 8 columns. A tab at index 3 gives afterTab 8: the rest shifts right by
	 * 4, and indexes 3 to 7 become spaces.
	 */
	public void processTabs()
	{
		for(int i=0;i<length;i++)
		{
			if(buffer[i]=='\t')
			{
				// expand the tab with spaces up to the next multiple of 8
				int afterTab=((i+1)/8+1)*8;
				int spacesInserted=afterTab-i-1;
				ensureCapacity(length+spacesInserted);
				System.arraycopy(buffer,i+1,buffer,afterTab,length-i-1);
				for(int j=i;j<afterTab;j++)
					buffer[j]=' ';
				length+=spacesInserted;
				i=afterTab;
			}
		}
	}

	/**
	 * Two MutableStrings are equal when their whole backing arrays match, so capacity and leftover
	 * chars past length count. A String is compared with the content only.
	 */
	public boolean equals(Object o)
	{
		if(o instanceof MutableString)
			return Arrays.equals(buffer,((MutableString)o).buffer);
		else if(o instanceof String)
			return toString().equals((String)o);
		return false;
	}
}
