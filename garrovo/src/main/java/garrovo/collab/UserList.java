/*
 * Serializable token carrying the whole collaborator list; run replaces the Collaboration's
 * userList with this array, and telnet clients ignore it.
 */
package garrovo.collab;

import java.io.Serializable;

public class UserList implements CollabAction, Serializable {
	
	//Serialization version identifier
	static final long serialVersionUID=-1184033004241793320L;
	
	public CollabUser[] users;
	
	public UserList (CollabUser[] users) {
		this.users = users;
	}
	
	public void run (Collaboration c) {
		c.userList = users;
	}
	
	public void runTelnet (RemoteClient rc) {}
	
	public String toString() {
		String s = "UserList: {"+users.length+" users";
		for (int i=0; i<users.length; i++)
			s += "; "+i+"=\""+users[i]+"\"";
		s+="}";
		return s;
	}
	
}
