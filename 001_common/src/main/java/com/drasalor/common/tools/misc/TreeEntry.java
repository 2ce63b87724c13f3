/*
 * Builds a tree of labelled nodes, each carrying a non-null text and data object and a list of
 * children. Children are added in order or at an index, removed by data equality, and looked up
 * depth-first through findEntry. The parent link is set only by the three-argument constructor;
 * adding a child does not set it.
 */
package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.SafeGuard;

import java.util.ArrayList;
import java.util.List;

/**
 * TreeEntry
 *
 */
public class TreeEntry {
    private final String text;
    private final Object data;    
    
    /**
     * Raw list of children. The casts in removeTreeEntry, getTreeEntrys and findEntry rely on only
     * TreeEntry instances being added, which the two add methods ensure.
     */
    private final ArrayList entrys = new ArrayList(); 
    
    private TreeEntry parent;

    
    public TreeEntry(String text, Object data) {
      this.text = text;
      this.data = data;
      
      SafeGuard.notNull(text, "Tree entry text must not be null");
      SafeGuard.notNull(data, "Tree data missing");
    }            
   
    public TreeEntry(String text, Object data, TreeEntry parent) {
      this.text   = text;
      this.data   = data;
      this.parent = parent;
      
      SafeGuard.notNull(text, "Tree entry text must not be null");
      SafeGuard.notNull(data, "Tree data missing");
    }            
   
    public TreeEntry getParent() {
       return parent;
    }

    public Object getData() {
       return data;
    }

    public String toString() {
       return getText();
    }

    public String getText() {
        if(text == null)return "";
        return text;
    }
           
    public void addTreeEntry(TreeEntry entry) {
      SafeGuard.notNull(entry, "Tree entry must not be null");
      entrys.add(entry);
    }   
    
    public void addTreeEntry(int index, TreeEntry entry) {
      SafeGuard.notNull(entry, "Tree entry must not be null");
      entrys.add(index, entry);
    }   
        
    public void removeTreeEntry(TreeEntry entry) {
        // Iterates over a copy so entries can be removed from the live list during the loop. Every
        // direct child whose data equals the given entry's data is removed, not just the first,
        // and grandchildren are not searched.
        List entriesCopy = new ArrayList();
        entriesCopy.addAll(entrys);
        
        for (Object childEntry : entriesCopy) {
            TreeEntry childTreeEntry = (TreeEntry)childEntry;
            if (childTreeEntry.data.equals(entry.data)) {
                entrys.remove(childTreeEntry); 
            }
        }                                                                               
    }   

    
    public TreeEntry[] getTreeEntrys() {
      return (TreeEntry[])entrys.toArray(new TreeEntry[entrys.size()]);
    }

    public boolean equalsDataType(TreeEntry treeEntry) {
      if (treeEntry == null) return false;
      Object obj = treeEntry.getData();
      // Compares the class names of both data objects, so a subclass and its superclass count as
      // different types.
      return obj.getClass().getName().equals(getData().getClass().getName());
    }        

   
    public TreeEntry findEntry(Object data) {
       // Pre-order search: this node first, then each child subtree in list order. The first match
       // is returned, or null if there is none.
       if (this.data != null && this.data.equals(data)) return this;
       
       for (int i=0; i < entrys.size(); i++) {
           TreeEntry result = ((TreeEntry )entrys.get(i)).findEntry(data);
           if (result != null) return result;
       }
       return null;
    }
            
}// TreeEntry
