package garrovo;

/**
 * Represents a leaf in the tree used in the NodeManagePanel, sorted on
 * the label, with nodes that have children placed before leaves.
 */
public class NodeTreeLeaf implements Comparable {

  /** The label to show in the tree */
  public String label;

  /** The custom tool tip to show */
  public String toolTip = null;

  /** True if a leaf */
  public boolean noChildren = false;

  /** True if a twig */
  public boolean twig = false;

  /**
   * Default constructor
   */
  public NodeTreeLeaf() {
  }

  public NodeTreeLeaf(String label) {
    this.label = label;
  }

  public NodeTreeLeaf(String label, boolean noChildren) {
    this.label = label;
    this.noChildren = noChildren;
  }

  /**
   * Gets the name of the node
   * @return a text label
   */
  public String toString() {
    return label;
  }

  /**
   * Overrides the default to check to see if the labels are the same
   * @param o the object to compare to
   */
  public boolean equals(Object o) {

    // Force the right type
    if (o.getClass() != this.getClass()) {
      // Only the exact same class can be equal; subclasses never are.
      return false;
    }

    NodeTreeLeaf other = (NodeTreeLeaf) o;

    // Equality uses the label only; noChildren and twig are ignored.
    return other.label.equals(label);

  }

  /* (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Object o) {
    // Force the right type
    if (o.getClass() != this.getClass()) {
      // An object of another class always sorts after this one.
      return -1;
    }

    NodeTreeLeaf other = (NodeTreeLeaf) o;

    // When exactly one of the two is a leaf, the one with children sorts first whatever the
    // labels. In all other cases the labels decide.
    if(other.noChildren) {
      if(noChildren) {
        return label.compareTo(other.label);
      } else {
        return -1;
      }
    }

    if(noChildren) {
      return 1;
    }

    return label.compareTo(other.label);
  }
}
