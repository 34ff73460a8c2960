/*
 * Show-output stand-in: the replies a device stand-in gives to show/display
 * commands, read from a text file (DeviceStandIn's replies=FILE option), so a
 * test can play the output of a network device for the commands it names.
 * The file lists each command on a line "== command", followed by the lines
 * the device prints for it; lines before the first "==" are ignored.
 * Commands match with case and surrounding blanks ignored.
 */
package standin.device;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class ShowOutput {

	private static final Map<String, Map<String, String>> files = new HashMap<String, Map<String, String>>();

	/** The reply to the command from the file, with CR LF line ends; null when the file has none. */
	public static synchronized String reply(String file, String command) throws IOException {
		if (file == null) return null;
		Map<String, String> replies = files.get(file);
		if (replies == null) {
			replies = new HashMap<String, String>();
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
			try {
				String line;
				String key = null;
				StringBuilder text = new StringBuilder();
				while ((line = in.readLine()) != null) {
					if (line.startsWith("== ")) {
						if (key != null) replies.put(key, text.toString());
						key = line.substring(3).trim().toLowerCase();
						text.setLength(0);
					} else if (key != null) text.append(line).append("\r\n");
				}
				if (key != null) replies.put(key, text.toString());
			} finally {
				in.close();
			}
			files.put(file, replies);
		}
		return replies.get(command.trim().toLowerCase());
	}
}
