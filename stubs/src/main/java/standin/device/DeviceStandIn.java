/*
 * Device stand-in: a small server that plays a network device's login and
 * command prompts, so GarroVo's device classes can log in to something.
 * It speaks telnet (or rlogin, RFC 1282) on a loopback TCP port, or plain
 * bytes on a serial pseudo-terminal (where it first answers the modem
 * commands AT / ATDT<number> with OK / CONNECT), or on stdin/stdout (behind
 * sshd's ForceCommand, where sshd did the login).
 *
 *   java standin.device.DeviceStandIn tcp <port> <profile> <user> <password> [key=value...]
 *   java standin.device.DeviceStandIn rlogin <port> <profile> <user> <password> [key=value...]
 *   java standin.device.DeviceStandIn serial <pty path> <profile> <user> <password> [key=value...]
 *   java standin.device.DeviceStandIn stdio - <profile> <user> <password> [key=value...]
 *
 * Profiles: unix (login:/Password:/"$ "), cli (Username:/Password:/"NAME> "),
 * tl1 ("< " prompt; ACT-USER, CANC-USER, RTRV-SW-VER answered COMPLD or
 * DENY), meridian1 (">" / LOGI user / PASS?), gateway (like cli, but first
 * asks hostPrompt "Hostname: ", or takes user@host[:port] at Username:, and
 * after the login connects on to that host as the telnet relay below does).
 * key=value pairs override the profile's texts: banner, userPrompt,
 * passwordPrompt, prompt, failMessage, name, hostPrompt; replies=FILE answers
 * the commands that FILE lists (see ShowOutput).
 * A wrong password gets failMessage and a new login prompt.
 *
 * Commands after login: echo TEXT, show version, etasdate (dd/mm/yyyy), su
 * (a challenge/response by GarroVo's CRStr scheme; the prompt's "> " becomes
 * "# "), show long (60 lines behind a
 * "--More--" pager), exec ... 'PS1=X' ... (X becomes the prompt), telnet
 * [host port] (the workstation's telnet client: "telnet>" with set escape and
 * open, then relays to host:port), exit/logout/quit/LOGO (close).  Anything
 * else gets "% Unknown command".
 */
