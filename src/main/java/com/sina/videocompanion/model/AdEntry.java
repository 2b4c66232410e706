/*
 * Builds an ad record from an XML DOM node by reading the pos, type, ref, range, length and url
 * child texts, then scanning the eventlog children for the adstart and adend tracking urls. A null
 * node gives null, and so does any exception thrown while parsing, so callers get either a filled
 * entry or nothing. isValid then decides whether the entry is usable.
 */
package com.sina.videocompanion.model;

import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.XmlParser;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdEntry {
    public String pos;
    public String type;
    public String ref;
    public String range;
    public int length;
    public String url;
    public String adStart;
    public String adEnd;

    
    public static AdEntry parseAdEntry(Node node) {
        AdEntry adEntry = null;
        if (node == null) {
            return adEntry;
        }
        
        try {
            adEntry = new AdEntry();
            
            adEntry.pos = XmlParser.getNodeText(node, "pos");
            adEntry.type = XmlParser.getNodeText(node, "type");
            adEntry.ref = XmlParser.getNodeText(node, "ref");
            adEntry.range = XmlParser.getNodeText(node, "range");
            adEntry.length = Utility.parseInt(XmlParser.getNodeText(node, "length"));
            adEntry.url = XmlParser.getNodeText(node, "url");
            
            Node eventLogNode = XmlParser.getNode(node, "eventlog");
            if (eventLogNode != null && eventLogNode.hasChildNodes()) {
                NodeList eventChildren = eventLogNode.getChildNodes();
                // Each eventlog child is looked at on its own. Event names match without regard to
                // case, a later match overwrites an earlier one, and any other event name is
                // ignored.
                for (int ci = 0; ci < eventChildren.getLength(); ci++) {
                    Node eventChild = eventChildren.item(ci);
                    
                    String event = XmlParser.getNodeText(eventChild, "event");
                    // Children with no event text are skipped and do not end the loop.
                    if (Utility.stringIsEmpty(event)) {
                        continue;
                    }
                    
                    if (event.equalsIgnoreCase("adstart")) {
                        adEntry.adStart = XmlParser.getNodeText(eventChild, "url");
                    } else if (event.equalsIgnoreCase("adend")) {
                        adEntry.adEnd = XmlParser.getNodeText(eventChild, "url");
                    }
                }
            }
        } catch (Exception e) {
            // The partly filled entry is dropped, so a failure halfway through never leaks
            // half-parsed fields.
            adEntry = null;
        }
        
        return adEntry;
    }
    
    
    /**
     * Only ref and the two event urls are checked; type, range, url and length may be empty or
     * zero and still pass.
     */
    public boolean isValid() {
        return !Utility.stringIsEmpty(ref) && !Utility.stringIsEmpty(adStart) && !Utility.stringIsEmpty(adEnd); 
    }
}
