package com.tallato.eem.data.nml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.drivers.core.model.User;
import com.tallato.eem.data.DataService;
import com.tallato.eem.data.HostFixture;
import com.tallato.eem.util.OperationContext;
import com.tallato.eem.util.UserContext;
import java.io.ByteArrayInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Job 3: an entry tree exported as XML (GeneralInstanceEncoder). */
public class ExportTest {

    @BeforeClass
    public static void startHost() throws Exception {
        HostFixture.start();
    }

    @Test
    public void treeIsExportedWithFieldValuesAndChildren() throws Exception {
        OperationContext.setUserContext(UserContext.getSuperUserContext());
        DirectoryEntry folder = DataService.getCurrent().createTemp("com.ixrolio.optivity.ncs.drivers.core.model.Folder");
        folder.setName("Export & Co");
        DirectoryEntry user = folder.addChild("com.ixrolio.optivity.ncs.drivers.core.model.User");
        user.setAttributeValue(User.USER_NAME__USER_NAME, "dora <admin>");

        GeneralInstanceEncoder encoder = new GeneralInstanceEncoder();
        encoder.recurse(true);
        ((NmlDirectoryEntry)folder).visit(encoder, null);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(encoder.getInstance().getBytes("UTF-8")));

        Element root = doc.getDocumentElement();
        assertEquals("instance", root.getTagName());
        assertEquals("Export & Co", root.getAttribute("name"));
        NodeList children = root.getElementsByTagName("child");
        assertEquals(1, children.getLength());
        Element child = (Element)((Element)children.item(0)).getElementsByTagName("instance").item(0);
        assertEquals("com.ixrolio.optivity.ncs.drivers.core.model.User", child.getAttribute("class"));
        boolean found = false;
        NodeList texts = child.getElementsByTagName("text");
        for (int i = 0; i < texts.getLength(); i++) {
            Element t = (Element)texts.item(i);
            if (t.getAttribute("id").equals("USER_NAME__USER_NAME.0")) {
                found = true;
                assertEquals("dora <admin>", t.getAttribute("value"));
            }
        }
        assertTrue(found);
    }
}
