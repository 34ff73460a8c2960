package garrovo.map;

/**
 * Root class for elements that can be placed on a map.
 **/
public abstract class MapElement {

  public String nodename; //name of node element is associated with

  /** Sometimes we dont want our changes committed to node configs after all **/
   public boolean keepDetails() { return true; }
}
