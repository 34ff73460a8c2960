/*
 * Pairs a drawing colour with legend text and a key index into mapKeys; the shared normal instance
 * is the default colour held by MapLink.
 */
package garrovo.map;

import java.awt.Color;

public class MapLinkColor {
	Color color = Color.blue;
	String legendText;
	int mapKey;
	public static final String[] mapKeys = {"Normal", "Link Type", "Utilization", "RT Delay"};
	public static final int NORMAL = 0;
	public static final int LINKTYPE = 1;
	public static final int UTIL = 2;
	public static final int DELAY = 3;
	/**
	 * Each row lists mapKeys indices; for example, the fourth row offers Normal, Utilization and
	 * RT Delay.
	 */
	public static final int[][] MAPKEYSFORTYPE = { {NORMAL}, {NORMAL, DELAY}, {NORMAL, LINKTYPE}, {NORMAL, UTIL, DELAY}, {NORMAL, LINKTYPE, UTIL}, {NORMAL} };
	public static final MapLinkColor normal = new MapLinkColor(Color.blue, "All Links", NORMAL);

	public MapLinkColor(Color c, String s, int key) {
		color = c;
		legendText = s;
		mapKey = key;
	}
	
	public String toString() {
		return legendText;
	}
}
