package garrovo.batch;

import java.awt.datatransfer.DataFlavor;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A folder of the Script menu. The batch index (Batch/batchindex.xml, or a remote index named by
 * a URL) is the XML of a root group:
 * <pre>
 * &lt;group name="Scripts"&gt;
 *   &lt;group name="Folder"&gt;
 *     &lt;job name="Show" filename="/path/show.js" enabled="true" startup="false" targets="false" url="false" targettitle=""/&gt;
 *   &lt;/group&gt;
 *   &lt;server name="Remote" url="http://host/batchindex.xml" enabled="true"/&gt;
 * &lt;/group&gt;
 * </pre>
 */
public class BatchJobGroup extends BatchItem {
    /** Name of the index inside an exported zip archive. */
    private static final String ZIP_INDEX = "batchindex.xml";

    public BatchJobGroup() {
        name = "Scripts";
    }

    public BatchJobGroup(String name) {
        this.name = name;
    }

    public boolean isDataFlavorSupported(DataFlavor f) {
        return flavor.equals(f);
    }

    public boolean isEmpty() {
        return treenode.getChildCount() == 0;
    }

    /**
     * Loads an index. With asRoot the index's root group is read into this group (its children
     * replace this group's children); otherwise the root group is added as a new child group.
     * Items of an index that is not a local file are marked fromurl, and their relative script
     * names are resolved against the index URL. A missing or unreadable index loads nothing.
     */
    public void load(String url, boolean asRoot) {
        try {
            URL indexURL = new URL(url);
            InputStream is = indexURL.openStream();
            try {
                BatchJobGroup root = parse(is, indexURL, !"file".equalsIgnoreCase(indexURL.getProtocol()));
                if (asRoot) {
                    treenode.removeAllChildren();
                    if (root.name != null) name = root.name;
                    while (root.treenode.getChildCount() > 0)
                        treenode.add((DefaultMutableTreeNode) root.treenode.getChildAt(0));
                } else {
                    treenode.add(root.treenode);
                }
            } finally {
                is.close();
            }
        } catch (Exception e) {
            System.err.println("Unable to load script index " + url + ": " + e);
        }
    }

    private static BatchJobGroup parse(InputStream is, final URL base, final boolean fromurl) throws Exception {
        final BatchJobGroup root = new BatchJobGroup();
        final Stack groups = new Stack();
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        XMLReader xmlReader = spf.newSAXParser().getXMLReader();
        xmlReader.setContentHandler(new DefaultHandler() {
            public void startElement(String uri, String localName, String qName, Attributes attrs) {
                BatchItem item;
                if (qName.equals("group")) {
                    BatchJobGroup group = groups.isEmpty() ? root : new BatchJobGroup(attrs.getValue("name"));
                    if (groups.isEmpty()) root.name = attrs.getValue("name");
                    item = group;
                } else if (qName.equals("server")) {
                    BatchServer server = new BatchServer(attrs.getValue("name"), attrs.getValue("url"));
                    server.enabled = !"false".equals(attrs.getValue("enabled"));
                    item = server;
                } else if (qName.equals("job")) {
                    BatchJobInfo job = new BatchJobInfo(attrs.getValue("name"), attrs.getValue("filename"));
                    job.enabled = !"false".equals(attrs.getValue("enabled"));
                    job.startup = "true".equals(attrs.getValue("startup"));
                    job.targets = "true".equals(attrs.getValue("targets"));
                    job.url = "true".equals(attrs.getValue("url"));
                    job.targetTitle = attrs.getValue("targettitle");
                    if (fromurl && job.filename != null) {
                        try {
                            job.filename = new URL(base, job.filename).toString();
                            job.url = true;
                        } catch (MalformedURLException e) {
                        }
                    }
                    item = job;
                } else {
                    return;
                }
                item.fromurl = fromurl;
                if (!groups.isEmpty())
                    ((BatchItem) groups.peek()).treenode.add(item.treenode);
                groups.push(item);
            }

            public void endElement(String uri, String localName, String qName) {
                if (qName.equals("group") || qName.equals("server") || qName.equals("job"))
                    groups.pop();
            }
        });
        xmlReader.parse(new InputSource(is));
        root.fromurl = false;
        return root;
    }

