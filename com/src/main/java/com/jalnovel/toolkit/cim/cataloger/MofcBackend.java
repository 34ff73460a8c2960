package com.jalnovel.toolkit.cim.cataloger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.wbem.cim.CIMClass;

/**
 * Back end of the MOF compiler: writes the catalog page of each compiled class through
 * HTMLClassWriter, and records which classes each provider serves.
 */
public class MofcBackend
{
	/** Provider name to the Vector of the names of the classes it serves; filled by HTMLClassWriter. */
	public static Map providerMap = null;

	private MofcBackend()
	{
	}

	/**
	 * @param classes the compiled classes, in the order they were declared
	 * @param outDir the directory of the pages
	 * @param beanFile the bean control file (PACKAGE and IMPORTS of generated code), or null
	 */
	static void writeCatalog(Map classes, String outDir, String beanFile, boolean verbose) throws IOException
	{
		Properties bean = new Properties();
		if (beanFile != null) {
			if (new File(beanFile).exists()) {
				InputStream in = new FileInputStream(beanFile);
				bean.load(in);
				in.close();
			} else {
				System.out.println("Warning: bean file " + beanFile + " not found");
			}
		}
		HTMLGenerator.setOutput(outDir, bean.getProperty("PACKAGE"), bean.getProperty("IMPORTS"));
		providerMap = new Hashtable();
		for (Iterator it = classes.values().iterator(); it.hasNext(); ) {
			CIMClass cimClass = (CIMClass) it.next();
			Vector subClasses = new Vector();
			for (Iterator sub = classes.values().iterator(); sub.hasNext(); ) {
				CIMClass c = (CIMClass) sub.next();
				if (c.getSuperClass().equalsIgnoreCase(cimClass.getName())) subClasses.addElement(c.getName());
			}
			if (verbose) System.out.println("Writing " + cimClass.getName() + ".html");
			new HTMLClassWriter(cimClass, (String[]) subClasses.toArray(new String[subClasses.size()]), System.out);
		}
	}
}
