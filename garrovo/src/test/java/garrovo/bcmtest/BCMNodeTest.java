package garrovo.bcmtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import garrovo.Controller;
import garrovo.cliscript2.CLIScript2;
import garrovo.cliscript2.CLIScriptException;
import garrovo.node.BCM;
import garrovo.node.DeviceTestSupport;
import garrovo.node.Node;
import garrovo.node.NodeInfo;
import garrovo.node.NodeTypeInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.Vector;

import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMValue;
import javax.wbem.client.CIMClient;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A node of the BCM type in a tab, connected to the device stand-in (bcmdevice.DeviceStore in a
 * folder under the working directory): its list, show, set, invoke and help commands, and the
 * script functions on it (cimresult() and the BCM script object).
 */
public class BCMNodeTest
{
	private File device;
	private Controller controller;

	@Before
	public void seedDevice()
	{
		device = new File("bcmtest-device").getAbsoluteFile();
		delete(device);
		System.setProperty("bcmdevice.dir", device.getPath());
	}

	@After
	public void stop()
	{
		if (controller != null) controller.nodeManager.hangupFromSelected();
		delete(device);
		System.clearProperty("bcmdevice.dir");
	}

	private static void delete(File f)
	{
		File[] children = f.listFiles();
		if (children != null) for (int i = 0; i < children.length; i++) delete(children[i]);
		f.delete();
	}

	private String connect(String password)
	{
		controller = DeviceTestSupport.newController();
		NodeInfo ni = DeviceTestSupport.entry("bcm1", NodeTypeInterface.BCM, "127.0.0.1", "nnadmin", password);
		String error = controller.connect(new NodeInfo[] { ni }, true, true);
		return error == null ? "" : error;
	}

	private static String run(Node node, String command)
	{
		node.send(command);
		return node.lastResponse.toString();
	}

	@Test(timeout = 60000)
	public void commandsInATab() throws Exception
	{
		connect("PlsChgMe!");
		Node node = controller.nodeManager.getFirstSelectedNode();
		assertTrue(node instanceof BCM);
		assertTrue(node.loggedIn);

		String out = run(node, "list BCM_CallPilotGreetingTable");
		assertTrue(out, out.contains("BCM_CallPilotGreetingTable InstanceID=\"1\"\r\nBCM_CallPilotGreetingTable InstanceID=\"2\"\r\n"));

		out = run(node, "set BCM_CallPilotGreetingTable MorningCCRTree 12 where InstanceID=2");
		assertTrue(out, out.contains("  MorningCCRTree changed from 3 to 12\r\n"));
		out = run(node, "show BCM_CallPilotGreetingTable InstanceID=2 MorningCCRTree");
		assertTrue(out, out.contains("BCM_CallPilotGreetingTable\r\n  MorningCCRTree = 12\r\n"));
		assertEquals(1, ((BCM) node).getLastResult().getInstances().getLength());

		// a recording to import into, and its uploaded file
		CIMClient client = new CIMClient(new CIMNameSpace("https://127.0.0.1", "root/cimv2"),
				new UserPrincipal("nnadmin"), new PasswordCredential("PlsChgMe!"));
		CIMInstance rec = new CIMInstance();
		rec.setClassName("BCM_CallPilotVoiceRecording");
		Vector props = new Vector();
		props.add(new CIMProperty("VoiceRecordingType", new CIMValue(Integer.valueOf(1))));
		props.add(new CIMProperty("LanguageType", new CIMValue(Integer.valueOf(0))));
		props.add(new CIMProperty("Index", new CIMValue(Integer.valueOf(3))));
		props.add(new CIMProperty("Position", new CIMValue("0")));
		rec.setProperties(props);
		client.createInstance(new CIMObjectPath("BCM_CallPilotVoiceRecording"), rec);
		client.close();
		FileOutputStream wav = new FileOutputStream(new File(device, "upload/g.wav"));
		wav.write("RIFF\0\0\0\0WAVEfmt ".getBytes("US-ASCII"));
		wav.close();

		out = run(node, "invoke BCM_CallPilotVoiceRecording FileTransferImport ImportFileName=/srv/www/upload/g.wav where Index=3");
		assertTrue(out, out.contains("  Return value: 0\r\n"));
		out = run(node, "show BCM_CallPilotVoiceRecording RecordingSize");
		assertTrue(out, out.contains("  RecordingSize = 16\r\n"));

		out = run(node, "help");
		assertTrue(out, out.contains("Available Commands:\r\n  list <Class> [[<Property>=<Value>] ...]\r\n"));
		out = run(node, "reboot now");
		assertTrue(out, out.contains("BCM command \"reboot\" not recognized."));
	}

