// DMS peer stand-in: a switch's MAP terminal over telnet on loopback (login, CI prompt, LISTSF/LISTNT listings) and its DMSCOM packet utility that sends and receives store files, kept in a folder.
/*
 * The store file devices are sub-folders of the given folder (SFDEV, NTDEV, ...), each file one
 * store file. Everything typed is echoed, as the MAP port does. Commands at the "> " prompt:
 * listsf all, listnt all, listfl DEV, listvol DEV all, send sink / send previous (output off/on),
 * leave, diskut, dskut, dmscom, logout; several may be joined with ';'.
 *
 * DMSCOM packets: "!" rx (63-rx) tx (63-tx), two-digit length (data + 2), "NB" (text) or "BN"
 * (binary, base-64 digits 0-9A-Za-z#$), data, two-digit XOR checksum of encoding and data; "!++"
 * and "!--" (ACK, NAK) carry only the numbers. A part ending in "*SPL*" continues in the next
 * packet. The header "*BLKXFER ON**RECEIVE*" stores the file that follows, ending with "*EOF*";
 * "*BLKXFER ON**SEND*   " sends a file, one packet per "*AOK*", then "*EOF*" ("*CAN*" if it is
 * missing). A bad packet is answered with a NAK; a NAK is answered by repeating the last reply.
 * "*ERRON*" answers OK, "*quit*" answers exiting and returns to the prompt.
 *
 *   java standin.dmspeer.DmsPeerStandIn <port> <folder> <user> <password>
 */