package standin.device;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DeviceStandIn implements Runnable {

	static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240;
	static final int ECHO = 1, SGA = 3;

	private final Map<String, String> texts;
	private final String user, password;
	private ServerSocket server;
	private boolean rlogin = false;

	/** Settings of one device profile, with overrides. */
	public static Map<String, String> profile(String name, String[] overrides) {
		Map<String, String> t = new HashMap<String, String>();
		t.put("profile", name);
		t.put("name", "DEV1");
		t.put("failMessage", "Login incorrect");
		if (name.equals("unix")) {
			t.put("banner", "Debian GNU/Linux stand-in");
			t.put("userPrompt", "login: ");
			t.put("passwordPrompt", "Password: ");
			t.put("prompt", "$ ");
		} else if (name.equals("tl1")) {
			t.put("banner", "TL1 interface stand-in");
			t.put("prompt", "< ");
		} else if (name.equals("meridian1")) {
			t.put("banner", "");
			t.put("prompt", ">");
		} else {
			t.put("banner", "CLI stand-in");
			t.put("userPrompt", "Username: ");
			t.put("passwordPrompt", "Password: ");
			t.put("prompt", "{name}> ");
			if (name.equals("gateway")) t.put("hostPrompt", "Hostname: ");
		}
		for (int i = 0; overrides != null && i < overrides.length; i++) {
			int eq = overrides[i].indexOf('=');
			if (eq > 0) t.put(overrides[i].substring(0, eq), overrides[i].substring(eq + 1));
		}
		return t;
	}

	public DeviceStandIn(Map<String, String> texts, String user, String password) {
		this.texts = texts;
		this.user = user;
		this.password = password;
	}

	/** Starts serving rlogin (RFC 1282) instead of telnet on a loopback port; returns the port. */
	public int listenRlogin(int port) throws IOException {
		rlogin = true;
		return listen(port);
	}

	/** Starts serving telnet on a loopback port (0 picks one); returns the port. */
	public int listen(int port) throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "device stand-in " + server.getLocalPort());
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	/** Starts answering modem commands, then the device's prompts, on a serial
	 *  (pseudo-terminal) device file, one call after another. */
	public void serveSerial(final String path) {
		Thread t = new Thread("device stand-in " + path) {
			public void run() {
				try {
					while (true)
						new Session(new FileInputStream(path), new FileOutputStream(path), false, true).play();
				} catch (IOException e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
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
				Thread t = new Thread("device stand-in session") {
					public void run() {
						try {
							Session session = new Session(s.getInputStream(), new BufferedOutputStream(s.getOutputStream()), !rlogin, false);
							if (rlogin) session.rloginHandshake();
							session.play();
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

	/** One connection: login, then commands until logout or end of input. */
	class Session {
		final InputStream in;
		final OutputStream out;
		final boolean telnet, modem;
		boolean echo = true;
		String prompt;
		String userPrompt = texts.get("userPrompt");
		boolean afterCR = false;

		Session(InputStream in, OutputStream out, boolean telnet, boolean modem) {
			this.in = in;
			this.out = out;
			this.telnet = telnet;
			this.modem = modem;
			prompt = texts.get("prompt").replace("{name}", texts.get("name"));
		}

		void write(String s) throws IOException {
			out.write(s.getBytes("ISO-8859-1"));
			out.flush();
		}

		int readByte() throws IOException {
			while (true) {
				int c = in.read();
				if (rlogin && c == 0xff) {
					// rlogin's window-size message (0xff 0xff 's' 's' and 8 bytes of sizes) is no data
					for (int i = 0; i < 11; i++) in.read();
					continue;
				}
				if (c != IAC || !telnet) return c;
				int cmd = in.read();
				if (cmd == IAC) return IAC;
				if (cmd == DO || cmd == DONT || cmd == WILL || cmd == WONT) {
					int opt = in.read();
					if (cmd == DO && opt != ECHO && opt != SGA) out.write(new byte[] {(byte) IAC, (byte) WONT, (byte) opt});
					if (cmd == WILL && opt != SGA) out.write(new byte[] {(byte) IAC, (byte) DONT, (byte) opt});
					out.flush();
				} else if (cmd == SB) {
					int prev = 0, b;
					while ((b = in.read()) != -1 && !(prev == IAC && b == SE)) prev = b;
				} else if (cmd == -1) return -1;
			}
		}

		/** Reads one line (CR, LF, CR LF or CR NUL end it); null at end of input. */
		String readLine() throws IOException {
			StringBuilder sb = new StringBuilder();
			while (true) {
				int c = readByte();
				if (c == -1) return sb.length() > 0 ? sb.toString() : null;
				if (afterCR && (c == '\n' || c == 0 || c == '\r')) {
					// the second half of CR LF or CR NUL (or CR CR, which a telnet client
					// sends for CR LF when it maps LF to CR)
					afterCR = false;
					continue;
				}
				afterCR = c == '\r';
				if (c == '\r' || c == '\n') {
					if (echo) write("\r\n");
					return sb.toString();
				}
				if (c == 8 || c == 127) {
					if (sb.length() > 0) {
						sb.setLength(sb.length() - 1);
						if (echo) write("\b \b");
					}
					continue;
				}
				if (c == 21) { // Ctrl-U clears the line
					sb.setLength(0);
					continue;
				}
				sb.append((char) c);
				if (echo) {
					// typed text that arrives together is echoed together, as a device does
					out.write(c);
					if (in.available() == 0) out.flush();
				}
			}
		}

		/** rlogin: reads NUL, client user, server user and terminal (each NUL-ended) and
		 *  acknowledges with a NUL; the server user needs only a password. */
		void rloginHandshake() throws IOException {
			String[] f = new String[4];
			for (int i = 0; i < 4; i++) {
				StringBuilder sb = new StringBuilder();
				int c;
				while ((c = in.read()) > 0) sb.append((char) c);
				if (c == -1) throw new IOException("rlogin handshake cut short");
				f[i] = sb.toString();
			}
			out.write(0);
			out.flush();
			if (f[2].equals(user)) userPrompt = "";
		}

		void play() throws IOException {
			if (telnet) {
				out.write(new byte[] {(byte) IAC, (byte) WILL, (byte) ECHO, (byte) IAC, (byte) WILL, (byte) SGA});
				out.flush();
			}
			if (modem && !dial()) return;
			String p = texts.get("profile");
			boolean ok;
			if (p.equals("tl1")) ok = tl1Login();
			else if (p.equals("meridian1")) ok = meridianLogin();
			else ok = login();
			if (ok) commands();
		}

		/** Modem: answers AT commands until ATDT, then CONNECT. */
		boolean dial() throws IOException {
			String line;
			while ((line = readLine()) != null) {
				String cmd = line.trim().toUpperCase();
				if (cmd.startsWith("ATDT") || cmd.startsWith("ATD")) {
					write("\r\nCONNECT 9600\r\n");
					return true;
				} else if (cmd.startsWith("AT")) write("\r\nOK\r\n");
			}
			return false;
		}

		boolean login() throws IOException {
			String banner = texts.get("banner");
			if (banner.length() > 0) write(banner + "\r\n\r\n");
			boolean gateway = texts.get("profile").equals("gateway");
			String target = null;
			if (gateway && texts.get("hostPrompt").length() > 0) {
				write(texts.get("hostPrompt"));
				if ((target = readLine()) == null) return false;
			}
			for (int attempt = 0; attempt < 3; attempt++) {
				String u = user;
				if (userPrompt != null && userPrompt.length() > 0) {
					write(userPrompt);
					u = readLine();
					if (u == null) return false;
					if (gateway && u.indexOf('@') > 0) {
						target = u.substring(u.indexOf('@') + 1);
						u = u.substring(0, u.indexOf('@'));
					}
				}
				String passwordPrompt = texts.get("passwordPrompt");
				String pw = password;
				if (passwordPrompt != null && passwordPrompt.length() > 0) {
					write(passwordPrompt);
					echo = false;
					pw = readLine();
					echo = true;
					write("\r\n");
					if (pw == null) return false;
				}
				if (user.equals(u.trim()) && password.equals(pw)) {
					if (target != null) {
						String[] hp = target.trim().split("[: ]+");
						relay(hp[0], hp.length > 1 ? hp[1] : "23");
						return false;
					}
					write("Last login: " + new Date() + "\r\n" + prompt);
					return true;
				}
				write("\r\n" + texts.get("failMessage") + "\r\n\r\n");
				if (userPrompt == null || userPrompt.length() == 0) return false;
			}
			return false;
		}

		boolean meridianLogin() throws IOException {
			String line;
			boolean loggedIn = false;
			write(prompt);
			while ((line = readLine()) != null) {
				String cmd = line.trim();
				if (cmd.toUpperCase().startsWith("LOGI")) {
					String u = cmd.substring(4).trim();
					write("PASS? ");
					echo = false;
					String pw = readLine();
					echo = true;
					if (pw == null) return false;
					if (user.equals(u) && password.equals(pw)) {
						write("\r\nTTY #01 LOGGED IN " + u + " " + new SimpleDateFormat("HH:mm  dd/MM/yyyy").format(new Date()) + "\r\n" + prompt);
						return true;
					}
					write("\r\nINVALID LOGIN\r\n" + prompt);
				} else write(prompt);
			}
			return loggedIn;
		}

		String tl1Header() {
			return "\r\n\r\n   " + texts.get("name") + " " + new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date()) + "\r\n";
		}

		/** TL1: the session is open at once; ACT-USER logs the user in. */
		boolean tl1Login() throws IOException {
			write(texts.get("banner") + "\r\n" + prompt);
			echo = true;
			return true;
		}

		boolean tl1Command(String cmd) throws IOException {
			String upper = cmd.toUpperCase();
			String ctag = "0";
			String[] fields = cmd.replace(";", "").split(":", -1);
			if (fields.length > 3 && fields[3].length() > 0) ctag = fields[3];
			if (upper.startsWith("ACT-USER")) {
				boolean ok = fields.length > 5 && fields[2].equals(user) && fields[5].equals(password);
				write(tl1Header() + "M  " + ctag + (ok ? " COMPLD" : " DENY") + "\r\n;\r\n" + prompt);
			} else if (upper.startsWith("CANC-USER")) {
				write(tl1Header() + "M  " + ctag + " COMPLD\r\n;\r\n");
				return false;
			} else if (upper.startsWith("RTRV-SW-VER")) {
				write(tl1Header() + "M  " + ctag + " COMPLD\r\n   \"REL0120Z.AB\"\r\n;\r\n" + prompt);
			} else if (upper.trim().equals(";") || upper.trim().length() == 0) {
				write(tl1Header() + "M  0 COMPLD\r\n;\r\n" + prompt);
			} else {
				write(tl1Header() + "M  " + ctag + " DENY\r\n   IICM\r\n;\r\n" + prompt);
			}
			return true;
		}

		/** The workstation's telnet client: relays bytes to host:port until either side closes. */
		void relay(String host, String port) throws IOException {
			write("Trying " + host + "...\r\n");
			final Socket s;
			try {
				s = new Socket(host, Integer.parseInt(port));
			} catch (IOException e) {
				write("telnet: Unable to connect to remote host: Connection refused\r\n");
				return;
			}
			write("Connected to " + host + ".\r\nEscape character is '^]'.\r\n");
			final InputStream rin = s.getInputStream();
			Thread back = new Thread("stand-in relay") {
				public void run() {
					byte[] buf = new byte[4096];
					int n;
					try {
						while ((n = rin.read(buf)) > 0) {
							out.write(buf, 0, n);
							out.flush();
						}
					} catch (IOException e) {
					}
					try { s.close(); } catch (IOException e) {}
				}
			};
			back.setDaemon(true);
			back.start();
			OutputStream rout = s.getOutputStream();
			try {
				int c;
				while (!s.isClosed() && (c = readByte()) != -1) {
					if (c == IAC) rout.write(IAC);
					rout.write(c);
					rout.flush();
				}
			} catch (IOException e) {
			}
			try { back.join(2000); } catch (InterruptedException e) {}
			write("Connection closed by foreign host.\r\n");
		}

		void commands() throws IOException {
			String line;
			boolean tl1 = texts.get("profile").equals("tl1");
			while ((line = readLine()) != null) {
				String cmd = line.trim();
				if (tl1) {
					if (!tl1Command(cmd)) return;
					continue;
				}
				String lower = cmd.toLowerCase();
				if (lower.equals("exit") || lower.equals("logout") || lower.equals("quit") || lower.equals("logo")) {
					write("bye\r\n");
					return;
				} else if (cmd.startsWith("exec ") && cmd.indexOf("PS1=") != -1) {
					int start = cmd.indexOf("PS1=") + 4;
					int end = cmd.indexOf('\'', start);
					prompt = end == -1 ? cmd.substring(start) : cmd.substring(start, end);
				} else if (lower.equals("telnet")) {
					// the telnet client's own prompt: set escape, open host port
					String sub;
					write("telnet> ");
					while ((sub = readLine()) != null) {
						String[] w = sub.trim().split("\\s+");
						if (w[0].equals("open") && w.length > 1) {
							relay(w[1], w.length > 2 ? w[2] : "23");
							break;
						}
						write("telnet> ");
					}
				} else if (lower.startsWith("telnet ")) {
					String[] w = cmd.split("\\s+");
					relay(w[1], w.length > 2 ? w[2] : "23");
				} else if (lower.equals("etasdate")) {
					write(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + "\r\n");
				} else if (lower.equals("su")) {
					// challenge/response: the answer is GarroVo's CRStr digest of the challenge
					String challenge = String.format("%08X", new java.util.Random().nextInt());
					write("Challenge String: " + challenge + "\r\nPassword: ");
					echo = false;
					String answer = readLine();
					echo = true;
					if (answer != null && answer.trim().equals(challengeResponse(challenge))) {
						write("\r\nsu: access granted\r\n");
						prompt = prompt.replace("> ", "# ");
					} else
						write("\r\nInvalid password\r\n");
				} else if (lower.startsWith("echo ")) {
					write(cmd.substring(5) + "\r\n");
				} else if (lower.equals("show version")) {
					write(texts.get("name") + " (" + texts.get("profile") + " stand-in), up since " + new Date() + "\r\n");
				} else if (lower.equals("show long")) {
					for (int i = 1; i <= 60; i++) {
						write("line " + i + "\r\n");
						if (i % 20 == 0 && i < 60) {
							write("--More--");
							int c = readByte();
							write("\r        \r");
							if (c == 'q' || c == -1) break;
						}
					}
				} else if (ShowOutput.reply(texts.get("replies"), cmd) != null) {
					write(ShowOutput.reply(texts.get("replies"), cmd));
				} else if (cmd.length() > 0) {
					write("% Unknown command: " + cmd + "\r\n");
				}
				write(prompt);
			}
		}
	}

	/** GarroVo's challenge/response scheme (CRStr): the first 8 hex digits, upper
	 *  case, of SHA-256 over "CR:" + the challenge. */
	static String challengeResponse(String challenge) {
		try {
			byte[] d = java.security.MessageDigest.getInstance("SHA-256").digest(("CR:" + challenge.toUpperCase()).getBytes());
			return String.format("%02X%02X%02X%02X", d[0], d[1], d[2], d[3]);
		} catch (java.security.NoSuchAlgorithmException e) {
			return null;
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.err.println("usage: DeviceStandIn tcp|rlogin|serial|stdio <port|pty|-> <profile> <user> <password> [key=value...]");
			System.exit(2);
		}
		String[] overrides = new String[args.length - 5];
		System.arraycopy(args, 5, overrides, 0, overrides.length);
		DeviceStandIn d = new DeviceStandIn(profile(args[2], overrides), args[3], args[4]);
		if (args[0].equals("tcp")) {
			System.out.println("listening on " + d.listen(Integer.parseInt(args[1])));
			Thread.currentThread().join();
		} else if (args[0].equals("rlogin")) {
			System.out.println("listening on " + d.listenRlogin(Integer.parseInt(args[1])));
			Thread.currentThread().join();
		} else if (args[0].equals("serial")) {
			d.serveSerial(args[1]);
			Thread.currentThread().join();
		} else {
			Map<String, String> t = d.texts;
			t.put("userPrompt", "");
			t.put("passwordPrompt", "");
			d.new Session(System.in, System.out, false, false).play();
		}
	}
}
