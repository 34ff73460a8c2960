/*
 * Builds a Windows shortcut (.lnk) file in memory and then writes it to disk. buildLink prepends
 * every section into the 1024-byte array answer, working from its end toward index 0, so the last
 * bytes written open the file. Positions inside the file are found by saving offset before a
 * section and subtracting it later. The constructor then runs mkpath for the link's missing parent
 * directories and writeFile for the filled part of answer.
 */
package garrovo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Writes a Windows shortcut (.lnk) file.
 */
public class WindowsShortcut {
  /**
   * Output buffer filled from the end; once offset reaches 0 further writes copy nothing.
   */
  private byte[] answer = new byte[1024];
  /**
   * Index of the first filled byte in answer; 1024 means empty, and it only decreases.
   */
  private int offset = 1024;
  private byte[] buf = new byte[8];
  /**
   * Shared by all string writes; write(String) resets it after each use.
   */
  private ByteArrayOutputStream bytestream = new ByteArrayOutputStream(125);

  /**
   * The parameter order differs from buildLink, which takes the target path first; nothing is
   * created on disk until the whole link is built.
   */
  public WindowsShortcut(String fulllinkpath, 
    String fulltargetpath, String arguments, String workingdirectory,
    String iconfile)
      throws IOException
  {
    buildLink(fulltargetpath, arguments, workingdirectory, fulllinkpath, iconfile);
    File linkfile = new File(fulllinkpath);
    mkpath(linkfile);
    writeFile(linkfile);
  }

  // The link is assembled back to front: every write prepends to the buffer.
  private final void buildLink(String fulltargetpath, 
    String arguments, String workingdirectory, String fulllinkpath,
    String iconfile)
      throws IOException
  {
    // Written first, so these four zero bytes end up as the last four bytes of the file.
    buf[0] = 0;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    write(buf, 0, 4);

    // Write out the icon location if given
    if (iconfile != null) {
      // The text goes in before its 2-byte length, so in the file the length comes first; it is
      // the encoded byte count, not the char count. Because each block is prepended, the file
      // order of these blocks is relative path, working directory, arguments, icon.
      int iconfilelen = write(iconfile);
      writeBackward(iconfilelen, 2);
    }

    // Write out the arguments if given
    if (arguments != null) {
      int argumentslength = write(arguments);
      writeBackward(argumentslength, 2);
    }

    // Write out the working directory if given
    if (workingdirectory != null) {
      int tplength = write(workingdirectory);
      writeBackward(tplength, 2);
    }

    // Find and write out the shortcut path relative to link path
    File destf = new File(fulltargetpath);
    File linkf = new File(fulllinkpath);
    // The path is taken between the two parent directories; null omits this section and its flag.
    // Example: link in /x/bin and target /x/lib/t give ../lib/t.
    String rp = getRelativePath(linkf.getParent(), destf.getParent());
    if (rp!=null) {
      if (rp.length() > 0) {
        rp = rp + File.separator + destf.getName();
      } else {
        rp = destf.getName();
      }

      int rplen = write(rp);
      writeBackward(rplen, 2);
    }

    // These saved positions let later code store lengths and offsets once the sections before them
    // have been prepended.
    int postfileoff = offset;
    buf[0] = 0;
    write(buf, 0, 1);

    int finalpathoff = offset;
    buf[0] = 0;
    write(buf, 0, 1);
    // The zero byte written just before this ends up right after the path, terminating it.
    write(fulltargetpath);
    
    int localpathoff = offset;
    buf[0] = 0;
    write(buf, 0, 1);
    buf[0] = 0x10;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    write(buf, 0, 4);
    buf[0] = 0;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    write(buf, 0, 4);
    buf[0] = 3;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    write(buf, 0, 4);
    // Covers the 13 bytes written since localpathoff plus this 4-byte length itself, so it is
    // always 17.
    int voltablen = localpathoff-offset+4;
    writeBackward(voltablen, 4);
    // The next seven 4-byte writes add 28 bytes, so this is where offset will stand after them;
    // the offsets stored below are measured from it.
    int fileinfooff = offset-28;
    int tmp = finalpathoff - fileinfooff;
    writeBackward(tmp, 4);
    buf[0] = 0;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    write(buf, 0, 4);
    tmp = localpathoff - fileinfooff;
    writeBackward(tmp, 4);
    buf[0] = 0x1c;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    write(buf, 0, 4);
    buf[0] = 0x01;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    write(buf, 0, 4);
    buf[0] = 0x1c;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    write(buf, 0, 4);
    tmp = postfileoff-fileinfooff;
    writeBackward(tmp, 4);
    buf[0] = 0;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    buf[4] = 0;
    buf[5] = 0;
    buf[6] = 0;
    buf[7] = 0;
    write(buf, 0, 8);
    buf[0] = 0;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    write(buf, 0, 4);
    buf[0] = 0x01;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    write(buf, 0, 4);
    buf[0] = 0;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    write(buf, 0, 4);
    // File.length gives 0 for a missing target; the cast keeps only the low 32 bits of larger
    // sizes.
    int filelen = (int) destf.length();
    writeBackward(filelen, 4);
    buf[0] = 0;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    buf[4] = 0;
    buf[5] = 0;
    buf[6] = 0;
    buf[7] = 0;
    write(buf, 0, 8);
    write(buf, 0, 8);
    write(buf, 0, 8);
    buf[0] = 0x20;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    write(buf, 0, 4);
    // One bit is added for each optional section present; with all four given, 2+8+16+32+64 = 122.
    int flags = 2;
    if (rp!=null) flags += 8;
    if (workingdirectory!=null) flags += 16;
    if (arguments!=null) flags += 32;
    if (iconfile!=null) flags += 64;
    writeBackward(flags, 4);
    buf[0] = (byte) 0xc0;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    buf[4] = 0;
    buf[5] = 0;
    buf[6] = 0;
    buf[7] = 0x46;
    write(buf, 0, 8);
    buf[0] = 0x01;
    buf[1] = 0x14;
    buf[2] = 0x02;
    buf[3] = 0;
    buf[4] = 0;
    buf[5] = 0;
    buf[6] = 0;
    buf[7] = 0;
    write(buf, 0, 8);
    buf[0] = 0x4c;
    buf[1] = 0;
    buf[2] = 0;
    buf[3] = 0;
    write(buf, 0, 4);

    bytestream.close();

  }

