/*
 * Supplies JavaBeans introspection data for MetaData, so that builder tools and property sheets
 * show its fields with readable names, tooltips and custom editors. Each public getter calls a
 * static builder, which makes new descriptors on every call. The property builder fills an
 * eight-slot array by fixed indices. The event-set and method arrays are empty, and neither a
 * default property nor a default event is chosen.
 */
package garrovo.batch;

import garrovo.beaneditor.BooleanEditor;
import garrovo.beaneditor.DateEditor;
import garrovo.beaneditor.ScriptColourEditor;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info for {@link MetaData}.
 */
public class MetaDataBeanInfo extends SimpleBeanInfo {
    // Bean descriptor information (entire bean)
    private static BeanDescriptor getBdescriptor(){
        // A null customizer class means the bean offers no customizer panel of its own.
        BeanDescriptor beanDescriptor = new BeanDescriptor(garrovo.batch.MetaData.class , null );
        beanDescriptor.setShortDescription(null);
        return beanDescriptor;
    }
    
    // Property identifiers
    private static final int PROPERTY_author = 0;
    /**
     * The PROPERTY_ indices, starting with PROPERTY_author at 0, are slot positions in the
     * property array. They must run from 0 to 7 without gaps or repeats, or descriptors would
     * overwrite each other or leave null slots.
     */
    private static final int PROPERTY_description = 1;
    private static final int PROPERTY_expiryDate = 2;
    private static final int PROPERTY_internal = 3;
    private static final int PROPERTY_messageDigest = 4;
    private static final int PROPERTY_modifiedOnDate = 5;
    private static final int PROPERTY_scriptColour = 6;
    private static final int PROPERTY_version = 7;
    
    // Property array, indexed by the PROPERTY_ identifiers
    private static PropertyDescriptor[] getPdescriptor(){
        // The length 8 must equal the number of PROPERTY_ indices, so a new property needs both a
        // new index and a larger array.
        PropertyDescriptor[] properties = new PropertyDescriptor[8];
        
        // Each PropertyDescriptor constructor looks up the named accessor methods on MetaData and
        // throws IntrospectionException if one cannot be found.
        try {
            properties[PROPERTY_author] = new PropertyDescriptor ( "author", garrovo.batch.MetaData.class, "getAuthor", "setAuthor" );
            properties[PROPERTY_author].setDisplayName ( "Author" );
            properties[PROPERTY_author].setShortDescription ( "The user who originally authored this script" );
            // With no editor class given, an editor is looked up by the property type, which is
            // String here.
            properties[PROPERTY_author].setPropertyEditorClass ( null );
            
            properties[PROPERTY_description] = new PropertyDescriptor ( "description", garrovo.batch.MetaData.class, "getDescription", "setDescription" );
            properties[PROPERTY_description].setDisplayName ( "Description" );
            properties[PROPERTY_description].setShortDescription ( "Description of what this script does" );
            properties[PROPERTY_description].setPropertyEditorClass ( null );
            
            properties[PROPERTY_expiryDate] = new PropertyDescriptor ( "expiryDate", garrovo.batch.MetaData.class, "getExpiryDate", "setExpiryDate" );
            // Expert properties are meant for advanced views, so tools may hide them in a simple
            // view.
            properties[PROPERTY_expiryDate].setExpert ( true );
            properties[PROPERTY_expiryDate].setDisplayName ( "Expiry Date" );
            properties[PROPERTY_expiryDate].setShortDescription ( "Date when this script will expire" );
            properties[PROPERTY_expiryDate].setPropertyEditorClass ( DateEditor.class );
            
            properties[PROPERTY_internal] = new PropertyDescriptor ( "internal", garrovo.batch.MetaData.class, "isInternal", "setInternal" );
            properties[PROPERTY_internal].setExpert ( true );
            properties[PROPERTY_internal].setDisplayName ( "Internal" );
            properties[PROPERTY_internal].setShortDescription ( "A flag which allows \"internal\" features to run on an external license" );
            properties[PROPERTY_internal].setPropertyEditorClass ( BooleanEditor.class );
            
            properties[PROPERTY_messageDigest] = new PropertyDescriptor ( "messageDigest", garrovo.batch.MetaData.class, "getMessageDigest", "setMessageDigest" );
            properties[PROPERTY_messageDigest].setExpert ( true );
            // Hidden, with no display name or editor, so property sheets leave the raw digest
            // bytes out.
            properties[PROPERTY_messageDigest].setHidden ( true );
            
            // The null write method makes this property read-only. MetaData changes it only when a
            // script file is set.
            properties[PROPERTY_modifiedOnDate] = new PropertyDescriptor ( "modifiedOnDate", garrovo.batch.MetaData.class, "getModifiedOnDate", null );
            properties[PROPERTY_modifiedOnDate].setDisplayName ( "Modified On Date" );
            properties[PROPERTY_modifiedOnDate].setShortDescription ( "Date when script was last modified" );
            properties[PROPERTY_modifiedOnDate].setPropertyEditorClass ( DateEditor.class );
            
            properties[PROPERTY_scriptColour] = new PropertyDescriptor ( "scriptColour", garrovo.batch.MetaData.class, "getScriptColour", "setScriptColour" );
            properties[PROPERTY_scriptColour].setExpert ( true );
            properties[PROPERTY_scriptColour].setDisplayName ( "Script Colour" );
            properties[PROPERTY_scriptColour].setShortDescription ( "A colour which rates the safety level at which this script will be run" );
            properties[PROPERTY_scriptColour].setPropertyEditorClass ( ScriptColourEditor.class );
            
            properties[PROPERTY_version] = new PropertyDescriptor ( "version", garrovo.batch.MetaData.class, "getVersion", "setVersion" );
            properties[PROPERTY_version].setDisplayName ( "Version" );
            properties[PROPERTY_version].setShortDescription ( "The version of this script" );
            properties[PROPERTY_version].setPropertyEditorClass ( null );
            
        }
        catch( IntrospectionException e ) {
            // The failure is only printed, and the array is still returned with the failing slot
            // and every later slot left null.
            e.printStackTrace();
        }
        
        return properties;     }
    
    // EventSet array (no event sets)
    private static EventSetDescriptor[] getEdescriptor(){
        // An empty array states that there are no event sets, whereas a null return would ask the
        // Introspector to find them by reflection.
        EventSetDescriptor[] eventSets = new EventSetDescriptor[0];
        
        return eventSets;     }
    
    // Method array (no methods)
    private static MethodDescriptor[] getMdescriptor(){
        MethodDescriptor[] methods = new MethodDescriptor[0];
        
        return methods;     }
    
    /**
     * -1 means no property is chosen as the default.
     */
    private static final int defaultPropertyIndex = -1;
    
    private static final int defaultEventIndex = -1;
    
    
    /**
     * Each call builds new descriptor objects, so a caller that changes them does not affect later
     * callers.
     */
    public BeanDescriptor getBeanDescriptor(){
        return getBdescriptor();
    }
    
    public PropertyDescriptor[] getPropertyDescriptors(){
        return getPdescriptor();
    }
    
    public EventSetDescriptor[] getEventSetDescriptors(){
        return getEdescriptor();
    }
    
    public MethodDescriptor[] getMethodDescriptors(){
        return getMdescriptor();
    }
    
    public int getDefaultPropertyIndex(){
        return defaultPropertyIndex;
    }
    
    public int getDefaultEventIndex(){
        return defaultEventIndex;
    }
}
