package garrovo.collab;

import java.io.Serializable;

/**
 * One member of a collaboration: the name the user gave, the host they connect from and the id
 * the server assigned. The server sends the list of members to every client inside UserList.
 */
public class CollabUser implements Serializable {

	//Serialization version identifier
	static final long serialVersionUID=4207136254102781934L;

	public String username;
	public String address;
	public int id;

	public CollabUser (String username, String address, int id) {
		this.username = username;
		this.address = address;
		this.id = id;
	}

	public String toString() {
		return username;
	}
}
