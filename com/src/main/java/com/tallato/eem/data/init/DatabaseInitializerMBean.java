/*
 * Management interface that exposes the initializer's start and stop operations.
 */
package com.tallato.eem.data.init;

public interface DatabaseInitializerMBean
{
   public void start();
   
   public void stop();
}
