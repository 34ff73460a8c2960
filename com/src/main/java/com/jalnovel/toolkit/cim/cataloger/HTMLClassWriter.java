/*
 * Renders one CIM class as an HTML reference page. The constructor copies the class's properties,
 * keys and methods into fields and then builds the page through generateClass in a fixed order:
 * header and description, superclass link, subclass links, a qualifiers/properties/methods
 * section, and the closing tag. The finished buffer goes to HTMLGenerator.writeToFile. String
 * qualifier values pass through formatValueString, which blanks quotes and non-printable bytes and
 * doubles the first backslash. A string Provider qualifier also adds the class name to the static
 * MofcBackend.providerMap, which every writer shares. The remaining builders emit Java bean source
 * text from the same fields, so they rely on the constructor having set vKeys, vMethods,
 * vProperties and className.
 */
package com.jalnovel.toolkit.cim.cataloger;

import com.tallato.eem.data.pub.DataEntryDataType;
import com.tallato.eem.data.pub.DataEntryException;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.wbem.cim.CIMClass;
import javax.wbem.cim.CIMDataType;
import javax.wbem.cim.CIMMethod;
import javax.wbem.cim.CIMParameter;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMQualifier;
import javax.wbem.cim.CIMValue;

import org.wbemservices.wbem.compiler.mofc.I18N;

/**
 * Writes the page for the class passed to the constructor. Every getX builder returns a fresh
 * StringBuffer, and the caller appends these buffers in order.
 */
class HTMLClassWriter implements HTMLGeneratorConstants
{	

	/**
	 * The class being rendered; set once in the constructor and read by nearly every builder.
	 */
	private CIMClass _cimClass					= null;		
	private String versionStr					= null;		// The version string value
	private boolean isAbstractClass				= false;	// Indicates whether this class is abstract
	private Vector vProperties					= null;		// The CIM properties
	private Vector vKeys						= null;		// The CIM keys
	private Vector vMethods						= null;		// The CIM methods
	private String superClass					= null;		// The superclass name
	private String className					= null;		// The class name
	private String cartridgeName				= null;
	/**
	 * Subclass names rendered as links by getSubClassNames; when it is null or empty, that section
	 * is left out.
	 */
	private String[] _allSubClassNames			= null;		
	
	private static final String invalidChars	= "!@#$%^&*(-){[}}+=?/\"'<,>.:;\\| \t";
	
    /**
     * Class name whose page gets only the Qualifiers heading: getDataEntryClass skips qualifiers,
     * properties and methods when _cimClass has exactly this name.
     */
    private String topClass = "NameSpace_top";
    
	/**
	 * Constructor; generates and writes the HTML page of the given class.
	 * 
	 * @param cimClass The data entry CIM Class
	 * @param allSubClassNames The names of the subclasses
	 * @param directionary The directory print stream
	 */
	public HTMLClassWriter(CIMClass cimClass, String[] allSubClassNames, PrintStream directionary)
	{
		// The fields must be set before populateClassData and generateClass run, because both read
		// _cimClass and _allSubClassNames.
		_cimClass	= cimClass;
		_allSubClassNames = allSubClassNames;
		vProperties = cimClass.getProperties();
		isAbstractClass = HTMLGenerator.hasQualifier(cimClass, "Abstract");		
		// Selects the resource bundle for the global I18N helper; it must run before
		// generateClass, because getOpen loads the BEAN_CLASS_JAVADOC string from it.
		I18N.setResourceName("org.wbemservices.wbem.compiler.mofc.Compiler");
		// Fills className and vKeys; this must come before the vKeys.elements() call below, which
		// would otherwise throw on null, and before generateClass, which uses className in the
		// title and as the file name.
		populateClassData();
		Enumeration eKeys = vKeys.elements();
		generateClass(directionary);
	}


	/**
	 * Method for populating the class data  
	 */
	private void populateClassData()
	{
		// The field is filled here, but getSuperClassName reads the superclass straight from
		// _cimClass and does not use this value.
		superClass	= HTMLGenerator.getSuperClass(_cimClass);
		className	= HTMLGenerator.getClassName(_cimClass.getName());
		// The key properties; getClassVariables, getBeanKeysClass and getBeanKeysParameters all
		// enumerate this vector in the same order.
		vKeys		= _cimClass.getKeys();
		vMethods	= _cimClass.getMethods();
		
	} // populateClassData()


	/**
	   * Method for generating the class page and writing it to file
	   * 
	   * @param directionary The directory print stream
	   */
	private void generateClass(PrintStream directionary)
	{
		// The class name doubles as the name handed to writeToFile for the output page.
		StringBuffer nameBuffer = new StringBuffer(className);
		StringBuffer sb = new StringBuffer();
		// Sections are appended in page order, and getClose last adds the closing HTML tag, so any
		// new section must be inserted before that call.
		sb.append(getOpen());
		sb.append("\n");
		sb.append(getSuperClassName());
		sb.append(getSubClassNames());
		sb.append("\n" + "<P><H3>Data Entry Class:</H3>");	
		sb.append(getDataEntryClass());
		sb.append("\n");
		sb.append(getClose());
	
		// Writing happens only once the whole page is built, so an exception in any builder above
		// leaves nothing written for this class.
		HTMLGenerator.writeToFile(nameBuffer, sb);

	}  // generateClass(PrintStream)
	
	  /**
	   * Method for generating the subclass names
	   */
	  private StringBuffer getSubClassNames()
	  {
		  StringBuffer sb = new StringBuffer();

		  // Both null and a zero-length array produce an empty buffer, so the Subclasses heading
		  // appears only when there is at least one name.
		  if (_allSubClassNames != null && _allSubClassNames.length != 0) {
			  sb.append("\n" + "<P><H3>Subclasses:</H3><UL>");
			  for (int i = 0; i < _allSubClassNames.length; i++) {
				  String nextSubClass = _allSubClassNames[i];
				  // Each name links to a sibling page named after it, e.g. "Foo" becomes
				  // href="Foo.html" with the text Foo.
				  sb.append("\n" + "<LI><a href=\"" + nextSubClass + ".html" + "\">" + nextSubClass + "</a></LI>");
			  }
			  sb.append("</UL>");
		  }
		  
		return sb;
		
	}
	
	  /**
	   * Method for generating the superclass
	   * 
	   * @return the superclass link
	   */
	  private StringBuffer getSuperClassName()
	  {
		  StringBuffer sb = new StringBuffer();
		  String superClassName = _cimClass.getSuperClass();
		  // An empty superclass name means a root class, and then no Superclass section is written
		  // at all.
		  if(superClassName.length() > 0) {
			  sb.append("<P><H3>Superclass:</H3><UL><LI> <a href=\"" +  _cimClass.getSuperClass() + ".html" + "\">"  +  _cimClass.getSuperClass() + "</a></LI></UL>");
		  }
		  return sb;
		  
	  }
	/**
	 * Method for generating the page opening 
	 * 
	 * @return the page opening
	 */
	private StringBuffer getOpen()
	{		
		StringBuffer sb = new StringBuffer();
		sb.append("<HTML>\n");
		sb.append("<HEAD>\n");
		// The page title and the H1 heading both use className as filled by populateClassData.
		sb.append("<TITLE>" + className + " - Jalnovel BCM CIM Interface Specification</TITLE>");

		sb.append("\n" + "</HEAD>\n");
		sb.append("" + "\n" + "<BODY>\n");
		sb.append("<P><H2>BCM CIM XML Toolkit CIM Interface Description</H2>");	
		sb.append("<P><HR>");						
		sb.append("<P><H1>Class : " + className + "</H1>");
		
		// The cartridge name comes from static state in Cataloger, not from this class.
		sb.append("<P>Generated from Cartridge: " +  Cataloger.getCartridgeName());

		// Formats the BEAN_CLASS_JAVADOC resource with className; it depends on setResourceName
		// having been called in the constructor.
		String beanDesc = I18N.loadStringFormat("BEAN_CLASS_JAVADOC", className);
		
		sb.append("<HR>");
		sb.append("<P><H1>Description:</H1><P>" + beanDesc);
		
		// The class description from HTMLGenerator follows the resource text in its own paragraph.
		sb.append("<P>").append(HTMLGenerator.getClassDescription(_cimClass));
		return sb;
		
	}  // getOpen()

	
	
	/**
	 * Method for generating the class variable declarations
	 * 
	 * @return the generated declarations
	 */
	private StringBuffer getClassVariables()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\n" + "<HR><P>BEGIN getClassVariables<P>");
		// Stays the literal text null when the class has no keys, so the emitted declaration reads
		// keysArr = null.
		String keysStr = "null";

