package garrovo.upgrade;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A version number parsed into eleven integer fields: fields 0-9 hold the dotted parts in order
 * and field 10 holds the beta number; fields not present stay 0.
 */
public class UpgradeVersion implements Comparable {
	int[] version = {0,0,0,0,0,0,0,0,0,0,0};
	int size = -1;
	String versionString = null;
	String notes = "";
	String status = "";
	String date = "";
	String packageName = null;
	String url = null;
	String posturl = null;
	UpgradeVersion minimumFromVersion = null;
	UpgradeVersion maximumFromVersion = null;
	UpgradeVersion recommendedVM = null;
	UpgradeVersion requiredVM = null;
	/**
	 * A non-empty list marks this as a multipart upgrade (see isMultipart).
	 */
	Vector subcomponents = new Vector<UpgradeComponent>();
	String multipartClasspath = null;
	boolean accepted = false;
	boolean isCurrentVersionButMissingComponents = false;
        private Vector users = new Vector<String>();
        private boolean newJRE = false;
	
	/** Creates a new instance of UpgradeVersion */
	public UpgradeVersion() { 
	}

	public UpgradeVersion(String packageName, String version, String status, int size, String notes) throws NumberFormatException {
		this.packageName = packageName;
		this.size = size;
		this.notes = notes;
		this.status = status;
		this.versionString = version;
		parseVersion(version);
	}		
	
	public UpgradeVersion(String version)  throws NumberFormatException {
		setVersion(version);
	}
	
	public void setVersion(String s) {
		versionString = s;
		parseVersion(s);
	}
	
	/**
	 * Splits on '.' and '_'. Example: "2.1_3b4" gives fields [2,1,3] and beta 4. A token that
	 * fails to parse is skipped and leaves its field unchanged; beyond ten parts, the last field
	 * keeps being overwritten.
	 */
	private void parseVersion(String version) {
		StringTokenizer tok = new StringTokenizer(version, "._");
		int field = 0;
		while (tok.hasMoreTokens()) {
			String v = tok.nextToken();
			try {
				// anything with a b in it is a beta version;
				// the number after the b goes into field 10.
				if (v.toLowerCase().indexOf("b") != -1) {
					String beta = v.substring(v.toLowerCase().indexOf("b")+1);
					this.version[10] = Integer.parseInt(beta);
					v = v.substring(0, v.toLowerCase().indexOf("b"));
				}
				this.version[field] = Integer.parseInt(v);
				// Field 10 is kept for the beta number, so numbered parts stop advancing there.
				if (field < 10)
					field++;
			} catch (NumberFormatException e) { }
		}
	}
	
	
	public boolean equals(Object o) {
		// Compares all eleven fields, including beta, and ignores the package, status and other
		// data.
		if (o.getClass() != this.getClass()) return false;
		
		UpgradeVersion uv = (UpgradeVersion) o;
		
		for (int i = 0; i < 11; i++) {
			if (uv.version[i] != this.version[i]) return false;
		}
		
		return true;
	}
	
	public boolean olderThan (Object o) {
		// Because of the beta rules in newerThan, an unequal version of another class also counts
		// as older here.
		return !equals(o) && !newerThan(o);
	}
		
	public boolean newerThan(Object o) {
		return newerThan(o, false);
	}
	/** ignoreSupplements means compare just the first two version numbers */
	public boolean newerThan(Object o, boolean ignoreSupplements) {
		// With ignoreSupplements only major and minor count, so 2.1.9 is not newer than 2.1.0.
		if (o.getClass() != this.getClass()) return false;
		
		UpgradeVersion uv = (UpgradeVersion) o;
		
		if (ignoreSupplements) {
			return (this.version[0] > uv.version[0] || (this.version[0] == uv.version[0] && this.version[1] > uv.version[1]));
		}
		
		for (int i = 0; i < 10; i++) {
			if (this.version[i] > uv.version[i]) return true;
			if (this.version[i] < uv.version[i]) return false;
		}
		// At this point, this is equal to o, up until the last field (10)
		
		// If o uses field 10 (beta) and we don't, this must be newer than it.
		if (uv.version[10] != 0 && this.version[10] == 0) return true;
		
		// If o does use version 10 and we also use it, and we are greater than o, 
		//   then we are newer.
		if (this.version[10] > uv.version[10] && uv.version[10] > 0) return true;
		
		return false;
	}
	
	public boolean sameMinorVersion(UpgradeVersion v) {
		return (v.version[0] == this.version[0] && v.version[1] == this.version[1]);
	}
	
	public boolean isBeta() {
		// Either a 'b' in the version text or "beta" in the status marks a beta; only a lowercase
		// 'b' counts in the text.
		return versionString.indexOf('b') != -1 || status.toLowerCase().indexOf("beta") != -1;
	}
	
	public boolean isTestVersion() {
		return status.toLowerCase().indexOf("test") != -1;
	}
	
	public void addComponent(UpgradeComponent comp) {
		subcomponents.add(comp);
	}
	
	public boolean isMultipart() {
		return subcomponents.size() > 0;
	}
	
	/**
	 * Newer versions sort first, giving descending order; the result is never 0, even for equal
	 * versions.
	 */
	public int compareTo (Object obj) {
		if (obj.getClass() != this.getClass()) return -1;
		if (this.newerThan(obj)) return -1;
		return 1;
	}
	
	public String toString() {
		return versionString;
	}
        /* Parse a string of users and set the vector of users. */
        public void setUserGroup(String userGroup) {
            users = parseUserGroup(userGroup);
        }
        /* Return the vector of users in the group. */
        public Vector getUserGroup() {
            return users;
        }
        /* Return true if it is a group upgrade, else false.*/
        public boolean hasUserGroup() {
            if(users.size() > 0) {
                return true;
            } else {
                return false;
            }
        }
        /* Check to see if a user is in the group, return true if found, else false*/
        public boolean hasUserInUserGroup(String user) {
            for(int i = 0; i < users.size(); i++) {
                if(((String)users.get(i)).equalsIgnoreCase(user))
                    return true;
            }
            return false;
        }
        /* Parse a string of users separated by ';' and return a vector of users */
        private Vector parseUserGroup(String userGroup) {
            Vector tempVector = new Vector<String>();
            // Splitting on ';' with no trimming means an empty string gives one empty user, so
            // hasUserGroup then reports true.
            String[] tempArray = userGroup.split(";");
            for(int i = 0; i < tempArray.length; i++) {
                tempVector.add(tempArray[i]);
            }
            return tempVector;
        }
        public boolean hasNewJRE() { return newJRE; }
        public void setNewJRE(boolean status) { newJRE = status; }
}
