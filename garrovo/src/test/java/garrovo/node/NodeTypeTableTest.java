package garrovo.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;

/**
 * The node-type table (nodemanager.xml) as NodeManager reads it: types,
 * subtypes, classes, import names, and the parser's rules for entries it
 * cannot use.
 */
public class NodeTypeTableTest {

	static String defaultTable() {
		InputStream in = NodeManager.class.getResourceAsStream("/garrovo/node/nodemanager.xml");
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void everyDeviceClassIsFoundByItsType() throws Exception {
		NodeManager.parseXMLFile();
		assertTrue(NodeManager.nodeTypes.length > 50);
		for (int i = 0; i < NodeManager.nodeTypes.length; i++) {
			NodeType t = NodeManager.nodeTypes[i];
			if (!t.className.equals("null"))
				assertNotNull(t.longName, NodeManager.getNodeClass(t.type, t.subtype));
		}
		assertSame(UNIX.class, NodeManager.getNodeClass(NodeTypeInterface.UNIX, 0));
		assertSame(OpticalMultiserviceEdge6110.class,
				NodeManager.getNodeClass(NodeTypeInterface.OME6100, NodeSubTypeInterface.OME6110));
		// the morph targets the device classes name by number
		assertSame(OpticalMultiserviceEdgeDebug.class, NodeManager.getNodeClass(116, -1));
		assertSame(OpticalMultiserviceEdgeNNCLI.class, NodeManager.getNodeClass(160, -1));
		assertSame(SPM.class, NodeManager.getNodeClass(145, -1));
		// a subtype the table lacks falls back to the type's first entry
		assertSame(PlainTelnet.class, NodeManager.getNodeClass(NodeTypeInterface.TELNET, 99));
		assertEquals("OPTeraMetro4000", NodeManager.getImportedNodeType("OM4000 shelf 3").className);
		assertNull(NodeManager.getImportedNodeType("no such device"));
	}

	@Test
	public void defaultTableValidatesAgainstTheSchema() {
		assertTrue(new NodeManagerXMLParser().validateXML(defaultTable()));
	}

	@Test
	public void entriesWithUnknownTypesOrClassesAreSkipped() throws Exception {
		NodeManager.parseXMLFile();
		NodeType[] saved = NodeManager.nodeTypes;
		try {
			String xml = "<nodemanager version='2' project='t'><category_array>"
					+ "<nt_category name='Optical' parent='top'/></category_array><node_array>"
					+ "<node><category>Optical</category><type>EC1</type><shortname>E</shortname>"
					+ "<longname>EC one</longname><classname>EC1</classname><iconFilename>none.png</iconFilename></node>"
					+ "<node><category>Optical</category><type>NOSUCHTYPE</type><shortname>X</shortname>"
					+ "<longname>bad type</longname><classname>EC1</classname></node>"
					+ "<node><category>Optical</category><type>UNIX</type><shortname>Y</shortname>"
					+ "<longname>bad class</longname><classname>NoSuchNode</classname></node>"
					+ "</node_array></nodemanager>";
			new NodeManagerXMLParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			assertEquals(1, NodeManager.nodeTypes.length);
			assertEquals(NodeTypeInterface.EC1, NodeManager.nodeTypes[0].type);
			assertEquals("Optical", NodeManager.nodeTypes[0].category.toString());
			// an icon missing from the images falls back to the telnet icon
			assertEquals(NodeManagerXMLParser.defaultIconFilename, NodeManager.nodeTypes[0].iconFilename);
			assertFalse(NodeManager.getNodeType("bad type") == NodeTypeInterface.UNIX);
		} finally {
			NodeManager.nodeTypes = saved;
		}
	}
}
