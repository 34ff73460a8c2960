/*
 * Static registry from each UID to its own name-to-object map. put creates that map on first use,
 * get returns it or null, and delete drops the whole map for that UID.
 */
package garrovo;

import java.rmi.server.UID;
import java.util.HashMap;

public class ResourceBundles {

	private static java.util.HashMap<UID, HashMap<String, Object>> resources 
		= new java.util.HashMap<UID, HashMap<String, Object>>();
	
	
	public static void put(UID id, String name, Object some_resource) {
		HashMap<String, Object> resource_bundle = resources.get(id);
		if(resource_bundle == null) {
			resource_bundle = new HashMap<String, Object>();
			resources.put(id, resource_bundle);
		}
		
		resource_bundle.put(name, some_resource);
	}
	
	
	public static HashMap<String, Object> get(UID id)  {
		return resources.get(id);
	}
	
	
	public static void delete(UID id) {
		HashMap<String, Object> resource_bundle = resources.remove(id);
		resource_bundle = null;
	}
	
}
