package com.jalnovel.cimtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import bcmdevice.FileService;

import com.jalnovel.toolkit.cim.samples.BCMDeviceDetailsSample;
import com.jalnovel.toolkit.cim.samples.BCMDownloadCartridgeSample;
import com.jalnovel.toolkit.cim.samples.BCM_ChangeCCRNode;
import com.jalnovel.toolkit.cim.samples.BCM_ChangeGreeting;
import com.jalnovel.toolkit.cim.samples.BCM_ChangeTreeInTable;
import com.jalnovel.toolkit.cim.samples.BCM_GetProperty;
import com.jalnovel.toolkit.cim.samples.BCM_SetBooleanProperty;
import com.jalnovel.toolkit.cim.samples.BCM_SetNumericalProperty;
import com.jalnovel.toolkit.cim.samples.BCM_SetStringProperty;
import com.jalnovel.toolkit.cim.samples.BasicFileTransferOperations;

/**
 * The CIM samples against the device stand-in (bcmdevice: CIM store in a folder, HTTPS file
 * service on a free loopback port).
 */
public class SamplesTest
{
	private static final String USER = "nnadmin";
	private static final String PASSWORD = "PlsChgMe!";

	private static File device;
	private static FileService files;
	private static String address;

	@BeforeClass
	public static void startDevice() throws Exception
	{
		device = CimTestSupport.scratch("cimtest-device");
		files = new FileService(0, device);
		address = "127.0.0.1:" + files.getPort();
		System.setProperty("bcmdevice.dir", device.getPath());
		System.setProperty("javax.net.ssl.trustStore", new File(device, "device.p12").getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", FileService.STORE_PASSWORD);
	}

	@AfterClass
	public static void stopDevice()
	{
		files.stop();
		CimTestSupport.delete(device);
		System.clearProperty("bcmdevice.dir");
	}

	/** Each test starts from the seeded device. */
	@Before
	public void reseed()
	{
		new File(device, "store.txt").delete();
	}

	private static String get(String className, String property) throws Exception
	{
		return CimTestSupport.capture(() -> BCM_GetProperty.main(new String[] { address, USER, PASSWORD, className, property }));
	}

	@Test(timeout = 30000)
	public void deviceDetails() throws Exception
	{
		String out = CimTestSupport.capture(() -> BCMDeviceDetailsSample.main(new String[] { address, USER, PASSWORD }));
		assertTrue(out, out.contains("Cartridge ID  : BCM450_R6.0_2.1\nSystem Name   : BCM450\nSystem Version: 6.0.2.1\n"));
	}

	@Test(timeout = 30000)
	public void getPropertyOfEveryInstance() throws Exception
	{
		String out = get("BCM_CallPilotGreetingTable", "NonBusinessCCRTree");
		assertTrue(out, out.contains("BCM_CallPilotGreetingTable[0].NonBusinessCCRTree = 2\nBCM_CallPilotGreetingTable[1].NonBusinessCCRTree = 3\n"));
	}

	@Test(timeout = 30000)
	public void setNumericalProperty() throws Exception
	{
		BCM_SetNumericalProperty.main(new String[] { address, "BCM_CallPilotGreetingTable", "InstanceID", "2", "MorningCCRTree", "80" });
		String out = get("BCM_CallPilotGreetingTable", "MorningCCRTree");
		assertTrue(out, out.contains("[0].MorningCCRTree = 1\nBCM_CallPilotGreetingTable[1].MorningCCRTree = 80\n"));
	}

	@Test(timeout = 30000)
	public void setStringProperty() throws Exception
	{
		BCM_SetStringProperty.main(new String[] { address, "BCM_System", "Name", "BCM", "Location", "Rack 4", USER, PASSWORD });
		assertTrue(get("BCM_System", "Location").contains("BCM_System[0].Location = Rack 4\n"));
	}

	@Test(timeout = 30000)
	public void setBooleanProperty() throws Exception
	{
		BCM_SetBooleanProperty.main(new String[] { address, "BCM_System", "Name", "BCM", "SNMPEnabled", "true" });
		assertTrue(get("BCM_System", "SNMPEnabled").contains("BCM_System[0].SNMPEnabled = true\n"));
		String out = CimTestSupport.capture(() -> BCM_SetBooleanProperty.main(new String[] { address, "BCM_System", "Name", "BCM", "SNMPEnabled", "1" }));
		assertTrue(out, out.contains("Exception encountered:"));
		assertTrue(get("BCM_System", "SNMPEnabled").contains("BCM_System[0].SNMPEnabled = true\n"));
	}

	@Test(timeout = 30000)
	public void setOnUnknownInstanceChangesNothing() throws Exception
	{
		String out = CimTestSupport.capture(() -> BCM_SetNumericalProperty.main(
				new String[] { address, "BCM_CallPilotGreetingTable", "InstanceID", "9", "MorningCCRTree", "80" }));
		assertTrue(out, out.contains("Instance not found..."));
		assertTrue(get("BCM_CallPilotGreetingTable", "MorningCCRTree").contains("[0].MorningCCRTree = 1\nBCM_CallPilotGreetingTable[1].MorningCCRTree = 3\n"));
	}

	@Test(timeout = 30000)
	public void wrongPasswordIsRefused() throws Exception
	{
		String out = CimTestSupport.capture(() -> BCMDeviceDetailsSample.main(new String[] { address, USER, "wrong" }));
		assertTrue(out, out.contains("ERROR->javax.wbem.cim.CIMException: CIM_ERR_ACCESS_DENIED"));
		assertTrue(out, out.contains("ERROR: com.tallato.eem.cartridge.DeviceDataAdaptorCouldNotConnectException"));
	}

	@Test(timeout = 30000)
	public void changeTreeInExistingAndNewTable() throws Exception
	{
		BCM_ChangeTreeInTable.main(new String[] { address, "1", "evening", "7", USER, PASSWORD });
		String out = CimTestSupport.capture(() -> BCM_ChangeTreeInTable.main(new String[] { address, "5", "non-business", "9", USER, PASSWORD }));
		assertTrue(out, out.contains("Instance not found... Calling createInstance"));
		assertTrue(get("BCM_CallPilotGreetingTable", "EveningCCRTree").contains("[0].EveningCCRTree = 7\n"));
		assertTrue(get("BCM_CallPilotGreetingTable", "NonBusinessCCRTree").contains("[2].NonBusinessCCRTree = 9\n"));
	}

	@Test(timeout = 30000)
	public void changeGreeting() throws Exception
	{
		File wav = CimTestSupport.wav(new File(device, "greeting.wav"), 800);
		String out = CimTestSupport.capture(() -> BCM_ChangeGreeting.main(new String[] { address, wav.getPath(), "3", USER, PASSWORD }));
		assertTrue(out, out.contains("After FileTransferImport"));
		assertTrue(get("BCM_CallPilotVoiceRecording", "RecordingDigest").contains("[0].RecordingDigest = " + CimTestSupport.md5(CimTestSupport.read(wav)) + "\n"));
		assertTrue(get("BCM_CallPilotVoiceRecording", "Index").contains("[0].Index = 3\n"));
		assertEquals("the import consumed the upload", 0, new File(device, "upload").list().length);
	}

	@Test(timeout = 30000)
	public void changeCCRNode() throws Exception
	{
		File wav = CimTestSupport.wav(new File(device, "node.wav"), 1200);
		String out = CimTestSupport.capture(() -> BCM_ChangeCCRNode.main(new String[] { address, wav.getPath(), "4", "1.2", "1", USER, PASSWORD }));
		assertTrue(out, out.contains("After FileTransferImport"));
		assertTrue(get("BCM_CallPilotVoiceRecording", "Position").contains("[0].Position = 1.2\n"));
		assertTrue(get("BCM_CallPilotVoiceRecording", "RecordingSize").contains("[0].RecordingSize = 1244\n"));
	}

	@Test(timeout = 30000)
	public void importOfNonWaveFileFails() throws Exception
	{
		File notWav = new File(device, "notes.wav");
		CimTestSupport.write(notWav, "not a recording");
		String out = CimTestSupport.capture(() -> BCM_ChangeGreeting.main(new String[] { address, notWav.getPath(), "2", USER, PASSWORD }));
		assertTrue(out, out.contains("Exception encountered:"));
		assertTrue(out, out.contains("javax.wbem.cim.CIMException: CIM_ERR_INVALID_PARAMETER"));
	}

	@Test(timeout = 30000)
	public void downloadCartridge() throws Exception
	{
		File zip = new File("BCM450_R6.0_2.1.zip").getAbsoluteFile();
		CimTestSupport.write(new File(device, "apps/private/BCM450_R6.0_2.1.zip"), "cartridge bytes");
		BCMDownloadCartridgeSample.main(new String[] { address, USER, PASSWORD });
		assertEquals("cartridge bytes", CimTestSupport.text(zip));
		zip.delete();
	}

	@Test(timeout = 30000)
	public void fileTransferRules() throws Exception
	{
		File dest = CimTestSupport.scratch("cimtest-transfer");
		CimTestSupport.write(new File(device, "apps/private/c.zip"), "zip");
		assertEquals(200, BasicFileTransferOperations.getFile(address, "apps/private/c.zip", dest.getPath(), USER, PASSWORD, true));
		assertEquals("zip", CimTestSupport.text(new File(dest, "c.zip")));
		try {
			BasicFileTransferOperations.getFile(address, "/apps/private/c.zip", dest.getPath(), USER, PASSWORD, false);
			fail("overwrote");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("c.zip: file already exists"));
		}
		BasicFileTransferOperations.getFile(address, "/apps/private/c.zip", new File(dest, "sub/d.zip").getPath(), USER, PASSWORD, false);
		assertEquals("zip", CimTestSupport.text(new File(dest, "sub/d.zip")));
		try {
			BasicFileTransferOperations.getFile(address, "/apps/private/none.zip", dest.getPath(), USER, PASSWORD, true);
			fail("fetched a missing file");
		} catch (IOException e) {
			assertTrue(!new File(dest, "none.zip").exists());
		}
		try {
			BasicFileTransferOperations.putFile(address, "/upload/x.wav", new File(dest, "none.wav").getPath(), USER, PASSWORD);
			fail("sent a missing file");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("none.wav\" not found."));
		}
		CimTestSupport.delete(dest);
	}

	@Test(timeout = 30000)
	public void refusedUploadFails() throws Exception
	{
		File wav = CimTestSupport.wav(new File(device, "refused.wav"), 100);
		String[][] refused = { { "/upload/x.wav", "wrong" }, { "/upload/sub/x.wav", PASSWORD } };
		for (int i = 0; i < refused.length; i++) {
			try {
				BasicFileTransferOperations.putFile(address, refused[i][0], wav.getPath(), USER, refused[i][1]);
				fail("refused upload reported as success: " + refused[i][0]);
			} catch (IOException expected) {
			}
		}
		assertEquals(0, BasicFileTransferOperations.putFile(address, "/upload/x.wav", wav.getPath(), USER, PASSWORD));
		assertEquals(CimTestSupport.md5(CimTestSupport.read(wav)), CimTestSupport.md5(CimTestSupport.read(new File(device, "upload/x.wav"))));
		new File(device, "upload/x.wav").delete();
	}
}
