/*
 * Console demo built around MetaData. main fills a sample bean with fixed values, serialises it
 * with XMLEncoder to a file and prints it. One private helper prints every property, method, event
 * set and bean descriptor that introspection finds for a bean. Another calls the default
 * PropertyEditorSupport methods on an editor that has no value.
 */
package garrovo.beaneditor;

import garrovo.batch.MetaData;

import java.awt.Color;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditorSupport;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public class BeanTest {
    public static void main(String[] args) {
        Object bean = createBean();
        xmlEncodeBean(bean);
        System.out.println(bean);
    }

    /**
     * Sets each MetaData property through its setter and logs each step. The expiry date is one
     * day after now: Calendar.add on DAY_OF_MONTH rolls over month and year ends, so January 31
     * becomes February 1.
     */
    public static Object createBean () {
        Calendar c = Calendar.getInstance();
        System.out.println("Creating meta data.");
        MetaData metaDataBean = new MetaData();
        System.out.println("Setting author: jsmith");
        metaDataBean.setAuthor("jsmith");
        System.out.println("Setting description: yada");
        metaDataBean.setDescription("yada");
        c.add(Calendar.DAY_OF_MONTH, 1);
        System.out.println("Setting expiryDate: " + c.getTime());
        metaDataBean.setExpiryDate(c.getTime());
        System.out.println("Setting internal: true");
        metaDataBean.setInternal(true);
        System.out.println("Setting scriptColor: YELLOW");
        metaDataBean.setScriptColour(Color.YELLOW);
        System.out.println("Setting version: 1.1");
        metaDataBean.setVersion("1.1");
        return metaDataBean;
    }

    /**
     * XMLEncoder writes the bean as a series of property settings, and close() flushes the output
     * and ends the document. Any failure, such as a path that cannot be written, is only printed.
     */
    private static void xmlEncodeBean(Object metaDataBean) {
        System.out.println("Creating D:/testFile.txt");
        File testFile = new File ("D:/testFile.txt");
        try {
            FileOutputStream fos = new FileOutputStream(testFile);
            XMLEncoder encoder = new XMLEncoder(fos);
            encoder.writeObject(metaDataBean);
            encoder.close();
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void getBeanInfo(Object someBean) {
        try {
            // The stop class Object.class keeps Object's own methods and the class property out of
            // the listing.
            BeanInfo info = Introspector.getBeanInfo(someBean.getClass(), Object.class);

            System.out.println();
            System.out.println("*** PropertyDescriptor ***");
            PropertyDescriptor[] pd = info.getPropertyDescriptors();
            for (int i=0; i < pd.length; i++) {
                System.out.println( pd[i].getName()
                        + ", " + pd[i].getDisplayName()
                        + ", " + pd[i].getClass()
                        + ", " + pd[i].getPropertyEditorClass()
                        + ", " + pd[i].getPropertyType()
                        + ", " + pd[i].getReadMethod()
                        + ", " + pd[i].getShortDescription()
                        + ", " + pd[i].getWriteMethod());
                Method read = pd[i].getReadMethod();
                // Starts as a plain Object, so a failed getter prints that object's default string
                // instead of null.
                Object value = new Object();
                try {
                    // Method.invoke treats a null argument array as no arguments, which fits a
                    // getter.
                    value = read.invoke(someBean, null);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
                System.out.println("Value = " + value);
            }

            System.out.println();
            System.out.println("*** MethodDescriptor ***");
            MethodDescriptor[] md = info.getMethodDescriptors();
            for (int i=0; i < md.length; i++) {
                System.out.println(md[i].getName());
            }

            System.out.println();
            System.out.println("*** EventSetDescriptor ***");
            EventSetDescriptor[] ed = info.getEventSetDescriptors();
            for (int i=0; i < ed.length; i++) {
                System.out.println(ed[i].getName());
            }

            System.out.println();
            System.out.println("*** BeanDescriptor ***");
            BeanDescriptor desc = info.getBeanDescriptor();
            System.out.println("BeanClass:        " + desc.getBeanClass());
            System.out.println("CustomizerClass:  " + desc.getCustomizerClass());
            System.out.println("DisplayName:      " + desc.getDisplayName());
            System.out.println("Name:             " + desc.getName());
            System.out.println("ShortDescription: " + desc.getShortDescription());
            System.out.println("IsExpert:         " + desc.isExpert());
            System.out.println("IsHidden:         " + desc.isHidden());
            System.out.println("IsPreferred:      " + desc.isPreferred());
        } catch (IntrospectionException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Has no overrides, so every call goes to PropertyEditorSupport's defaults.
     */
    private class MyPropertyEditor extends PropertyEditorSupport {

    }


    private static void runPropertyEditor() {
        BeanTest bt = new BeanTest();
        // MyPropertyEditor is a non-static inner class, so it needs an enclosing BeanTest instance
        // to be created.
        MyPropertyEditor mpe = bt.new MyPropertyEditor();
        // No value was ever set, so these calls run on a null value, and firePropertyChange has no
        // listeners to notify.
        mpe.getAsText();
        mpe.firePropertyChange();
        mpe.getCustomEditor();
        mpe.getJavaInitializationString();
        mpe.getTags();
        mpe.getValue();
        mpe.isPaintable();
        mpe.supportsCustomEditor();
    }
}
