package garrovo.node;

import java.util.Collections;
import java.util.Vector;

/**
 * NodeManager maintains a list of possible nodetypes grouped
 * into different categories. These categories, with their parent
 * relations, are always defined in nodemanager.xml. 
 * 
 * Each type can have a parent-category. Subtypes are not implemented 
 * in this solution.
 * 
 */

public class NodeTypeCategory implements Comparable {
	
	
	/**
	 * Name of this category shown in manager (i.e. treeexpander) 
	 */
	String name;
	
	
	/**
	 * Parent category, null for a top level category.
	 */ 
	NodeTypeCategory parent = null;
	
	
	/**
	 * Subcategories of this category.
	 */
	public Vector subcategories = new Vector();	
	
	
	/** 
	 * create a category as a 'parent', i.e. a Toplevel category. 
	 * @param name The name for the category
	 */
	public NodeTypeCategory(String name){
		this.name = name;		
	}
		
	/**
	 * create a category as a 'sub' category. 
	 * @param parent The category assigned as this one's parent
	 * @param name The name for the category	 
	 */
	public NodeTypeCategory (NodeTypeCategory parent, String name){		
		this.parent = parent;
		this.name = name;
		
		// Passing null as parent throws NullPointerException; use the name-only constructor for a
		// top level category.
		parent.add( this );
	} 
	
	/**
	 * This method adds a subcategory to this category. It does not
	 * set the subcategory's parent.
	 */
	public void add(NodeTypeCategory subcategory){
			// The same category can be added more than once, since nothing checks for duplicates.
			subcategories.add(subcategory);
	}
	
	/**
	 * Sort the subcategories of this category, and then sort the
	 * subcategories of those subcategories.
	 */
	public void sort(){
		// The subcategories must all be NodeTypeCategory, or the cast in compareTo throws.
		Collections.sort(subcategories);
		for(int i=0; i<subcategories.size(); i++){
			( (NodeTypeCategory)subcategories.get(i) ).sort();
		}
	}
	
	
	/** Returns it's own name if asked for as a String. **/
	public String toString(){
		return name;
	}
		
	/**
	 * Compare two categories by name.
	 */
	public int compareTo(Object o){ 
		// Ignoring case means names differing only in case compare equal, and a null name throws.
		return name.compareToIgnoreCase( ( (NodeTypeCategory) o).name );								
	}  

}