	@Test(timeout = 60000)
	public void setReportsAnUnknownPropertyOrABadValueForEachInstance() throws Exception
	{
		connect("PlsChgMe!");
		Node node = controller.nodeManager.getFirstSelectedNode();
		String out = run(node, "set BCM_CallPilotGreetingTable NightCCRTree 5");
		assertTrue(out, out.contains("InstanceID=\"1\"\r\n  No property NightCCRTree\r\n")
				&& out.contains("InstanceID=\"2\"\r\n  No property NightCCRTree\r\n"));
		out = run(node, "set BCM_CallPilotGreetingTable MorningCCRTree twelve");
		assertTrue(out, out.contains("InstanceID=\"1\"\r\n  Invalid value twelve for MorningCCRTree\r\n")
				&& out.contains("InstanceID=\"2\"\r\n  Invalid value twelve for MorningCCRTree\r\n"));
	}

	@Test(timeout = 60000)
	public void wrongPasswordIsRefused() throws Exception
	{
		String error = connect("wrong");
		assertFalse(controller.nodeManager.isConnected("bcm1"));
		assertTrue(error, error.contains("CIM_ERR_ACCESS_DENIED"));
	}

	@Test(timeout = 60000)
	public void scriptUsesCimresultAndBCMObject() throws Exception
	{
		connect("PlsChgMe!");
		Node node = controller.nodeManager.getFirstSelectedNode();
		node.send("list BCM_CallPilotGreetingTable");
		String script =
			"var r = cimresult();\n"
			+ "if (r.command != 'list BCM_CallPilotGreetingTable') throw 'command ' + r.command;\n"
			+ "if (r.instances.length != 2) throw 'instances ' + r.instances.length;\n"
			+ "if (r.instances[1].keys[0].value != '2') throw 'key ' + r.instances[1].keys[0].value;\n"
			+ "var b = new BCM();\n"
			+ "if (!b.connect('127.0.0.1', 'nnadmin', 'PlsChgMe!')) throw 'connect ' + b.errormessage();\n"
			+ "if (b.getProperty('BCM_CallPilotGreetingTable', 'NonBusinessCCRTree') != '2') throw 'getProperty';\n"
			+ "if (b.getVersion() != 'BCM450_R6.0_2.1') throw 'version ' + b.getVersion();\n"
			+ "b.disconnect();\n"
			+ "if (b.connect('127.0.0.1', 'nnadmin', 'wrong')) throw 'wrong password taken';\n"
			+ "if (b.errormessage() != 'CIM_ERR_ACCESS_DENIED') throw 'error ' + b.errormessage();\n";
		new CLIScript2(controller, new BufferedReader(new StringReader(script)), "bcm.js", new String[0]).run();
	}

	@Test(timeout = 60000)
	public void scriptFileThatCannotBeOpenedIsReportedWithItsCause() throws Exception
	{
		controller = DeviceTestSupport.newController();
		File missing = new File(device, "missing.js");
		try {
			new CLIScript2(controller, missing.getPath(), new String[0]).run();
			fail("ran a missing script");
		} catch (CLIScriptException e) {
			assertTrue(e.getMessage(), String.valueOf(e.getMessage()).contains(missing.getPath()));
		}
	}
}
