/*
 * Exposes a device chooser text field to scripts, turning its selected NodeInfo entries into
 * CLIScriptNodeInfoObject wrappers and reading or setting its raw text. getDeviceInfo resolves a
 * device string the script supplies through the static NodeChooserField.getNodeInfo, independently
 * of this field's contents. Wrapped results come back as Rhino NativeArray objects, so scripts get
 * ordinary arrays.
 */
package garrovo.cliscript2.scriptwindow;

import garrovo.NodeChooserField;
import garrovo.cliscript2.CLIScriptException;
import garrovo.cliscript2.CLIScriptNodeInfoObject;
import garrovo.node.NodeInfo;

import org.mozilla.javascript.NativeArray;

public class DeviceChooserFieldObject extends AbstractScriptWindowComponent {
  public DeviceChooserFieldObject(NodeChooserField field) {
    this.field = field;
  }

  public CLIScriptNodeInfoObject getSelectedDevice() throws CLIScriptException {
    NodeInfo nodeinfo[] = ((NodeChooserField)field).getSelectedNodes();
    // Only the first selected node is returned; an empty selection gives null to the script.
    if (nodeinfo.length > 0) return new CLIScriptNodeInfoObject(nodeinfo[0]);
    else return null;
  }

  /**
   * The array keeps the selection order, one wrapper per node, and is empty when nothing is
   * selected.
   */
  public NativeArray getSelectedDevices() throws CLIScriptException {
    NodeInfo nodeinfo[] = ((NodeChooserField)field).getSelectedNodes();
    Object[] nodes = new Object[nodeinfo.length];
    for (int i=0; i<nodeinfo.length; i++) {
      nodes[i] = new CLIScriptNodeInfoObject(nodeinfo[i]);
    }
    return new NativeArray(nodes);
  }

  public String getClassName() {
    return "DeviceChooserFieldObject";
  }

  public String getText() {
    return ((NodeChooserField)field).getText();
  }

  public void setText(String s) {
    ((NodeChooserField)field).setText(s);
  }

  /**
   * Uses no state of this object, so it returns the same result whatever the field currently
   * holds.
   */
  public NativeArray getDeviceInfo(String devices) throws CLIScriptException {
    NodeInfo[] nodeinfo = NodeChooserField.getNodeInfo(devices);
    Object[] nodes = new Object[nodeinfo.length];
    for (int i=0; i<nodeinfo.length; i++) {
      nodes[i] = new CLIScriptNodeInfoObject(nodeinfo[i]);
    }
    return new NativeArray(nodes);
  }

}
