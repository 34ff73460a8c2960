/*
 * Identifies a requester by its class name alone, so any two requesters of the same class compare
 * equal and hash alike, and the identity can be serialized.
 */
package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.Requester;

import java.io.Serializable;

public class ClassBasedRequester
implements Requester, Serializable
{
   private String className;

   public ClassBasedRequester(Requester req)
   {
      // Only the runtime class name is kept, not the requester itself.
      this.className = req.getClass().getName();
   }

   public ClassBasedRequester(String aClassName)
   {
      this.className = aClassName;
   }

   public String getClassName()
   {
      return this.className;
   }

   /**
    * hashCode is derived from the class name, so equal instances land in the same hash bucket.
    */
   public boolean equals(Object arg)
   {
      return (arg != null && arg instanceof ClassBasedRequester &&
              this.className.equals(((ClassBasedRequester)arg).className));
   }

   public int hashCode()
   {
      return (this.className == null ? 0 : this.className.hashCode());
   }
}