package standin.dmspeer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DmsPeerStandIn implements Runnable {

	static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz#$";
	static final int IAC = 255, DONT = 254, DO = 253, WILL = 251, WONT = 252, SB = 250, SE = 240;
	static final int PART = 63; // data bytes a packet carries

	final File folder;
	final String user, password;
	ServerSocket server;

	public DmsPeerStandIn(File folder, String user, String password) {
		this.folder = folder;
		this.user = user;
		this.password = password;
	}

	/** Starts serving telnet on a loopback port (0 picks one); returns the port. */
	public int listen(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "DMS peer stand-in " + server.getLocalPort());
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public void close() {
		try {
			if (server != null) server.close();
		} catch (IOException e) {
		}
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread("DMS peer session") {
					public void run() {
						try {
							new Session(s.getInputStream(), s.getOutputStream()).play();
						} catch (IOException e) {
						} finally {
							try { s.close(); } catch (IOException e) {}
						}
					}
				};
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	// ---- packet coding ----

	static String digits(int n) {
		String s = "";
		do {
			s = DIGITS.charAt(n % 64) + s;
			n /= 64;
		} while (n > 0);
		return s.length() < 2 ? "0" + s : s;
	}

	static int value(String s) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			int d = DIGITS.indexOf(s.charAt(i));
			if (d < 0) return -1;
			n = n * 64 + d;
		}
		return n;
	}

	static int checksum(String s) {
		int cs = 0;
		for (int i = 0; i < s.length(); i++) cs ^= s.charAt(i);
		return cs;
	}

	static String numbers(int rx, int tx) {
		return "" + DIGITS.charAt(rx) + DIGITS.charAt(63 - rx) + DIGITS.charAt(tx) + DIGITS.charAt(63 - tx);
	}

	static String encode(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i += 3) {
			int len = Math.min(3, b.length - i), group = 0;
			for (int j = 0; j < 3; j++) group = (group << 8) | (j < len ? b[i + j] & 0xff : 0);
			for (int j = 0; j <= len; j++) sb.append(DIGITS.charAt((group >> (18 - 6 * j)) & 63));
		}
		return sb.toString();
	}

	static byte[] decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i += 4) {
			int len = Math.min(4, s.length() - i), group = 0;
			for (int j = 0; j < 4; j++) group = (group << 6) | (j < len ? Math.max(0, DIGITS.indexOf(s.charAt(i + j))) : 0);
			for (int j = 0; j < len - 1; j++) out.write(group >> (16 - 8 * j));
		}
		return out.toByteArray();
	}

	/** A data packet: text, or binary when binary is set. */
	static String packet(int rx, int tx, byte[] data, boolean binary) throws IOException {
		String body = (binary ? "BN" : "NB") + (binary ? encode(data) : new String(data, "ISO-8859-1"));
		return "!" + numbers(rx, tx) + digits(body.length()) + body + digits(checksum(body));
	}

	/** One packet as received. */
	static class Packet {
		char kind; // 'D' data, 'A' ack, 'N' nak, 0 bad
		int rx, tx;
		boolean more; // ends with *SPL*
		byte[] data;
		String text;

		Packet(String s) throws IOException {
			s = s.trim();
			if (s.length() < 7 || s.charAt(0) != '!') return;
			if (s.startsWith("!++") || s.startsWith("!--")) {
				rx = value(s.substring(3, 4));
				tx = value(s.substring(5, 6));
				if (rx >= 0 && tx >= 0) kind = s.charAt(1) == '+' ? 'A' : 'N';
				return;
			}
			rx = value(s.substring(1, 2));
			tx = value(s.substring(3, 4));
			String body = s.substring(7, s.length() - 2);
			if (rx < 0 || tx < 0 || value(s.substring(5, 7)) != body.length()
					|| !digits(checksum(body)).equals(s.substring(s.length() - 2)))
				return;
			if (body.startsWith("BN")) data = decode(body.substring(2));
			else if (body.startsWith("NB")) data = body.substring(2).getBytes("ISO-8859-1");
			else return;
			text = new String(data, "ISO-8859-1");
			if (text.length() > 5 && text.endsWith("*SPL*")) {
				more = true;
				data = Arrays.copyOf(data, data.length - 5);
				text = text.substring(0, text.length() - 5);
			}
			kind = 'D';
		}
	}

	/** One connection: login, CI commands, DMSCOM. */
	class Session {
		final InputStream in;
		final OutputStream out;
		boolean echo = true, sink = false, afterCR = false, lineStart = true;

		Session(InputStream in, OutputStream out) {
			this.in = in;
			this.out = out;
		}

		void write(String s) throws IOException {
			if (s.length() > 0) lineStart = s.endsWith("\n");
			out.write(s.getBytes("ISO-8859-1"));
			out.flush();
		}

		int readByte() throws IOException {
			while (true) {
				int c = in.read();
				if (c != IAC) return c;
				int cmd = in.read();
				if (cmd == IAC) return IAC;
				if (cmd == DO || cmd == DONT || cmd == WILL || cmd == WONT) {
					int opt = in.read();
					if (cmd == DO && opt != 1 && opt != 3) out.write(new byte[] {(byte) IAC, (byte) WONT, (byte) opt});
					if (cmd == WILL && opt != 3) out.write(new byte[] {(byte) IAC, (byte) DONT, (byte) opt});
					out.flush();
				} else if (cmd == SB) {
					int prev = 0, b;
					while ((b = in.read()) != -1 && !(prev == IAC && b == SE)) prev = b;
				} else if (cmd == -1) return -1; // other commands (BREAK...) are dropped
			}
		}

		/** Reads one line, echoing it (CR, LF, CR LF or CR NUL end it); null at end of input. */
		String readLine() throws IOException {
			StringBuilder sb = new StringBuilder();
			while (true) {
				int c = readByte();
				if (c == -1) return null;
				if (afterCR && (c == '\n' || c == 0)) {
					afterCR = false;
					continue;
				}
				afterCR = c == '\r';
				if (c == '\r' || c == '\n') {
					if (echo) write("\r\n");
					return sb.toString();
				}
				sb.append((char) c);
				if (echo) out.write(c == IAC ? new byte[] {(byte) c, (byte) c} : new byte[] {(byte) c});
				if (echo) out.flush();
			}
		}

		void play() throws IOException {
			out.write(new byte[] {(byte) IAC, (byte) WILL, 1, (byte) IAC, (byte) WILL, 3});
			write("\r\nDMS stand-in\r\n");
			while (true) {
				write("Enter User Name\r\n>");
				String u = readLine();
				if (u == null) return;
				write("Enter Password\r\n>");
				echo = false;
				String p = readLine();
				echo = true;
				if (p == null) return;
				if (u.trim().equalsIgnoreCase(user) && p.trim().equals(password)) break;
				write("\r\nInvalid user name or password\r\n");
			}
			write("\r\n" + user.toUpperCase() + " Logged in on " + new Date() + "\r\n> ");
			String line;
			while ((line = readLine()) != null) {
				for (String cmd : line.split(";")) {
					if (!command(cmd.trim().toLowerCase(Locale.ROOT))) return;
				}
				write(lineStart ? "> " : "\r\n> ");
			}
		}

		void print(String s) throws IOException {
			if (!sink) write(s);
		}

		File device(String name) {
			return new File(folder, name.toUpperCase(Locale.ROOT));
		}

		String[] files(String dev) {
			String[] names = device(dev).list();
			if (names == null) names = new String[0];
			Arrays.sort(names);
			return names;
		}

		boolean command(String cmd) throws IOException {
			String[] w = cmd.split("\\s+");
			if (cmd.equals("logout")) {
				write("Logged out\r\n");
				return false;
			} else if (cmd.equals("send sink")) {
				sink = true;
			} else if (cmd.equals("send previous")) {
				sink = false;
			} else if (w[0].equals("listsf") || w[0].equals("listfl")) {
				for (String name : files(w[0].equals("listsf") ? "SFDEV" : w.length > 1 ? w[1] : "SFDEV"))
					print(name + "\r\n");
			} else if (w[0].equals("listnt") || w[0].equals("listvol")) {
				String dev = w[0].equals("listnt") ? "NTDEV" : w.length > 1 ? w[1] : "DSKUT";
				print("FILE NAME        ORG   SIZE    MODIFIED\r\n-------------------------------------------\r\n");
				SimpleDateFormat date = new SimpleDateFormat("MMM/dd/yyyy", Locale.ENGLISH);
				for (String name : files(dev)) {
					File f = new File(device(dev), name);
					print(String.format("%-16s %-5s %-7d %s\r\n", name, "SEQ", f.length(),
							date.format(new Date(f.lastModified())).toUpperCase(Locale.ROOT)));
				}
			} else if (cmd.equals("dmscom")) {
				write("DMSCOM packet utility ready\r\n");
				dmscom();
			} else if (!(cmd.length() == 0 || w[0].equals("leave") || w[0].equals("diskut") || w[0].equals("dskut"))) {
				print("Unknown command: " + cmd + "\r\n");
			}
			return true;
		}

		// ---- DMSCOM ----

		int lastTx = -1, sent = 0;
		String lastReply = null;
		File file;
		boolean binary, storing;
		ByteArrayOutputStream stored, record;
		List<byte[]> parts; // what a SEND header hands out, *EOF* last
		int next;

		void reply(String packet) throws IOException {
			lastReply = packet;
			write(packet + "\r\n");
		}

		byte[] bytes(String s) throws IOException {
			return s.getBytes("ISO-8859-1");
		}

		void dmscom() throws IOException {
			String line;
			parts = null;
			storing = false;
			lastTx = -1;
			lastReply = null;
			while ((line = readLine()) != null) {
				String cmd = line.trim();
				if (cmd.equals("*quit*")) {
					write("exiting\r\n");
					return;
				} else if (cmd.equals("*ERRON*")) {
					write("OK\r\n");
				} else if (cmd.startsWith("!")) {
					Packet p = new Packet(cmd);
					if (p.kind == 0) {
						reply("!--" + numbers(p.rx < 0 ? 0 : p.rx, sent % 64));
					} else if (p.kind == 'N' || (p.kind == 'D' && p.tx == lastTx)) {
						if (lastReply != null) write(lastReply + "\r\n"); // repeat what was lost
					} else if (p.kind == 'D') {
						lastTx = p.tx;
						data(p);
					}
				} else if (cmd.length() > 0) {
					write("DMSCOM: unknown request " + cmd + "\r\n");
				}
			}
		}

		void data(Packet p) throws IOException {
			int tx = p.tx;
			if (p.text.startsWith("*BLKXFER ON*")) {
				String h = p.text.substring(12);
				boolean send = h.startsWith("*SEND*");
				binary = h.substring(12, 20).trim().equals("BINARY");
				String rest = h.substring(20);
				String dev = rest.substring(0, rest.indexOf('*'));
				file = new File(device(dev), rest.substring(dev.length() + 1, rest.lastIndexOf('*')));
				if (send) {
					prepare(value(h.substring(10, 12)));
					next = 0;
					hand(tx);
				} else {
					storing = true;
					stored = new ByteArrayOutputStream();
					record = new ByteArrayOutputStream();
					aok(tx);
				}
			} else if (parts != null && p.text.trim().equals("*AOK*")) {
				next++;
				hand(tx);
			} else if (storing && !p.more && p.text.equals("*EOF*")) {
				stored.write(record.toByteArray());
				file.getParentFile().mkdirs();
				FileOutputStream f = new FileOutputStream(file);
				f.write(stored.toByteArray());
				f.close();
				storing = false;
				aok(tx);
			} else if (storing && p.text.equals("*CAN*")) {
				storing = false;
				aok(tx);
			} else if (storing) {
				record.write(p.data);
				if (!p.more && !binary) {
					// a text record ends with its packet
					stored.write(record.toByteArray());
					stored.write('\n');
					record.reset();
				}
				aok(tx);
			} else {
				aok(tx);
			}
		}

		void aok(int tx) throws IOException {
			reply(packet(tx, sent++ % 64, bytes("*AOK*"), false));
		}

		/** Cuts the file into packets: text by lines, binary by records of the block size. */
		void prepare(int blockSize) throws IOException {
			parts = new ArrayList<byte[]>();
			if (!file.isFile()) {
				parts.add(bytes("*CAN*"));
				return;
			}
			byte[] all = Files.readAllBytes(file.toPath());
			List<byte[]> records = new ArrayList<byte[]>();
			if (binary) {
				for (int i = 0; i < all.length; i += Math.max(1, blockSize))
					records.add(Arrays.copyOfRange(all, i, Math.min(all.length, i + Math.max(1, blockSize))));
			} else {
				String text = new String(all, "ISO-8859-1").replace("\r\n", "\n");
				if (text.endsWith("\n")) text = text.substring(0, text.length() - 1);
				if (text.length() > 0 || all.length > 0)
					for (String l : text.split("\n", -1)) records.add(bytes(l));
			}
			for (byte[] r : records) {
				for (int i = 0; i < r.length || i == 0; i += PART) {
					int end = Math.min(r.length, i + PART);
					byte[] part = Arrays.copyOfRange(r, i, end);
					parts.add(end < r.length ? concat(part, bytes("*SPL*")) : part);
				}
			}
			parts.add(bytes("*EOF*"));
		}

		byte[] concat(byte[] a, byte[] b) {
			byte[] c = Arrays.copyOf(a, a.length + b.length);
			System.arraycopy(b, 0, c, a.length, b.length);
			return c;
		}

		/** Sends the next packet of a SEND; control words go as text. */
		void hand(int tx) throws IOException {
			if (next >= parts.size()) {
				aok(tx);
				return;
			}
			byte[] part = parts.get(next);
			boolean control = next == parts.size() - 1;
			reply(packet(tx, sent++ % 64, part, binary && !control));
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: DmsPeerStandIn <port> <folder> <user> <password>");
			System.exit(2);
		}
		DmsPeerStandIn d = new DmsPeerStandIn(new File(args[1]), args[2], args[3]);
		System.out.println("listening on " + d.listen(Integer.parseInt(args[0])));
		Thread.currentThread().join();
	}
}
