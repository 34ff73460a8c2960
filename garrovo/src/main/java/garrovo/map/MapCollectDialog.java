/*
 * Runs network map collection from a Swing dialog: the user picks which nodes to poll and which
 * link types to detect, then collect adds those nodes to the controller's NodeManager, logs them
 * in, gathers MapElement details and rebuilds each map's auto-detected links. collect works map by
 * map; for each map it selects nodes, logs in, calls collectMapDetails, prunes stale auto-detected
 * links, then hands the details to updateLinks, which runs the discover methods in a fixed order.
 * A link whose far end sits on another map goes through addMapToMapLink, which places a node named
 * after that map and can mirror the link there. The dialog's boxes and radio buttons act as shared
 * settings read throughout the run, cancelCollection is shared between the collection thread and
 * the buttons, and addStatus routes all progress text to the dialog log or the controller
 * terminal.
 */
package garrovo.map;

import garrovo.AddressBook;
import garrovo.AddressBookMultinodeException;
import garrovo.Controller;
import garrovo.MainFrame;
import garrovo.node.Node;
import garrovo.node.NodeFailedException;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;

import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * The dialog starts on its setup card; pressing Start flips to the progress card and runs collect
 * on a background thread, after which the same dialog serves as the progress log and its button
 * closes it.
 */
public class MapCollectDialog extends JDialog
{
    /**
     * Owner frame; its mapPanel supplies the current map, the address book, node lookups and the
     * group-node helpers used throughout collection.
     */
    MainFrame mainFrame;
    /**
     * Written by either cancel button on the event thread and read by collect at the head of each
     * map pass and before data gathering, so a cancel takes effect between steps, not inside a
     * NodeManager call; nothing in this class sets it back to false.
     */
    boolean cancelCollection = false;
    /**
     * Becomes true only at the very end of collect; until then cancelButton requests a stop,
     * afterwards it closes the dialog.
     */
    private boolean collectionComplete = false;
    
    /**
     * Controller whose nodeManager does the adds, logins and data gathering; set by
     * startCollection or by collect(Controller, AddressBook) and read later by discoverIPSubnets
     * and, in terminal mode, by addStatus.
     */
    private Controller controller;
    /**
     * When true, addStatus prints through controller.term instead of appending to the dialog's
     * statusArea.
     */
    private boolean sendOutputToController = false;
    /**
     * Count of group nodes created in the current discovery pass; it spreads their positions and
     * each discover method that creates such nodes resets it to 0, so placement restarts with
     * every pass.
     */
    private int nodesAdded = 0;
    
    BandwidthMatcher bm = null;
    
  
    /**
     * Values accepted by setTargetMode, one per node-scope radio button.
     */
    public static final int MODE_SELECTED    = 0;
    public static final int MODE_ALL_ON_MAP  = 1;
    public static final int MODE_ALL_MAPS    = 2;
    
    /** Creates new form MapCollectDialog */
    public MapCollectDialog(MainFrame parent, boolean modal) 
    {
        super(parent, modal);
        mainFrame = parent;
        
        initComponents();
        
        // With nothing selected on the map the Selected scope would pick no map nodes, so that
        // button is disabled and All on map chosen instead.
        if (mainFrame.mapPanel.selectedNodes == 0)
        {
            selectedNodesButton.setEnabled(false);
            allNodesButton.setSelected(true);
        }
        
        // Enter triggers Start while the setup card shows; startButtonActionPerformed later moves
        // the default to cancelButton.
        getRootPane().setDefaultButton(startButton);
    }

    /**
     * Selects the matching scope button and the button group clears the others; any other value
     * leaves the current choice, which the constructor may already have moved away from Selected.
     */
    public void setTargetMode(int targetMode)
    {
        switch (targetMode)
        {
            case MODE_SELECTED: 
                selectedNodesButton.setSelected(true);
                break;
                
            case MODE_ALL_ON_MAP:
                allNodesButton.setSelected(true);
                break;
                
            case MODE_ALL_MAPS:
                allNodesAllMapsButton.setSelected(true);
                break;
        }
    }
    
    /**
     * Stores the controller and runs collect on a new thread named Map Collection, so the event
     * thread stays free to handle the cancel button while nodes are contacted.
     */
    public void startCollection(Controller c)
    {
        controller = c;

        new Thread(new Runnable()
        {
            public void run()
            {
                collect();
            }
        }, "Map Collection").start();
    }
    
    /**
     * The controller must already be stored, since collect reads controller.nodeManager right
     * away.
     */
    public void collect()
    {
        collect(controller);
    }
    
    /**
     * Collects against the panel's current address book, with no temporary book.
     */
    public void collect(Controller c)
    {
        collect(c, null);
    }
    