  private final int write(byte[] source, int srcoffset, int length)
  {
    int newoffset = offset - length;
    // Only the tail of source is kept when space runs out. Example: offset 3 and length 5 give
    // newoffset -2, so source[2..4] lands in answer[0..2] and 3 is returned.
    if (newoffset < 0)
    {
      length += newoffset;
      srcoffset -= newoffset;
      newoffset = 0;
    }
    int atbuff = newoffset;
    int atsrc = srcoffset;
    for (int i=0; i<length; i++)
    {
      answer[atbuff] = source[atsrc];
      atbuff++;
      atsrc++;
    }
    offset = newoffset;
    return length;
  }
  
  /**
   * Encodes with the platform default charset and returns the byte count that callers store as the
   * length; closing a ByteArrayOutputStream has no effect, so it can be reused after reset.
   */
  private final int write(String text)
    throws IOException
  {
    OutputStreamWriter writeout = new OutputStreamWriter(bytestream);
    writeout.write(text, 0, text.length());
    writeout.close();
    byte[] bytes = bytestream.toByteArray();
    bytestream.reset();
    return write(bytes, 0, bytes.length);
  }
  
  private final int write(byte abyte)
  {
    int rc = 0;
    if (offset > 0)
    {
      offset--;
      answer[offset] = abyte;
      rc = 1;
    }
    return rc;
  }
  
  private final int writeForward(int value, int length)
  {
    int rc = 0;
    for (int i=0; i<length && i<4; i++)
    {
      byte abyte = (byte) value;
      rc += write(abyte);
      value >>>= 8;
    }
    return rc;
  }
  
  /**
   * Stores the low bytes of value lowest first, so they read little-endian in the file; at most 4
   * are written. Example: writeBackward(0x0102, 2) gives 02 01.
   */
  private final int writeBackward(int value, int count)
  {
    byte[] tmp = new byte[count];
    int i;
    for (i=0; i<count && i<4; i++)
    {
      tmp[i] = (byte) value;
      value >>>= 8;
    }
    return write(tmp, 0, i);
  }
  
  /**
   * Compares separator-terminated copies case-insensitively and cuts both after their last common
   * separator. It returns null if none is shared and "" if the paths match. Then the first two
   * chars of each remaining directory name in from become dots and the rest are deleted, and to is
   * appended. Example with '/': /x/bin to /x/lib strips "/x/", turns "bin/" into "../" and, once
   * the trailing separator is dropped, gives ../lib.
   */
  private final String getRelativePath(String from, String to)
  {
    int flen = from.length();
    int tlen = to.length();
    char sep = File.separatorChar;
    int prevsep = -1;
    int sepcount = 0;
    StringBuffer fromb = new StringBuffer(from);
    StringBuffer tob = new StringBuffer(to);
    int i = flen-1;
    if (fromb.charAt(i)!=sep)
    {
      fromb.append(sep);
      flen++;
    }
    i = tlen-1;
    if (tob.charAt(i)!=sep)
    {
      tob.append(sep);
      tlen++;
    }
    i = 0;
    boolean ok = true;
    while (ok && i<flen && i<tlen)
    {
      char achar = Character.toLowerCase(fromb.charAt(i));
      if (achar == Character.toLowerCase(tob.charAt(i)))
      {
        if (achar == sep)
        {
          prevsep = i;
          sepcount++;
        }
      }
      else ok=false;
      i++;
    }
    if (sepcount==0) return null;
    if (i==flen && i==tlen) return "";
    prevsep++;
    fromb.delete(0, prevsep);
    tob.delete(0, prevsep);
    int state = 0;
    i = 0;
    while (i < fromb.length())
      {
      char achar = fromb.charAt(i);
      if (achar == sep)
      {
        state = 0;
        i++;
      }
      else
      {
        if (state<2)
        {
          fromb.setCharAt(i, '.');
          state++;
          i++;
        }
        else fromb.deleteCharAt(i);
      }
    }
    i = fromb.length()-1;
    if (i>0 && fromb.charAt(i)!=sep) fromb.append(sep);
    fromb.append(tob.toString());
    flen = fromb.length();
    i = flen-1;
    if (fromb.charAt(i)==sep) fromb.delete(i, flen);
    return fromb.toString();
  }

  /**
   * Missing ancestors are collected nearest first and created outermost first, because mkdir makes
   * only one level.
   */
  private final void mkpath(File file)
    throws IOException
  {
    ArrayList need = new ArrayList();
    File check = file.getParentFile();
    int max = 0;
    while (!check.exists())
    {
      max++;
      need.add(check);
      check = check.getParentFile();
    }
    for (int i = max-1; i>=0; i--)
    {
      check = (File)need.get(i);
      check.mkdir();
      need.set(i, null);
    }
    check = null;
    need = null;
  }

  /**
   * Writes only the filled part, answer[offset] through the end of the array.
   */
  private final void writeFile(File dest)
    throws IOException
  {
    int len = answer.length-offset;
    FileOutputStream ds = new FileOutputStream(dest);
    ds.write(answer, offset, len);
    ds.close();
  }
}
