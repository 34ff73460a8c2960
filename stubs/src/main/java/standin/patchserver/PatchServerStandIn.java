/* Stand-in for the patch server (not rebuilt): speaks the line protocol of garrovo.msat.scpatch.RPSHandler and SCPConnection on loopback, from a folder of SIF and patch files. */
package standin.patchserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the patch server, written from what the msat patch tools send and read. It is not
 * the real product.
 *
 * Folder: &lt;dir&gt;/&lt;site&gt;.sif lists a site's patch IDs, one a line; &lt;dir&gt;/&lt;id&gt;.patch is a patch,
 * typed into the device session line by line (names in lower case).
 *
 * One line per connection, "region|site|device|proctype|what|steps|type|tail\n".
 * With tail "000" it is a query, answered with one line: what = sifdir (the SIF's path),
 * sifcontents (the IDs joined by '|', or "nothing in sif"), sifinfo ("... SIF exists ..." or
 * "no SIF ..."), "RPS -q getpath ID" (the patch's path, or "ID not found in database"); else "error".
 * Otherwise what = the patches (id,id) and tail = the client's port: the server answers "OK",
 * connects back to that port, sends the port of a message socket, accepts the client's message
 * connection, then reports each step and patch there (each message waits for "OK"; "abort" ends the
 * session), types each patch into the device over the first socket, reads the device's reply, and
 * ends with "SessionEnd".
 *
 *   java standin.patchserver.PatchServerStandIn &lt;port&gt; &lt;dir&gt;
 */
public class PatchServerStandIn implements Runnable {

	private final ServerSocket server;
	private final File dir;
	private final StringBuffer deviceReplies = new StringBuffer();

	public PatchServerStandIn(int port, File dir) throws IOException {
		this.dir = dir;
		server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "patch server stand-in");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** What the device sessions sent back while patches were typed into them. */
	public String getDeviceReplies() {
		return deviceReplies.toString();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}, "patch server session").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	void serve(Socket s) {
		try {
			s.setSoTimeout(15000);
			String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1")).readLine();
			String[] f = line == null ? new String[0] : line.split("\\|", -1);
			OutputStream out = s.getOutputStream();
			if (f.length < 8) {
				out.write("error\n".getBytes("ISO-8859-1"));
			} else if (f[7].equals("000")) {
				out.write((query(f[1], f[4]) + "\n").getBytes("ISO-8859-1"));
			} else {
				out.write("OK\n".getBytes("ISO-8859-1"));
				s.close();
				session(s.getInetAddress(), Integer.parseInt(f[7].trim()), f[2], f[4], f[5]);
			}
			s.close();
		} catch (Exception e) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	String query(String site, String what) throws IOException {
		File sif = new File(dir, site.toLowerCase() + ".sif");
		if (what.equals("sifdir")) {
			return sif.getPath();
		} else if (what.equals("sifcontents")) {
			List<String> ids = sif.exists() ? readLines(sif) : new ArrayList<String>();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ids.size(); i++) {
				if (ids.get(i).trim().length() == 0) continue;
				if (sb.length() > 0) sb.append('|');
				sb.append(ids.get(i).trim());
			}
			return sb.length() == 0 ? "nothing in sif" : sb.toString();
		} else if (what.equals("sifinfo")) {
			return sif.exists() ? "SIF exists for " + site + ": " + sif.length() + " bytes, modified "
					+ new java.util.Date(sif.lastModified()) : "no SIF for " + site;
		} else if (what.startsWith("RPS -q getpath ")) {
			String id = what.substring(15).trim();
			File patch = new File(dir, id.toLowerCase() + ".patch");
			return patch.exists() ? patch.getPath() : id + " not found in database";
		}
		return "error";
	}

	/** One send: the patch socket to the client, a message socket back, then step and patch reports. */
	void session(InetAddress client, int port, String device, String patches, String steps) throws IOException {
		Socket patch = new Socket(client, port);
		ServerSocket messages = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket msg = null;
		try {
			OutputStream toDevice = patch.getOutputStream();
			toDevice.write(String.valueOf(messages.getLocalPort()).getBytes("ISO-8859-1"));
			toDevice.flush();
			messages.setSoTimeout(15000);
			msg = messages.accept();
			msg.setSoTimeout(60000);
			String[] codes = steps.split(",");
			for (int i = 0; i < codes.length; i++) {
				if (codes[i].length() > 0 && !codes[i].equals("none") && !report(msg, "Step|" + codes[i] + "|done"))
					return;
			}
			String[] ids = patches.split(",");
			for (int i = 0; i < ids.length; i++) {
				if (ids[i].length() == 0) continue;
				File f = new File(dir, ids[i].toLowerCase() + ".patch");
				if (!f.exists()) {
					if (!report(msg, ids[i] + " not found in database")) return;
					continue;
				}
				if (!report(msg, "Sending|" + ids[i] + "|to " + device)) return;
				List<String> lines = readLines(f);
				for (int j = 0; j < lines.size(); j++)
					toDevice.write((lines.get(j) + "\r").getBytes("ISO-8859-1"));
				toDevice.flush();
				int got = readReply(patch);
				if (!report(msg, ids[i] + "|sent|" + got + " bytes back")) return;
			}
			report(msg, "SessionEnd");
		} finally {
			if (msg != null) msg.close();
			messages.close();
			patch.close();
		}
	}

	/** Sends one status message and waits for the client's answer; false when it aborts. */
	boolean report(Socket msg, String text) throws IOException {
		msg.getOutputStream().write(text.getBytes("ISO-8859-1"));
		msg.getOutputStream().flush();
		byte[] b = new byte[16];
		int n = msg.getInputStream().read(b);
		return n > 0 && !new String(b, 0, n, "ISO-8859-1").startsWith("abort");
	}

	/** Collects what the device sends back until it has been quiet for a while. */
	int readReply(Socket patch) throws IOException {
		InputStream in = patch.getInputStream();
		patch.setSoTimeout(700);
		byte[] b = new byte[1024];
		int total = 0;
		long end = System.currentTimeMillis() + 10000;
		try {
			int n;
			while (System.currentTimeMillis() < end && (n = in.read(b)) > 0) {
				deviceReplies.append(new String(b, 0, n, "ISO-8859-1"));
				total += n;
			}
		} catch (SocketTimeoutException quiet) {
		}
		return total;
	}

	static List<String> readLines(File f) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader r = new BufferedReader(new FileReader(f));
		try {
			String l;
			while ((l = r.readLine()) != null)
				lines.add(l);
		} finally {
			r.close();
		}
		return lines;
	}

	public static void main(String[] args) throws Exception {
		PatchServerStandIn s = new PatchServerStandIn(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("patch server stand-in on 127.0.0.1:" + s.getPort() + ", folder " + args[1]);
		Thread.sleep(Long.MAX_VALUE);
	}
}
