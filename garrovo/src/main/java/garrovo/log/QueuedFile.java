package garrovo.log;

import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * A log file waiting in the upload queue, with the details of its node that the upload naming
 * rules (LogFormat) use. The queue is saved to disk, so this class is Serializable.
 */
public class QueuedFile implements Serializable {
	static final long serialVersionUID = 1L;

	public File file;
	/** When the file was queued, or last sent */
	public Date date;
	/** The node's own time, when known */
	public Date nodeTime = null;
	/** 0 queued, 1 running, 2 failed, 3 done, 4 not needed */
	public int status = 0;
	/** Log type as in LogTreeLeaf: 1 session, 2 device, 4 alarm, ... */
	public int logType;
	public String message = "";
	public String description;
	public String nodeAddress = null;
	public String nodeBook = null;
	public String nodeName = null;
	public String nodeRegion = null;
	public String nodeSite = null;
	public String nodeSiteid = null;
	public String nodeSiteid2 = null;
	public String nodeType = null;

	public QueuedFile(File file, NodeInfo nodeInfo) {
		this.file = file;
		date = new Date();
		logType = new LogTreeLeaf(file).type;
		description = file.getName();
		if (nodeInfo != null) {
			nodeAddress = nodeInfo.address;
			nodeBook = nodeInfo.book != null ? nodeInfo.book.toString() : null;
			nodeName = nodeInfo.name;
			nodeRegion = nodeInfo.region;
			nodeSite = nodeInfo.site;
			nodeSiteid = nodeInfo.siteid;
			nodeSiteid2 = nodeInfo.siteid2;
			nodeType = NodeManager.getShortNodeTypeString(nodeInfo.nodeType, nodeInfo.nodeSubType);
			description = nodeName + ": " + file.getName();
		}
	}

	/** True while the file still has to be sent: queued, being sent, or failed */
	public boolean isActive() {
		return status < 3;
	}

	public String getStatusText() {
		switch (status) {
			case 0:
				return "Queued";
			case 1:
				return "Uploading";
			case 2:
				return "Failed";
			case 3:
				return "Done";
			default:
				return "Not needed";
		}
	}

	/** Queue entries are the same when they are for the same file */
	public boolean equals(Object o) {
		return o instanceof QueuedFile && ((QueuedFile) o).file.equals(file);
	}

	public int hashCode() {
		return file.hashCode();
	}
}
