/*
 * Sets one boolean property on one existing CIM instance of a remote host. main reads the host,
 * class, comma-separated key names and key values, property name and new value, optionally
 * followed by user and password, and connects over https to namespace root/cimv2. It first fetches
 * the instance named by the keys, so an instance that cannot be fetched is never written. It then
 * replaces the fetched instance's properties with the keys plus the new boolean and writes the
 * result back with setInstance. Failures are printed, not thrown.
 */
package com.jalnovel.toolkit.cim.samples;

import java.util.Vector;

import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMValue;
import javax.wbem.client.CIMClient;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

public class BCM_SetBooleanProperty {
     
  public static void main(String args[]) {

    // Six arguments are the minimum, and a seventh on its own is ignored, because credentials are
    // read only when exactly eight are given.
    if ( args.length < 6 ) {

      System.out.println("Usage: needs 6 arguments");
      System.out.println("BCM_SetProperty BCM_IPAddress ClassName KeyName(s) InstanceKeyValue(s) PropertyName Value");          
      System.out.println("Note: The KeyName(s) is one or more key names separated by commas");
      System.out.println("Note: The InstanceKeyValue(s) is one or more key values separated by commas");
      System.out.println("");
      System.out.println("For instance:");
      System.out.println("BCM_SetProperty 203.0.113.10 BCM_System Name BCM SNMPEnabled true");
      System.out.println("");
      System.out.println("userid and password can be added at the end of the parameter list.");
      System.out.println("");
            
      return;
          
    }
    
    // Positions are fixed: 0 host, 1 class, 2 key names, 3 key values, 4 property name, 5 new
    // value.
    String BCMIPAddress = args[0];
    String BCMClassName = args[1];
    String BCMKeyNames = args[2];
    String BCMKeyValues = args[3];
    String BCMPropertyName = args[4];
    String BCMPropertyValue  = args[5];
            
    System.out.println("Updating BCM:                  " + BCMIPAddress);
    System.out.println("         Class:\t               " + BCMClassName);
    System.out.println("         Keys:                 " + BCMKeyNames);
    System.out.println("         Instance (key values):" + BCMKeyValues);
    System.out.println("         Property:             " + BCMPropertyName);
    System.out.println("         new Value: " + BCMPropertyValue);
    System.out.println("");
          
    // The built-in credentials stay in use unless there are exactly eight arguments, so with nine
    // or more they are kept as well.
    String UserID = "nnadmin";
    String Password = "PlsChgMe!";
          
    if ( args.length == 8 ) {
                  
      UserID = args[6];
      Password = args[7];
              
    }
          
    CIMNameSpace nameSpace = new CIMNameSpace("https://"+BCMIPAddress,
                                              "root/cimv2");
    UserPrincipal userId = new UserPrincipal(UserID);
    PasswordCredential password = new PasswordCredential(Password);      
          
    try {

      // If this fails, the outer catch prints the error; no client exists then, so nothing is
      // closed.
      CIMClient client = new CIMClient( nameSpace, userId, password);
            
      System.out.println("Created CIM Client");
            
      try  {

        boolean rc = false;
                       
        // This path carries only the class name and is the target of setInstance; the key values
        // reach the server through the instance's properties.
        CIMObjectPath opGT = new CIMObjectPath(BCMClassName);
              
        // This instance holding only the keys is replaced by the fetched one when getInstance
        // succeeds.
        CIMInstance curGTInstance = new CIMInstance();
        curGTInstance.setClassName(BCMClassName);

        // these lines set the key:
        // property name             --> key name
        // property value (as CIMValue)   --> key value
        CIMProperty cp = new CIMProperty();

        // assemble keyname and key values
        // Comma-separated key names and key values are split into one string-valued property per key.
        String[] keyNames = BCMKeyNames.split(",");
        // With names Name,Slot and values A,3, the properties are Name="A" and Slot="3", both
        // strings. Fewer values than names makes keyValues[i] throw
        // ArrayIndexOutOfBoundsException, which the generic catch reports, and extra values are
        // ignored.
        String[] keyValues = BCMKeyValues.split(",");
        Vector vGT = new Vector();
        for (int i = 0; i < keyNames.length; i++) {
          cp = new CIMProperty();
          cp.setName( keyNames[i] );
          cp.setValue( new CIMValue( keyValues[i] ) );
          vGT.addElement(cp);
        }
        curGTInstance.setProperties(vGT);
        
        try {

          // fetch the existing instance
          // -> if it does not exist an exception is raised
          System.out.println("Before getInstance...");
          // The key properties make this path name a single instance rather than the whole class.
          CIMObjectPath opGTGet = new CIMObjectPath(BCMClassName,vGT);
          curGTInstance = client.getInstance(opGTGet,
                                             false,
                                             true,
                                             true,
                                             null);
        }
        catch (CIMException e) {
                  
          // Instance does not exist
          System.out.println("Instance not found...");
          // Any CIMException from getInstance is reported as not found, and returning here leaves
          // main before the close call and the final message.
          return;
        }

        // add the property that is to be set
        if ( !BCMPropertyValue.equalsIgnoreCase("true") && !BCMPropertyValue.equalsIgnoreCase("false") ) {
          // Reached when the value is neither true nor false in any letter case, as with yes; TRUE
          // passes. The generic catch below prints this message.
          throw new IllegalArgumentException("For input string: \"" + BCMPropertyValue + "\"");
        }
        // After the check above this parse is case-insensitive, so TRUE gives true.
        boolean BCMPropertyBoolValue = Boolean.valueOf(BCMPropertyValue );

        CIMProperty cpProp = new CIMProperty();
        cpProp.setName( BCMPropertyName );
        // Boxing into Boolean makes the CIMValue carry a boolean rather than the text.
        cpProp.setValue( new CIMValue( Boolean.valueOf(BCMPropertyBoolValue) ) );

        Vector vGTset = new Vector();
        // The key properties are placed first and the new property last. These are the only
        // properties set on the instance sent back.
        vGTset.addAll(vGT);
        vGTset.addElement(cpProp);
        curGTInstance.setProperties(vGTset);
            
        // Write the updated instance back.
        System.out.println("Before setInstance");
        // A server error here goes to the CIMException catch below, which also prints a stack
        // trace.
        client.setInstance(opGT, curGTInstance);
      }
      catch (CIMException e) {

       System.out.println("--Caught CIMException--");
       System.out.println( e.getClass() + " " + e.getDescription());
       e.printStackTrace();

      }
      catch ( Exception e ) {

        // Catches the rejected boolean text and index errors, printing only the class and message,
        // with no stack trace.
        System.out.println("Exception encountered:............");
        System.out.println(e.getClass().getName() + ": " + e.getMessage());

      }      

      // Runs after either inner handler, so the client is closed whether or not the update worked,
      // unless main already returned; a CIMException from close goes to the outer catch.
      client.close();
      System.out.println("After client.close");

    }
    catch (CIMException e) {

      // Handles failures from creating or closing the client.
      System.out.println("--Caught CIMException--");
      System.out.println( e.getClass() + " " + e.getDescription());
      e.printStackTrace();

    }

    System.out.println("Exiting...");
          
  }
}
