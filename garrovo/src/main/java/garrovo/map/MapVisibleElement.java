package garrovo.map;

/**
 * An element drawn on a map that can be selected: nodes, links and annotations.
 */
public interface MapVisibleElement
{
	public void setSelected(boolean b);
}
