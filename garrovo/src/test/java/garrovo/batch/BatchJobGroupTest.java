package garrovo.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Script menu index: save and load, remote items, peers, zip export and import. */
public class BatchJobGroupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static BatchItem child(BatchItem parent, int i) {
        return (BatchItem) ((DefaultMutableTreeNode) parent.treenode.getChildAt(i)).getUserObject();
    }

    private File script(String name) throws Exception {
        File f = tmp.newFile(name);
        FileWriter w = new FileWriter(f);
        w.write("// cliscript2\nprintln(\"" + name + "\");\n");
        w.close();
        return f;
    }

    private BatchJobGroup sampleIndex() throws Exception {
        BatchJobGroup root = new BatchJobGroup("Scripts");
        BatchJobGroup folder = new BatchJobGroup("Folder & \"more\"");
        BatchJobInfo a = new BatchJobInfo("A", script("a.js").getPath());
        a.targets = true;
        a.targetTitle = "Core";
        BatchJobInfo b = new BatchJobInfo("B", script("b.js").getPath());
        b.enabled = false;
        folder.treenode.add(a.treenode);
        folder.treenode.add(b.treenode);
        root.treenode.add(folder.treenode);
        root.treenode.add(new BatchServer("Remote", "http://127.0.0.1:1/none.xml").treenode);
        return root;
    }

    @Test
    public void indexSavedAndLoadedBack() throws Exception {
        File index = new File(tmp.getRoot(), "Batch/batchindex.xml");
        sampleIndex().save(index);

        BatchJobGroup loaded = new BatchJobGroup();
        loaded.load(index.toURI().toString(), true);
        assertEquals("Scripts", loaded.getName());
        assertEquals(2, loaded.treenode.getChildCount());
        BatchJobGroup folder = (BatchJobGroup) child(loaded, 0);
        assertEquals("Folder & \"more\"", folder.getName());
        BatchJobInfo a = (BatchJobInfo) child(folder, 0);
        assertTrue(a.targets && a.enabled && !a.fromurl);
        assertEquals("Core", a.targetTitle);
        assertFalse(((BatchJobInfo) child(folder, 1)).enabled);
        assertEquals(BatchServer.class, child(loaded, 1).getClass());
        assertEquals("http://127.0.0.1:1/none.xml", ((BatchServer) child(loaded, 1)).url);

        // Loading again replaces the children; loading as a child nests the root group.
        loaded.load(index.toURI().toString(), true);
        assertEquals(2, loaded.treenode.getChildCount());
        BatchJobGroup outer = new BatchJobGroup("Outer");
        outer.load(index.toURI().toString(), false);
        assertEquals("Scripts", child(outer, 0).getName());
    }

    @Test
    public void remoteItemsAreReadOnlyAndNotSaved() throws Exception {
        BatchJobGroup root = new BatchJobGroup("Scripts");
        BatchJobInfo local = new BatchJobInfo("Local", "/x/local.js");
        BatchJobInfo remote = new BatchJobInfo("Remote", "http://127.0.0.1:1/r.js");
        remote.fromurl = true;
        root.treenode.add(local.treenode);
        root.treenode.add(remote.treenode);
        File index = tmp.newFile("index.xml");
        root.save(index);
        BatchJobGroup loaded = new BatchJobGroup();
        loaded.load(index.toURI().toString(), true);
        assertEquals(1, loaded.treenode.getChildCount());
        assertEquals("Local", child(loaded, 0).getName());

        // A missing index loads nothing and keeps what is there.
        loaded.load(new File(tmp.getRoot(), "missing.xml").toURI().toString(), true);
        assertEquals(1, loaded.treenode.getChildCount());
    }

    @Test
    public void peersAreTheScriptsOfTheSameFolder() throws Exception {
        BatchJobGroup root = sampleIndex();
        BatchJobInfo a = (BatchJobInfo) child(child(root, 0), 0);
        BatchJobInfo[] peers = root.getPeersForJob(a.filename);
        assertEquals(2, peers.length);
        assertEquals("B", peers[1].getName());
        assertNull(root.getPeersForJob("/no/such.js"));
    }

    @Test
    public void zipExportImportCopiesScriptsWithoutOverwriting() throws Exception {
        BatchJobGroup root = sampleIndex();
        BatchJobGroup folder = (BatchJobGroup) child(root, 0);
        File zip = new File(tmp.getRoot(), "scripts.zip");
        root.exportToZip(zip, folder);

        File dest = tmp.newFolder("Batch");
        new FileWriter(new File(dest, "a.js")).close(); // an existing script of the same name
        BatchJobGroup target = new BatchJobGroup("Scripts");
        target.importFromZip(zip, dest);
        BatchJobGroup imported = (BatchJobGroup) child(target, 0);
        assertEquals(folder.getName(), imported.getName());
        BatchJobInfo a = (BatchJobInfo) child(imported, 0);
        assertEquals(new File(dest, "a_1.js").getAbsolutePath(), a.filename);
        assertTrue(new File(a.filename).length() > 0);
        assertEquals(0, new File(dest, "a.js").length());
        assertEquals("Core", a.targetTitle);
    }

    @Test
    public void foldersSortBeforeScriptsThenByName() {
        assertTrue(new BatchJobGroup("z").compareTo(new BatchJobInfo("a", "a.js")) < 0);
        assertTrue(new BatchJobInfo("b", "b.js").compareTo(new BatchJobInfo("A", "a.js")) > 0);
        assertFalse(new BatchJobInfo("x", "x.js").isDataFlavorSupported(BatchItem.flavor));
        assertTrue(new BatchJobGroup("g").isDataFlavorSupported(BatchItem.flavor));
    }
    @Test
    public void remoteIndexFromAUrlIsReadOnlyWithUrlsResolved() throws Exception {
        com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        final byte[] index = ("<?xml version=\"1.0\"?>\n<group name=\"Shared\">\n"
                + "  <group name=\"Tools\"><job name=\"Show\" filename=\"scripts/show.js\"/></group>\n</group>\n").getBytes("UTF-8");
        http.createContext("/jobs/index.xml", new com.sun.net.httpserver.HttpHandler() {
            public void handle(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
                ex.sendResponseHeaders(200, index.length);
                ex.getResponseBody().write(index);
                ex.close();
            }
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/jobs/index.xml";
            BatchServer server = new BatchServer("", url);
            server.load();
            assertEquals("Shared", server.getName());
            BatchJobGroup tools = (BatchJobGroup) child(server, 0);
            BatchJobInfo show = (BatchJobInfo) child(tools, 0);
            assertTrue(tools.fromurl && show.fromurl && show.url);
            assertEquals("http://127.0.0.1:" + http.getAddress().getPort() + "/jobs/scripts/show.js", show.filename);

            // The server entry is saved, the remote scripts are not.
            BatchJobGroup root = new BatchJobGroup("Scripts");
            root.treenode.add(server.treenode);
            File saved = tmp.newFile("withserver.xml");
            root.save(saved);
            String text = new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8");
            assertTrue(text, text.contains("<server name=\"Shared\" url=\"" + url + "\"") && !text.contains("show.js"));
        } finally {
            http.stop(0);
        }
    }
}