    /**
     * Saves this group, its folders, scripts and remote index entries (not the scripts loaded
     * from them) as an index file.
     */
    public void save(File file) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        try {
            write(os, null);
        } finally {
            os.close();
        }
    }

    /**
     * Writes the index; if filenames is not null, each local script's filename is replaced by
     * the name it has in that table.
     */
    private void write(OutputStream os, Hashtable filenames) throws IOException {
        PrintStream ps = new PrintStream(os, false, "UTF-8");
        ps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writeItem(ps, this, 0, filenames);
        ps.flush();
        if (ps.checkError())
            throw new IOException("Unable to write the script index");
    }

    private static void writeItem(PrintStream ps, BatchItem item, int indent, Hashtable filenames) {
        StringBuffer pad = new StringBuffer();
        for (int i = 0; i < indent; i++)
            pad.append("  ");
        if (item instanceof BatchServer) {
            BatchServer server = (BatchServer) item;
            ps.println(pad + "<server name=\"" + quote(server.name) + "\" url=\"" + quote(server.url)
                    + "\" enabled=\"" + server.enabled + "\"/>");
        } else if (item instanceof BatchJobGroup) {
            ps.println(pad + "<group name=\"" + quote(item.name) + "\">");
            for (int i = 0; i < item.treenode.getChildCount(); i++) {
                BatchItem child = (BatchItem) ((DefaultMutableTreeNode) item.treenode.getChildAt(i)).getUserObject();
                if (!child.fromurl)
                    writeItem(ps, child, indent + 1, filenames);
            }
            ps.println(pad + "</group>");
        } else if (item instanceof BatchJobInfo) {
            BatchJobInfo job = (BatchJobInfo) item;
            String filename = job.filename;
            if (filenames != null && filenames.get(job) != null)
                filename = (String) filenames.get(job);
            ps.println(pad + "<job name=\"" + quote(job.name) + "\" filename=\"" + quote(filename)
                    + "\" enabled=\"" + job.enabled + "\" startup=\"" + job.startup + "\" targets=\"" + job.targets
                    + "\" url=\"" + job.url + "\" targettitle=\"" + quote(job.targetTitle) + "\"/>");
        }
    }

    private static String quote(String s) {
        if (s == null)
            return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the scripts in the same folder as the script with this filename, or null if no
     * script has it.
     */
    public BatchJobInfo[] getPeersForJob(String filename) {
        Enumeration e = treenode.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            Object item = node.getUserObject();
            if (item instanceof BatchJobInfo && ((BatchJobInfo) item).filename != null
                    && ((BatchJobInfo) item).filename.equals(filename) && node.getParent() != null) {
                Vector peers = new Vector();
                for (int i = 0; i < node.getParent().getChildCount(); i++) {
                    Object peer = ((DefaultMutableTreeNode) node.getParent().getChildAt(i)).getUserObject();
                    if (peer instanceof BatchJobInfo)
                        peers.add(peer);
                }
                return (BatchJobInfo[]) peers.toArray(new BatchJobInfo[peers.size()]);
            }
        }
        return null;
    }

    /**
     * Writes the group's local script files and an index of the group into a zip archive.
     */
    public void exportToZip(File zip, BatchJobGroup group) throws IOException {
        Hashtable entries = new Hashtable();
        Vector used = new Vector();
        Enumeration e = group.treenode.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            Object item = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            if (item instanceof BatchJobInfo && !((BatchJobInfo) item).url && !((BatchJobInfo) item).fromurl) {
                String entry = uniqueName(new File(((BatchJobInfo) item).filename).getName(), used);
                used.add(entry);
                entries.put(item, entry);
            }
        }
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)));
        try {
            zos.putNextEntry(new ZipEntry(ZIP_INDEX));
            ByteArrayOutputStream index = new ByteArrayOutputStream();
            group.write(index, entries);
            zos.write(index.toByteArray());
            zos.closeEntry();
            for (Enumeration jobs = entries.keys(); jobs.hasMoreElements();) {
                BatchJobInfo job = (BatchJobInfo) jobs.nextElement();
                zos.putNextEntry(new ZipEntry((String) entries.get(job)));
                FileInputStream fis = new FileInputStream(job.filename);
                try {
                    copy(fis, zos);
                } finally {
                    fis.close();
                }
                zos.closeEntry();
            }
        } finally {
            zos.close();
        }
    }

    /**
     * Extracts the scripts of an exported archive into destDir (never overwriting a file there)
     * and adds the archive's group as a new folder of this group.
     */
    public void importFromZip(File zip, File destDir) throws Exception {
        destDir.mkdirs();
        Hashtable extracted = new Hashtable();
        byte[] index = null;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory())
                    continue;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                copy(zis, bos);
                if (entry.getName().equals(ZIP_INDEX)) {
                    index = bos.toByteArray();
                    continue;
                }
                File out = new File(destDir, new File(entry.getName()).getName());
                for (int i = 1; out.exists(); i++)
                    out = new File(destDir, uniqueName(new File(entry.getName()).getName(), i));
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    fos.write(bos.toByteArray());
                } finally {
                    fos.close();
                }
                extracted.put(entry.getName(), out.getAbsolutePath());
            }
        } finally {
            zis.close();
        }
        if (index == null)
            throw new IOException("The archive holds no script index.");
        BatchJobGroup imported = parse(new ByteArrayInputStream(index), null, false);
        Enumeration e = imported.treenode.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            Object item = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            if (item instanceof BatchJobInfo && extracted.get(((BatchJobInfo) item).filename) != null)
                ((BatchJobInfo) item).filename = (String) extracted.get(((BatchJobInfo) item).filename);
        }
        treenode.add(imported.treenode);
    }

    private static String uniqueName(String name, Vector used) {
        String result = name;
        for (int i = 1; used.contains(result); i++)
            result = uniqueName(name, i);
        return result;
    }

    private static String uniqueName(String name, int i) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) + "_" + i + name.substring(dot) : name + "_" + i;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
    }
}
