package garrovo.map;

/**
 * This object contains references to a basic map node object and the
 * MapInfo object that references it. It may also contain a reference to
 * a map join link object - in which case it indicates a map join element.
 **/
public class MapElementMatch {

  public MapInfo mapInfo;
  public MapNode mapNode;
  /**
   * Non-null only when the match refers to a map join element.
   */
  public MapElement mapElement;

  public MapElementMatch(MapInfo mapInfo, MapNode mapNode, MapElement mapElement) {
    this.mapInfo=mapInfo;
    this.mapNode=mapNode;
    this.mapElement=mapElement;
  }
}