    /**
     * When targetBook is given it is registered with the panel for the run, used for every node
     * lookup in place of currentBook, and removed again after the loop. The NodeManager's
     * selection is saved first and restored last, and the response printer is off for the whole
     * run between issueMapCollectionStart and issueMapCollectionEnd. A cancel only skips the
     * remaining per-map work; the closing steps after the loop still run and set the final labels.
     */
    public void collect(Controller c, AddressBook targetBook)
    {
        if (targetBook != null)
        {
            // The matching removeTemporaryBook call follows the map loop.
            mainFrame.mapPanel.addTemporaryBook(targetBook);
        }
        
        // Stamps the current book with the collection start time in milliseconds, before any node
        // is contacted.
        mainFrame.mapPanel.currentBook.lastMapCollected = (new Date()).getTime();
        // The book's list of maps; in All maps mode each entry gets its own pass through the loop.
        Vector mig = mainFrame.mapPanel.currentBook.mapInfoGroup;
        
        controller = c;
        NodeManager nm = controller.nodeManager;
        
        Vector details = new Vector();
        
        // Announced before the response printer is switched off; the matching
        // issueMapCollectionEnd comes after it is switched back on.
        controller.issueMapCollectionStart();
        
        //
        //Disable the response printer
        //
        controller.setResponsePrinterEnabled(false);
        
        // Snapshot of the user's node selection; each pass ends with deselectAll, and this list is
        // put back with selectNodes after the loop.
        String[] selectedNodesAtStart = nm.getSelectedNodeList();
        
        // One pass per map. An empty mapInfoGroup means no pass runs in any mode and only the
        // closing steps execute. A cancel raised during a pass is seen here and by the check
        // before data gathering.
        for (int groupIndex = 0; !cancelCollection && groupIndex < mig.size(); groupIndex++)
        {
            // Cleared per pass so the error checks below only report messages from this map's adds
            // and logins.
            nm.errorString = "";
            
            MapInfo mapInfo = null;
            
            if (allNodesAllMapsButton.isSelected())
            {
                // Each map starts with all sessions logged out, so nodes from the previous map's
                // pass are not collected again.
                nm.logoutFromAll();

                // The map for this pass comes from the book's list rather than from the panel.
                mapInfo = (MapInfo)mig.get(groupIndex);
            
                addStatus("Collecting Map: " + mapInfo.name + "\n");              
            }
            else
            {
                // Single-map modes use the panel's own mapInfo; setting groupIndex to mig.size()
                // makes the loop test fail after this pass. Example: with 3 maps, groupIndex
                // becomes 3, the increment makes it 4, and 4 < 3 is false.
                mapInfo = mainFrame.mapPanel.mapInfo;
                groupIndex = mig.size(); //force exit from the loop
            }
             
            // details is reused across passes; clearing it keeps one map's elements out of another
            // map's link discovery.
            details.clear();

            // Counts only nodes the NodeManager accepted, for the login message below.
            int nodeCount = 0;
            
            for (int i = 0; i < mapInfo.mapNodes.size(); i++)
            {
                MapNode tempNode = (MapNode)mapInfo.mapNodes.get(i);
                // In Selected mode only map nodes marked selected qualify; in the other two modes
                // every node on the map does.
                if (tempNode.selected || !selectedNodesButton.isSelected())
                {
                    NodeInfo ni;

                    // Map nodes are resolved by name in the chosen book; a name matching several
                    // entries raises AddressBookMultinodeException and is skipped, as is a null
                    // result.
                    try
                    {
                        if (targetBook == null)
                        {
                            ni = mainFrame.mapPanel.currentBook.findNode(tempNode.name);
                        }
                        else
                        {
                            ni = targetBook.findNode(tempNode.name);
                        }
                    }
                    catch (AddressBookMultinodeException abme)
                    {
                        ni = null;
                    }

                    // Entries of node type 5, the type this class gives the nodes it creates named
                    // after other maps, are not added as login targets. interactive is cleared on
                    // the book entry before addNode and on the returned Node after it.
                    if ((ni != null) && (ni.nodeType != 5))
                    {
                        ni.interactive = false;
                        // A null return is not counted; add errors collect in nm.errorString and
                        // are printed after both loops.
                        Node n = nm.addNode(ni, false);
                        
                        if (n != null)
                        {
                            n.interactive = false;
                            nodeCount++;
                        }
                    }
                }
            }

            // Non-trunk links are also scanned for ends on type-5 nodes that carry an endpoint
            // name; that name is looked up in the book and the node found is added too, so data
            // from the far side of a cross-map link is gathered in this pass as well.
            for (int i = 0; i < mapInfo.mapLinks.size(); i++)
            {
                MapLink link = (MapLink)mapInfo.mapLinks.get(i);

                if (link.type != MapLink.PASSPORT_TRUNK)
                {
                    NodeInfo ni;
                    
                    if (link.toNode.nodeType == 5 && link.toEndpoint != null)
                    {
                        try
                        {
                            if (targetBook == null && link.toEndpoint != null)
                            {
                                ni = mainFrame.mapPanel.currentBook.findNode(link.toEndpoint);
                            }
                            else
                            {
                                ni = targetBook.findNode(link.toEndpoint);
                            }

                            // isSelected skips nodes already added by the node loop or an earlier
                            // link, so each node is added once.
                            if ((ni != null) && (ni.nodeType != 5) && !nm.isSelected(ni.name))
                            {
                                ni.interactive = false;
                                Node n = nm.addNode(ni, false);
                                
                                if (n != null)
                                {
                                    n.interactive = false;
                                    nodeCount++;
                                }
                            }
                        }
                        catch (AddressBookMultinodeException abme) { }
                    }

                    // Same resolution for the from end of the link.
                    if (link.fromNode.nodeType == 5 && link.fromEndpoint != null)
                    {
                        try
                        {
                            if (targetBook == null)
                            {
                                ni = mainFrame.mapPanel.currentBook.findNode(link.fromEndpoint);
                            }
                            else
                            {
                                ni = targetBook.findNode(link.fromEndpoint);
                            }

                            if ((ni != null) && (ni.nodeType != 5) && !nm.isSelected(ni.name))
                            {
                                ni.interactive = false;
                                Node n = nm.addNode(ni, false);
                                
                                if (n != null)
                                {
                                    n.interactive = false;
                                    nodeCount++;
                                }
                            }
                        }
                        catch (AddressBookMultinodeException abme) { }
                    }
                }
            }

            // One node gives the singular message, several the count, and zero prints nothing.
            if (nodeCount == 1)
            {
                addStatus("Logging into node...\n");
            }

            if (nodeCount > 1)
            {
                addStatus("Logging into " + nodeCount + " nodes...\n");
            }

            // Add errors are reported before loginToAll runs.
            if (nm.errorString.length() > 0) addStatus(nm.errorString);

            nm.loginToAll();
            
            // Finished login is reported only with no errors, no cancel and at least one node.
            if (nm.errorString.length() > 0)
            {
                addStatus(nm.errorString);
            }
            else if (!cancelCollection && nodeCount > 0)
            {
                addStatus("Finished login.\n");
            }

            if (!cancelCollection)
            {
                if (nm.errorString.length() > 0) addStatus(nm.errorString);

                // Only when at least one node is still selected is data gathered; otherwise the
                // else branch reports the map as skipped.
                if (nm.getSelectedNodeCount() > 0)
                {
                    addStatus("Collecting data...\n");

                    // Fills details with MapElement objects from the selected nodes; each carries
                    // the nodename it came from, which later steps use to find the map node.
                    nm.collectMapDetails(details);
                    
                    // Runs before the pruning step below, which asks nm.isSelected about both ends
                    // of each link.
                    nm.removeNotLoggedIn();

                    nm.setCanceled(false);

                    // The debug dump goes to the console only when the NodeManager has a console
                    // handler; each element is printed through its toString.
                    if (controller.nodeManager.consoleHandler != null)
                    {
                        controller.printToConsole("\n---- Map Collection Debug Info ----\n");
                        
                        for (int i = 0; i < details.size(); i++)
                        {
                            controller.printToConsole(details.get(i).toString());
                            controller.printToConsole("\n");
                        }
                        
                        controller.printToConsole("---- End of Map Collection Debug Info ----\n");
                    }

                    // Marks the map modified before its links and node details are rewritten.
                    mapInfo.setChanged();

                    //Remove type 4 links and old auto-detected links of the selected types before rediscovery
                    for (int i = 0, len = mapInfo.mapLinks.size(); i < len; i++)
                    {
                        // Removal walks a live Vector, so each remove is followed by i-- and len--
                        // to revisit the shifted slot and shorten the bound. Example: with 5 links
                        // and index 1 removed, the old index 2 moves to 1, i comes back to 1 after
                        // the increment, and len drops to 4. Every ATM link is dropped; other
                        // auto-detected links go only when both end nodes were collected and their
                        // type's box is checked, while MANUAL links marked autoDetected go
                        // whenever both ends were collected.
                        MapLink link = (MapLink)mapInfo.mapLinks.get(i);

                        if (link.type == MapLink.ATM)
                        {
                            mapInfo.mapLinks.remove(i);
                            i--; len--;
                        }
                        else if (link.autoDetected && nm.isSelected(link.fromNode.name) && nm.isSelected(link.toNode.name))
                        {
                            if ((link.type == MapLink.SUBNET && subnetBox.isSelected()) ||
                                (link.type == MapLink.L2_DIRECT && physicalBox.isSelected()) ||
                                (link.type == MapLink.PASSPORT_TRUNK && trunkBox.isSelected()) ||
                                (link.type == MapLink.ATM && ppatmBox.isSelected()) || 
                                (link.type == MapLink.MANUAL && link.autoDetected))
                            {
                                mapInfo.mapLinks.remove(i);
                                i--; len--; 
                            }
                        }
                    }

                    // Per-node temporary details are dropped so only this run's elements are
                    // attached below.
                    for (int i = 0; i < mapInfo.mapNodes.size(); i++)
                    {
                        ((MapNode)mapInfo.mapNodes.get(i)).clearTempDetails();
                    }

                    for (int i = 0; i < details.size(); i++)
                    {
                        MapElement detail = (MapElement)details.get(i);
                        // Only elements whose keepDetails is true are attached, each to the map
                        // node of the same name; elements whose node is not on this map are not
                        // attached.
                        if (detail.keepDetails())
                        {
                            MapNode node = mapInfo.findMapNode(detail.nodename);
                            if (node != null) node.addTempDetail(detail);
                        }
                    }

                    // Stale auto-detected links were removed above, so rediscovered links are
                    // added back in their place rather than piling up.
                    updateLinks(mapInfo, details);

                    addStatus("Collection complete.\n");

                    // The header is only changed in single-map mode; in All maps mode a separator
                    // goes into the log and the header is set once after the loop.
                    if (!allNodesAllMapsButton.isSelected())
                    {
                        iconLabel.setText("Map Collection Complete");
                        description.setText("Check the log below for details.");
                        SwingUtilities.invokeLater(scrollToBottom);
                    }
                    else
                    {
                        addStatus("-------------------------------\n");
                    }
                }
                else //No nodes are selected, so nothing could be collected
                {
                    // details is still empty here, since it was cleared at the start of the pass,
                    // so the discover passes find nothing new; updateLinks still runs
                    // discoverLayer2's duplicate sweep when Ethernet is checked, link-group
                    // discovery and a repaint.
                    updateLinks(mapInfo, details);
                    addStatus("Collection skipped.\n");

                    if (!allNodesAllMapsButton.isSelected())
                    {
                        iconLabel.setText("Map Collection Unsuccessful");
                        description.setText("CLI*manager was not able to collect the information necessary "+
                                            "for drawing a network map.  Check the log below for details.");
                        SwingUtilities.invokeLater(scrollToBottom);
                    }

                    if (allNodesAllMapsButton.isSelected())
                    {
                        addStatus("-------------------------------\n");
                    }
                }
            }

            // Logs out and clears the selection so the next map's pass starts with no nodes
            // selected.
            nm.logoutFromSelectedFullscreens();

            nm.deselectAll();
            
            // If the map's default link type has no links left but other links exist, the first
            // link's type becomes the default; example: a SUBNET default with zero subnet links
            // and an L2_DIRECT first link switches the default to L2_DIRECT. The panel's displayed
            // type only follows in single-map mode, where mapInfo is the panel's own map.
            if ((mainFrame.mapPanel.getLinkCount(mapInfo, mapInfo.defaultType) == 0) &&
                (mapInfo.mapLinks.size() > 0))
            {
                mapInfo.defaultType = ((MapLink)mapInfo.mapLinks.get(0)).type;
                
                if (!allNodesAllMapsButton.isSelected())
                {
                    mainFrame.mapPanel.mapType = mapInfo.defaultType;
                }
            }        
        }
        
        // All maps mode sets the final header once, after the last pass.
        if (allNodesAllMapsButton.isSelected())
        {
            iconLabel.setText("Map Collection Complete");
            description.setText("Check the log below for details.");
            SwingUtilities.invokeLater(scrollToBottom);            
        }
        
        if (targetBook != null)
        {
            mainFrame.mapPanel.removeTemporaryBook(targetBook);
        }
        
        // Restores the selection captured before the first pass.
        nm.selectNodes(selectedNodesAtStart);
        
        //
        //Reenable the response printer and update maps
        //
        controller.setResponsePrinterEnabled(true);
        
        // Ends the collection bracket, then refreshes links between maps once every map's links
        // were rebuilt.
        controller.issueMapCollectionEnd();
        mainFrame.mapPanel.updateIntermapLinks();

        // From here on cancelButton closes the dialog instead of requesting a stop.
        collectionComplete = true;
        
        // A cancelled run shows OK, a normal finish Done; both close the dialog through
        // cancelButtonActionPerformed now that collectionComplete is true.
        if (cancelCollection)
        {
            iconLabel.setText("Map Collection Cancelled");
            addStatus("Collection cancelled.");
            description.setText("The map collection was cancelled by the user.");
            cancelButton.setText("OK");
        }
        else
        {
            cancelButton.setText("Done");
        }
        
        // Re-enables the button that a cancel request disabled.
        cancelButton.setEnabled(true);
    }
    
