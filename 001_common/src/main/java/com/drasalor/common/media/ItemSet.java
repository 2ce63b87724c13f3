package com.drasalor.common.media;

import java.util.Vector;

/**
  * An unordered set of named values of the types INT, DOUBLE and STRING. equal names identify
  * the same item to support multiple values for one name.
  */
public class ItemSet {
    /**
     * Base of the stored values. Every stored item is one of the three subclasses, so UNKNOWN
     * reaches callers only through getType for a missing name or index.
     */
    private static class Item {
        public String name;

        public int getType() {
            return UNKNOWN;
        }
    }

    private static class IntItem extends Item {
        public int value;

        public int getType() {
            return INT;
        }
    }

    private static class DoubleItem extends Item {
        public double value;

        public int getType() {
            return DOUBLE;
        }
    }

    private static class StringItem extends Item {
        public String value;

        public int getType() {
            return STRING;
        }
    }

    /**
     * Insertion order is kept. The n-th value of a name is the n-th item with that name in this
     * vector.
     */
    private Vector items = new Vector();     /* Item elements */
    /**
     * Cache of the distinct names in order of first appearance in items. It is valid only while
     * namesDirty is false.
     */
    private Vector names = new Vector();     /* String elements */
    private boolean namesDirty = true;

    private int findName(String name) {
        for (int i = 0; i < names.size(); i++)
        {
            String str = (String) names.elementAt(i);
            if (str.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the cache in first-appearance order, so name indexes can shift after a remove or
     * rename. Example: removing the first a from items a,b,a changes names from a,b to b,a.
     */
    private void updateNames() {
        if (namesDirty) {
            /* reset string vector names */
            names.setSize(0);
            /* iterate over all items */
            int count = items.size();
            for (int i = 0; i < count; i++) {
                Item item = (Item) items.elementAt(i);
                if (findName(item.name) == -1) {
                    /* new name -> create new string vector name */
                    names.add(item.name);
                }
            }
            namesDirty = false;
        }
    }

    /** Values of item types. */
    public static final int UNKNOWN = 0;
    public static final int INT = 1;
    public static final int DOUBLE = 2;
    public static final int STRING = 3;

    /** Returns the count of different names in this item set. */
    public int getNameCount() {
        updateNames();
        return names.size();
    }

    /** Returns the name with specified index. Returns null in error case. */
    public String getName(int nameIndex) {
        updateNames();
        if ((nameIndex < 0) || (nameIndex >= names.size())) {
            return null;
        }
        return (String) names.elementAt(nameIndex);
    }

    /** Returns the count of values for the specified name. */
    public int getItemCount(String name) {
        int result = 0;
        int totCount = items.size();
        for (int i = 0; i < totCount; i++) {
            Item item = (Item) items.elementAt(i);
            if (item.name.equals(name)) {
                result++;
            }
        }
        return result;
    }

    /** Returns the type of item with specified name and index. */
    public int getType(String name, int itemIndex) {
        Item item = getItem(name,itemIndex);
        if (item != null) {
            return item.getType();
        } else {
            return UNKNOWN;
        }
    }

    /** Returns the type of first item with specified name. */
    public int getType(String name) {
        return getType(name,0);
    }

    /** Removes the item with specified name and index. */
    public void remove(String name, int itemIndex) {
        int count = 0;
        int totCount = items.size();
        // Only matching items are counted, so itemIndex selects the n-th value of the name, and
        // later values of that name move down one index. An index out of range removes nothing.
        for (int i = 0; i < totCount; i++) {
            Item item = (Item) items.elementAt(i);
            if (item.name.equals(name)) {
                if (count == itemIndex) {
                    items.removeElementAt(i);
                    namesDirty = true;
                    return;
                }
                count++;
            }
        }
    }

    /** Removes all items with specified name. */
    public void remove(String name) {
        int totCount = items.size();
        // Walks backwards so that removing an element does not shift the ones still to be visited.
        for (int i = totCount - 1; i >= 0; i--) {
            Item item = (Item) items.elementAt(i);
            if (item.name.equals(name)) {
                items.removeElementAt(i);
                namesDirty = true;
            }
        }
    }

    /** Removes all items. */
    public void removeAll() {
        items.setSize(0);
        names.setSize(0);
        // Both vectors are now empty, so the cache is already current.
        namesDirty = false;
    }

    /** replace name in all entries with new name */
    public void replaceName(String oldName, String newName) {
        // If newName already exists, its values and the renamed ones merge in vector order, so the
        // value indexes of newName can change.
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            if (item.name.equals(oldName)) {
                item.name = newName;
            }
        }
        namesDirty = true;
    }

    /* Put the specified item to container. */
    private void putItem(Item newItem, int index) {
        updateNames();
        // The index counts only values of this name. A match replaces that value in place, even
        // with a different type.
        if (findName(newItem.name) != -1) {
            int count = 0;
            /* set item to specified index */
            for (int i = 0; i < items.size(); i++) {
                Item item = (Item) items.elementAt(i);
                if (item.name.equals(newItem.name) && (count == index)) {
                    items.set(i, newItem);
                    count = -1;
                    break;
                } else if (item.name.equals(newItem.name)) {
                    count++;
                }
            }
            /* index of set item is greater than the index of existing items */
            if (count != -1) {
                items.addElement(newItem);
            }
        } else {
            /* a new name is inserted */
            items.addElement(newItem);
            // updateNames made the cache current and the item goes to the end, so appending the
            // name keeps first-appearance order without marking the cache dirty.
            names.addElement(newItem.name);
        }
    }

    /* Returns the item at specified offset */
    private Item getItem(String name, int itemIndex) {
        updateNames();
        // Rejects unknown names quickly, before scanning the items.
        if (findName(name) != -1) {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                Item item = (Item) items.elementAt(i);
                if (item.name.equals(name)) {
                    if (count == itemIndex) {
                        /* item found */
                        return item;
                    }
                    count++;
                }
            }
        }
        return null;
    }

    /** Set an INT item - update the item if name+index already exist. */
    public void putInt(String name, int value, int index) {
        IntItem intItem = new IntItem();
        intItem.name = name;
        intItem.value = value;
        putItem(intItem,index);
    }

    /** Shortcut with index = 0. */
    public void putInt(String name, int value) {
        putInt(name, value, 0);
    }

    /** Returns INT item value - assumes type integer. */
    public int getInt(String name, int index) {
        Item item = getItem(name, index);
        if (item != null) {
            if (item.getType() == INT) {
                IntItem intItem = (IntItem) item;
                return intItem.value;
            }
        }
        // A missing item and a non-INT item both give 0, the same as a stored 0.
        return 0;
    }

    /** Shortcut with index = 0. */
    public int getInt(String name) {
        return getInt(name, 0);
    }

    /** Set a DOUBLE item - update the item if name+index already exist. */
    public void putDouble(String name, double value, int index) {
        DoubleItem doubleItem = new DoubleItem();
        doubleItem.name = name;
        doubleItem.value = value;
        putItem(doubleItem,index);
    }

    /** Shortcut with index = 0. */
    public void putDouble(String name, double value) {
        putDouble(name, value, 0);
    }

    /** Returns DOUBLE item value - assumes type double. */
    public double getDouble(String name, int index) {
        Item item = getItem(name, index);
        if (item != null) {
            if (item.getType() == DOUBLE) {
                DoubleItem doubleItem = (DoubleItem) item;
                return doubleItem.value;
            }
        }
        // A missing item and a non-DOUBLE item both give 0.0, the same as a stored 0.0.
        return 0.0;
    }

    /** Shortcut with index = 0. */
    public double getDouble(String name) {
        return getDouble(name, 0);
    }

    /** Set a STRING item - update the item if name+index already exist. */
    public void putString(String name, String value, int index) {
        StringItem stringItem = new StringItem();
        stringItem.name = name;
        stringItem.value = value;
        putItem(stringItem, index);
    }

    /** Shortcut with index = 0. */
    public void putString(String name, String value) {
        putString(name, value, 0);
    }

    /** Returns STRING item value - assumes type string! */
    public String getString(String name, int index) {
        Item item = getItem(name, index);
        if (item != null) {
            if (item.getType() == STRING) {
                StringItem stringItem = (StringItem) item;
                return stringItem.value;
            }
        }
        // A missing or non-STRING item gives an empty string rather than null. A stored null value
        // is returned as null.
        return new String();
    }

    /** Shortcut with index = 0. */
    public String getString(String name) {
        return getString(name, 0);
    }

    /** Adds an ItemSet. */
    public void add(ItemSet set) {
        for (int n = 0; n < set.getNameCount(); n++) {
            String name = set.getName(n);
            for (int i = 0; i < set.getItemCount(name); i++) {
                int type = set.getType(name, i);
                switch (type) {
                    case INT:
                        // Integer.MAX_VALUE never matches an existing index, so each value is
                        // appended after this set's values of the same name instead of replacing
                        // one.
                        this.putInt(name, set.getInt(name, i), Integer.MAX_VALUE);
                        break;
                    case DOUBLE:
                        this.putDouble(name, set.getDouble(name, i), Integer.MAX_VALUE);
                        break;
                    case STRING:
                        this.putString(name, set.getString(name, i), Integer.MAX_VALUE);
                        break;
                    default: break;
                }
            }
        }
    }

    /** Returns a string representation of this object. */
    public String toString() {
        String sep = System.getProperty("line.separator");
        StringBuilder buf = new StringBuilder(getClass().getName() + ":" + sep);
        for (int n = 0; n < getNameCount(); n++) {
            // Reads the cache directly, because the getNameCount call in the loop condition has
            // just brought it up to date.
            String name = (String) names.elementAt(n);
            buf.append("name: " + name + sep);
            for (int i = 0; i < getItemCount(name); i++) {
                buf.append("   value ");
                int type = getType(name, i);
                switch (type) {
                    case UNKNOWN:
                        buf.append("(unknown!)");
                        break;
                    case INT:
                        buf.append("(int): " + getInt(name, i));
                        break;
                    case DOUBLE:
                        buf.append("(double): " + getDouble(name, i));
                        break;
                    case STRING:
                        buf.append("(string): " + getString(name, i));
                        break;
                    default: break;
                }
                buf.append(sep);
            }
        }
        return buf.toString();
    }
}
