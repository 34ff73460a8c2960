package com.jalnovel.toolkit.cim.cataloger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import javax.wbem.cim.CIMClass;
import javax.wbem.cim.CIMDataType;
import javax.wbem.cim.CIMMethod;
import javax.wbem.cim.CIMParameter;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMQualifier;

import org.wbemservices.wbem.compiler.mofc.I18N;

/**
 * Helpers of the catalog page writer: qualifier look-ups, names, Java types and the text pieces of
 * generated bean source, and the writing of the pages into the output directory.
 */
class HTMLGenerator implements HTMLGeneratorConstants
{
	private static String outputDir = ".";
	private static String packageName = null;
	private static String imports = null;

	private HTMLGenerator()
	{
	}

	static void setOutput(String dir, String pkg, String imp)
	{
		outputDir = dir;
		packageName = pkg;
		imports = imp;
	}

	// ---------------------------------------------------------------- qualifiers

	private static CIMQualifier findQualifier(Vector qualifiers, String name)
	{
		for (int i = 0; i < qualifiers.size(); i++) {
			CIMQualifier q = (CIMQualifier) qualifiers.elementAt(i);
			if (q.getName().equalsIgnoreCase(name)) return q;
		}
		return null;
	}

	private static String qualifierString(Vector qualifiers, String name)
	{
		CIMQualifier q = findQualifier(qualifiers, name);
		if (q == null || q.getValue() == null || q.getValue().getValue() == null) return null;
		return q.getValue().getValue().toString();
	}

	static boolean hasQualifier(CIMClass cimClass, String name)
	{
		return findQualifier(cimClass.getQualifiers(), name) != null;
	}

	static boolean hasQualifier(CIMProperty cimProp, String name)
	{
		return findQualifier(cimProp.getQualifiers(), name) != null;
	}

	static boolean hasQualifier(CIMParameter cimParam, String name)
	{
		return findQualifier(cimParam.getQualifiers(), name) != null;
	}

	static String getQualifier(CIMClass cimClass, String name)
	{
		return qualifierString(cimClass.getQualifiers(), name);
	}

	static String getQualifier(CIMProperty cimProp, String name)
	{
		return qualifierString(cimProp.getQualifiers(), name);
	}

	// ---------------------------------------------------------------- names and text

	static String getSuperClass(CIMClass cimClass)
	{
		return cimClass.getSuperClass();
	}

	/** The name a class's page and generated type get: the CIM name without characters a file name can't hold. */
	static String getClassName(String cimName)
	{
		return cimName.replaceAll("[^A-Za-z0-9_]", "");
	}

	static StringBuffer getClassDescription(CIMClass cimClass)
	{
		String d = getQualifier(cimClass, "Description");
		return new StringBuffer(d == null ? "" : d);
	}

	static StringBuffer getPropertyDescription(CIMProperty cimProp)
	{
		String d = getQualifier(cimProp, "Description");
		return new StringBuffer(d == null ? "" : d);
	}

	static StringBuffer getMethodDescription(CIMMethod cimMethod)
	{
		String d = qualifierString(cimMethod.getQualifiers(), "Description");
		return new StringBuffer(d == null ? "" : d);
	}

	static boolean hasContents(Vector v)
	{
		return v != null && v.size() > 0;
	}

	static boolean hasContents(StringBuffer sb)
	{
		return sb != null && sb.length() > 0;
	}

	static boolean hasContents(CIMParameter[] params)
	{
		return params != null && params.length > 0;
	}

