package garrovo.log;

import garrovo.Controller;
import garrovo.MainFrame;
import garrovo.UniqueFile;
import garrovo.Utils;
import garrovo.node.NodeInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Session log of one connection: the raw text received from a device is
 * written to a file while logging is enabled.  Without a file, what is
 * written is dropped.  Follows the main window's auto-logging switch
 * (MainFrame.PROP_DEFAULT_LOGGING_ON) when registered as a listener.
 */
public class LogStream extends OutputStream implements PropertyChangeListener {

	private OutputStream stream = null;
	private String filename = null;
	private boolean loggingEnabled = true;
	private NodeInfo nodeInfo = null;
	// a raw session log is gzipped when finished; a user log (perhaps appended to) is not
	private boolean gzip = false;

	/** A log stream without a file. */
	public LogStream() {
	}

	/** A log stream writing to an opened unique file. */
	public LogStream(UniqueFile ufile) {
		if (ufile != null) {
			stream = new BufferedOutputStream(ufile.fos);
			filename = ufile.filename;
		}
	}

	/**
	 * A log stream for a plain connection named label: it writes a file in
	 * the node log directory when node raw logging is on, else nothing.
	 */
	public LogStream(String label, Controller controller) {
		if (controller == null || controller.nodeManager == null
				|| !controller.nodeManager.loggingNodesToFile[0])
			return;
		String dir = controller.nodeManager.logfileDirectory[0];
		String prefix = controller.nodeManager.logfilePrefix[0];
		String name = (prefix != null ? new File(prefix).getName() + "." : "")
				+ new SimpleDateFormat("HHmmss").format(new Date()) + "."
				+ Utils.cleanupFilename(label) + ".log";
		UniqueFile ufile = Utils.createUniqueFile(new File(dir, name).getAbsolutePath());
		if (ufile != null) {
			stream = new BufferedOutputStream(ufile.fos);
			filename = ufile.filename;
			gzip = true;
		}
	}

	public void setLoggingEnabled(Boolean enabled) {
		// not yet switched in the main window: logging stays on
		if (enabled != null) loggingEnabled = enabled.booleanValue();
	}

	/** The address-book entry the log belongs to, handed on when the log is uploaded. */
	public void setNodeInfo(NodeInfo ni) {
		nodeInfo = ni;
	}

	public synchronized void write(int b) throws IOException {
		if (stream != null && loggingEnabled) stream.write(b);
	}

	public synchronized void write(byte[] b, int off, int len) throws IOException {
		if (stream != null && loggingEnabled) stream.write(b, off, len);
	}

	public synchronized void flush() throws IOException {
		if (stream != null) stream.flush();
	}

	/** Closes the file and finishes it as the other logs are (dropped when small, else gzipped if raw, and uploaded). */
	public synchronized void close() {
		if (stream == null) return;
		try {
			stream.close();
		} catch (IOException e) {
		}
		stream = null;
		LogManager.finishLogFile(new File(filename), gzip, true, nodeInfo);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (MainFrame.PROP_DEFAULT_LOGGING_ON.equals(evt.getPropertyName())
				&& evt.getNewValue() instanceof Boolean)
			loggingEnabled = ((Boolean) evt.getNewValue()).booleanValue();
	}
}
