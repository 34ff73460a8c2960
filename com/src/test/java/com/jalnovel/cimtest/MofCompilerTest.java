package com.jalnovel.cimtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.jalnovel.toolkit.cim.cataloger.CIM_Mofc;

/**
 * Rules and errors of the MOF compiler the catalog builder runs.
 */
public class MofCompilerTest
{
	private int[] result = new int[1];

	private String compile(File dir, String mof) throws Exception
	{
		File out = new File(dir, "out");
		out.mkdirs();
		return CimTestSupport.capture(() -> result[0] = new CIM_Mofc(CIM_Mofc.STANDALONE).parseMOF(
				new String[] { "-o", out.getPath(), "-L", new File(dir, "inc").getPath(), new File(dir, mof).getPath() }, false, 0, null));
	}

	@Test(timeout = 30000)
	public void inheritedAndOverriddenProperties() throws Exception
	{
		File dir = CimTestSupport.scratch("cimtest-mof1");
		CimTestSupport.write(new File(dir, "top.mof"),
				"class Parent { string A; uint16 B = 0x10; };\n"
				+ "class Child : Parent { [Description(\"wider\" \" now\")] uint32 B; string C; };\n");

		compile(dir, "top.mof");

		assertEquals(0, result[0]);
		String child = CimTestSupport.text(new File(dir, "out/Child.html"));
		int a = child.indexOf("<H3>A</H3>"), b = child.indexOf("<H3>B</H3>"), c = child.indexOf("<H3>C</H3>");
		assertTrue(child, a > 0 && a < b && b < c);
		assertTrue(child, child.substring(a, b).contains("<P><B>Origin Class:</B> Parent<HR>"));
		assertTrue(child, child.substring(b, c).contains("<P><B>Description:</B> wider now<P>"));
		assertTrue(child, child.substring(b, c).contains("<P><B>Origin Class:</B> Child<HR>"));
		String parent = CimTestSupport.text(new File(dir, "out/Parent.html"));
		assertTrue(parent, parent.contains("<LI><a href=\"Child.html\">Child</a></LI>"));
		CimTestSupport.delete(dir);
	}

	@Test(timeout = 30000)
	public void errorsNameTheFileAndLine() throws Exception
	{
		File dir = CimTestSupport.scratch("cimtest-mof2");
		CimTestSupport.write(new File(dir, "inc/bad.mof"), "class A { };\nclass X : Missing { };\n");
		CimTestSupport.write(new File(dir, "top.mof"), "// top\n#pragma include(\"bad.mof\")\nclass B { };\n");
		String log = compile(dir, "top.mof");
		assertEquals(1, result[0]);
		assertTrue(log, log.contains(new File(dir, "inc/bad.mof").getPath() + ":2: superclass Missing of X is not defined"));

		CimTestSupport.write(new File(dir, "inc/bad.mof"), "class A { };\n");
		CimTestSupport.write(new File(dir, "top.mof"), "// top\n#pragma include(\"bad.mof\")\n\nclass B { string };\n");
		log = compile(dir, "top.mof");
		assertEquals(1, result[0]);
		assertTrue(log, log.contains(new File(dir, "top.mof").getPath() + ": Encountered \" \"}\" \"} \"\" at line 4, column 18."));
		CimTestSupport.delete(dir);
	}

	@Test(timeout = 30000)
	public void rejectedDeclarations() throws Exception
	{
		File dir = CimTestSupport.scratch("cimtest-mof3");
		String[][] cases = {
			{ "class A { };\nclass A { };\n", "top.mof:2: class A is already defined" },
			{ "class A { uint8 Level = 300; };\n", "top.mof:1: value 300 does not fit the type uint8" },
			{ "class A { [Key] string Name; };\ninstance of A { Size = 1; };\n", "top.mof:2: class A has no property Size" },
			{ "#pragma include(\"none.mof\")\n", "top.mof:1: cannot find included file none.mof" },
			{ "Qualifier MaxLen : uint32 = null, Scope(property);\nclass A { [MaxLen] string S; };\n", "top.mof:2: qualifier MaxLen needs a value" },
		};
		for (int i = 0; i < cases.length; i++) {
			CimTestSupport.write(new File(dir, "top.mof"), cases[i][0]);
			String log = compile(dir, "top.mof");
			assertEquals(log, 1, result[0]);
			assertTrue(log, log.contains(cases[i][1]));
		}
		CimTestSupport.delete(dir);
	}
}
