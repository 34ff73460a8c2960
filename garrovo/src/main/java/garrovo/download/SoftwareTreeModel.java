/*
 * Tree model for the download dialog's software tree, adding nothing to DefaultTreeModel.
 */
package garrovo.download;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class SoftwareTreeModel extends DefaultTreeModel {

  public SoftwareTreeModel(TreeNode root) {
    super(root);
  }
}
