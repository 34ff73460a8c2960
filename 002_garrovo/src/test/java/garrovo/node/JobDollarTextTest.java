package garrovo.node;

import static org.junit.Assert.assertTrue;

import garrovo.cliscript2.JavaProcess;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.device.DeviceStandIn;

/**
 * A job line holding a '$' that is no table attribute (no " $" or "($") goes to the device as it
 * is, as a typed command does; attribute lookup no longer loops on it until the heap runs out.
 */
public class JobDollarTextTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@Test(timeout = 120000)
	public void shellArithmeticInAJobReachesTheDevice() throws Exception {
		DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("unix", null), "admin", "secret");
		try {
			String address = "127.0.0.1:" + device.listen(0);
			JavaProcess.runMain(tmp.getRoot(), "-script", write("book.js", "// cliscript2\naddnode({}, getdefaultaddressbookname(), 'DEV1', '"
					+ address + "', 'admin', 'secret', 'UNIX', false, '');\n").getPath());
			File job = write("job.txt", ";commands\n* DEV1\necho aaa-$((6*7))\necho after\n");
			String out = new JavaProcess(tmp.getRoot(), "garrovo.GarroVoMain", "-script", job.getPath()).finish(60);
			assertTrue(out, out.indexOf("\naaa-$((6*7))") != -1 && out.indexOf("\nafter") != -1);
		} finally {
			device.close();
		}
	}
}
