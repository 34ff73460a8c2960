/*
 * Presents a vector of NodeInfo records as a Swing table, showing only the nodes that pass a type,
 * name, site, site ID, second site ID, region and exclusion filter. The full list in
 * nodeInformation is held by reference, so it is the same Vector the caller or AddressBook passed
 * in. filterSwitches rebuilds filteredNodes from that list and saves its arguments, so later
 * refreshes reuse them. Row indexes taken or returned are into filteredNodes, except in
 * removeSwitch. Type and Name are always the first two columns; four visibility flags add optional
 * columns after them, and getFieldForColumn maps each visible column to a fixed field code.
 */
package garrovo;

import garrovo.licensing.License;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ConnectTableModel extends AbstractTableModel {
    /**
     * filteredNodes starts empty and the constructors leave it so, so the table shows no rows
     * until filterSwitches or clearSwitchFilters is called.
     */
    private Vector nodeInformation, filteredNodes = new Vector();
    /**
     * Null means nothing is excluded; excludeNode only adds to a vector supplied through
     * setExcludeFilter.
     */
    private Vector excludeFilter = null;
    /**
     * -1 matches every node type.
     */
    private int lastTypeFilter = -1;
    /**
     * Saved, already normalized filter values that the shorter filterSwitches overloads fill in;
     * an empty string means no filter on that field.
     */
    private String lastNameFilter = "", lastSiteFilter = "",
        lastSiteIdFilter = "", lastSiteId2Filter = "", lastRegionFilter = "";
    private boolean showSiteField = false, showSiteIDField = false,
        showSiteID2Field = false, showRegionField = false;
    public String siteid2label;

    private static String internalsiteidlabel = "CLLI";
    private static String externalsiteidlabel = "SiteID2";

    public ConnectTableModel() {
        nodeInformation = new Vector();
        siteid2label = getSiteId2Label();
    }

    public ConnectTableModel(Vector nodeInformation) {
        this.nodeInformation = nodeInformation;
        siteid2label = getSiteId2Label();
    }

    public ConnectTableModel(AddressBook book) {
        nodeInformation = book.nodeInformation;
        siteid2label = getSiteId2Label();
    }

    /**
     * Each instance copies this label into siteid2label when constructed, and getColumnName uses
     * that copy as the header of the second site ID column.
     */
    public static String getSiteId2Label() {
        if (License.isInternal()) return internalsiteidlabel;
        else return externalsiteidlabel;
    }

    /**
     * Swaps in a new list and reapplies the saved filters, which also fires the data change.
     */
    public void setNodeList(Vector nodeInformation) {
        this.nodeInformation = nodeInformation;
        filterSwitches();
        fireTableDataChanged();
    }

    public int getColumnCount() {
        int cols = 2;
        if (showSiteField) cols++;
        if (showSiteIDField) cols++;
        if (showSiteID2Field) cols++;
        if (showRegionField) cols++;
        return cols;
    }

    public int getRowCount() {
        return filteredNodes.size();
    }

    public int getUnfilteredRowCount() {
        return nodeInformation.size();
    }

    /**
     * Empties the list held by reference, which is the caller's own Vector, and drops the
     * exclusion vector.
     */
    public void clear() {
        nodeInformation.clear();
        filteredNodes.clear();
        excludeFilter = null;
    }

    public Object getValueAt(int row, int col) {
        NodeInfo node = (NodeInfo)filteredNodes.get(row);
        switch (getFieldForColumn(col)) {
        case 0:
            return NodeManager.getShortNodeTypeString(node.nodeType, node.nodeSubType);
        case 1:
            return node.name;
        case 2:
            // Columns are mapped to fields by getFieldForColumn, so the shown columns follow the
            // visibility flags in region, site, siteid, siteid2 order.
            if (showRegionField) return node.region;
            else return node.site;
        case 3:
            return node.site;
        case 4:
            return node.siteid;
        case 5:
            return node.siteid2;
        }
        return null;
    }

    /**
     * Counts visible optional columns in region, site, siteid, siteid2 order and returns field
     * code 2 to 5 for the one at col. Example: with only site and siteid2 shown, col 2 returns 3
     * (site) and col 3 returns 5 (siteid2). A col past the last visible column returns -1, which
     * getValueAt and getColumnName answer with null.
     */
    private int getFieldForColumn(int col) {
        if (col < 2) return col;
        boolean[] shown = {showRegionField, showSiteField, showSiteIDField, showSiteID2Field};
        int n = 1;
        for (int f = 0; f < shown.length; f++) {
            if (shown[f] && ++n == col) return f + 2;
        }
        return -1;
    }

    public String getColumnName(int col) {
        switch (getFieldForColumn(col)) {
        case 0:
            return "Type";
        case 1:
            return "Name";
        case 2:
            if (showRegionField) return "Region";
            else return "Site";
        case 3:
            return "Site";
        case 4:
            return "SiteID";
        case 5:
            return siteid2label;
        }
        return null;
    }

    /**
     * Linear search by header text, so the second site ID column is found under "CLLI" or
     * "SiteID2" depending on the label chosen; -1 when no visible column has that name.
     */
    public int getIndexForColumn(String name) {
        for (int i=0; i<getColumnCount(); i++) {
            if (getColumnName(i).equals(name)) return i;
        }
        return -1;
    }

    /**
     * Shows every node and ignores the exclusion vector, but leaves the saved filters in place, so
     * the next filterSwitches() applies them again.
     */
    public void clearSwitchFilters() {
        filteredNodes.clear();
        filteredNodes.addAll(nodeInformation);
        fireTableDataChanged();
    }

    public void setExcludeFilter(Vector exclude) {
        excludeFilter = exclude;
    }

    /**
     * Re-uses the last set of filters to repopulate the table data.
     */
    public void filterSwitches() {
        filterSwitches(lastTypeFilter, lastNameFilter, lastSiteFilter,
                       lastSiteIdFilter, lastSiteId2Filter, lastRegionFilter, true);
    }

    public void filterSwitches(int typeFilter, String nameFilter) {
        filterSwitches(typeFilter, nameFilter, lastSiteFilter, lastSiteIdFilter,
                       lastSiteId2Filter, lastRegionFilter, true);
    }

    public void filterSwitches(int typeFilter, String nameFilter, String siteFilter, String siteidFilter, String siteid2Filter, String regionFilter) {
        filterSwitches(typeFilter, nameFilter, siteFilter, siteidFilter, siteid2Filter, regionFilter, true);
    }

    /**
     * All strings must be non-null. Values that read as an "all" choice become empty strings,
     * meaning no filter, before being saved. The name is saved as given but matched trimmed,
     * case-insensitively, as a substring: " Edge " keeps a node named "EDGE-01". Site, siteid,
     * siteid2 and region must match exactly, and a node whose field is null fails an active
     * filter. Passing fireChange false rebuilds the rows without notifying listeners.
     */
    public void filterSwitches(int typeFilter, String nameFilter, String siteFilter, String siteidFilter, String siteid2Filter, String regionFilter, boolean fireChange) {
        if (siteFilter.equals("-- All Sites --")) siteFilter = "";
        if (siteidFilter.startsWith("-- All ")) siteidFilter = "";
        if (siteid2Filter.startsWith("-- All ")) siteid2Filter = "";
        if (regionFilter.equals("-- All Regions --")) regionFilter = "";

        lastTypeFilter = typeFilter;
        lastNameFilter = nameFilter;
        lastSiteFilter = siteFilter;
        lastSiteIdFilter = siteidFilter;
        lastSiteId2Filter = siteid2Filter;
        lastRegionFilter = regionFilter;

        Iterator nodeSearch = nodeInformation.iterator();
        NodeInfo anode;
        nameFilter = nameFilter.trim().toLowerCase();
        int nameFilterLength = nameFilter.length();
        filteredNodes.clear();
        while (nodeSearch.hasNext()) {
            anode = (NodeInfo)nodeSearch.next();
            if (typeFilter != -1 && anode.nodeType != typeFilter) continue;
            if (nameFilterLength != 0 && anode.name.toLowerCase().indexOf(nameFilter) == -1) continue;
            if (siteFilter.length() != 0 && (anode.site == null || !anode.site.equals(siteFilter))) continue;
            if (siteidFilter.length() != 0 && (anode.siteid == null || !anode.siteid.equals(siteidFilter))) continue;
            if (siteid2Filter.length() != 0 && (anode.siteid2 == null || !anode.siteid2.equals(siteid2Filter))) continue;
            if (regionFilter.length() != 0 && (anode.region == null || !anode.region.equals(regionFilter))) continue;
            if (excludeFilter != null && excludeFilter.contains(anode)) continue;
            filteredNodes.add(anode);
        }
        if (fireChange) fireTableDataChanged();
    }

    public NodeInfo getSwitch(int index) {
        return (NodeInfo)filteredNodes.get(index);
    }

    /**
     * Fires an insert at the unfiltered index, then refilters, which fires a full data change; the
     * new node appears only if it passes the saved filters.
     */
    public void addSwitch(NodeInfo n) {
        int last = nodeInformation.size();
        nodeInformation.add(n);
        fireTableRowsInserted(last, last);
        filterSwitches();
    }

    public void removeSwitch(int index) {
        // The index here addresses the unfiltered list, while getSwitch and getNodeInfo take
        // filtered row indexes; the node is dropped from filteredNodes too, without a refilter,
        // so a caller's row selection shifts with the deletion event.
        filteredNodes.remove(nodeInformation.remove(index));
        fireTableRowsDeleted(index, index);
    }

    public NodeInfo getNodeInfo(int row) {
        return (NodeInfo)filteredNodes.get(row);
    }

    /**
     * -1 for null and for any node hidden by the filters or exclusions; indexOf compares with
     * equals.
     */
    public int getNodeInfoRow(NodeInfo n) {
        if (n == null) return -1;
        return filteredNodes.indexOf(n);
    }

    /**
     * Skips duplicates; the node stays visible until the next filterSwitches call.
     */
    public void excludeNode(NodeInfo n) {
        if (excludeFilter != null && excludeFilter.indexOf(n) == -1) {
            excludeFilter.add(n);
        }
    }

    /**
     * Fires a structure change only when the flag changes, because the column count and the
     * column-to-field mapping both shift.
     */
    public void setSiteFieldVisible(boolean b) {
        if (showSiteField != b) {
            showSiteField = b;
            fireTableStructureChanged();
        }
    }

    public boolean isSiteFieldVisible() {
        return showSiteField;
    }

    public void setSiteIDFieldVisible(boolean b) {
        if (showSiteIDField != b) {
            showSiteIDField = b;
            fireTableStructureChanged();
        }
    }

    public boolean isSiteIDFieldVisible() {
        return showSiteIDField;
    }

    public void setSiteID2FieldVisible(boolean b) {
        if (showSiteID2Field != b) {
            showSiteID2Field = b;
            fireTableStructureChanged();
        }
    }

    public boolean isSiteID2FieldVisible() {
        return showSiteID2Field;
    }

    /**
     * Region comes first in the mapping, so turning it on moves every other optional column one
     * place to the right.
     */
    public void setRegionFieldVisible(boolean b) {
        if (showRegionField != b) {
            showRegionField = b;
            fireTableStructureChanged();
        }
    }

    public boolean isRegionFieldVisible() {
        return showRegionField;
    }
}
