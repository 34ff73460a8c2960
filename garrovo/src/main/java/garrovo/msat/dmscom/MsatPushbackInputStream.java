/*
 * Wraps an input stream so that reads first drain pushed-back bytes and, when a timeout is set,
 * wait for the wrapped stream by polling rather than blocking. setTimeout switches
 * read(byte[],int,int) to the polling read(long,...), which records its wait in timespent for
 * getTime. The starting timeout of -1 disables polling.
 */
package garrovo.msat.dmscom;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Date;

/** 
 * <P><B>INTERNAL CLASS</B>
 */
public class MsatPushbackInputStream extends PushbackInputStream {

  long timeout=-1;
  long timespent=0;

  //----------------------------------------------------------
  // Set a timeout for the stream to wait before giving up and
  // returning -2.
  public void setTimeout(long time){
    timeout=time;
  }

  //----------------------------------------------------------
  // Get the amount of time recently spent waiting during a read.
  public long getTime(){
    return timespent;
  }
  
  //----------------------------------------------------------
  public MsatPushbackInputStream(InputStream in){
    super(in);
  }
  
  //----------------------------------------------------------
  public MsatPushbackInputStream(InputStream in, int len){
    super(in, len);
  }
  
  //----------------------------------------------------------
  public int read(byte data[]) throws IOException{
    return read(data,0,data.length);
  }
  
  //----------------------------------------------------------
  public int read(byte data[], int offset, int length) throws IOException{
    int width,bytesRead=0;
    // A pos below buf.length means pushed-back bytes remain, and min(length, buf.length-pos) of
    // them are copied first; with 3 buffered bytes and length 10, 3 are copied and the wrapped
    // stream is asked for up to 7 more only if it already has data.
    if(pos<buf.length){
      width=(buf.length-pos > length)?length:buf.length-pos;
      System.arraycopy(buf,pos,data,offset,width);
      bytesRead=width;
      if(pos-width>0){
	System.arraycopy(buf,width,buf,0,pos-width);
      }
      pos+=width;
      if(length-width>0){
	if(in.available()>0){
	  if (timeout>-1){
	    bytesRead+=in.read(data,offset+width,length-width);
	  } else {
	    // Without a timeout the wrapped stream fills the space after the pushed-back bytes
	    // already copied.
	    bytesRead+=in.read(data,offset+width,length-width);
	  }
	}
      }
    } else {
      if (timeout>-1){
	bytesRead=this.read(timeout, data,offset,length);
      } else {
	bytesRead=in.read(data,offset,length);
      }
    }
    return bytesRead;
  }
  
  //----------------------------------------------------------
  public int read(long time, byte data[], int offset, int length) throws IOException{
    long ct=0,ti=new Date().getTime();
    // Polls every 20 ms until data is available. An interrupt returns -1, and once more than time
    // milliseconds pass with nothing available it returns -2; with time 100 that is after roughly
    // six polls.
    while ((in.available()<1)){
      try {
	Thread.sleep(20);
      } catch (InterruptedException ie) {
	return -1;
      }
      ct=new Date().getTime();
      if (ct-ti> time ) {
        if (in.available()>0) {
          break;
        }
	timespent=ct-ti;
        return -2;
      }
    }
    ct=new Date().getTime();
    timespent=ct-ti;
    return in.read(data,offset,length);
  }
}
