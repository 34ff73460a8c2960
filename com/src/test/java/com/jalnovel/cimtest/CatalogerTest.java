package com.jalnovel.cimtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jalnovel.toolkit.cim.cataloger.Cataloger;
import com.jalnovel.toolkit.cim.cataloger.MofcBackend;
import com.jalnovel.toolkit.cim.cataloger.VMLParser.ViewSpecIndexBuilder;

/**
 * The catalog builder: Cataloger on a cartridge zip, and ViewSpecIndexBuilder on its own.
 */
public class CatalogerTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	@Test(timeout = 60000)
	public void catalogOfCartridge() throws Exception
	{
		File work = CimTestSupport.scratch("cimtest-catalog");
		File zip = CimTestSupport.cartridgeZip(new File(work, "cartridge.zip"));
		File out = new File(work, "catalog");
		CimTestSupport.write(new File(out, "old/stale.html"), "left from an earlier run");

		String log = CimTestSupport.capture(() -> Cataloger.main(new String[] { zip.getPath(), out.getPath() }));

		assertTrue(log, log.contains("6 classes compiled."));
		assertFalse(new File(out, "old").exists());
		assertTrue(new File(out, "MOF/bcmMofCompile.mof").exists());
		assertTrue(new File(out, "VML/system/systeminfo.vml").exists());
		String root = CimTestSupport.text(new File(out, "CIM_ManagedElement.html"));
		assertTrue(root, root.contains("<a href=\"BCM_System.html\">BCM_System</a>"));
		String system = CimTestSupport.text(new File(out, "BCM_System.html"));
		assertTrue(system, system.contains("<a href=\"CIM_ManagedElement.html\">CIM_ManagedElement</a>"));
		assertTrue(system, system.contains("Generated from Cartridge: cartridge.zip"));
		assertTrue(system, system.contains("<P><H3>Caption</H3>"));
		String recording = CimTestSupport.text(new File(out, "BCM_CallPilotVoiceRecording.html"));
		assertTrue(recording, recording.contains("<H3>Name: FileTransferImport</H3>"));
		assertTrue(recording, recording.contains("Parameter Name:</B> ImportFileName"));
		assertTrue(new File(out, "index.html").exists());
		String summary = CimTestSupport.text(new File(out, "System_InformationSummary.html"));
		assertTrue(summary, summary.contains("<a href=\"BCM_System.html\" target=\"main\">System Name (See: SystemName)</a>"));
		Vector served = (Vector) MofcBackend.providerMap.get("CallPilotProvider");
		assertEquals("[BCM_CallPilotGreetingTable, BCM_CallPilotVoiceRecording]", String.valueOf(served));
		CimTestSupport.delete(work);
	}

	@Test(timeout = 60000)
	public void catalogOfCartridgeWithMofInFolder() throws Exception
	{
		File work = CimTestSupport.scratch("cimtest-catalog-folder");
		File zip = CimTestSupport.cartridgeZip(new File(work, "cartridge.zip"));
		try (FileSystem fs = FileSystems.newFileSystem(zip.toPath(), (ClassLoader) null)) {
			Files.createDirectories(fs.getPath("extra"));
			Files.write(fs.getPath("extra/more.mof"), "// more classes\n".getBytes("UTF-8"));
		}
		File out = new File(work, "catalog");

		String log = CimTestSupport.capture(() -> Cataloger.main(new String[] { zip.getPath(), out.getPath() }));

		assertTrue(log, log.contains("6 classes compiled."));
		assertTrue(new File(out, "MOF/extra/more.mof").exists());
		CimTestSupport.delete(work);
	}

	@Test(timeout = 60000)
	public void indexOfVmlTree() throws Exception
	{
		File out = CimTestSupport.scratch("cimtest-index");
		String vml = CimTestSupport.cartridgeDir().getPath() + File.separator;

		ViewSpecIndexBuilder.main(new String[] { vml, out.getPath() });

		String nav = CimTestSupport.text(new File(out, "nav.html"));
		assertTrue(nav, nav.contains("<img src=\"dot.gif\" width=\"1\" height=\"1\"><img src=\"tocfolderopen.gif\" align=\"absbottom\" width=\"38\" height=\"16\">CallPilot</td>"));
		assertTrue(nav, nav.contains("<img src=\"dot.gif\" width=\"15\" height=\"1\"><img src=\"node.gif\" align=\"absbottom\" width=\"38\" height=\"16\"><a href=\"Greeting_TablesSummary.html\" target=\"props\">Greeting Tables</a>"));
		String tables = CimTestSupport.text(new File(out, "Greeting_TablesSummary.html"));
		assertTrue(tables, tables.contains("<a href=\"BCM_CallPilotGreetingTable.html\" target=\"main\">Morning (See: MorningCCRTree)</a>"));
		assertFalse("common sources are skipped", new File(out, "Shared_PanelsSummary.html").exists());
		assertTrue(new File(out, "titlepage.html").exists());
		assertTrue(new File(out, "props.html").exists());
		CimTestSupport.delete(out);
	}
}
