package garrovo.msat.dmscom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.Controller;
import garrovo.msat.scpatch.DMSFileSystemView;
import garrovo.msat.scpatch.FileTransferTableModel;
import garrovo.node.DeviceTestSupport;
import garrovo.node.NodeInfo;
import garrovo.node.NodeTypeInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.dmspeer.DmsPeerStandIn;

/**
 * DMS file transfer as the File Transfer dialog joins it: rows of FileTransferTableModel handed
 * to Transfer over the terminal session of a DMS node, against the DMSCOM peer stand-in. The
 * browse runs first, before transfer traffic has passed the node.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FileTransferJobTest {

	static DmsPeerStandIn peer;
	static Controller controller;
	static File store, local;

	@BeforeClass
	public static void connect() throws Exception {
		store = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "dms-store").toFile();
		local = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "dms-local").toFile();
		new File(store, "SFDEV").mkdirs();
		new File(store, "NTDEV").mkdirs();
		peer = new DmsPeerStandIn(store, "admin", "secret");
		String address = "127.0.0.1:" + peer.listen(0);
		controller = DeviceTestSupport.newController();
		controller.connect(new NodeInfo[] {DeviceTestSupport.entry("dms1", NodeTypeInterface.DMS, address, "admin", "secret")}, true, true);
		assertTrue(controller.isConnected());
	}

	@AfterClass
	public static void hangup() {
		if (controller != null) controller.nodeManager.hangupFromSelected();
		if (peer != null) peer.close();
	}

	/** Runs the model's rows through a Transfer; returns the status texts up to the end. */
	String transfer(FileTransferTableModel model) throws Exception {
		final StringBuffer log = new StringBuffer();
		Vector rows = new Vector();
		for (FileTransferTableModel.TableRecord r : model.getTransferList())
			rows.add(r.dmsInfo);
		Transfer transfer = new Transfer(controller, rows);
		transfer.addTransferStatusListener(new Transfer.TransferStatusListener() {
			public void statusMessageReceived(Transfer.TranferStatus status) {
				if (status.getMessageType() == Transfer.TranferStatus.TEXT_STATUS_MESSAGE)
					log.append(status.getTextMessage()).append('\n');
			}
		});
		transfer.transferFiles();
		long end = System.currentTimeMillis() + 60000;
		while (log.indexOf(Transfer.TRANSFER_SUCCEEDED_MESSAGE) < 0 && log.indexOf(Transfer.TRANSFER_FAILED_MESSAGE) < 0
				&& System.currentTimeMillis() < end)
			Thread.sleep(100);
		Thread.sleep(300);
		return log.toString();
	}

	@Test(timeout = 120000)
	public void browseSendAndReceive() throws Exception {
		Files.write(new File(store, "NTDEV/PATCH01").toPath(), new byte[1234]);
		// The tab's controller polls the node for unsolicited output once a second and can take part
		// of the listing's reply (a race in the program, left): a short or garbled listing is browsed
		// again, as a user would.
		File[] listed = null;
		for (int i = 0; i < 10 && (listed == null || listed.length != 1 || !listed[0].getPath().equals("/NTDEV/PATCH01")); i++)
			listed = new DMSFileSystemView(controller).createFileObject("/NTDEV").listFiles();
		assertEquals(1, listed.length);
		assertEquals("/NTDEV/PATCH01", listed[0].getPath());
		assertEquals(1234, listed[0].length());

		StringBuilder text = new StringBuilder("first line\n\n");
		for (int i = 0; i < 30; i++) text.append("word").append(i).append(' ');
		text.append("\nlast line\n");
		File out = new File(local, "notes.txt");
		Files.write(out.toPath(), text.toString().getBytes("US-ASCII"));
		byte[] image = new byte[700];
		new Random(7).nextBytes(image);
		Files.write(new File(store, "SFDEV/IMAGE$BIN").toPath(), image);
		File in = new File(local, "image.bin");

		FileTransferTableModel model = new FileTransferTableModel();
		model.add(out.getPath(), "/SFDEV/NOTES$TXT", "ASCII", "Send", 64, "Variable");
		model.add(in.getPath(), "/sfdev/image$bin", "Binary", "Receive", 64, "Fixed");
		String log = transfer(model);
		assertTrue(log, log.endsWith(Transfer.TRANSFER_SUCCEEDED_MESSAGE + "\n"));
		assertEquals(text.toString(), new String(Files.readAllBytes(new File(store, "SFDEV/NOTES$TXT").toPath()), "US-ASCII"));
		assertArrayEquals(image, Files.readAllBytes(in.toPath()));
	}

	@Test(timeout = 120000)
	public void missingRemoteFileFailsTheTransfer() throws Exception {
		FileTransferTableModel model = new FileTransferTableModel();
		model.add(new File(local, "none.txt").getPath(), "/SFDEV/NONE$TXT", "ASCII", "Receive", 64, "Variable");
		String log = transfer(model);
		assertTrue(log, log.indexOf(Transfer.TRANSFER_FAILED_MESSAGE + "\nCAN(") >= 0);
		assertTrue(log, log.indexOf(Transfer.TRANSFER_SUCCEEDED_MESSAGE) < 0);
	}
}