	/** The line indented by the level, four columns a level (a tab for two). */
	static String getSourceLine(String line, int level)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < level / 2; i++) sb.append('\t');
		if (level % 2 == 1) sb.append(INDENT);
		return sb.append(line).toString();
	}

	/** Replaces {0}, {1}, ... by the arguments; other braces stay as they are. */
	static String format(String pattern, String... args)
	{
		String s = pattern;
		for (int i = 0; i < args.length; i++) s = s.replace("{" + i + "}", args[i]);
		return s;
	}

	static StringBuffer firstCharUpper(String s)
	{
		StringBuffer sb = new StringBuffer(s);
		if (sb.length() > 0) sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		return sb;
	}

	static StringBuffer firstCharLower(String s)
	{
		StringBuffer sb = new StringBuffer(s);
		if (sb.length() > 0) sb.setCharAt(0, Character.toLowerCase(sb.charAt(0)));
		return sb;
	}

	static String getParameterName(String name)
	{
		return firstCharLower(name).toString();
	}

	// ---------------------------------------------------------------- types

	private static final String[] JAVA_TYPES = { "UnsignedInt8", "Byte", "UnsignedInt16", "Short",
		"UnsignedInt32", "Integer", "UnsignedInt64", "Long", "String", "Boolean", "Float", "Double",
		"CIMDateTime", "Character" };

	/** The Java type of a CIM type, e.g. uint16 gives UnsignedInt16 and string[] gives String[]. */
	static StringBuffer getDataType(CIMDataType type)
	{
		if (type.isReferenceType()) return new StringBuffer(getClassName(type.getRefClassName()));
		int simple = CIMDataType.findSimpleType(type.getType());
		StringBuffer sb = new StringBuffer(simple < JAVA_TYPES.length ? JAVA_TYPES[simple] : "Object");
		if (type.isArrayType()) sb.append("[]");
		return sb;
	}

	static StringBuffer getPropertyDataType(CIMProperty cimProp)
	{
		return getDataType(cimProp.getType());
	}

	/** The type of the property that the Override qualifier names in the class, else the property's own. */
	static StringBuffer getOverriddenDataType(CIMClass cimClass, CIMProperty cimProp)
	{
		String name = getQualifier(cimProp, "Override");
		CIMProperty over = name == null ? null : cimClass.getProperty(name);
		return getPropertyDataType(over != null ? over : cimProp);
	}

	static boolean isArrayType(StringBuffer javaType)
	{
		return javaType.toString().endsWith("[]");
	}

	static StringBuffer getExceptions()
	{
		return new StringBuffer(" throws CIMException");
	}

	static StringBuffer getInvokeMethodExceptions()
	{
		return new StringBuffer(" throws CIMException");
	}

	// ---------------------------------------------------------------- generated source pieces

	static StringBuffer getJavaDoc(String description, StringBuffer detail, Vector elements, int level)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getSourceLine("/**\n", level));
		sb.append(getSourceLine(" * " + description + "\n", level));
		if (hasContents(detail)) sb.append(getSourceLine(" * " + detail + "\n", level));
		if (hasContents(elements)) {
			sb.append(getSourceLine(" *\n", level));
			for (int i = 0; i < elements.size(); i++) {
				JavaDocElement e = (JavaDocElement) elements.elementAt(i);
				sb.append(getSourceLine(" * " + e.tag + " " + e.type + " " + e.description + "\n", level));
			}
		}
		return sb.append(getSourceLine(" */\n", level));
	}

	static String getFileHeader()
	{
		return "/*\n * Generated from cartridge " + Cataloger.getCartridgeName() + "\n */\n\n";
	}

	static String getPackageStatement()
	{
		return packageName == null ? "" : "package " + packageName + ";\n\n";
	}

	static String getImportStatements()
	{
		StringBuffer sb = new StringBuffer("import java.io.Serializable;\nimport java.util.Vector;\n\nimport javax.wbem.cim.*;\n");
		if (imports != null) {
			String[] names = imports.split("[,:\\s]+");
			for (int i = 0; i < names.length; i++) if (names[i].length() > 0) sb.append("import ").append(names[i]).append(";\n");
		}
		return sb.append("\n").toString();
	}

	private static StringBuffer propertyDoc(CIMProperty cimProp, String key, String tag, String tagText)
	{
		Vector elements = new Vector(1);
		elements.addElement(new JavaDocElement(tag, getPropertyDataType(cimProp), I18N.loadStringFormat(tagText, cimProp.getName())));
		return getJavaDoc(I18N.loadStringFormat(key, cimProp.getOriginClass(), cimProp.getName()), getPropertyDescription(cimProp), elements, 1);
	}

	static StringBuffer getAccessorDoc(CIMProperty cimProp)
	{
		return propertyDoc(cimProp, "BEAN_ACCESSOR_JAVADOC", "@return", "ACCESSOR_RETURN_DESCRIPTION");
	}

	static StringBuffer getMutatorDoc(CIMProperty cimProp)
	{
		return propertyDoc(cimProp, "BEAN_MUTATOR_JAVADOC", "@param", "MUTATOR_PARAM_DESCRIPTION");
	}

	/** Empty when the property has no Units qualifier. */
	static StringBuffer getUnitsDoc(CIMProperty cimProp)
	{
		String units = getQualifier(cimProp, "Units");
		if (units == null) return new StringBuffer();
		return getJavaDoc("Returns the units of " + cimProp.getName() + ": " + units + ".", new StringBuffer(), null, 1);
	}

	/** Empty when the property has no DisplayName qualifier. */
	static StringBuffer getDisplayNameDoc(CIMProperty cimProp)
	{
		String name = getQualifier(cimProp, "DisplayName");
		if (name == null) return new StringBuffer();
		return getJavaDoc("Returns the display name of " + cimProp.getName() + ": " + name + ".", new StringBuffer(), null, 1);
	}

	private static Vector qualifierValues(Vector qualifiers, String name)
	{
		CIMQualifier q = findQualifier(qualifiers, name);
		if (q == null || q.getValue() == null || !(q.getValue().getValue() instanceof Vector)) return new Vector();
		return (Vector) q.getValue().getValue();
	}

	/** Constant names from the Values (else ValueMap) entries, e.g. prefix + "NOT_APPLICABLE". */
	private static Vector constantNames(Vector qualifiers, String prefix)
	{
		Vector values = qualifierValues(qualifiers, "Values");
		if (values.isEmpty()) values = qualifierValues(qualifiers, "ValueMap");
		Vector names = new Vector(values.size());
		for (int i = 0; i < values.size(); i++) {
			String n = values.elementAt(i).toString().toUpperCase().replaceAll("[^A-Z0-9]+", "_");
			names.addElement(prefix + n);
		}
		return names;
	}

	static Vector getConstantNames(CIMProperty cimProp, String prefix)
	{
		return constantNames(cimProp.getQualifiers(), prefix);
	}

	static Vector getConstantNames(CIMParameter cimParam, String prefix)
	{
		return constantNames(cimParam.getQualifiers(), prefix);
	}

	/** The ValueMap entries, or the positions 0, 1, ... of the Values entries when there is no ValueMap. */
	private static Vector valueMapValues(Vector qualifiers)
	{
		Vector map = qualifierValues(qualifiers, "ValueMap");
		Vector out = new Vector();
		if (!map.isEmpty()) {
			for (int i = 0; i < map.size(); i++) out.addElement(map.elementAt(i).toString());
		} else {
			Vector values = qualifierValues(qualifiers, "Values");
			for (int i = 0; i < values.size(); i++) out.addElement(String.valueOf(i));
		}
		return out;
	}

	static Vector getValueMapConstantValues(CIMProperty cimProp)
	{
		return valueMapValues(cimProp.getQualifiers());
	}

	static Vector getValueMapConstantValues(CIMParameter cimParam)
	{
		return valueMapValues(cimParam.getQualifiers());
	}

	// ---------------------------------------------------------------- methods

	private static boolean isIn(CIMParameter p)
	{
		CIMQualifier in = findQualifier(p.getQualifiers(), "IN");
		return in == null || !Boolean.FALSE.equals(in.getValue().getValue());
	}

	private static boolean isOut(CIMParameter p)
	{
		CIMQualifier out = findQualifier(p.getQualifiers(), "OUT");
		return out != null && !Boolean.FALSE.equals(out.getValue().getValue());
	}

	static CIMParameter[] getInParameters(CIMMethod cimMethod)
	{
		Vector v = new Vector();
		for (int i = 0; i < cimMethod.getParameters().size(); i++) {
			CIMParameter p = (CIMParameter) cimMethod.getParameters().elementAt(i);
			if (isIn(p)) v.addElement(p);
		}
		return (CIMParameter[]) v.toArray(new CIMParameter[v.size()]);
	}

	static CIMParameter[] getOutParameters(CIMMethod cimMethod)
	{
		Vector v = new Vector();
		for (int i = 0; i < cimMethod.getParameters().size(); i++) {
			CIMParameter p = (CIMParameter) cimMethod.getParameters().elementAt(i);
			if (isOut(p)) v.addElement(p);
		}
		return (CIMParameter[]) v.toArray(new CIMParameter[v.size()]);
	}

	static boolean hasOutParameter(CIMMethod cimMethod)
	{
		return getOutParameters(cimMethod).length > 0;
	}

	static StringBuffer getOutputInterfaceName(CIMMethod cimMethod)
	{
		return firstCharUpper(cimMethod.getName()).append("Output");
	}

	static StringBuffer getOutputClassName(CIMMethod cimMethod)
	{
		return getOutputInterfaceName(cimMethod).append("Impl");
	}

	static StringBuffer getOutputParameterName(CIMMethod cimMethod)
	{
		return firstCharLower(cimMethod.getName()).append("Output");
	}

	/** The parameter list of a generated invoke method: the in parameters, then an output holder. */
	static StringBuffer getInvokeMethodParams(CIMMethod cimMethod)
	{
		StringBuffer sb = new StringBuffer();
		CIMParameter[] in = getInParameters(cimMethod);
		for (int i = 0; i < in.length; i++) {
			if (sb.length() > 0) sb.append(", ");
			boolean values = hasQualifier(in[i], "Values") || hasQualifier(in[i], "ValueMap");
			sb.append(values ? "String" : getDataType(in[i].getType()).toString()).append(" ").append(getParameterName(in[i].getName()));
		}
		if (hasOutParameter(cimMethod)) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(getOutputInterfaceName(cimMethod)).append("[] ").append(getOutputParameterName(cimMethod));
		}
		return sb;
	}

	static StringBuffer getInvokeMethodDoc(CIMMethod cimMethod)
	{
		Vector elements = new Vector();
		CIMParameter[] in = getInParameters(cimMethod);
		for (int i = 0; i < in.length; i++) {
			elements.addElement(new JavaDocElement("@param", getDataType(in[i].getType()), I18N.loadStringFormat("INVOKEMETHOD_PARAM_DESCRIPTION", in[i].getName())));
		}
		elements.addElement(new JavaDocElement("@exception", new StringBuffer("CIMException"), I18N.loadString("CIMEXCEPTION_DESCRIPTION")));
		return getJavaDoc(cimMethod.getName(), getMethodDescription(cimMethod), elements, 1);
	}

	// ---------------------------------------------------------------- output

	/** Writes the page to <output directory>/<name>.html. */
	static void writeToFile(StringBuffer name, StringBuffer html)
	{
		File f = new File(outputDir, name + PAGE_EXTENSION);
		try {
			Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
			w.write(html.toString());
			w.close();
		} catch (IOException e) {
			System.out.println("Could not write " + f + ": " + e.getMessage());
		}
	}
}
