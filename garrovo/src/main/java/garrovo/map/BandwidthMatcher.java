package garrovo.map;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Pairs ATM interfaces by traffic: cell counters are sampled several times on every node, and two
 * interfaces whose transmit rate matches the other's receive rate (both ways) are probably the two
 * ends of one link.
 */
public class BandwidthMatcher
{
	/** Two rates match when they differ by no more than this fraction */
	private static final double TOLERANCE = 0.05;

	/** key "node atmif" -> long[] { first tx, first rx, first time, last tx, last rx, last time } */
	private Hashtable samples = new Hashtable();
	private Vector keys = new Vector();

	public BandwidthMatcher()
	{
	}

	/**
	 * Records one reading of an interface's transmitted and received cell counters.
	 */
	public synchronized void addSample(String node, String atmif, int stage, long tx, long rx)
	{
		String key = node + " " + atmif;
		long now = System.currentTimeMillis();
		long[] s = (long[]) samples.get(key);
		if (s == null) {
			samples.put(key, new long[] { tx, rx, now, tx, rx, now });
			keys.add(key);
		} else {
			s[3] = tx;
			s[4] = rx;
			s[5] = now;
		}
	}

	/** Cells per second sent (index 0) and received (index 1), or null with fewer than two samples */
	private double[] getRates(String key)
	{
		long[] s = (long[]) samples.get(key);
		if (s[5] <= s[2]) return null;
		double seconds = (s[5] - s[2]) / 1000.0;
		return new double[] { (s[3] - s[0]) / seconds, (s[4] - s[1]) / seconds };
	}

	private static boolean matches(double a, double b)
	{
		if (a <= 0 || b <= 0) return false;
		return Math.abs(a - b) <= TOLERANCE * Math.max(a, b);
	}

	/**
	 * Groups every interface with the interfaces on other nodes whose rates mirror its own.
	 */
	private synchronized Vector getGroups()
	{
		Vector groups = new Vector();
		for (int i = 0; i < keys.size(); i++) {
			String key1 = (String) keys.get(i);
			double[] r1 = getRates(key1);
			if (r1 == null) continue;
			Vector group = null;
			for (int j = i + 1; j < keys.size(); j++) {
				String key2 = (String) keys.get(j);
				if (key2.substring(0, key2.indexOf(' ')).equals(key1.substring(0, key1.indexOf(' ')))) continue;
				double[] r2 = getRates(key2);
				if (r2 != null && matches(r1[0], r2[1]) && matches(r1[1], r2[0])) {
					if (group == null) {
						group = new Vector();
						group.add(key1);
						groups.add(group);
					}
					group.add(key2);
				}
			}
		}
		return groups;
	}

	/**
	 * Prints each group of matching interfaces on one line.
	 */
	public void printGroups()
	{
		Vector groups = getGroups();
		for (Enumeration e = groups.elements(); e.hasMoreElements();) {
			Vector group = (Vector) e.nextElement();
			String line = "";
			for (int i = 0; i < group.size(); i++)
				line += (i > 0 ? " <-> " : "") + group.get(i);
			System.out.println(line);
		}
	}
}
