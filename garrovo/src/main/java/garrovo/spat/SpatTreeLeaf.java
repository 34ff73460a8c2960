/*
 * Holds a SPAT tree node's kind, display name and optional file; the renderer picks icons from
 * type, and compareTo orders siblings.
 */
package garrovo.spat;

import java.io.File;

public class SpatTreeLeaf implements Comparable {
	public int type;
	public String name;
	public File file;
	public static final int SPAT_LOCAL_ROOT 	= 0;
	public static final int SPAT_SERVER_ROOT 	= 1;
	public static final int SPAT_DIR 			= 2;
	public static final int SPAT_MODULE 	 	= 3;
	public static final int TEXT_FILE 			= 4;
	
	public SpatTreeLeaf(int type, String name) {
		this.type = type;
		this.name = name;
	}
	
	/**
	 * Name is the file's last path element.
	 */
	public SpatTreeLeaf(int type, File f) {
		this.type = type;
		file = f;
		name = f.getName();
	}
	
	/**
	 * Directories sort before all other types, then names compare case-insensitively, so directory
	 * "zeta" precedes module "Alpha"; a null or non-leaf argument makes this leaf compare greater.
	 */
	public int compareTo(Object o) {
		try {
			SpatTreeLeaf other = (SpatTreeLeaf)o;
			if (other == null)
				return 1;
			if ((type == SPAT_DIR) && (other.type != SPAT_DIR))
				return -1;
			if ((type != SPAT_DIR) && (other.type == SPAT_DIR))
				return 1;
			return name.compareToIgnoreCase(other.name);
		} catch (ClassCastException e) {
			return 1;
		}
	}
	
	public String toString() {
		return name;
	}
}
