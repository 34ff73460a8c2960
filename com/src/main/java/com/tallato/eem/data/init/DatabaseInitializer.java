/*
 * Starts and stops the storage layer as a managed bean. start runs initialization on the caller's
 * thread and logs whether Database.initialize reported success. stop interrupts the helper thread
 * if one is set, then shuts the database down. The nested thread class keeps retrying to create
 * folder entries through the current DataService until creation succeeds, it is interrupted, or
 * another error occurs.
 */
package com.tallato.eem.data.init;

import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.tallato.eem.data.DataService;
import com.tallato.eem.data.DirectoryEntryCreateException;
import com.tallato.eem.data.storage.Database;

public class DatabaseInitializer implements DatabaseInitializerMBean
{
   private Thread _initializerThread;
   
   /**
    * Delegates to initialize, so initialization has finished by the time start returns.
    */
   public void start()
   {
      initialize();
   }
   
   public void initialize()
   {
      // initialize database
      boolean initialized = false;
      // Any exception is printed and leaves initialized false, so the failure message below is
      // printed as well.
      try
      {
         initialized = Database.initialize();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }

      if(!initialized)
         System.err.println("failed to initialize database");
      else
         System.out.println("database initialization complete");
   }

   public void stop()
   {
      boolean gotSQLExc = false;
      // Interrupting first lets the retry loop end, through its sleep or its interrupted check,
      // before the database is shut down.
      if(_initializerThread != null)
         _initializerThread.interrupt();
      
      try
      {
         Database.shutdown();
      }
      catch(Exception e)
      {
         gotSQLExc = true;
      }
      
      // a normal shutdown is reported by an exception
      if(!gotSQLExc)
         System.err.println("Database did not shut down normally");
   }

   private class StartupThread extends Thread
   {
      public void run()
      {
         // After a DirectoryEntryCreateException the loop pauses one second and tries again;
         // success, an interrupted sleep or any other exception ends it.
         while(!interrupted())
         {
            try
            {
               DataService factory = DataService.getCurrent();
               
               // create Configuration Data folder
               DirectoryEntry folder = factory.create("com.ixrolio.optivity.ncs.drivers.core.model.Folder");
               folder.setName("Configuration Data");
               
               folder = factory.create("com.ixrolio.optivity.ncs.drivers.core.model.Folder");
               folder.setDeletableByUser(false);
               
               System.out.println("created config data folder");
               break;
            }
            catch(DirectoryEntryCreateException e)
            {
               // retry after a short pause
               System.err.println(e.toString());
               try
               {
                  currentThread().sleep(1000);
               }
               catch(Exception ee)
               {
                  break;
               }
            }
            catch(Exception e)
            {
               e.printStackTrace();
               break;
            }
         }
      }
   }
}
