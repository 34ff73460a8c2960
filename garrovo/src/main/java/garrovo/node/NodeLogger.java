package garrovo.node;

import garrovo.Utils;

import com.protomatter.syslog.Syslog;
import com.protomatter.syslog.UNIXSyslogLog;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class NodeLogger implements Serializable  {

	private static final long serialVersionUID = 3992766551872536073L;
	
	public InetAddress address = null;
	public int port = 514;
	public Vector criticalVerbs = null;
	
	private transient UNIXSyslogLog logger = null;
	/**
	 * Because these are transient, a deserialized logger has failed false and logger null. The
	 * syslog connection is then rebuilt on the first log call.
	 */
	private transient boolean failed = false;
	private transient String username = null;
	
	/**
	 * Constructor
	 * 
	 * Resuelve el host del syslog y agrega LOCK como verbo critico
	 */
	public NodeLogger(String host, int port) {
		try {
			address = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			failed = true;
		}
		this.port = port;
		criticalVerbs = null;
		// Any list present before this point is discarded, so a new logger always starts with just
		// LOCK.
		addCriticalVerb("LOCK");
	}

	/**
	 * Agrega un verbo a la lista de criticos
	 */
	public void addCriticalVerb(String s) {
		if (criticalVerbs == null) {
			criticalVerbs = new Vector();
		}
		criticalVerbs.add(s.trim());
	}
	
	public void removeCriticalVerb(String s) {
		if (criticalVerbs == null) {
			return;
		}
		criticalVerbs.remove(s.trim());
	}
	
	/**
	 * Escribe en el syslog que se conecto a un nodo
	 */
	public void loggedIn(Node node) {
		log("logged into " + node.name + " (" + node.address + ")");
	}
	
	/**
	 * Escribe en el syslog que se desconecto de un nodo
	 */
	public void loggedOut(Node node) {
		log("logged out from " + node.name + " (" + node.address + ")");
	}
	
	/**
	 * Procesa la entrada de un comando y busca coincidencias de verbo con
	 * los que hay en criticalVerbs
	 */
	public void commandSent(Node node, String cmd) {

		if (criticalVerbs == null) {
			return;
		}
		String verb = cmd.trim();
		int i, len, capitals;
		
		// Only the first word of the command is matched against the critical verbs. Arguments are
		// ignored.
		if (verb.indexOf(' ') != -1) {
			verb = verb.substring(0, verb.indexOf(' '));
		}
		
		char c;
		if ((len = verb.length()) == 0) {
			return;
		}
		// si el verbo empieza en minuscula o digito cuenta entero como significativo
		for (i=0, capitals=0; Character.isLowerCase(c = verb.charAt(0)) || Character.isDigit(c); ) {
			capitals = len;
			break;
		}
		// si no, solo cuentan las mayusculas iniciales
		for (i=0 ; i < verb.length(); i++) {
			if (! Character.isUpperCase(c = verb.charAt(i)) || Character.isDigit(c)) {
				break;
			}
			capitals++;
		}
		for (i=0; i < criticalVerbs.size(); i++) {
			if (Utils.significantMatch(verb, (String) criticalVerbs.get(i), capitals)) {
				log("issued critical command on " + node.name + " (" + node.address + "): " + cmd);
				break;
			}
		}
	}

	private void log(String s) {
		if (failed) {
			return;
		}
		if (logger == null) {
			try {
				// Removing all loggers is global to the process, not just this instance. Setup
				// happens lazily on the first message only.
				Syslog.removeAllLoggers();
				Syslog.setLogMask("INFO");
				logger = new UNIXSyslogLog(address, port);
				logger.setTag("GarroVo");
				logger.setShowHostname(false);
				logger.setMessageTemplate("[{SEVERITY}]: {MESSAGE}");
				Syslog.addLogger(logger);
				
				username = System.getProperty("user.name");
			} catch (Exception e) {
				// After any setup failure, logging stays off for this instance. An unresolvable
				// host in the constructor has the same effect.
				failed = true;
				return;
			}
		}
		Syslog.info(this, "User " + username + " " + s);
	}
}