    /**
     *  Discovers map links based on map elements.
     */
    public void updateLinks(MapInfo mapInfo, Vector details)
    {
        // Order matters: Ethernet links are found first because discoverIPSubnets, with
        // ignoreIpBox checked, keeps a subnet link only if checkForL2Connection finds an
        // auto-detected L2_DIRECT link between the same nodes or an ARP entry matches.
        if (physicalBox.isSelected()) discoverLayer2(mapInfo, details);
        if (subnetBox.isSelected())   discoverIPSubnets(mapInfo, details);
        if (trunkBox.isSelected())    discoverPassportTrunks(mapInfo, details);

        // The ATM box drives both the interface pass and the PNNI pass; PNNI runs second, so its
        // indexOf checks see links the interface pass added.
        if (ppatmBox.isSelected())
        {
            discoverPassportATM(mapInfo, details);
            discoverPNNI(mapInfo, details);
        }
        
        // Runs whichever boxes are checked.
        discoverOtherLinks(mapInfo, details);
        
        // Grouping runs after every link type is in place so it sees the complete list.
        mapInfo.discoverLinkGroups();
        
        mainFrame.mapPanel.repaintDrawPanel();
    }
    
    /**
     *   Update link on ONLY this map
     */
    public void updateLinkOn(MapLink newLink, MapInfo mapInfo, MapElement fromDetail, MapElement toDetail)
    {
        //If the link is not in mapinfo, check if its part of a mlt group first
        if (mapInfo.mapLinks.indexOf(newLink) == -1)            
        {
            // Links are matched with indexOf, so MapLink equality decides what counts as the same
            // link. mapLinks can hold MapLinkGroup entries; each is searched, plain links fail the
            // cast and are skipped by the empty catch. A group member is updated in place with the
            // new details, and a link found in neither place is appended.
            boolean groupMember = false;
            
            for (int j = 0; !groupMember && j < mapInfo.mapLinks.size(); j++)
            {
                try 
                {
                    MapLinkGroup group = (MapLinkGroup)mapInfo.mapLinks.get(j);
                    if (group.indexOf(newLink) != -1) 
                    { 
                        groupMember = true;
                        
                        MapLink existingLink = group.getLink(group.indexOf(newLink));
                       
                        existingLink.update(fromDetail, toDetail);
                    }
                }
                catch (ClassCastException cce) { } //ignore and try again
            }

            if (!groupMember)
            {
                mapInfo.mapLinks.add(newLink);
            }
        }
        else
        {
            // A direct match keeps the existing object and refreshes it from the new details, so
            // fields set on it earlier stay with it.
            MapLink existingLink = (MapLink)mapInfo.mapLinks.get(mapInfo.mapLinks.indexOf(newLink));
            
            existingLink.update(fromDetail, toDetail);
        }
    }
    
    
    /**
     *  If the endpoint MapElement is found on another map, add it to the maplink
     *  If fromNode == null, it will be ignored.
     */
    public void addMapToMapLink(MapInfo mapInfo, int type, MapNode fromNode, MapElement fromDetail, MapNode toNode, MapElement toDetail,
                                boolean addRemote, Vector mapDetails)
    {
        //Look for other map that is possible endpoint
        MapInfo otherMap = mainFrame.mapPanel.findMapForNode(toNode.name);

        // toNode is looked up by name across all maps before any check, so it must not be null.
        // Nothing happens when fromNode is null, the name is on no map, or it is on this same map;
        // only a name on a different map makes a link.
        if (fromNode != null && otherMap != null && otherMap != mapInfo)
        {
            // The local end of the link is a node on this map named after the other map; one is
            // created if none exists yet.
            MapNode toMapNode = mainFrame.mapPanel.getGroupNode(mapInfo, otherMap.name);

            if (toMapNode == null)
            {
                // New group nodes use node type 5 with that type's icon size and are spread by
                // nodesAdded: x = 200 + n*40, y = 100 + (n % 6)*40. Example: the eighth node of a
                // pass (n = 7) lands at (480, 140).
                toMapNode = new MapNode(otherMap.name, 5, 0,
                                        200 + ((nodesAdded) * 40),
                                        100 + ((nodesAdded % 6) * 40),
                                        mainFrame.mapPanel.getNodeIcon(5, 0).getWidth(mainFrame),
                                        mainFrame.mapPanel.getNodeIcon(5, 0).getHeight(mainFrame));
                toMapNode.selected = true;

                // indexOf guards against adding an equal node twice, and nodesAdded counts only
                // real additions.
                if (mapInfo.mapNodes.indexOf(toMapNode) == -1)
                {
                    mapInfo.mapNodes.add(toMapNode);
                    nodesAdded++;
                }
            }

            // A from node with the same name as the group node gets no link.
            if (fromNode.name.equals(toMapNode.name))
            {
                return;
            }

            // createLink picks the link class from type; the result is marked autoDetected so the
            // next collection's pruning step can remove it, and its toLabel is cleared.
            MapLink newLink = MapLink.createLink(type, fromNode, toMapNode, fromDetail, toDetail);
            newLink.autoDetected = true;

            
            newLink.toLabel = "";
            
            // For Ethernet links both ends get their VLAN lists and the local key becomes
            // fromDetail's MAC address; both details are cast to MacAddress, so callers passing
            // this type must pass MacAddress details.
            if (type == MapLink.L2_DIRECT)
            {
                ((MapLinkEthernet)newLink).fromVlans = findVlansFor(mapDetails, (MacAddress)fromDetail);
                ((MapLinkEthernet)newLink).toVlans = findVlansFor(mapDetails, (MacAddress)toDetail);
                
                if (fromDetail != null) newLink.fromKey = ((MacAddress)fromDetail).getAddress();
            }
            
            // Same duplicate handling as updateLinkOn: a direct or group match is updated with the
            // new details, anything else is appended.
            if (mapInfo.mapLinks.indexOf(newLink) == -1)
            {
                boolean groupMember = false;

                for (int j = 0; !groupMember && j < mapInfo.mapLinks.size(); j++)
                {
                    try 
                    {
                        MapLinkGroup group = (MapLinkGroup)mapInfo.mapLinks.get(j);
                        if (group.indexOf(newLink) != -1) 
                        { 
                            groupMember = true; 

                            MapLink existingLink = group.getLink(group.indexOf(newLink));

                            existingLink.update(fromDetail, toDetail);
                        }
                    }
                    catch (ClassCastException cce) { } //ignore and try again
                }

                if (!groupMember)
                {
                    mapInfo.mapLinks.add(newLink);
                }
            }
            else
            {
                MapLink existingLink = (MapLink)mapInfo.mapLinks.get(mapInfo.mapLinks.indexOf(newLink));
                
                existingLink.update(fromDetail, toDetail);
            }
            
            // The mirrored call swaps the ends and passes false, so recursion stops after one
            // level; it repeats the same lookup from otherMap's side, starting from the name of
            // this side's fromNode.
            if (addRemote)
            {
                addMapToMapLink(otherMap, type, toNode, toDetail, fromNode, fromDetail, false, mapDetails);
            }
        }
    }
    
    public void discoverAtmLinks(MapInfo mapInfo, Vector details)
    {
        if (bm != null) bm.printGroups();
    }
    