		// Keys array declaration
		if (HTMLGenerator.hasContents(vKeys)) {
			
			Enumeration eKeys = vKeys.elements();
			keysStr = "{";
			while (eKeys.hasMoreElements()) {
				
				CIMProperty cimProp = (CIMProperty)eKeys.nextElement();
				keysStr = keysStr + "\"" + cimProp.getName() + "\", ";
			}
			// Drops the trailing comma and space before closing the brace; keys Name and Id give
			// {"Name", "Id"}.
			keysStr = keysStr.substring(0, keysStr.lastIndexOf(",")) + "}";
		}
		// Emits the keysArr declaration that the getBeanKeys method produced by getBeanKeysMethod
		// returns.
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("private final static String[] keysArr = {0};" + "\n", keysStr), 1));


		// Class version string declaration
		if (HTMLGenerator.hasQualifier(_cimClass, "Version")) {
			
			// Also stores the Version qualifier in the versionStr field; without that qualifier
			// the field keeps its earlier value and no declaration is emitted.
			versionStr = HTMLGenerator.getQualifier(_cimClass, "Version");
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("private final String versionStr = \"{0}\";\n", versionStr), 1));
		
		}
		sb.append("\n" + "<HR>");
		return sb.append("\n");
		
	} // getClassVariables()

	/**
	 * Method for generating the qualifiers, properties and methods of the class
	 * 
	 * @return the generated text
	 */
	  private StringBuffer getDataEntryClass()
	  {
		
		  StringBuffer sb = new StringBuffer();

		  sb.append("<H3>Qualifiers:</H3>");

		  // Pages for the class named by topClass stop after the Qualifiers heading and carry no
		  // qualifier, property or method sections.
		  if(!topClass.equals(_cimClass.getName())) {

			  // Class qualifiers are listed in the vector's order, one or more paragraphs each.
			  Vector  classQaulifierV = _cimClass.getQualifiers();
			  Enumeration classQualifiers = classQaulifierV.elements();
				
				boolean foundProvider = false;
				boolean foundAdaptor = false;
				while (classQualifiers.hasMoreElements()) {
					CIMQualifier classQualifier = (CIMQualifier)classQualifiers.nextElement();
					
					//Class Qualifier info
					String name = classQualifier.getName();
					// The Description qualifier is skipped here; getOpen adds the class
					// description separately.
					if(name.equalsIgnoreCase("Description")) {
						continue;
					}
					
					// The raw qualifier value; for array types it is a Vector, which is why the
					// cast further down is made only in the array branch.
					Object value = classQualifier.getValue().getValue();
					
					int type = classQualifier.getValue().getType().getType();
					String objectTypeName = null;
					// A failed type-name lookup is printed and the loop goes on, so one odd
					// qualifier type does not stop the page.
					try{
						objectTypeName = DataEntryDataType.getObjectTypeName(type);
					}catch(DataEntryException e){
						e.printStackTrace();
					}
					
					String typeName = null;
					try{
						typeName = DataEntryDataType.getTypeName(type);
					}catch(DataEntryException e){
						e.printStackTrace();
					}
					
					// string value
					if(type == 8) {
						value = formatValueString((String)value);
					}				
					
					if(name.toLowerCase().equals("provider")) foundProvider = true;
					if(name.toLowerCase().equals("adaptor")) foundAdaptor = true;
					
					// Matching ignores case, so Provider and PROVIDER are both recorded.
					if(name.toLowerCase().equals("provider") ) {
						if(type == 8) {
							// Records the class under its provider value in the shared map,
							// creating the list the first time a provider value appears; nothing
							// is recorded while the map is null or when the value is not a scalar
							// string.
							if(MofcBackend.providerMap != null) {
								Object providerTable = MofcBackend.providerMap.get(value.toString());
								if(providerTable == null) {
									providerTable = new Vector();
									MofcBackend.providerMap.put(value.toString(), providerTable);							
								}
								((Vector)providerTable).add(_cimClass.getName());
							}
						}
					}
					
					// Array qualifiers get one paragraph per element, e.g. a two-element Vector
					// gives two "name: element" paragraphs.
					if (classQualifier.getValue().getType().isArrayType()) {
						
						Vector arrayV = (Vector)value;
						
						for(int a=0; a <arrayV.size(); a++) {
							sb.append("<P>" + name + ": " + arrayV.elementAt(a));
						}
						
					}else {
						// Scalars print through toString, so a string value shows the text after
						// formatValueString.
						sb.append("<P>" + name + ": " + value);
					}
					
				}
				
				
				
				sb.append("<H2>Properties:</H2>");	
				sb.append("<HR>");

				Vector propertieV = _cimClass.getProperties();


				
				// With no properties only the Properties heading and rule are written.
				if(propertieV.size() > 0) {
					// The try spans the whole property loop, so a DataEntryException from any type
					// lookup ends the rest of the property list, unlike the qualifier and method
					// loops, which catch per item.
					try {
								// Copies the vector into an array of exactly its size so the loop
								// can index it.
								CIMProperty[] properties = new CIMProperty[propertieV.size()];
								//copy to array
								propertieV.copyInto(properties);
								for(int i=0; i< properties.length; i++) {
									
									String propertyName = properties[i].getName();
									sb.append("<P><H3>" + propertyName + "</H3>");
									Vector proertyqualifierV = properties[i].getQualifiers();
									
									Enumeration propertyQualifiers = proertyqualifierV.elements();
									
									int s = proertyqualifierV.size();
									int qualifierIndex = 0;
									
									while (propertyQualifiers.hasMoreElements()) {
										CIMQualifier propertyQualifier = (CIMQualifier)propertyQualifiers.nextElement();
										 
										String name = propertyQualifier.getName();
										int type = propertyQualifier.getValue().getType().getType();
										String objectTypeName = DataEntryDataType.getObjectTypeName(type);		
										String typeName = DataEntryDataType.getTypeName(type);														
										boolean isArray = propertyQualifier.getValue().getType().isArrayType();
										// Array-valued property qualifiers print every element in
										// quotes on one line; scalar ones go to the else branch.
										if (isArray) {
											boolean isvalue = false;
											// Only the Values and ValueMap entries are later
											// escaped for HTML markup.
											if(name.equalsIgnoreCase("Values")) isvalue = true;
											if(name.equalsIgnoreCase("ValueMap")) isvalue = true;
											
											sb.append("<P><B>" + name + ":</B> ");
											Vector qualifersValue = (Vector)propertyQualifier.getValue().getValue(); 
											for(int m=0; m<qualifersValue.size(); m++) {
												
												String v = qualifersValue.elementAt(m).toString();

												// formatValueString runs only when a quote appears
												// after the first character; a quote at index 0
												// gives 0, which this test does not count.
												int wired = v.indexOf('"');
												if (wired > 0) {
													v = formatValueString(v);
												}
												
												String tempValue = v;

												int pos = tempValue.indexOf("\\");
												 // Doubles only the first backslash, and only when it
												 // is not already followed by another one. For
												 // example, C:\dir becomes C:\\dir, while C:\\dir is
												 // left as is. A backslash as the last character
												 // is doubled as well.
												 if(pos > -1 && (pos + 1 == tempValue.length() || tempValue.charAt(pos + 1) != '\\')) {
													tempValue = new String(tempValue.substring(0, pos) + "\\" + tempValue.substring(pos));
													v = tempValue;
												 }	
									
												// escape markup characters of Values and ValueMap entries
												if (isvalue) {
													// The ampersand is replaced first; otherwise the
													// &lt; and &gt; produced below would become &amp;lt;
													// and &amp;gt;.
													if (v.indexOf('&') >= 0) {
														v = v.replaceAll("&", "&amp;");
													}
													if (v.indexOf('<') >= 0) {
														v = v.replaceAll("<", "&lt;");
													}
													if (v.indexOf('>') >= 0) {
														v = v.replaceAll(">", "&gt;");
													}
												}												
												sb.append("\"" + v + "\" ");
											}
											
											// A closing marker follows the quoted list of Values
											// or ValueMap entries.
											if(name.equalsIgnoreCase("Values")) {
												sb.append("<P>	" + "	</Values>");
											}
											if(name.equalsIgnoreCase("ValueMap")) {
												sb.append("<P>	" + "	</ValueMap>");
											}
										}else {
											

											// Scalar property qualifiers print as name then value,
											// with string values cleaned first.
											Object value = propertyQualifier.getValue().getValue();
											
											if(type == 8) {
												value = formatValueString((String)value);
												
												String tempValue = (String)value;

												int pos = tempValue.indexOf("\\");
												 // formatValueString has already doubled the first
												 // backslash, so C:\dir arrives as C:\\dir, the next
												 // character is a backslash, and the value is left as
												 // is.
												 if(pos > -1 && tempValue.charAt(pos + 1) != '\\') {
													tempValue = new String(tempValue.substring(0, pos) + "\\" + tempValue.substring(pos));
													value = tempValue;
												 }	
												
											}											
											
											sb.append("<P><B>" + name + ":</B> " + value);
										}
										
										qualifierIndex++;
									
									} //end While

									// A property may have no value at all; null is handled by the
									// next two lines.
									CIMValue propertyValue = properties[i].getValue();
									Object valueObject = null;
									String objectTypeName = null;
							
									if(propertyValue != null) {	 
										valueObject = propertyValue.getValue();
									}									
									// Substituting an empty string lets the string cast and the
									// length test below run without a null check.
									if (valueObject == null) valueObject = "";

									int type = properties[i].getType().getType();
									String refClassName = null;
									// String values with any quote are cleaned by
									// formatValueString; the cast is safe because null was already
									// replaced by an empty string.
									if (type == 8) {
										int wired 				= ((String)valueObject).indexOf('"');
										if(wired > -1) {
											 valueObject = formatValueString((String)valueObject);
										}
									} else if (type == 28) {
										// get the reference class name
										refClassName = properties[i].getType().getRefClassName();
										
									}
									// This lookup throws DataEntryException for unknown codes,
									// which jumps to the catch after the loop.
									objectTypeName = DataEntryDataType.getObjectTypeName(type);		
									String typename = null;
						
									typename = DataEntryDataType.getTypeName(type);
		
									// numeric types default to 0 when empty
									if(type == 1 || type == 3 || type == 5 || 
									   type == 7 || type == 10 || type == 11 ) {
										// Only an empty value becomes "0"; a value that is present
										// is kept, e.g. 42 stays 42.
										if(valueObject.toString().length() == 0) {
											valueObject = "0";
										}
									}					

									// The Type line shows the object type name from
									// DataEntryDataType, not the raw numeric code.
									sb.append("<P><B>" + "Type:</B>" + " " + objectTypeName);
									
									// The Origin Class line appears only when the origin class
									// string is non-empty.
									if(properties[i].getOriginClass().length() > 0) {
										sb.append("<P><B>" + "Origin Class:</B>" + " " + properties[i].getOriginClass());
									}		
									
									sb.append("<HR>");
								}
			
							
					} catch (DataEntryException e)
					{
						e.printStackTrace();
					}		
				}
				
				// The Methods heading is always written for pages other than topClass, even when
				// the class has no methods.
				sb.append("<P><H2>Methods:</H2>");
				
				Vector methodV = _cimClass.getMethods();
				if(methodV.size() > 0) {
					
					// Methods are copied into an exactly sized array and handled in vector order.
					CIMMethod[] methods = new CIMMethod[methodV.size()];
				
					methodV.copyInto(methods);
					for(int i=0; i< methods.length; i++) {
						String methodName = methods[i].getName();
						sb.append("<P><H3>Name: " + methodName + "</H3><P>");
						String methodOriginClass = methods[i].getOriginClass();

						// A null origin becomes the bare word null, any other value is wrapped in
						// quotes, e.g. CIM_Foo becomes "CIM_Foo".
						if (methodOriginClass == null) methodOriginClass = "null";
						else methodOriginClass = "\"" + methodOriginClass + "\"";
						
						String methodOverridingMethod = methods[i].getOverridingMethod();
						
						// Same treatment as the origin class: bare null or a quoted name.
						if (methodOverridingMethod == null) methodOverridingMethod = "null";
						else 
							methodOverridingMethod = "\"" + methodOverridingMethod + "\"";
						
						String returnType = null;
						// If the lookup fails, returnType stays null and the page shows Return
						// Type : null.
						try{
							returnType = DataEntryDataType.getTypeName(methods[i].getType().getType()); 
						}catch(DataEntryException e)
						{
							e.printStackTrace();
						}
						
						//get method qualifier
						Vector methodQualifierV = methods[i].getQualifiers();
						Enumeration methodQualifiers = methodQualifierV.elements();

						int qualifierIndex = 0;
						while (methodQualifiers.hasMoreElements()) {
							// nextElement is inside the try, so a failing lookup still advances
							// the enumeration and the loop cannot repeat the same qualifier.
							try {
								CIMQualifier methodQualifier = (CIMQualifier)methodQualifiers.nextElement();
								
									String name = methodQualifier.getName();

									Object value = methodQualifier.getValue().getValue();
									
									int type = methodQualifier.getValue().getType().getType();
									
									String objectTypeName = DataEntryDataType.getObjectTypeName(type);		
									
									String typeName = DataEntryDataType.getTypeName(type);
									// Only scalar string qualifier values are cleaned; all others
									// print through toString.
									if(type == 8) {
										value = formatValueString((String)value);
									} 
									
									sb.append("<P><B>" + name + ":</B> " + value);
								sb.append("<P>");
								qualifierIndex++;
							
							} catch (DataEntryException e) {
								e.printStackTrace();
							}
						} //end While

						sb.append("<P>");
					//get method parameters
						sb.append("<P>");
						
						Vector parameterV = methods[i].getParameters();
						// The array is sized from the vector but filled only when it has elements,
						// so methods without parameters get no Parameters heading.
						CIMParameter[] parameters = new CIMParameter[parameterV.size()];
						
						if(parameters.length > 0) {
							
							parameterV.copyInto(parameters);
							
							sb.append("<P><H3>Parameters:</H3>");
							sb.append("<PRE>");
							
							for(int j=0; j < parameters.length; j++) {
								
								String parameterName = parameters[j].getName();
								sb.append("<P><B>" + "Parameter Name:</B> " + parameterName);
								
								Vector parameterQualifierV = parameters[j].getQualifiers();
								Enumeration parameterQualifiers = parameterQualifierV.elements();

								// The counter is reset for each parameter; it only counts
								// qualifiers inside this loop.
								qualifierIndex = 0;
								while (parameterQualifiers.hasMoreElements()) {
									try {
										CIMQualifier parameterQualifier = (CIMQualifier)parameterQualifiers.nextElement();
										
										String name = parameterQualifier.getName();
										
										Object value = parameterQualifier.getValue().getValue();
										
										int type = parameterQualifier.getValue().getType().getType();
										
										String objectTypeName = DataEntryDataType.getObjectTypeName(type);		
										
										String typeName = DataEntryDataType.getTypeName(type);
										
										// The string value is cleaned before the Value line, so
										// the Value line never shows raw quotes.
										if(type == 8) {
											value = formatValueString((String)value);								
										} 
										sb.append("<P><B>    " + name + ":</B>");	
										sb.append("<P><B>       Type: </B> " + typeName);
										sb.append("<P><B>       Value:</B> " + value);
										
										// Array qualifiers also get a bracketed ValueMap line with
										// a separator after every element, e.g. elements 0 and 1
										// give [0, 1, ].
										if (parameterQualifier.getValue().getType().isArrayType()) {
											
											Vector arrayV = (Vector)value;
											sb.append("<P><B>       ValueMap:</B> [");
											
											for(int a=0; a <arrayV.size(); a++) {
												String arrayElement = arrayV.elementAt(a).toString();
												sb.append( arrayElement + ", ");
											}
											sb.append("]");
										}
										qualifierIndex++;
									
									} catch (DataEntryException e) {
										e.printStackTrace();
									}
								} //end While

								// The parameter type is read again after its qualifiers; only the
								// reference case below adds output.
								int type = parameters[j].getType().getType();
								String typename = null;
								
								try{
									typename = DataEntryDataType.getTypeName(type);							
								}catch(DataEntryException e)
								{
									e.printStackTrace();
								}		
								
								int size = parameters[j].getSize();
								// Reference parameters also show the referenced class name.
								if(type == 28) {
									
									String referenceName = parameters[j].getType().getRefClassName();
									sb.append("<P><B>        Reference Name:</B> " + referenceName);
								
								}
							}
							sb.append("</PRE>");
						}
				
						
						sb.append("<P><B>Origin Class:</B> " + methodOriginClass);
						// The reference comparison works because the null case above assigns this
						// same string literal, while a quoted name is always a newly built string,
						// so Overriding appears only for a real overriding method.
						if (methodOverridingMethod != "null")
							sb.append("<P><B>Overriding :</B> " + methodOverridingMethod);
						
						// Return Type is printed last for each method, followed by a rule.
						sb.append("<P><B>Return Type :</B> " + returnType);
						sb.append("<HR>");

					}
					
					
				}
			
		}
		
		// For the topClass page this buffer holds only the Qualifiers heading.
		return sb;

		
	} //getDataEntryClass()
	

	/**
	 * Method for generating the class constructor 
	 * 
	 * @return the generated constructor source
	 */
	private StringBuffer getConstructor()
	{		
		StringBuffer sb = new StringBuffer();
		
		I18N.loadStringFormat("BEAN_CONSTRUCTOR_JAVADOC", className);
		HTMLGenerator.getClassDescription(_cimClass);
		// Both branches use the same template, whose {0} is filled with the lower-cased class
		// name.
		String constructorStr = "public {0}bean() " ;
		
		if(isAbstractClass) {
			constructorStr = "public {0}bean() " ;
		}
		
		// A class named Disk yields public diskbean() { followed by a super() call and a closing
		// brace.
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format(constructorStr, className.toLowerCase()) + "{\n" + "\n", 1));		

		sb.append(HTMLGenerator.getSourceLine("super();\n", 2)).append("\n");
		sb.append(HTMLGenerator.getSourceLine("} // constructor\n", 1));
		return sb.append("\n");
		
		
	} //getConstructor()
	

	/**
	 * Method for generating the getBeanKeys method
	 * 
	 * @return the generated method source
	 */
	private StringBuffer getBeanKeysMethod()
	{		
		// Javadoc text comes from the I18N bundle, so the resource name set in the constructor
		// must already be in effect.
		String keysMethodDesc	= I18N.loadString("BEAN_GETKEYS_JAVADOC");
		java.util.Vector vJavaDocElements = new java.util.Vector(1);
		
		JavaDocElement javaDocElement = new JavaDocElement("@return", new StringBuffer("String[]"), I18N.loadString("KEYS_RETURN_DESCRIPTION"));
		vJavaDocElements.addElement(javaDocElement);
		
		StringBuffer keysMethod;
		keysMethod	= HTMLGenerator.getJavaDoc(keysMethodDesc, new StringBuffer(), vJavaDocElements, 1);
		
		// The generated getBeanKeys returns keysArr, which is declared only in the text that
		// getClassVariables emits.
		return keysMethod.append("    public String[] getBeanKeys() {\n\n\treturn keysArr;\n\n    } // getBeanKeys\n").append("\n");
		
	} // getBeanKeysMethod()


	
	/**
	 * Method for generating the getVersion method
	 * 
	 * @return the generated method source
	 */
	private StringBuffer getVersionMethod()
	{		
		// The description is formatted with className from populateClassData.
		String versionMethodDesc= I18N.loadStringFormat("BEAN_GETVERSION_JAVADOC", className);
		java.util.Vector vJavaDocElements = new java.util.Vector(1);
		JavaDocElement javaDocElement = new JavaDocElement("@return", new StringBuffer("String"), I18N.loadString("VERSION_RETURN_DESCRIPTION"));
		vJavaDocElements.addElement(javaDocElement);

		
		StringBuffer versionMethod;
		versionMethod	= HTMLGenerator.getJavaDoc(versionMethodDesc, new StringBuffer(), vJavaDocElements, 1);
		
		// The generated getBeanVersion returns versionStr, which getClassVariables declares only
		// when the class has a Version qualifier.
		return versionMethod.append("    public String getBeanVersion() {\n\n\treturn versionStr;\n\n    } // getBeanVersion\n").append("\n");
		
	} // getVersionMethod()
	

	/**
	 * Method for generating the inner BeanKeys class
	 * 
	 * @return the generated class source
	 */
	private StringBuffer getBeanKeysClass()
	{		
		// Builds a standalone source file: file header, package and imports, then a className plus
		// BeanKeys class with one field per key, a constructor, accessors and getCIMObjectPath.
		StringBuffer sb = new StringBuffer();
		
		sb.append(HTMLGenerator.getFileHeader());
		sb.append(HTMLGenerator.getPackageStatement());
		sb.append(HTMLGenerator.getImportStatements());
		String beanKeysClassDesc = I18N.loadStringFormat("BEANKEYS_JAVADOC", className);
		sb.append(HTMLGenerator.getJavaDoc(beanKeysClassDesc, new StringBuffer(), (java.util.Vector)null, 0));

		// The class name is used as is, so class Disk yields DiskBeanKeys.
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("public class {0}BeanKeys implements CIMBeanKeys, Serializable ", className) + "{\n" + "\n", 0));

		// Local variables
		Enumeration eKeys = vKeys.elements();
		// One null-initialised field per key, typed by getDataType and named by getParameterName,
		// in vKeys order.
		while (eKeys.hasMoreElements()) {
			
			CIMProperty cimProp = (CIMProperty)eKeys.nextElement();
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("private {0} {1} = null;\n", HTMLGenerator.getDataType(cimProp.getType()).toString(), HTMLGenerator.getParameterName(cimProp.getName())), 1));
		} //end While
		sb.append("\n");
		//Constructor
		java.util.Vector vJavaDocElements = new java.util.Vector(vKeys.size());
		// One @param entry per key, in the same order as the constructor parameters built by
		// getBeanKeysParameters.
		addPropsToVector(vJavaDocElements, vKeys);

		sb.append(HTMLGenerator.getJavaDoc(I18N.loadStringFormat("BEANKEYS_CONSTRUCTOR_JAVADOC", className), new StringBuffer(), vJavaDocElements, 1));	
		
		// getBeanKeysParameters throws on a class without keys, so this builder needs at least one
		// key.
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("public {0}BeanKeys({1}) ", className, getBeanKeysParameters()) + "{\n" + "\n", 1));
		
		sb.append(HTMLGenerator.getSourceLine("super();\n", 2));
		
		//Local property assignments
		eKeys = vKeys.elements();
		// The assignments re-enumerate vKeys, so field names match the constructor parameter names
		// one for one.
		while (eKeys.hasMoreElements()) {
			
			CIMProperty cimProp = (CIMProperty)eKeys.nextElement();
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("this.{0} = {0};\n", HTMLGenerator.getParameterName(cimProp.getName())), 2));
		}
		sb.append("\n");
		sb.append(HTMLGenerator.getSourceLine("} // constructor\n\n", 1));
		// Accessors
		eKeys = vKeys.elements();
		while (eKeys.hasMoreElements()) {
			
			CIMProperty cimProp = (CIMProperty)eKeys.nextElement();

			// The Javadoc vector is reused, so it is cleared before each accessor to hold only
			// that accessor's @return.
			vJavaDocElements.removeAllElements();
			JavaDocElement javaDocElement = new JavaDocElement("@return", HTMLGenerator.getDataType(cimProp.getType()), I18N.loadString("ACCESSOR_RETURN_DESCRIPTION"));
			vJavaDocElements.addElement(javaDocElement);
			sb.append(HTMLGenerator.getJavaDoc(I18N.loadStringFormat("BEANKEYS_ACCESSOR_JAVADOC", cimProp.getName()), new StringBuffer(), vJavaDocElements, 1));
			sb.append(getBeanKeysAccessor(cimProp));
		} //end While
		
		// getCIMObjectPath method
		vJavaDocElements.removeAllElements();
		// The same vector is cleared again and reused for the getCIMObjectPath Javadoc.
		JavaDocElement javaDocElement = new JavaDocElement("@return", new StringBuffer("CIMObjectPath"), I18N.loadString("CIMOBJPATH_RETURN_DESCRIPTION"));
		vJavaDocElements.addElement(javaDocElement);
		sb.append(HTMLGenerator.getJavaDoc(I18N.loadString("BEANKEYS_CIMOBJPATH_JAVADOC"), new StringBuffer(), vJavaDocElements, 1));
		sb.append(HTMLGenerator.getSourceLine("public CIMObjectPath getCIMObjectPath() {\n\n", 1));
		// Starts the generated method body that gathers each key into a Vector.
		sb.append(HTMLGenerator.getSourceLine("Vector vKeys = new Vector()\n;", 2));
		eKeys = vKeys.elements();
		while (eKeys.hasMoreElements()) {
			
			CIMProperty cimProp = (CIMProperty)eKeys.nextElement();
			// Each key becomes a CIMProperty under its CIM name, holding the field of the same
			// parameter name.
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("vKeys.addElement(new CIMProperty(\"{0}\", new CIMValue({1})));\n", cimProp.getName(), HTMLGenerator.getParameterName(cimProp.getName())), 2));
		}
		sb.append("\n");
		// The generated path uses className as the object name with the gathered keys.
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("return (new CIMObjectPath(\"{0}\", vKeys));\n", className), 2));
		sb.append(HTMLGenerator.getSourceLine("}"+ HTMLGenerator.format(" // get{0}\n", "CIMObjectPath") + "\n", 1));
		
		sb.append(HTMLGenerator.getSourceLine("}" + HTMLGenerator.format(" // Class {0}BeanKeys\n", className), 0));
		
		return sb;
	} //getBeanKeysClass

	private StringBuffer getClose()
	{	
		
		StringBuffer sb = new StringBuffer();
		// Ends the page; generateClass appends it last.
		sb.append("</HTML>");
		return sb;

		
	}
	/**
	 * Method for generating the property methods
	 * 
	 * @return the generated methods source
	 */
	private StringBuffer getPropertyMethods()
	{	
		StringBuffer sb = new StringBuffer();

		// Returns an empty buffer when the class has no properties, with no trailing newline
		// added.
		if (!HTMLGenerator.hasContents(vProperties)) return sb;
		
		Enumeration en = vProperties.elements();
		while (en.hasMoreElements()) {
			
			CIMProperty cimProp = (CIMProperty)en.nextElement();
			// Properties are handled one at a time in vector order, each producing its full set of
			// generated members.
			sb.append(generatePropertyMethods(cimProp));
		}
		return sb.append("\n");
		
	} //getPropertyMethods()
	

	/**
	 * Method for generating the get and set methods, constants and ValueMap methods
	 * for a property 
	 * 
	 * @param cimProp The property to generate the methods for
	 * @return the generated methods source
	 */
	private StringBuffer generatePropertyMethods(CIMProperty cimProp)
	{
		// A property counts as having constants if it has either a ValueMap or a Values qualifier.
		boolean hasConstants = HTMLGenerator.hasQualifier(cimProp, "ValueMap") || HTMLGenerator.hasQualifier(cimProp, "Values");
		StringBuffer sb = new StringBuffer();
		// Sets the origin class on the property object itself before any text is generated.
		cimProp.setOriginClass(this.className);

		// Properties with constants get no plain get/set here; they get the Values-based pair from
		// getConstantsMethods instead, and with an Override qualifier as well they get neither.
		if(!hasConstants){
			// Accessor
			sb.append(HTMLGenerator.getAccessorDoc(cimProp));
			sb.append(getAccessor(cimProp));
			
			// Mutator
			sb.append(HTMLGenerator.getMutatorDoc(cimProp) );
			sb.append(getMutator(cimProp));
		}	
		// Units
		StringBuffer tmpBuffer = HTMLGenerator.getUnitsDoc(cimProp);
		// The units getter is emitted only when getUnitsDoc returns non-empty text.
		if (HTMLGenerator.hasContents(tmpBuffer)) {
			
			sb.append(tmpBuffer);
			sb.append(getUnits(cimProp));
		}
		
		// DisplayName
		tmpBuffer = HTMLGenerator.getDisplayNameDoc(cimProp);
		// Same rule for DisplayName: the method is emitted only when its doc text is non-empty.
		if (HTMLGenerator.hasContents(tmpBuffer)) {
		
			sb.append(tmpBuffer);
			sb.append(getDisplayName(cimProp));
		}
		
		// ValueMap/Values
		if ((hasConstants && !HTMLGenerator.hasQualifier(cimProp, "Override"))) {
			
			// Constants and their methods are emitted together, because the generated getters and
			// setters refer to the arrays declared by getConstants.
			sb.append(getConstants(cimProp));
			sb.append(getConstantsMethods(cimProp));
		}
		
		return sb;		
	} // generatePropertyMethods(CIMProperty)
	

	/**
	 * Method for generating the accessor of the given property
	 * 
	 * @param cimProp The property to access
	 * @return the generated accessor source
	 */
	private StringBuffer getAccessor(CIMProperty cimProp)
	{	
		
		StringBuffer sb = new StringBuffer();
		String propName	= HTMLGenerator.firstCharUpper(cimProp.getName()).toString();
		StringBuffer dataType = HTMLGenerator.getPropertyDataType(cimProp);
		// With an Override qualifier the return type comes from getOverriddenDataType instead of
		// the property's own type.
		if (HTMLGenerator.hasQualifier(cimProp, "Override")) dataType = HTMLGenerator.getOverriddenDataType(_cimClass, cimProp);

		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("public {0} get{1}(){2} ", dataType.toString(), propName, HTMLGenerator.getExceptions().toString()) + "{\n" + "\n", 1));
		// Three shapes: arrays unpack a stored Vector, references load an associated bean, and
		// anything else returns a cast of the stored value.
		if (HTMLGenerator.isArrayType(HTMLGenerator.getDataType(cimProp.getType()))) {
			
			// Strips the trailing [] to get the element type, e.g. String[] becomes String for the
			// element casts below.
			if (dataType.toString().lastIndexOf("[]") > 0) dataType = new StringBuffer(dataType.substring(0, dataType.length() - 2));
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("Vector v = (Vector)getProperty(\"{0}\");\n", propName), 2));
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("{0}[] returnArr = null;\n", dataType.toString()), 2));
			sb.append(HTMLGenerator.getSourceLine("if (v != null) {\n\n", 2));
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("returnArr = new {0}[v.size()];\n", dataType.toString()), 3));
			
			sb.append(
			"\t    Enumeration en = v.elements();\n" +
		    "\t    int counter = 0;\n" +
			"\t    while (en.hasMoreElements()) {\n\n");
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("returnArr[counter] = ({0})en.nextElement();\n", dataType.toString()), 4));
			sb.append("\t\tcounter++;\n\n" +
					"\t    }\n\n" +
					"\t}\n" +
					"\treturn (returnArr);\n\n");
		} else if (cimProp.isReference()) {
			
			// The generated reference getter fills a new Impl of the type through
			// getAssociationProperty and ignores CIMException, so it returns the bean even when
			// loading fails.
			sb.append(
			HTMLGenerator.getSourceLine(HTMLGenerator.format("{0}Impl beanImpl = new {0}Impl(null, null);\n",
					dataType.toString()), 2));
					sb.append(HTMLGenerator.getSourceLine("try {\n\n", 2));						
					sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("getAssociationProperty((CIMObjectPath)getProperty(\"{0}\"), beanImpl);\n\n",
							propName), 3));
					sb.append(HTMLGenerator.getSourceLine("} catch (CIMException cex) {\n\n", 2));
					sb.append(HTMLGenerator.getSourceLine("}\n", 2));
					sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("return (({0})beanImpl);\n\n",
							dataType.toString()), 2));							
		} else {
			// Scalar properties are a direct cast of getProperty under the capitalised name.
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("return ({0})getProperty(\"{1}\");\n",
					dataType.toString(), propName) + "\n", 2));					
		}
		sb.append(HTMLGenerator.getSourceLine("}" + HTMLGenerator.format(" // get{0}\n", cimProp.getName()), 1));
		return sb.append("\n");
		
	} // getAccessor(CIMProperty)
	

	/**
	 * Method for generating the BeanKeys accessor of the given property
	 * 
	 * @param cimProp The property to access
	 * @return the generated accessor source
	 */
	private StringBuffer getBeanKeysAccessor(CIMProperty cimProp)
	{	
		
		StringBuffer sb = new StringBuffer();
		
		String propName	= HTMLGenerator.firstCharUpper(cimProp.getName()).toString();
		// Key accessors return the field named by getParameterName, matching the fields declared
		// in getBeanKeysClass.
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("public {0} get{1}() ", HTMLGenerator.getDataType(cimProp.getType()).toString(), propName) + "{\n" + "\n", 1));
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("return this.{0};\n", HTMLGenerator.getParameterName(propName)) + "\n", 2));		
			sb.append(HTMLGenerator.getSourceLine("}" + HTMLGenerator.format(" // get{0}\n", propName), 1));
		return sb.append("\n");
		
	} // getBeanKeysAccessor(CIMProperty)
	

	/**
	 * Method for generating the mutator of the given property
	 * 
	 * @param cimProp The property to access
	 * @return the generated mutator source
	 */
	private StringBuffer getMutator(CIMProperty cimProp)
	{	
		
		StringBuffer sb = new StringBuffer();
		
		String propName	= HTMLGenerator.firstCharUpper(cimProp.getName()).toString();
		// The parameter variable is derived from the capitalised name, as in the accessor.
		String propVar	= HTMLGenerator.getParameterName(propName);
		StringBuffer dataType = HTMLGenerator.getPropertyDataType(cimProp);
		if (HTMLGenerator.hasQualifier(cimProp, "Override")) dataType = HTMLGenerator.getOverriddenDataType(_cimClass, cimProp);
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("public void set{0}({1} {2}){3} ", propName, dataType.toString(), propVar, HTMLGenerator.getExceptions().toString()) + "{\n" + "\n", 1));
		// Array setters copy the array into a Vector before storing; scalars are stored as they
		// are.
		if (HTMLGenerator.isArrayType(HTMLGenerator.getDataType(cimProp.getType()))) {
			
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("Vector v = new Vector({0}.length);\n", propVar), 2));
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("for (int i = 0; i < {0}.length; i++) ", propVar) + "{\n", 2));
			sb.append("\n");
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("v.addElement({0}[i]);\n", propVar) + "\n", 3));
			sb.append(HTMLGenerator.getSourceLine("}\n", 2));
			// The format gets two arguments but the template uses only {0}, the raw CIM property
			// name.
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("setProperty(\"{0}\", v);\n", cimProp.getName(), propVar) + "\n", 2));
		} else {
			
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("setProperty(\"{0}\", {1});\n", cimProp.getName(), propVar) + "\n", 2));
		}
			
		sb.append(HTMLGenerator.getSourceLine("}" + HTMLGenerator.format(" // set{0}\n", cimProp.getName()), 1));
		return sb.append("\n");
		
	} // getMutator(CIMProperty)


	/**
	 * Method for generating the units method of the given property
	 * 
	 * @param cimProp The property to access
	 * @return the generated method source
	 */
	private StringBuffer getUnits(CIMProperty cimProp)
	{	
		StringBuffer sb = new StringBuffer();
		
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("public String get{0}Units(){1} ", cimProp.getName(), HTMLGenerator.getExceptions().toString()) + "{\n" + "\n", 1));
			// Returns the Units qualifier inside quotes as a string literal in the generated code.
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("return \"{0}\";\n", HTMLGenerator.getQualifier(cimProp, "Units")) + "\n", 2));
			sb.append(HTMLGenerator.getSourceLine("}" + HTMLGenerator.format(" // get{0}Units\n", cimProp.getName()), 1));
		return sb.append("\n");
		
	} // getUnits(CIMProperty)
	

	/**
	 * Method for generating the displayName method of the given property
	 * 
	 * @param cimProp The property to access
	 * @return the generated method source
	 */
	private StringBuffer getDisplayName(CIMProperty cimProp)
	{	
		StringBuffer sb = new StringBuffer();
		
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("public String get{0}DisplayName(){1} ", HTMLGenerator.firstCharUpper(cimProp.getName()).toString(), HTMLGenerator.getExceptions().toString()) + "{\n" + "\n", 1));
			// Returns the DisplayName qualifier inside quotes, the same way as getUnits.
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("return \"{0}\";\n", HTMLGenerator.getQualifier(cimProp, "DisplayName")) + "\n", 2));
			sb.append(HTMLGenerator.getSourceLine("}" + HTMLGenerator.format(" // get{0}DisplayName\n", HTMLGenerator.firstCharUpper(cimProp.getName()).toString()), 1));
		return sb.append("\n");
		
	} // getDisplayName(CIMProperty)


	/**
	 * Method for generating the constants of the given property
	 * 
	 * @param cimProp The property to access
	 * @return the generated constants source
	 */
	private StringBuffer getConstants(CIMProperty cimProp)
	{	
		StringBuffer sb = new StringBuffer();
		
		// Emits one Javadoc block for the whole group of constants.
		sb.append(HTMLGenerator.getJavaDoc(I18N.loadStringFormat("PROP_VALUEMAP_CONSTANTS_JAVADOC", cimProp.getName()), new StringBuffer(), (Vector)null, 1));

		// Constant names use the upper-cased property name, e.g. Status gives the prefix
		// STATUSVALUEMAP_.
		String prefix = cimProp.getName().toUpperCase() + "VALUEMAP_";
		String dataType	= HTMLGenerator.getPropertyDataType(cimProp).toString();

		// ValueMap constants
		Enumeration eConstantNames	= HTMLGenerator.getConstantNames(cimProp, prefix).elements();
		Enumeration eConstantValues	= HTMLGenerator.getValueMapConstantValues(cimProp).elements();
		
		// Names and ValueMap values are read in step, so the value list must be at least as long
		// as the name list or nextElement throws.
		while (eConstantNames.hasMoreElements()) {
			
			String constantName		= (String)eConstantNames.nextElement();
			String constantValue	= (String)eConstantValues.nextElement();
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("final static {0} {1} = new {0}(\"{2}\");\n", dataType, constantName, constantValue), 1));
		}
		
		String arrayName = getValueMapArrayName(cimProp);
		StringBuffer arrayBuffer = new StringBuffer("{");
				
		eConstantNames = HTMLGenerator.getConstantNames(cimProp, prefix).elements();
		while (eConstantNames.hasMoreElements()) {
			
			String constantName = (String)eConstantNames.nextElement();
			arrayBuffer.append(constantName).append(", ");
		}
		
		// With no constant names, lastIndexOf returns -1 and substring throws, so this method
		// needs at least one constant; with A and B the array text is {A, B}.
		String arrayStr = arrayBuffer.substring(0, arrayBuffer.toString().lastIndexOf(", ")) + "}";
		
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("private final {0}[] {1} = {2};\n", dataType, arrayName, arrayStr), 1));
		
		// Values constants
		prefix = cimProp.getName().toUpperCase() + "VALUE_";
		// The Values array is the second, parallel array that getConstantsMethods indexes by
		// position.
		arrayName = getValuesArrayName(cimProp);
		arrayBuffer = new StringBuffer("{");
				
		eConstantNames = HTMLGenerator.getConstantNames(cimProp, prefix).elements();
		while (eConstantNames.hasMoreElements()) {
			
			String constantName = (String)eConstantNames.nextElement();
			arrayBuffer.append(constantName).append(", ");
		}
		
		arrayStr = arrayBuffer.substring(0, arrayBuffer.toString().lastIndexOf(", ")) + "}";
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("private final String[] {0} = {1};\n", arrayName, arrayStr), 1));
		
		return sb.append("\n");
		
	} // getConstants(CIMProperty)


	/**
	 * Method for generating the constants of the given parameter
	 * 
	 * @param cimParam The parameter to access
	 * @param name The name of the method the parameter belongs to
	 * @return the generated constants source
	 */
	private StringBuffer getConstants(CIMParameter cimParam, String name)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(HTMLGenerator.getJavaDoc(I18N.loadStringFormat("PARAM_VALUEMAP_CONSTANTS_JAVADOC", cimParam.getName(), name), new StringBuffer(), (Vector)null, 1));	
		// The prefix includes the method name, e.g. method Reset with parameter Mode gives
		// RESET_MODEVALUEMAP_.
		String prefix				= name.toUpperCase() + "_" + cimParam.getName().toUpperCase() + "VALUEMAP_";
		CIMDataType type			= cimParam.getType();
		// Array parameters are reduced to their simple element type, so each constant is a single
		// value.
		if (type.isArrayType()) type = CIMDataType.getPredefinedType(CIMDataType.findSimpleType(type.getType()));
		String dataType				= HTMLGenerator.getDataType(type).toString();
		Enumeration eConstantNames	= HTMLGenerator.getConstantNames(cimParam, prefix).elements();
		Enumeration eConstantValues	= HTMLGenerator.getValueMapConstantValues(cimParam).elements();

		// As with properties, names and values are walked in step, so the value list must not be
		// shorter.
		while (eConstantNames.hasMoreElements()) {
			
			String constantName		= (String)eConstantNames.nextElement();
			String constantValue	= (String)eConstantValues.nextElement();
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("final static {0} {1} = new {0}(\"{2}\");\n", dataType, constantName, constantValue), 1));
		}
		
		String arrayName = getValueMapArrayName(cimParam, name);
		StringBuffer arrayBuffer = new StringBuffer("{");
				
		eConstantNames = HTMLGenerator.getConstantNames(cimParam, prefix).elements();
		while (eConstantNames.hasMoreElements()) {
			
			String constantName = (String)eConstantNames.nextElement();
			arrayBuffer.append(constantName).append(", ");
		}
		
		// This also throws on an empty name list, as in the property version.
		String arrayStr = arrayBuffer.substring(0, arrayBuffer.toString().lastIndexOf(", ")) + "}";
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("private final {0}[] {1} = {2};\n", dataType, arrayName, arrayStr), 1));
		
		// Values constants
		prefix = name.toUpperCase() + "_" + cimParam.getName().toUpperCase() + "VALUE_";
		arrayName = getValuesArrayName(cimParam, name);
		arrayBuffer = new StringBuffer("{");
				
		eConstantNames = HTMLGenerator.getConstantNames(cimParam, prefix).elements();
		while (eConstantNames.hasMoreElements()) {
			
			String constantName = (String)eConstantNames.nextElement();
			arrayBuffer.append(constantName).append(", ");
		}
		
		arrayStr = arrayBuffer.substring(0, arrayBuffer.toString().lastIndexOf(", ")) + "}";
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("private final String[] {0} = {1};\n", arrayName, arrayStr), 1));
		
		return sb.append("\n");
		
	} // getConstants(CIMParameter, String)


	/**
	 * Method for getting the name of the valuemap array for the given property.
	 * 
	 * @param cimProp The property to access
	 * @return the array name
	 */
	private String getValueMapArrayName(CIMProperty cimProp)
	{	
		// The array name is the property name passed through firstCharLower, followed by
		// ValueMapArr.
		return HTMLGenerator.format("{0}ValueMapArr", HTMLGenerator.firstCharLower(cimProp.getName()).toString());
		
	} // getValueMapArrayName(CIMProperty)
	

	/**
	 * Method for getting the name of the valuemap array for the given parameter.
	 * 
	 * @param cimParam The parameter to access
	 * @param name The name of the method the parameter belongs to
	 * @return the array name
	 */
	private String getValueMapArrayName(CIMParameter cimParam, String name)
	{	
		// Joins the method name through firstCharLower and the parameter name through
		// firstCharUpper with an underscore, then appends ValueMapArr.
		return HTMLGenerator.format("{0}ValueMapArr", HTMLGenerator.firstCharLower(name).toString() + "_" + HTMLGenerator.firstCharUpper(cimParam.getName()).toString());
		
	} // getValueMapArrayName(CIMParameter, String)
	
	
	/**
	 * Method for getting the name of the values array for the given property.
	 * 
	 * @param cimProp The property to access
	 * @return the array name
	 */
	private String getValuesArrayName(CIMProperty cimProp)
	{	
		// Same pattern as the ValueMap name but with the suffix ValueArr.
		return HTMLGenerator.format("{0}ValueArr", HTMLGenerator.firstCharLower(cimProp.getName()).toString());
		
	} // getValuesArrayName(CIMProperty)
	
	
	/**
	 * Method for getting the name of the values array for the given parameter.
	 * 
	 * @param cimParam The parameter to access
	 * @param name The name of the method the parameter belongs to
	 * @return the array name
	 */
	private String getValuesArrayName(CIMParameter cimParam, String name)
	{	
		// Parameter form: method and parameter names joined by an underscore, followed by
		// ValueArr.
		return HTMLGenerator.format("{0}ValueArr", HTMLGenerator.firstCharLower(name).toString() + "_" + HTMLGenerator.firstCharUpper(cimParam.getName()).toString());
		
	} // getValuesArrayName(CIMParameter, String)
	

	/**
	 * Method for generating the getByValueMap and getByValues methods for a property
	 * 
	 * @param cimProp The property to access
	 * @return the generated methods source
	 */
	private StringBuffer getConstantsMethods(CIMProperty cimProp)
	{		
		StringBuffer sb = new StringBuffer();
		
		// The only caller invokes this when ValueMap or Values is present, so hasValues is then
		// always true.
		boolean hasValues = HTMLGenerator.hasQualifier(cimProp, "Values") || HTMLGenerator.hasQualifier(cimProp, "ValueMap");
		StringBuffer dataType = new StringBuffer("String");
		StringBuffer realType = HTMLGenerator.getDataType(cimProp.getType());
		boolean isArrayType = HTMLGenerator.isArrayType(realType);
		// The public type is String or String[], because callers work with Values text rather than
		// stored ValueMap entries.
		if (isArrayType) dataType = new StringBuffer("String[]");
		String realDataType = HTMLGenerator.getPropertyDataType(cimProp).toString();
		String propName	= HTMLGenerator.firstCharUpper(cimProp.getName()).toString();		

		// getByValueMap method
		JavaDocElement javaDocElement = new JavaDocElement("@return", dataType, I18N.loadStringFormat("ACCESSOR_RETURN_DESCRIPTION", propName));
		Vector vJavaDocElements = new Vector(1);
		vJavaDocElements.addElement(javaDocElement);
		
		sb.append(HTMLGenerator.getJavaDoc(I18N.loadStringFormat("BEAN_ACCESSOR_JAVADOC", className, cimProp.getName()), 
				HTMLGenerator.getPropertyDescription(cimProp), vJavaDocElements, 1));
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("public {0} get{1}(){2} ", dataType.toString(), propName, HTMLGenerator.getExceptions().toString()), 1));
		sb.append("{\n").append("\n");
		
		if (isArrayType) {
			
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("return (getArrayProperty(\"{0}\", {1}, {2}));\n", 
					propName, getValuesArrayName(cimProp), getValueMapArrayName(cimProp)), 2));	
		} else {
			
			// The generated scalar getter finds the stored value's position in the ValueMap array
			// and returns the Values entry at the same position.
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("int index = getArrayIndex({0}, ({1})getProperty(\"{2}\"));\n", 
					getValueMapArrayName(cimProp), realDataType, cimProp.getName()), 2));				

			// An unknown stored value makes the generated getter return null.
			sb.append("\tif (index < 0) {\n\n" +
							"\t    return (null);\n\n" +
					"\t}\n");						
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("return ({0}[index]);\n", getValuesArrayName(cimProp)), 2));
		}
		sb.append("\n");
		sb.append(HTMLGenerator.getSourceLine("}" + HTMLGenerator.format(" // get{0}\n", propName), 1));
		sb.append("\n");
		
		// setByValuesMap method
		javaDocElement = new JavaDocElement("@param", dataType, I18N.loadStringFormat("MUTATOR_PARAM_DESCRIPTION", propName));
		vJavaDocElements = new Vector(2);
		vJavaDocElements.addElement(javaDocElement);
		
		// "@exception" Javadoc tag
		javaDocElement = new JavaDocElement("@exception", new StringBuffer("CIMException"), I18N.loadString("CIMEXCEPTION_DESCRIPTION"));
		vJavaDocElements.addElement(javaDocElement);

		sb.append(HTMLGenerator.getJavaDoc(I18N.loadStringFormat("BEAN_MUTATOR_JAVADOC", className, cimProp.getName()), 
				HTMLGenerator.getPropertyDescription(cimProp), vJavaDocElements, 1));
		String propVar	= HTMLGenerator.getParameterName(propName);
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("public void set{0}({1} {2}){3} ", 
				propName, dataType.toString(), propVar, "throws CIMException"), 1));
		sb.append("{\n").append("\n");
		
		if (isArrayType) {
			
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("setArrayProperty(\"{0}\", {1}, {2}, {3});\n", 
					propName, getValuesArrayName(cimProp), getValueMapArrayName(cimProp), propVar), 2));	
		} else {
			
			// The generated setter maps the other way: it finds the given text in the Values array
			// and stores the ValueMap entry at that position.
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("int index = getArrayIndex({0}, {1});\n", getValuesArrayName(cimProp), propVar), 2));				
			// Text that is not in Values makes the generated setter throw
			// IllegalArgumentException.
			sb.append("\tif (index < 0) {\n\n" +
							"\t    throw new IllegalArgumentException();\n\n" +
					"\t}\n");				
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("setProperty(\"{0}\", {1}[index]);\n", 
					propName, getValueMapArrayName(cimProp)), 2));	
		}
		sb.append("\n" + (HTMLGenerator.getSourceLine("}" + HTMLGenerator.format(" // set{0}\n", propName), 1)));
		sb.append("\n");	
		
		// Also emits a getter that returns the whole Values array.
		if (hasValues) {
			
			// getByValues method
			javaDocElement = new JavaDocElement("@return", new StringBuffer("String[]"), I18N.loadString("VALUESACCESSOR_RETURN_DESCRIPTION"));
			vJavaDocElements = new Vector(1);
			vJavaDocElements.addElement(javaDocElement);
			sb.append(HTMLGenerator.getJavaDoc(I18N.loadStringFormat("PROP_VALUES_ACCESSOR_JAVADOC", className, cimProp.getName()),
					new StringBuffer(), vJavaDocElements, 1));
			sb.append(HTMLGenerator.getSourceLine(new StringBuilder().append(HTMLGenerator.format("public String[] get{0}Values()", propName)).append(" ").append("{\n").append("\n").toString(), 1));
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("return ({0});\n", getValuesArrayName(cimProp)), 2));
			sb.append("\n");
			sb.append(HTMLGenerator.getSourceLine("}" + HTMLGenerator.format(" // get{0}Values\n", propName), 1));
			
		}
		
		return sb.append("\n");
		
	} // getConstantsMethods(CIMProperty)
	

 	
	/**
	 * Method for generating the Values accessor of a method parameter
	 * 
	 * @param cimParam The parameter to generate the accessor for
	 * @param methodName The name of the method the parameter belongs to
	 * @return the generated method source
	 */
	private StringBuffer getConstantsMethod(CIMParameter cimParam, String methodName)
	{   
		
		StringBuffer sb = new StringBuffer();
		
		StringBuffer dataType = new StringBuffer("String[]");
		String paramName	= HTMLGenerator.firstCharUpper(cimParam.getName()).toString();
		// The method name through firstCharUpper, an underscore, and the capitalised parameter
		// name, e.g. Reset_Mode.
		String name = HTMLGenerator.firstCharUpper(methodName).toString() + "_" + paramName;

		// getValues method
		JavaDocElement javaDocElement = new JavaDocElement("@return", dataType, I18N.loadString("VALUESACCESSOR_RETURN_DESCRIPTION"));
		java.util.Vector vJavaDocElements = new java.util.Vector(1);
		
		vJavaDocElements.addElement(javaDocElement);
		// Three format arguments, so the resource string can refer to class, method and parameter.
		Object[] objArr = {className, methodName, paramName};
		sb.append(HTMLGenerator.getJavaDoc(I18N.loadStringFormat("PARAM_VALUES_ACCESSOR_JAVADOC", objArr), new StringBuffer(), vJavaDocElements, 1));

		sb.append(HTMLGenerator.getSourceLine(new StringBuilder().append(HTMLGenerator.format("public String[] get{0}Values()", name)).append(" ").append("{\n").append("\n").toString(), 1));

		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("return ({0});\n", getValuesArrayName(cimParam, methodName)), 2));
		sb.append("\n");
		sb.append(HTMLGenerator.getSourceLine("}" + HTMLGenerator.format(" // get{0}Values\n", name), 1));

		return sb.append("\n");
		
	} // getConstantsMethod(CIMParameter, String)
	

	/**
	 * Method for generating the invoke method call for the methods in the MOF file
	 * 
	 * @return the generated methods source
	 */
	private StringBuffer getInvokeMethods()
	{	
		StringBuffer sb = new StringBuffer();
		// Returns an empty buffer when the class has no methods, which also keeps the trim below
		// from running on an empty buffer.
		if (!HTMLGenerator.hasContents(vMethods)) return sb;
		
		Enumeration eMethods = vMethods.elements();
		while (eMethods.hasMoreElements()) {
			
			CIMMethod cimMethod = (CIMMethod)eMethods.nextElement();
			Vector vParams = cimMethod.getParameters();
			
			// method parameter constants
			if (HTMLGenerator.hasContents(vParams)) {
				
				Enumeration eParams = vParams.elements();
				while (eParams.hasMoreElements()) {
					
					CIMParameter cimParam = (CIMParameter)eParams.nextElement();
					// Only parameters with Values or ValueMap get constants and an accessor,
					// emitted before the method that uses them.
					if (HTMLGenerator.hasQualifier(cimParam, "Values") || HTMLGenerator.hasQualifier(cimParam, "ValueMap")) {
					
						sb.append(getConstants(cimParam, cimMethod.getName()));
						sb.append(getConstantsMethod(cimParam, cimMethod.getName()));
					}
				}
			}
			
			// invokeMethod method
			cimMethod.setOriginClass(this.className);
			
			// The origin class on the method object has just been set to className, so the doc and
			// output class refer to this class.
			sb.append(HTMLGenerator.getInvokeMethodDoc(cimMethod));
			sb.append(getInvokeMethod(cimMethod));
			// An output class is emitted only when the method has an out parameter.
			if (HTMLGenerator.hasOutParameter(cimMethod))
				sb.append(getMethodOutputClass(cimMethod));
		}
		// drop the trailing character
		sb = new StringBuffer(sb.substring(0, sb.length() - 1));
		// The output always ends with a newline from getInvokeMethod or getMethodOutputClass, so
		// the dropped character is one of those newlines.
		return sb;
		
	} // getInvokeMethods()


	/**
	 * Method for generating the actual invokeMethod call for a particular method
	 * 
	 * @param cimMethod The method to generate
	 * @return the generated method source
	 */
	private StringBuffer getInvokeMethod(CIMMethod cimMethod)
	{	
		StringBuffer sb = new StringBuffer();

		String methodName = cimMethod.getName();
		StringBuffer dataType = HTMLGenerator.getDataType(cimMethod.getType());
		// The signature uses the CIM method name, the return type from getDataType, and parameters
		// and exceptions from HTMLGenerator.
		sb.append(HTMLGenerator.getSourceLine(new StringBuilder().append(HTMLGenerator.format("public {0} {1}({2}){3} ", dataType.toString(), methodName, HTMLGenerator.getInvokeMethodParams(cimMethod).toString(), HTMLGenerator.getInvokeMethodExceptions().toString())).append("{\n").append("\n").toString(), 1));
		
		CIMParameter[] inParams = HTMLGenerator.getInParameters(cimMethod);
		CIMParameter[] outParams = HTMLGenerator.getOutParameters(cimMethod);
		
		// The argument arrays are sized from the counts of in and out parameters.
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("CIMArgument[] inParams = new CIMArgument[{0}];\n", String.valueOf(inParams.length)), 2));
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("CIMArgument[] outParams = new CIMArgument[{0}];\n", String.valueOf(outParams.length)) + "\n", 2));
		if (HTMLGenerator.hasContents(inParams)) {
			
			for (int i = 0; i < inParams.length; i++) {
				
				CIMParameter cimParam = inParams[i];
				// For a parameter with Values or ValueMap, the argument sent is the ValueMap entry
				// at the index of the caller's Values text.
				boolean hasValues = HTMLGenerator.hasQualifier(cimParam, "Values") || HTMLGenerator.hasQualifier(cimParam, "ValueMap");
				String paramName = HTMLGenerator.getParameterName(cimParam.getName());
				String arg = paramName;
				
				if (hasValues) 
					arg = HTMLGenerator.format("{0}[getArrayIndex({1}, {2})]", getValueMapArrayName(cimParam, methodName), getValuesArrayName(cimParam, methodName), paramName);

				// Arguments are placed by position and named after the parameter, e.g. inParams[0]
				// = new CIMArgument("mode", new CIMValue(mode)).
				sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("inParams[{0}] = new CIMArgument(\"{1}\", new CIMValue({2}));\n", String.valueOf(i), paramName, arg), 2));
			}
			sb.append("\n");
		}
		
		// The call targets the object path of cimInstance through cimomHandle, both expected to
		// exist in the generated class.
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("CIMValue cv = cimomHandle.invokeMethod(cimInstance.getObjectPath(), \"{0}\", inParams, outParams);", methodName) + "\n", 2));
		
		// Out values are wrapped only when the method declares out parameters; getOutputParameters
		// needs at least one.
		if (HTMLGenerator.hasContents(HTMLGenerator.getOutParameters(cimMethod))) {
			
			sb.append(HTMLGenerator.getSourceLine("if (outParams != null && outParams.length > 0) {\n\n", 2));

			// Builds the output class from the out arguments and stores it in slot 0 of the output
			// parameter array.
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("{0}[0] = ({1})(new {2}({3}));\n", 
							HTMLGenerator.getOutputParameterName(cimMethod).toString(), 
							HTMLGenerator.getOutputInterfaceName(cimMethod).toString(), 
							HTMLGenerator.getOutputClassName(cimMethod).toString(), 
							getOutputParameters(cimMethod)) + "\n", 3));							
			sb.append(HTMLGenerator.getSourceLine("}\n", 2));
		}
		
		// The invoke result is cast to the method's mapped return type.
		sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("return ({0})cv.getValue();\n", HTMLGenerator.getDataType(cimMethod.getType()).toString()), 2));		
		sb.append("\n" + HTMLGenerator.getSourceLine("}" + HTMLGenerator.format(" // {0}\n", methodName), 1));
				
		// Two newlines end each method; getInvokeMethods later trims the last newline of its whole
		// output.
		return sb.append("\n").append("\n");
		
	} // getInvokeMethod(CIMMethod)
	

	/**
	 * Method for generating the inner class that implements the interface for the 
	 * createOutputInstance method
	 * 
	 * @param cimMethod The method to create the output class for
	 * @return the generated class source
	 */
	private StringBuffer getMethodOutputClass(CIMMethod cimMethod)
	{	
		
		StringBuffer sb = new StringBuffer();
		// This local className is the output class name and hides the field for the whole method;
		// the page class name is not reachable by that name here.
		String className = HTMLGenerator.getOutputClassName(cimMethod).toString();
		sb.append(HTMLGenerator.getJavaDoc(I18N.loadStringFormat("METHODOUTPUT_CLASS_JAVADOC", cimMethod.getOriginClass(), cimMethod.getName()), HTMLGenerator.getMethodDescription(cimMethod), (Vector)null, 1));

		sb.append(HTMLGenerator.getSourceLine(new StringBuilder().append(HTMLGenerator.format("private class {0} implements {1} ", className, HTMLGenerator.getOutputInterfaceName(cimMethod).toString())).append("{\n").append("\n").toString(), 1));
		// Local variables
		CIMParameter[] outParams = HTMLGenerator.getOutParameters(cimMethod);
		// One null-initialised field per out parameter, in the same order as the constructor
		// parameters.
		if (HTMLGenerator.hasContents(outParams)) {
			
			for (int i = 0; i < outParams.length; i++) {
				
				CIMParameter cimParam = outParams[i];
				StringBuffer dataType = HTMLGenerator.getDataType(cimParam.getType());
				sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("private {0} {1} = null;\n", dataType.toString(), HTMLGenerator.getParameterName(cimParam.getName())), 2));
			}
			sb.append("\n");
		}

		// Constructor
		java.util.Vector vJavaDocElements = new Vector(outParams.length);
		// Adds one @param entry per out parameter for the constructor Javadoc.
		addParamsToVector(vJavaDocElements, outParams);
		// The format takes the output class name, origin class and method name in that order.
		String constructorJavaDoc = HTMLGenerator.format(I18N.loadString("METHODOUTPUT_CONSTRUCTOR_JAVADOC"), className, cimMethod.getOriginClass(), cimMethod.getName());
		sb.append(HTMLGenerator.getJavaDoc(constructorJavaDoc, new StringBuffer(), vJavaDocElements, 2));
		sb.append(HTMLGenerator.getSourceLine(new StringBuilder().append(HTMLGenerator.format("public {0}({1}) ", className, getOutputConstructorParameters(cimMethod))).append("{\n").append("\n").toString(), 2));
		sb.append(HTMLGenerator.getSourceLine("super();\n", 3));
		// Each out parameter is assigned to the field of the same name.
		for (int i = 0; i < outParams.length; i++) {
			
			CIMParameter cimParam = outParams[i];
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("this.{0} = {0};\n", HTMLGenerator.getParameterName(cimParam.getName())), 3));
		}
		sb.append("\n");
		sb.append(HTMLGenerator.getSourceLine("} // constructor\n\n", 2));
		
		// Accessors
		for (int i = 0; i < outParams.length; i++) {
			
			CIMParameter cimParam = outParams[i];
			String paramName = HTMLGenerator.firstCharUpper(cimParam.getName()).toString();
			String paramVar = HTMLGenerator.getParameterName(paramName);
			StringBuffer dataType = HTMLGenerator.getDataType(cimParam.getType());	
			// The Javadoc vector is cleared for each accessor, so each getter gets only its own
			// @return.
			vJavaDocElements.removeAllElements();
			vJavaDocElements.addElement(new JavaDocElement("@return", dataType, I18N.loadStringFormat("ACCESSOR_RETURN_DESCRIPTION", paramName)));
			sb.append(HTMLGenerator.getJavaDoc(HTMLGenerator.format(I18N.loadString("METHODOUTPUT_ACCESSOR_JAVADOC"), paramName, cimMethod.getOriginClass(), cimMethod.getName()), new StringBuffer(), vJavaDocElements, 2));		

			sb.append(HTMLGenerator.getSourceLine(new StringBuilder().append(HTMLGenerator.format("public {0} get{1}() ", dataType.toString(), paramName)).append("{\n").append("\n").toString(), 2));
			sb.append(HTMLGenerator.getSourceLine(HTMLGenerator.format("return this.{0};\n", paramVar) + "\n", 3));

			sb.append(HTMLGenerator.getSourceLine("}" + HTMLGenerator.format(" // get{0}\n", paramName) + "\n", 2));

		}
		sb.append(HTMLGenerator.getSourceLine("}" + HTMLGenerator.format(" // Class {0}\n", className) + "\n", 1));
		return sb.append("\n");
		
	} // getMethodOutputClass(CIMMethod)
	

	/**
	 * Method for creating the call to the output class from an invokeMethod method
	 * 
	 * @param cimMethod The method to create the parameter call from
	 * @return the argument list
	 */
	private String getOutputParameters(CIMMethod cimMethod)
	{	
		// Builds the argument list for the output class constructor, one cast per out parameter in
		// order.
		String paramStr = "";
		
		int counter = 0;
		CIMParameter[] outParams = HTMLGenerator.getOutParameters(cimMethod);
		for (int i = 0; i < outParams.length; i++) {
			
			String formatStr = "";
			CIMParameter cimParam = outParams[i];
			StringBuffer dataType = HTMLGenerator.getDataType(cimParam.getType());
			if (HTMLGenerator.isArrayType(dataType)) {
				
				// For an array type the template casts the Vector's toArray result; with String[]
				// it yields (String[])(...outParams[0]...).toArray(new String[0]).
				formatStr = "({0}[])((Vector)(((CIMArgument)(outParams[{1}])).getValue().getValue())).toArray(new {0}[0]), ";
				// Cuts the type at the first [], so the template's {0}[] rebuilds the full array
				// type.
				dataType = new StringBuffer(dataType.substring(0, dataType.toString().indexOf("[]")));
			} else 	
				formatStr = "({0})((CIMArgument)(outParams[{1}])).getValue().getValue(), ";
			
			// counter always equals i, so each argument reads the out slot at its own position.
			paramStr = paramStr + HTMLGenerator.format(formatStr, dataType.toString(), Integer.toString(counter));
			counter++;
		}
		
		// Drops the trailing comma; with no out parameters lastIndexOf returns -1 and substring
		// throws, so at least one is needed.
		return paramStr.substring(0, paramStr.lastIndexOf(","));
		
	} // getOutputParameters(CIMMethod)
	

	/**
	 * Method for creating the parameter signature of the output class constructor
	 * 
	 * @param cimMethod The method to create the output class constructor parameters for
	 * @return the parameter signature
	 */
	private String getOutputConstructorParameters(CIMMethod cimMethod)
	{	
		
		String paramStr = "";
		CIMParameter[] outParams = HTMLGenerator.getOutParameters(cimMethod);
		for (int i = 0; i < outParams.length; i++) {
			
			CIMParameter cimParam = outParams[i];
			StringBuffer dataType = HTMLGenerator.getDataType(cimParam.getType());
			// Each entry is the data type followed by the parameter name from getParameterName, in
			// out-parameter order.
			paramStr = paramStr + HTMLGenerator.format("{0} {1}, ", dataType.toString(), HTMLGenerator.getParameterName(cimParam.getName()));
		}
		// Trims the trailing comma and space, and throws in the same way when there are no out
		// parameters.
		return paramStr.substring(0, paramStr.lastIndexOf(","));
		
	} // getOutputConstructorParameters(CIMMethod)
	

	/**
	 * Method for creating the parameter signature of the bean keys constructor
	 * 
	 * @return the parameter signature
	 */
	private String getBeanKeysParameters()
	{	
		
		String paramStr = "";
		Enumeration eKeys = vKeys.elements();
		while (eKeys.hasMoreElements()) {
			
			CIMProperty cimProp = (CIMProperty)eKeys.nextElement();
			// Key parameters follow vKeys order, the same order used for the fields and
			// assignments in getBeanKeysClass.
			paramStr = paramStr + HTMLGenerator.format("{0} {1}, ", HTMLGenerator.getDataType(cimProp.getType()).toString(), HTMLGenerator.getParameterName(cimProp.getName()));
		}
		
		// An empty key list leaves paramStr empty, lastIndexOf returns -1, and substring throws.
		return paramStr.substring(0, paramStr.lastIndexOf(","));
		
	} // getBeanKeysParameters()
	
	
	/**
	 * Method for adding property elements to a vector for Javadocs
	 * 
	 * @param vJavaDocElements The vector to add the elements to
	 * @param vProps The list of properties
	 */
	private void addPropsToVector(Vector vJavaDocElements, Vector vProps)
	{	
		// One @param per property, carrying its data type and description, in vector order.
		Enumeration eProps = vProps.elements();
		while (eProps.hasMoreElements()) {
			
			CIMProperty cimProp = (CIMProperty)eProps.nextElement();
			JavaDocElement javaDocElement = new JavaDocElement("@param", HTMLGenerator.getDataType(cimProp.getType()), HTMLGenerator.getPropertyDescription(cimProp).toString());
			vJavaDocElements.addElement(javaDocElement);
		}
		
	} // addPropsToVector(Vector, Vector)
	

	/**
	 * Method for adding method parameter elements to a vector for Javadocs
	 * 
	 * @param vJavaDocElements The vector to add the elements to
	 * @param params The method parameters
	 */
	private void addParamsToVector(Vector vJavaDocElements, CIMParameter[] params)
	{	
		// One @param per method parameter, with a description from INVOKEMETHOD_PARAM_DESCRIPTION.
		for (int i = 0; i < params.length; i++) {
			
			CIMParameter cimParam = params[i];
			JavaDocElement javaDocElement = new JavaDocElement("@param", HTMLGenerator.getDataType(cimParam.getType()), I18N.loadStringFormat("INVOKEMETHOD_PARAM_DESCRIPTION", cimParam.getName()));
			vJavaDocElements.addElement(javaDocElement);
		}
		
	} // addParamsToVector(Vector, CIMParameter[])
	



	/**
	 * Cleans a string for display: each double quote becomes two spaces, each byte outside the
	 * printable range 0x20 to 0x7e becomes a space, and the first backslash is doubled. For
	 * example, a\b\c gives a\\b\c, and an empty string gives an empty string.
	 */
	private String formatValueString(String valueString) {
		
		String result = "";
		int preindex = 0;
		int index = valueString.indexOf('"');
		
		// The pattern matches a single double quote, so say "hi" becomes say  hi  with two spaces
		// for each quote.
		valueString = new String(valueString.replaceAll("\\\"", "  "));
		
		// replace non-printable characters with spaces
		byte[] content = valueString.getBytes();
		// Bytes are signed, so anything at 0x80 or above is negative and also becomes a space; a
		// multi-byte character in the default charset therefore turns into several spaces.
		for(int i=0; i< content.length; i++) {
			if(content[i] < 0x20 || content[i] > 0x7e) content[i] = 0x20;
		}
		valueString = new String(content);
		
		preindex = 0;
		// Finds the first backslash; with none, index is -1 and the else branch copies the whole
		// string.
		index =valueString.indexOf('\\');
		while(index < valueString.length()) {		

			if (index > -1)
			{
				// Copies the text before the backslash and adds two backslashes; preindex then
				// points past the original backslash.
				result = new String(result + valueString.substring(preindex, index) + "\\" + "\\");
				preindex = index + 1;
				// The next search looks for a quote, and since quotes were replaced above it finds
				// none, so later backslashes are copied unchanged.
				index = valueString.indexOf('"', index + 1);		
			
			}else {
				// Setting index to the length ends the loop after the rest of the string from
				// preindex is appended.
				index = valueString.length();
				result = new String(result + valueString.substring(preindex));
			}
			
		}
	
		// With a backslash in a\b, result is a, then two backslashes, then b.
		return result;

	}

	

}