    /**
     *  Adds trunk links between Passport nodes on this map, or to the
     *  group node of the map holding the remote Passport.
     */
    public void discoverPassportTrunks(MapInfo mapInfo, Vector details)
    {
        // The blank PassportTrunk only supplies a class for the exact getClass test, so subclasses
        // are not picked up; the variable is then reused for each matching element.
        PassportTrunk trk = new PassportTrunk();
        nodesAdded = 0;
        
        for (int i = 0, len = details.size(); i < len; i++)
        {
            MapElement me = (MapElement)details.get(i);
            if (me.getClass() == trk.getClass())
            {
                trk = (PassportTrunk)me;
                
                MapNode from = mainFrame.mapPanel.getNode(mapInfo, trk.nodename);
                MapNode to = mainFrame.mapPanel.getNode(mapInfo, trk.remotePassport);
                
                // Both ends on this map give a trunk link, added or refreshed through
                // updateLinkOn; the far end has no detail, so null is passed.
                if (from != null && to != null)
                {
                    MapLink newLink = new MapLinkTrunk(from, to, trk, null);
                    
                    updateLinkOn(newLink, mapInfo, trk, null);
                }
                else if (to == null)
                {
                    //Look for other map that is possible endpoint 
                    MapInfo otherMap = mainFrame.mapPanel.findMapForNode(trk.remotePassport);
                    
                    // Reached when the remote Passport is not on this map; if it is on another
                    // map, addMapToMapLink links to that map's group node with type 3 and no
                    // mirror, and ignores the call when from is null. A null from with a present
                    // to adds nothing.
                    if (otherMap != null)
                    {
                        addMapToMapLink(mapInfo, 3, from, trk, otherMap.findMapNode(trk.remotePassport), null, false, details);
                    }
                }
            }
        }
    }
    
    
    public void discoverIPSubnets(MapInfo mapInfo, Vector details)
    {
        Vector addedLinks = new Vector();
        
        nodesAdded = 0;
        
        // ip1 starts as a blank IpPort only for its class. Each IpPort is compared with every
        // later one, so n ports cost about n*n/2 subnet tests and each pair is seen once.
        IpPort ip1 = new IpPort();
        for (int i = 0, len = details.size(); i < len; i++)
        {
            MapElement me = (MapElement)details.get(i);
            if (me.getClass() == ip1.getClass())
            {
                ip1 = (IpPort)me;
                IpPort ip2 = null;
                
                boolean foundMatch = false;
                
                for (int j = i + 1; j < len; j++)
                {
                    if (details.get(j).getClass() == ip1.getClass())
                    {
                        ip2 = (IpPort)details.get(j);
                        
                        // A pair in one subnet on two distinct map nodes counts as a match for ip1
                        // even if the ignoreIpBox filter then rejects the link.
                        if (ip1.inSameSubnetAs(ip2))
                        {
                            //Look for nodes
                            MapNode from = mainFrame.mapPanel.getNode(mapInfo, ip1.nodename);
                            MapNode to = mainFrame.mapPanel.getNode(mapInfo, ip2.nodename);
                            
                            if (from != null && to != null && from != to)
                            {
                                foundMatch = true;
                                
                                MapLinkSubnet newLink = new MapLinkSubnet(from, to, ip1, ip2);
                                
                                // With ignoreIpBox unchecked every match is added. Checked, a
                                // match also needs an auto-detected Ethernet link between the
                                // nodes, found by discoverLayer2 earlier in updateLinks, or a
                                // learned MAC entry on one node whose knownLocalIP is the other
                                // end's address.
                                if (!ignoreIpBox.isSelected() ||
                                    checkForL2Connection(mapInfo, newLink.fromNode, newLink.toNode) ||
                                    checkForMatchingArpEntries(details, newLink))
                                {
                                    //Only add subnet type link if these options are selected
                                    updateLinkOn(newLink, mapInfo, ip1, ip2);
                                }
                                
                                // When ip1's l2type is 4 an ATM link is added for the same pair
                                // too, independent of the ignoreIpBox filter, with its type set to
                                // ATM explicitly.
                                if (ip1.l2type == 4)
                                {
                                    MapLinkATM atmLink = new MapLinkATM(from, to, ip1, ip2); 
                                    atmLink.type = MapLink.ATM;
                                    
                                    updateLinkOn(atmLink, mapInfo, ip1, ip2);
                                }
                            }
                        }
                    }
                }
                
                //No other ip interfaces match, so try to find an endpoint
                if (!foundMatch)
                {
                    // Only later entries were compared, so the last port of a subnet pair also
                    // reaches this branch. findSubnet's match supplies a far node and element; a
                    // hit gives a type 1 link, mirrored on the other map, plus a type 4 one when
                    // l2type is 4.
                    MapNode from = mainFrame.mapPanel.getNode(mapInfo, ip1.nodename);
                    
                    if (from != null)
                    {
                        MapElementMatch match = mainFrame.mapPanel.findSubnet(ip1, mapInfo);
                        
                        if (match != null)
                        {
                            MapNode to = match.mapNode;
                            
                            if (to != null)
                            {                                
                                addMapToMapLink(mapInfo, 1, from, ip1, to, match.mapElement, true, details);
                                
                                if (ip1.l2type == 4)
                                {
                                    addMapToMapLink(mapInfo, 4, from, ip1, to, match.mapElement, true, details);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        Vector nodesInProgress = new Vector();
        
        NodeManager nm = controller.nodeManager;
        
        while (addedLinks.size() > 0)
        {
            for (int i = 0; i < addedLinks.size(); i++)
            {
                MapLinkSubnet subnet = (MapLinkSubnet)addedLinks.get(i);
                if (nodesInProgress.indexOf(subnet.fromNode) == -1 && nm.isConnected(subnet.fromNode.name))
                {
                    Node n = nm.getNodeByName(subnet.fromNode.name);
                    if (n != null)
                    {
                        try
                        {
                            if (n.ping(subnet.toAddress, subnet.fromVr))
                            {
                                nodesInProgress.add(subnet.fromNode);
                            }
                        }
                        catch (NodeFailedException nfe) { }
                    }
                }
            }
            
            for (int i = 0; i < addedLinks.size(); i++)
            {
                MapLinkSubnet subnet = (MapLinkSubnet)addedLinks.get(i);
                if (nodesInProgress.indexOf(subnet.fromNode) != -1 && nm.isConnected(subnet.fromNode.name))
                {
                    Node n = nm.getNodeByName(subnet.fromNode.name);
                    if (n != null)
                    {
                        try
                        {
                            subnet.delay = n.getPingResult();
                            
                            if (subnet.delay == -1)
                            {
                                subnet.linkState = MapLink.LINK_DOWN;
                            }
                            else
                            {
                                subnet.linkState = MapLink.LINK_UP;
                            }
                        }
                        catch (NodeFailedException nfe) { }

                        nodesInProgress.remove(subnet.fromNode);
                    }
                }

                addedLinks.remove(i);
            }
        }
    }
    
    
    /**
     *  Adds ATM links between Passport ATM interfaces on this map, or to the
     *  group node of the map holding the remote Passport.
     */
    public void discoverPassportATM(MapInfo mapInfo, Vector details)
    {
        // Each PassportATM element names its remote Passport; when both nodes are on this map an
        // ATM link is appended unless an equal link already exists.
        PassportATM atmif = new PassportATM();
        nodesAdded = 0;
        
        for (int i = 0, len = details.size(); i < len; i++)
        {
            MapElement me = (MapElement)details.get(i);
            if (me.getClass() == atmif.getClass())
            {
                atmif = (PassportATM)me;
                
                MapNode from = mainFrame.mapPanel.getNode(mapInfo, atmif.nodename);
                MapNode to = mainFrame.mapPanel.getNode(mapInfo, atmif.remotePassport);
                  
                if (from != null && to != null)
                {
                    MapLink newLink = new MapLinkATM(from, to);
                    // Example: atmif 12 gives the label A12; the remote label is used as
                    // collected, without the prefix.
                    newLink.fromLabel = "A"+atmif.atmif;
                    newLink.toLabel = atmif.remoteAtmif;
                    newLink.autoDetected = true;
                    newLink.type = MapLink.ATM;
                    newLink.interfaceType = atmif.interfaceType;
                    newLink.util = atmif.util;
                    
                    // Unlike updateLinkOn, an existing equal link is left as it is, and groups are
                    // not searched in this branch.
                    if (mapInfo.mapLinks.indexOf(newLink) == -1)
                    {
                        mapInfo.mapLinks.add(newLink);
                    }
                }
                else if (to == null)
                {
                    //Look for other map that is possible endpoint 
                    MapInfo otherMap = mainFrame.mapPanel.findMapForNode(atmif.remotePassport);
                    
                    // Remote Passport on another map: the link goes to a group node named after
                    // that map, created at the nodesAdded position if missing. No mirrored link is
                    // made on the other map, and toLabel stays unset.
                    if (from != null && otherMap != null)
                    {
                        to = mainFrame.mapPanel.getGroupNode(mapInfo, otherMap.name);
                        
                        if (to == null)
                        {
                            to = new MapNode(otherMap.name, 5, 0, 
                                             200 + ((nodesAdded) * 40),
                                             100 + ((nodesAdded % 6) * 40),
                                             mainFrame.mapPanel.getNodeIcon(5, 0).getWidth(mainFrame),
                                             mainFrame.mapPanel.getNodeIcon(5, 0).getHeight(mainFrame));
                            to.selected = true;
                            
                            if (mapInfo.mapNodes.indexOf(to) == -1)
                            {
                                mapInfo.mapNodes.add(to);
                                nodesAdded++;
                            }
                        }

                        MapLink newLink = new MapLinkATM(from, to);
                        newLink.fromLabel = "A"+atmif.atmif;
                        newLink.autoDetected = true;
                        newLink.type = MapLink.ATM;
                        newLink.interfaceType = atmif.interfaceType;
                        newLink.util = atmif.util;

                        // An equal link, direct or inside a group, blocks the add; nothing is
                        // updated.
                        if (mapInfo.mapLinks.indexOf(newLink) == -1)
                        {
                            boolean groupMember = false;
            
                            for (int j = 0; !groupMember && j < mapInfo.mapLinks.size(); j++)
                            {
                                try 
                                {
                                    MapLinkGroup group = (MapLinkGroup)mapInfo.mapLinks.get(j);
                                    if (group.indexOf(newLink) != -1) 
                                    { 
                                        groupMember = true; 
                                    }
                                }
                                catch (ClassCastException cce) { } //ignore and try again
                            }
            
                            if (!groupMember)
                            {
                                mapInfo.mapLinks.add(newLink);
                            }
                        }
                    }
                }
            }
        }
    }    
    
    /**
     * Adds ATM links between nodes with matching PNNI addresses, or to
     * a matching node on another map.
     */
    public void discoverPNNI(MapInfo mapInfo, Vector details)
    {
        // Each PnniAddress is paired with the first later entry that matchesWith accepts; entries
        // of other classes throw on the cast and are skipped. Pairs are searched forward only, so
        // the later member of a pair, reached in its turn, looks further on and, finding nothing,
        // falls through to the other-map search.
        PnniAddress pnni = new PnniAddress();
        PnniAddress remotePnni = null;
        nodesAdded = 0;
        
        for (int i = 0, len = details.size(); i < len; i++)
        {
            MapElement me = (MapElement)details.get(i);
            
            if (me.getClass() == pnni.getClass())
            {
                pnni = (PnniAddress)me;
                remotePnni = null;
                
                for (int j = i + 1; j < len; j++)
                {
                    try
                    {
                        if (pnni.matchesWith((PnniAddress)details.get(j)))
                        {
                            remotePnni = (PnniAddress)details.get(j);
                            break;
                        }
                    }
                    catch (ClassCastException cce) { }
                }
                
                // A pair with both nodes on this map gives an ATM link labelled A plus each
                // interface number; a pair with either node missing from this map adds nothing.
                if (remotePnni != null)
                {
                    MapNode from = mainFrame.mapPanel.getNode(mapInfo, pnni.nodename);
                    MapNode to = mainFrame.mapPanel.getNode(mapInfo, remotePnni.nodename);

                    if (from != null && to != null)
                    {
                        MapLink newLink = new MapLinkATM(from, to);
                        newLink.fromLabel = "A"+pnni.atmif;
                        newLink.toLabel = "A"+remotePnni.atmif;
                        newLink.autoDetected = true;
                        newLink.type = MapLink.ATM;

                        if (mapInfo.mapLinks.indexOf(newLink) == -1)
                        {
                            mapInfo.mapLinks.add(newLink);
                        }
                    }
                }
                else //no remote pnni address was found
                {
                    // Without a later partner, findPnniMatch supplies a node and element
                    // elsewhere, linked with type 4 and mirrored on the other map.
                    MapNode from = mainFrame.mapPanel.getNode(mapInfo, pnni.nodename);

                    if (from != null)
                    {
                        //Look for other map that is possible endpoint 
                        MapElementMatch match = mainFrame.mapPanel.findPnniMatch(pnni, mapInfo);

                        if (match != null && match.mapNode != null)
                        {
                            addMapToMapLink(mapInfo, 4, from, pnni, match.mapNode, match.mapElement, true, details);
                        }
                    }
                }
            }
        }
    }    
    
    
    /**
     * Applies the PassportATM rules of discoverPassportATM again, whether or not the ATM box is
     * checked; adds are guarded by indexOf and the group check, so links already present are not
     * added twice.
     */
    public void discoverOtherLinks(MapInfo mapInfo, Vector details)
    {
        PassportATM atmif = new PassportATM();
        nodesAdded = 0;
        
        for (int i = 0, len = details.size(); i < len; i++)
        {
            MapElement me = (MapElement)details.get(i);
            if (me.getClass() == atmif.getClass())
            {
                atmif = (PassportATM)me;
                
                MapNode from = mainFrame.mapPanel.getNode(mapInfo, atmif.nodename);
                MapNode to = mainFrame.mapPanel.getNode(mapInfo, atmif.remotePassport);
                  
                if (from != null && to != null)
                {
                    MapLink newLink = new MapLinkATM(from, to);
                    newLink.fromLabel = "A"+atmif.atmif;
                    newLink.toLabel = atmif.remoteAtmif;
                    newLink.autoDetected = true;
                    newLink.type = MapLink.ATM;
                    newLink.interfaceType = atmif.interfaceType;
                    newLink.util = atmif.util;
                    
                    if (mapInfo.mapLinks.indexOf(newLink) == -1)
                    {
                        mapInfo.mapLinks.add(newLink);
                    }
                }
                else if (to == null)
                {
                    //Look for other map that is possible endpoint 
                    MapInfo otherMap = mainFrame.mapPanel.findMapForNode(atmif.remotePassport);
                    
                    if (from != null && otherMap != null)
                    {
                        to = mainFrame.mapPanel.getGroupNode(mapInfo, otherMap.name);
                        
                        if (to == null)
                        {
                            to = new MapNode(otherMap.name, 5, 0, 
                                             200 + ((nodesAdded) * 40),
                                             100 + ((nodesAdded % 6) * 40),
                                             mainFrame.mapPanel.getNodeIcon(5, 0).getWidth(mainFrame),
                                             mainFrame.mapPanel.getNodeIcon(5, 0).getHeight(mainFrame));
                            to.selected = true;
                            
                            if (mapInfo.mapNodes.indexOf(to) == -1)
                            {
                                mapInfo.mapNodes.add(to);
                                nodesAdded++;
                            }
                        }

                        MapLink newLink = new MapLinkATM(from, to);
                        newLink.fromLabel = "A"+atmif.atmif;
                        newLink.autoDetected = true;
                        newLink.type = MapLink.ATM;
                        newLink.interfaceType = atmif.interfaceType;
                        newLink.util = atmif.util;

                        if (mapInfo.mapLinks.indexOf(newLink) == -1)
                        {
                            boolean groupMember = false;
            
                            for (int j = 0; !groupMember && j < mapInfo.mapLinks.size(); j++)
                            {
                                try 
                                {
                                    MapLinkGroup group = (MapLinkGroup)mapInfo.mapLinks.get(j);
                                    if (group.indexOf(newLink) != -1) 
                                    { 
                                        groupMember = true; 
                                    }
                                }
                                catch (ClassCastException cce) { } //ignore and try again
                            }
            
                            if (!groupMember)
                            {
                                mapInfo.mapLinks.add(newLink);
                            }
                        }
                    }
                }
            }
        }
    }    
    
    /**
     *  Just matches up ethernet ports based on addresses
     */
    private void discoverLayer2(MapInfo mapInfo, Vector details)
    {
        // len is taken once, since this method does not resize details. Each pass looks at learned
        // MAC entries (status 0, not yet ignored); one for which a later learned entry reports
        // samePortAs is set aside as indeterminate. A determinate entry with a status 1 entry of
        // the same address becomes a link and is marked ignore.
        int len = details.size();
        
        boolean successfulPass = true;
        
        // Passes repeat while a pass adds a link; every added entry is marked ignore, so a pass
        // that adds nothing ends the loop.
        while (successfulPass)
        {
            successfulPass = false;
            
            for (int i = 0; i < len; i++)
            {
                try
                {
                    // The cast filters details down to MacAddress; other elements throw
                    // ClassCastException and are skipped by the outer catch.
                    MacAddress mac1 = (MacAddress)details.get(i);

                    if (mac1.status == 0 && !mac1.ignore)
                    {
                        boolean indeterminate = false;

                        // Only later entries are compared, so the last entry of a same-port group
                        // counts as determinate.
                        for (int j = i + 1; j < len && !indeterminate; j++)
                        {
                            try
                            {
                                MacAddress mac2 = (MacAddress)details.get(j);

                                if (mac2.status == 0)
                                {
                                    if (mac1.samePortAs(mac2))
                                    {
                                        indeterminate = true;
                                    }
                                }
                            }
                            catch (ClassCastException mme) { }
                        }

                        if (!indeterminate)
                        {
                            // The link runs from mac1's node, which learned the address, to the
                            // node of the status 1 entry holding that address.
                            MacAddress other = findMac(details, mac1, 1);

                            //This is a link
                            if (other != null)
                            {
                                addLink(mapInfo, details, mac1, other);
                                mac1.ignore = true; //ignore this one, its been added
                                successfulPass = true;
                            }
                        }
                    }
                }
                catch (ClassCastException cce) { }
            }
        }
        
        //Now try a final pass, and don't worry about indeterminate macs
        for (int i = 0; i < len; i++)
        {
            try
            {
                // Entries still left, including indeterminate ones, are now linked to any status 1
                // match.
                MacAddress mac1 = (MacAddress)details.get(i);

                if (mac1.status == 0 && !mac1.ignore)
                {
                    MacAddress other = findMac(details, mac1, 1);

                    //This is a link
                    if (other != null)
                    {
                        addLink(mapInfo, details, mac1, other);
                        mac1.ignore = true; //ignore this one, its been added
                        successfulPass = true;
                    }
                }
            }
            catch (ClassCastException cce) { }
        }
        
        //also make sure we dont have double links
        len = mapInfo.mapLinks.size();
        // Duplicate sweep over all links: every later entry equal to link is removed with
        // Vector.indexOf(link, i + 1), and len shrinks with each removal. Example: links [a, b,
        // a2] with a equal to a2 leave [a, b].
        for (int i = 0; i < len; i++)
        {
            MapLink link = (MapLink)mapInfo.mapLinks.get(i);
                     
            int foundIndex;

            while ((foundIndex = mapInfo.mapLinks.indexOf(link, i+1)) != -1)
            {
                mapInfo.mapLinks.remove(foundIndex);
                len--;
            }
        }
    }

    
    /**
     * Add an ethernet link between two mac addresses, on this map or to another map
     */
    private void addLink(MapInfo mapInfo, Vector mapDetails, MacAddress frommac, MacAddress tomac)
    {
        // Both nodes are looked up on this map by the entries' nodenames; a local link needs two
        // distinct nodes.
        MapNode from = mainFrame.mapPanel.getNode(mapInfo, frommac.nodename);
        MapNode to = mainFrame.mapPanel.getNode(mapInfo, tomac.nodename);
        
        if ((from != null) && (to != null) && (from != to))
        {
            // fromKey starts as the constructor sets it and is replaced by the local MAC on which
            // the remote node was seen, when findLocalMac finds one.
            MapLinkEthernet newLink = new MapLinkEthernet(from, to, frommac, tomac);
            newLink.fromVlans = findVlansFor(mapDetails, frommac);
            newLink.toVlans = findVlansFor(mapDetails, tomac);
            
            MacAddress localMacSample = findLocalMac(mapDetails, frommac, tomac.nodename);
            if (localMacSample != null) newLink.fromKey = localMacSample.getAddress();
            
            //don't add links whose both ends have the same key
            if (newLink.fromKey.compareTo(newLink.toKey) == 0)
            {
                return;
            }
            
            int foundIndex = -1;
            
            
            // The scan does not stop at the first hit, so when several links match by key or MLT
            // the last one is updated.
            for (int i = 0; i < mapInfo.mapLinks.size(); i++)
            {
                //The keys must be the same or the links must belong to the same MLT
                if (((MapLink)mapInfo.mapLinks.get(i)).matchingKeys(newLink) ||
                    ((MapLink)mapInfo.mapLinks.get(i)).matchingMLT(newLink))
                {
                    foundIndex = i;
                }
            }

            
            if (foundIndex != -1)
            {
                // The hit is cast to MapLinkEthernet, so any link matching by key or MLT must be
                // of that class; it is made an auto-detected L2_DIRECT link and merged with the
                // new one.
                MapLinkEthernet oldLink = (MapLinkEthernet)mapInfo.mapLinks.get(foundIndex);
                                
                oldLink.autoDetected = true;
                oldLink.type = MapLink.L2_DIRECT;
                oldLink.update(newLink);
            }
            else
            {
                // New links go through mapPanel.addLink rather than a direct Vector add, and are
                // reported in the status log.
                mainFrame.mapPanel.addLink(mapInfo, newLink);
                
                addStatus("Adding " + from.name + " " + newLink.fromLabel + " to " + to.name + "\n");
            }
        } 
        else if (from != null && to == null) //Give up and look on another map
        {
            //Look for this mac on another map
            MapElementMatch match = mainFrame.mapPanel.findMac(tomac, mapInfo);
            // When the remote MAC's node is not on this map, the panel's findMac supplies a node
            // on another map; the local detail is swapped for the local MAC seen toward that node
            // when one exists, and a type 2 link is made and mirrored.
            if (match != null)
            {
                to = match.mapNode;
                
                if (to != null)
                {              
                    //find the local mac we saw the remote mac on
                    MacAddress localMacSample = findLocalMac(mapDetails, frommac, match.mapElement.nodename);
                    if (localMacSample != null) { frommac = localMacSample; }
                    
                    addMapToMapLink(mapInfo, 2, from, frommac, match.mapNode, match.mapElement, true, mapDetails);
                }
            }
        }
    }

    /**
     *  Returns the first mapelement in mapDetails that matches mac, and has the same status
     */
    private MacAddress findMac(Vector mapDetails, MacAddress mac, int status)
    {
        //Find another interface with same mac address
        int len = mapDetails.size();
        // Linear scan by exact class; returns the first entry with the given status that
        // sameAddressAs accepts, or null. Both callers in this class ask for status 1.
        for (int i = 0; i < len; i++)
        {
            MapElement me = (MapElement)mapDetails.get(i);
            if (me.getClass() == mac.getClass())
            {
                MacAddress m = (MacAddress)me;
                if ((m.status == status) && mac.sameAddressAs(m)) 
                {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     *  Examine a mac address learned from a remote node.  Find which local port 
     *      that mac was learned on.  If knownlocalip != null, strategy is to find another
     *      local ip address that is in the same subnet as knownlocalip
     *      Then simply find that mac address, and its local port.
     */
    private MacAddress findLocalMac(Vector mapDetails, MacAddress learned, String remoteNodeName)
    {
        // Two strategies are tried in turn; the second runs only if the first returns nothing.
        int len = mapDetails.size();
        MapElement me;
        IpPort ip = new IpPort();
        MacAddress m;
       
        /*** Find local interface we saw remote address on via ip address ***/
        if (learned.knownLocalIP != null)
        {
            // Strategy one, when learned has a knownLocalIP: take any IpPort in the same subnet
            // but with a different address, then return the status 1 MAC entry whose address
            // equals that port's macAddress. remoteNodeName plays no part here.
            for (int i = 0; i < len; i++)
            {
                me = (MapElement)mapDetails.get(i);
                
                //Find an interface in same subnet as known local IP that is not same address
                if (me.getClass() == ip.getClass())
                {
                    ip = (IpPort)me;
        
                    if (ip.inSameSubnetAs(learned.knownLocalIP) && !ip.sameAddressAs(learned.knownLocalIP))
                    {
                        for (int j = 0; j < len; j++)
                        {
                            me = (MapElement)mapDetails.get(j);

                            if (me.getClass() == learned.getClass())
                            {
                                m = (MacAddress)me;

                                //Find local mac address on the same interface as ip address
                                if ((m.status == 1) && m.sameAddressAs(ip.macAddress))
                                {
                                    return m;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        /*** Use Method below only if the above wasnt successful ***/
        
        //Search through and find local mac address with same nodename& vlan as learned               
        for (int i = 0; i < len; i++)
        {
            // Strategy two: a status 1 entry on learned's own node and VLAN is returned only if
            // remoteNodeName has a status 0 entry for that same address. Example: learned is on
            // node A, VLAN 10; local entry M on A, VLAN 10 is returned when node B, the remote
            // node, lists M's address as learned.
            me = (MapElement)mapDetails.get(i);
            if (me.getClass() == learned.getClass())
            {
                m = (MacAddress)me;
                
                if (m.status == 1 && 
                    m.vlan == learned.vlan &&
                    m.nodename.compareTo(learned.nodename) == 0)
                {
                    //Check that the remote node learned this local mac address
                    for (int j = 0; j < len; j++)
                    {
                        MapElement me2 = (MapElement)mapDetails.get(j);
                        if (me2.getClass() == m.getClass())
                        {
                            MacAddress m2 = (MacAddress)me2;
                            if (m2.status == 0 && 
                                m2.sameAddressAs(m) &&
                                m2.nodename.compareTo(remoteNodeName) == 0)
                            {
                                return m;
                            }
                        }
                    }
                }
            }
        }
        
        // null when neither strategy matches; callers then keep the detail they already had.
        return null;
    }
    
    private boolean checkForL2Connection(MapInfo mapInfo, MapNode fromNode, MapNode toNode)
    {
        // Direction does not matter; only auto-detected L2_DIRECT links count, so links not marked
        // autoDetected never satisfy the ignoreIpBox filter.
        for (int i = 0, len = mapInfo.mapLinks.size(); i < len; i++)
        {
            MapLink link = (MapLink)mapInfo.mapLinks.get(i);
            
            if (link.autoDetected && link.type == MapLink.L2_DIRECT)
            {
                if ((link.fromNode.equals(fromNode) && link.toNode.equals(toNode)) ||
                    (link.fromNode.equals(toNode) && link.toNode.equals(fromNode)))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public boolean checkForMatchingArpEntries(Vector mapDetails, MapLinkSubnet link)
    {
        // True when a status 0 MAC entry with a knownLocalIP ties the two ends: its address equals
        // fromAddress and the to node reported it, or it equals toAddress and the from node
        // reported it. Example: fromAddress belongs to node A and node B reported an entry with
        // that knownLocalIP, so the result is true.
        int len = mapDetails.size();

        for (int i = 0; i < len; i++)
        {
            try
            {
                MacAddress mac1 = (MacAddress)mapDetails.get(i);

                if (mac1.status == 0 && mac1.knownLocalIP != null)
                {
                    if ((mac1.knownLocalIP.compareTo(link.fromAddress) == 0 && 
                         mac1.nodename.compareTo(link.toNode.name) == 0) ||
                        (mac1.knownLocalIP.compareTo(link.toAddress) == 0 && 
                         mac1.nodename.compareTo(link.fromNode.name) == 0) )
                    {
                        return true;
                    }
                }
            }
            catch (ClassCastException cce) { }
        }

        return false;
    }
    
    
    
    /**
     * Affects addStatus calls from then on; in terminal mode controller must be set before any
     * status is written, since addStatus reads controller.term.
     */
    public void setOutputToController(boolean b)
    {
        sendOutputToController = b;
    }
        
    private void addStatus(String s)
    {
        if (sendOutputToController)
        {
            controller.term.println(s);
        }
        else
        {
            // Dialog output appends to the log and queues a scroll to the end on the event thread.
            statusArea.append(s);
            SwingUtilities.invokeLater(scrollToBottom);
        }
    }
   
    /**
     * Shared Runnable for every scroll request; setting the vertical bar to its maximum brings the
     * newest log line into view.
     */
    Runnable scrollToBottom = new Runnable()
    {
        public void run()
        {
            jScrollPane1.getVerticalScrollBar().setValue(jScrollPane1.getVerticalScrollBar().getMaximum());
        }
    };
    
    //Variables declaration//GEN-BEGIN:variables
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JTextArea description;
    private javax.swing.JPanel jPanel6;
    private javax.swing.ButtonGroup nodesButtonGroup;
    private javax.swing.JLabel iconLabel;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel4;
    /**
     * collect reads this button's state many times per run, so the scope decisions inside a run
     * follow whatever it shows at each read.
     */
    private javax.swing.JRadioButton allNodesAllMapsButton;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel21;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JCheckBox trunkBox;
    private javax.swing.JCheckBox physicalBox;
    private javax.swing.JButton startButton;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Consulted only by discoverIPSubnets; enabled only while subnetBox is checked.
     */
    private javax.swing.JCheckBox ignoreIpBox;
    private javax.swing.JCheckBox subnetBox;
    private javax.swing.JRadioButton selectedNodesButton;
    /**
     * Setup-card Cancel, used before any collection starts.
     */
    private javax.swing.JButton mainCancelButton;
    private javax.swing.JRadioButton allNodesButton;
    private javax.swing.JPanel jPanel18;
    private javax.swing.JPanel jPanel17;
    /**
     * Progress log written by addStatus when output is not routed to the controller.
     */
    private javax.swing.JTextArea statusArea;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JLabel iconLabel2;
    private javax.swing.JPanel jPanel131;
    private javax.swing.JCheckBox ppatmBox;
    /**
     * Progress-card button whose role switches from stop to close once collectionComplete is set.
     */
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel31;
    private javax.swing.JLabel jLabel1;
    // End of variables declaration//GEN-END:variables

    public String findVlansFor(Vector mapDetails, MacAddress mac)
    {
        // Collects the distinct VLAN numbers of status 0 MAC entries reported by mac's node on
        // mac's port; entries with VLAN -1 or an empty port are skipped, and mac must not be null.
        // Example: entries on node A, port 3 with VLANs 30, 10, 30 and -1 give 10,30; no match
        // gives an empty string.
        Vector vlanList = new Vector();
        
        int len = mapDetails.size();
        for (int i = 0; i < len; i++)
        {
            try
            {
                MacAddress mac1 = (MacAddress)mapDetails.get(i);
                if (mac1.vlan != -1)
                {
                    Integer newvlan = new Integer(mac1.vlan);                    
                
                    if (mac1.status == 0 && 
                        mac1.nodename.compareTo(mac.nodename) == 0 &&
                        mac1.port.length() > 0 &&
                        mac1.port.compareTo(mac.port) == 0 &&
                        vlanList.indexOf(newvlan) == -1)
                    {
                        vlanList.add(newvlan);
                    }
                }
            }
            catch (ClassCastException cce) { }
        }
        
        // Integers sort numerically, so 9 comes before 10.
        Collections.sort(vlanList);
        String returnValue = "";
        for (int i = 0; i < vlanList.size(); i++)
        {
            returnValue += (((Integer)vlanList.get(i)).toString() + ",");
        }
        
        if (returnValue.length() > 0)
        {
            // Drops the comma added after the last number.
            returnValue = returnValue.substring(0, returnValue.length() - 1);
        }
        
        return returnValue;
    }
    
    
    /**
     * Builds both cards of jPanel5's CardLayout: the setup card, card3, with node-scope radios,
     * link-type boxes, Start and Cancel, and the progress card, card2, with header labels, the
     * status log and cancelButton. card3 is added first so it shows first; Start flips to the last
     * card.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        nodesButtonGroup = new javax.swing.ButtonGroup();
        jPanel6 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel5 = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        jPanel21 = new javax.swing.JPanel();
        iconLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jPanel9 = new javax.swing.JPanel();
        jPanel11 = new javax.swing.JPanel();
        startButton = new javax.swing.JButton();
        mainCancelButton = new javax.swing.JButton();
        jPanel16 = new javax.swing.JPanel();
        jPanel17 = new javax.swing.JPanel();
        jLabel31 = new javax.swing.JLabel();
        selectedNodesButton = new javax.swing.JRadioButton();
        allNodesButton = new javax.swing.JRadioButton();
        allNodesAllMapsButton = new javax.swing.JRadioButton();
        jPanel18 = new javax.swing.JPanel();
        jPanel131 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        subnetBox = new javax.swing.JCheckBox();
        jPanel10 = new javax.swing.JPanel();
        ignoreIpBox = new javax.swing.JCheckBox();
        physicalBox = new javax.swing.JCheckBox();
        trunkBox = new javax.swing.JCheckBox();
        ppatmBox = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        description = new javax.swing.JTextArea();
        iconLabel = new javax.swing.JLabel();
        jPanel7 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        statusArea = new javax.swing.JTextArea();
        jPanel12 = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        
        setTitle("Map Collection");
        // Closing the window goes through closeDialog, which hides and disposes without setting
        // cancelCollection.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel6.setLayout(new java.awt.FlowLayout(1, 0, 8));

        jLabel1.setHorizontalAlignment(0);
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Mapcollect24.gif")));
        jLabel1.setVerticalAlignment(1);
        jLabel1.setPreferredSize(new java.awt.Dimension(40, 40));
        jLabel1.setHorizontalTextPosition(0);
        jPanel6.add(jLabel1);

        getContentPane().add(jPanel6, "West");

        jPanel5.setLayout(new java.awt.CardLayout());

        jPanel8.setLayout(new java.awt.BorderLayout());

        jPanel21.setLayout(new java.awt.BorderLayout());

        jPanel21.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 0, 10, 10)));
        iconLabel2.setText("Map Collection Setup");
        iconLabel2.setPreferredSize(new java.awt.Dimension(41, 38));
        jPanel21.add(iconLabel2, "North");

        jLabel3.setFont(new java.awt.Font("Dialog", 0, 12));
        jLabel3.setText("CLI*manager can autodetect several types of map links.");
        jPanel21.add(jLabel3, "Center");

        jPanel8.add(jPanel21, "North");

        jPanel9.setLayout(new java.awt.BorderLayout());

        jPanel9.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(3, 3, 3, 10)));
        startButton.setText("Start");
        startButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startButtonActionPerformed(evt);
            }
        });

        jPanel11.add(startButton);

        mainCancelButton.setText("Cancel");
        mainCancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mainCancelButtonActionPerformed(evt);
            }
        });

        jPanel11.add(mainCancelButton);

        jPanel9.add(jPanel11, "South");

        jPanel16.setLayout(new java.awt.BorderLayout(0, 5));

        jPanel17.setLayout(new java.awt.FlowLayout(0, 0, 0));

        jLabel31.setText("Nodes to Collect:  ");
        jPanel17.add(jLabel31);

        selectedNodesButton.setFont(new java.awt.Font("Dialog", 0, 12));
        // Selected is the default scope; the constructor switches away from it when the map has no
        // selected nodes.
        selectedNodesButton.setSelected(true);
        selectedNodesButton.setText("Selected ");
        nodesButtonGroup.add(selectedNodesButton);
        
        selectedNodesButton.setFocusPainted(false);
        selectedNodesButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        selectedNodesButton.setOpaque(false);
        jPanel17.add(selectedNodesButton);

        allNodesButton.setFont(new java.awt.Font("Dialog", 0, 12));
        allNodesButton.setText("All on map ");
        nodesButtonGroup.add(allNodesButton);
        
        allNodesButton.setFocusPainted(false);
        allNodesButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        allNodesButton.setOpaque(false);
        jPanel17.add(allNodesButton);

        allNodesAllMapsButton.setFont(new java.awt.Font("Dialog", 0, 12));
        allNodesAllMapsButton.setText("All maps ");
        nodesButtonGroup.add(allNodesAllMapsButton);
        
        allNodesAllMapsButton.setFocusPainted(false);
        allNodesAllMapsButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        allNodesAllMapsButton.setOpaque(false);
        jPanel17.add(allNodesAllMapsButton);

        jPanel16.add(jPanel17, "North");

        jPanel18.setLayout(new java.awt.BorderLayout());

        jPanel131.setLayout(new java.awt.GridLayout(7, 0, 0, 1));

        jLabel2.setText("Link Types:");
        jPanel131.add(jLabel2);

        subnetBox.setFont(new java.awt.Font("Dialog", 0, 12));
        subnetBox.setSelected(true);
        subnetBox.setText("IP Subnets, based on addresses and masks");
        
        subnetBox.setFocusPainted(false);
        subnetBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        subnetBox.setOpaque(false);
        // subnetBox, physicalBox and trunkBox share checkBoxActionPerformed; ppatmBox and
        // ignoreIpBox have no listener.
        subnetBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkBoxActionPerformed(evt);
            }
        });

        jPanel131.add(subnetBox);

        jPanel10.setLayout(new java.awt.FlowLayout(0, 25, 0));

        ignoreIpBox.setFont(new java.awt.Font("Dialog", 0, 12));
        ignoreIpBox.setText("Ignore IP links unless L2 connection is found");
        
        ignoreIpBox.setFocusPainted(false);
        ignoreIpBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        ignoreIpBox.setOpaque(false);
        jPanel10.add(ignoreIpBox);

        jPanel131.add(jPanel10);

        physicalBox.setFont(new java.awt.Font("Dialog", 0, 12));
        physicalBox.setSelected(true);
        physicalBox.setText("Ethernet Links, based on MAC addresses");
        
        physicalBox.setFocusPainted(false);
        physicalBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        physicalBox.setOpaque(false);
        physicalBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkBoxActionPerformed(evt);
            }
        });

        jPanel131.add(physicalBox);

        trunkBox.setFont(new java.awt.Font("Dialog", 0, 12));
        trunkBox.setSelected(true);
        trunkBox.setText("Passport Trunks, based on remoteComponentName");
        
        trunkBox.setFocusPainted(false);
        trunkBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        trunkBox.setOpaque(false);
        trunkBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkBoxActionPerformed(evt);
            }
        });

        jPanel131.add(trunkBox);

        ppatmBox.setFont(new java.awt.Font("Dialog", 0, 12));
        ppatmBox.setSelected(true);
        ppatmBox.setText("Passport ATM, based on remoteAtmInterfaceLabel and PNNI");
        
        ppatmBox.setFocusPainted(false);
        ppatmBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        ppatmBox.setOpaque(false);
        jPanel131.add(ppatmBox);

        jPanel18.add(jPanel131, "North");

        jPanel16.add(jPanel18, "Center");

        jPanel9.add(jPanel16, "Center");

        jPanel8.add(jPanel9, "Center");

        jPanel5.add(jPanel8, "card3");

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel2.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 0, 10, 10)));
        description.setBackground(java.awt.Color.lightGray);
        description.setEditable(false);
        description.setLineWrap(true);
        description.setRows(1);
        // Progress text shown while collecting; collect replaces it with the outcome in its
        // closing steps.
        description.setText("CLI*manager is now collecting information from the selected nodes for drawing a network map.");
        description.setWrapStyleWord(true);
        description.setOpaque(false);
        jPanel2.add(description, "Center");

        iconLabel.setText("Map Collection In Progress...");
        iconLabel.setPreferredSize(new java.awt.Dimension(41, 38));
        jPanel2.add(iconLabel, "North");

        jPanel1.add(jPanel2, "North");

        jPanel7.setLayout(new java.awt.BorderLayout(0, 5));

        jPanel7.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 1, 1, 10)));
        jPanel3.setLayout(new java.awt.BorderLayout(0, 10));

        jPanel4.setLayout(new java.awt.BorderLayout());

        jScrollPane1.setPreferredSize(new java.awt.Dimension(300, 100));
        statusArea.setEditable(false);
        jScrollPane1.setViewportView(statusArea);

        jPanel4.add(jScrollPane1, "Center");

        jPanel3.add(jPanel4, "Center");

        jPanel7.add(jPanel3, "Center");

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel12.add(cancelButton);

        jPanel7.add(jPanel12, "South");

        jPanel1.add(jPanel7, "Center");

        jPanel5.add(jPanel1, "card2");

        getContentPane().add(jPanel5, "Center");

        pack();
    }//GEN-END:initComponents

    /**
     * Shows the progress card, moves the Enter default to cancelButton, and starts collection on
     * its own thread with the main frame's controller, so the dialog keeps answering the Cancel
     * button meanwhile.
     */
    private void startButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_startButtonActionPerformed
    {//GEN-HEADEREND:event_startButtonActionPerformed
        ((java.awt.CardLayout)jPanel5.getLayout()).last(jPanel5);
        
        getRootPane().setDefaultButton(cancelButton);
        
        startCollection(mainFrame.controller);
    }//GEN-LAST:event_startButtonActionPerformed

    /**
     * No collection is running from the setup card, so setting the flag and closing is enough.
     */
    private void mainCancelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_mainCancelButtonActionPerformed
    {//GEN-HEADEREND:event_mainCancelButtonActionPerformed
        cancelCollection = true;
        closeDialog(null);
    }//GEN-LAST:event_mainCancelButtonActionPerformed

    /**
     * Recomputes from subnetBox's state whichever box fired, so ignoreIpBox can only be used while
     * subnet discovery is on.
     */
    private void checkBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_checkBoxActionPerformed
    {//GEN-HEADEREND:event_checkBoxActionPerformed
        ignoreIpBox.setEnabled(subnetBox.isSelected());
    }//GEN-LAST:event_checkBoxActionPerformed

    private void formWindowOpened(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowOpened
    {//GEN-HEADEREND:event_formWindowOpened
    }//GEN-LAST:event_formWindowOpened

    /**
     * Before completion this asks the NodeManager to cancel, sets cancelCollection for collect's
     * checks, disables the button until collect re-enables it at the end, and logs the request.
     * After completion it closes the dialog.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cancelButtonActionPerformed
    {//GEN-HEADEREND:event_cancelButtonActionPerformed
        if (!collectionComplete)
        {
            mainFrame.controller.nodeManager.cancel();
            cancelCollection = true;
            cancelButton.setEnabled(false);
            addStatus("Stopping...\n");
        }
        else
        {
            closeDialog(null);   
        }
    }//GEN-LAST:event_cancelButtonActionPerformed

    
    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        // Hides, then disposes the window; used by both cancel paths and by the window-closing
        // listener.
        setVisible (false);
        dispose ();
    }//GEN-LAST:event_closeDialog
    
}
