package com.drasalor.common.tools.imptools;

import com.drasalor.common.nullable.Nullable;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.types.IntArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * class to map import keys to internal keys
 */
public class ImpKeyHandler {
    
    /**
     * Highest internal key ever added. It only grows and is reset only by clear().
     */
    private int maxKey = 0;
    /**
     * Decides whether findKey() returns the lowest or the highest internal key of an import key.
     */
    private boolean useMin = false;
    private String keyName = null;
    /**
     * One import key may map to several internal keys, and one internal key may appear under
     * several import keys.
     */
    private HashMap<String, IntArray> impKeyMap = new HashMap<>();
    
    // returns if the import key for the key is in the map
    private boolean hasEntry(String impKey, int key) {
        IntArray keyArr = impKeyMap.get(impKey);
        if ( keyArr!=null ) {
            return keyArr.contains(key);
        } else {
            return false;
        }
    }
    
    /**
     * returns the import key prefix
     */
    public static String getPrefix() {
        return "StdImp:";
    }
    
    /**
     * returns the delimiter between key fields
     */
    public static String getDelimiter() {
        return "|";
    }
    
    /**
     * set up import key for selected fields
     *
     * @param fields  the import fields
     * @return the import key string
     */
    public static String getImportKey(String[] fields) {
        
        // provide the prefix
        StringBuilder strBuf = new StringBuilder(getPrefix());
        // A null array yields the bare prefix, which isKeyEmpty() treats as empty. {"A","B"} gives
        // "StdImp:A|B". A field that itself contains "|" cannot be told apart after
        // getKeyFields().
        if ( fields!=null ) {
            int idx;
            for ( idx=0; idx<fields.length; idx++ ) {
            // concatenate the fields
                if ( idx > 0 ) {
                    strBuf.append(ImpKeyHandler.getDelimiter());
                }
                strBuf.append(fields[idx]);
            }
        }
        return strBuf.toString();
    }
    
    /**
     * set up import key for fields in a string list
     *
     * @param fields  list of fields
     * @return the import key
     */
    public static String getImportKey(ArrayList<String> fields) {
        
        // provide the prefix
        StringBuilder strBuf = new StringBuilder(getPrefix());
        // Uses the same format as the array variant, so keys built by either can be compared:
        // ["A","B"] gives "StdImp:A|B".
        if ( fields!=null ) {
            int idx;
            for ( idx=0; idx<fields.size(); idx++ ) {
            // concatenate the fields
                if ( idx > 0 ) {
                    strBuf.append(getDelimiter());
                }
                strBuf.append(fields.get(idx));
            }
        }
        return strBuf.toString();
    }
    
    /**
     * tests, whether the given string is an import key
     *
     * @param impKey a key which might be an import key
     * @return if the key has the import key syntax
     */
    public static boolean isImportKey(String impKey) {
        if ( (impKey!=null) && impKey.startsWith(getPrefix()) )
             return true;
        else return false;
    }
    
    /**
     * test if the import key is a empty key
     *
     * @param impKey the import key to be tested
     * @return if the key has no fields and can be treated as an empty key
     */
    public static boolean isKeyEmpty(String impKey) {
        
       // null, "" and the bare prefix count as empty. "StdImp:|", which holds two empty fields,
       // does not.
       if ((impKey!=null) && (!impKey.isEmpty()) && (!impKey.equals(getPrefix())) )
            return false;
       else return true;
    }
    
    /**
     * returns all key fields without prefix as string array
     *
     * @param impKey  the import key to divide into the key fields
     * @return array of the import key parts which are the single key fields
     */
    public static String[] getKeyFields(String impKey) {
        
        String prefix = getPrefix();
        
        // The prefix is optional here, and a string without it is split as a whole. Null is not
        // accepted.
        if ( impKey.startsWith(prefix) ) {
            impKey = impKey.substring(prefix.length());
        }
        
        // split() takes a regular expression, so the delimiter must be escaped. Trailing empty
        // fields are dropped: "StdImp:A||" gives ["A"] and "StdImp:" gives [""].
        return impKey.split("\\" + getDelimiter());
    }
    
    /**
     * clear the entire content of the key handler
     */
    public void clear() {
        // keyName and the min flag are kept.
        maxKey = 0;
        impKeyMap.clear();
    }
    
    /**
     * if true then select the min key for the import key if there are several internal keys for the same import key
     * if false then select the max key, otherwise
     *
     * @return flag, which identifies which key is chosen when there are two or more keys for an import key
     */
    public boolean getMinFlag() { return useMin; }
    
    /**
     * @param useMin if true then select the min key for the import key if there are several internal keys for the same import key
     */
    public void setMinFlag(boolean useMin) {
        this.useMin = useMin;
    }
    
    /**
     * the name of the internal key field for the import keys
     */
    public String getKeyName() { return keyName; }
    
    /**
     * @param keyName the name of the internal key field for the import keys
     */
    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }
    
    /**
     * returns the highest of the internal keys, which has been added to the set
     * @return the highest of the internal keys in the map
     */
    public int getMaxKey() { return this.maxKey; }
    
    /**
     * returns the number of entries in the set
     * @return the number of entries in the set, which is counted differently from the number of import keys
     */
    public int size() {
        Collection<IntArray> values = impKeyMap.values();
        Iterator<IntArray> valIter = values.iterator();
        // Counts key pairs, not import keys, so an internal key under two import keys counts
        // twice.
        int size = 0;
        while ( valIter.hasNext() ) {
            IntArray keyArr = valIter.next();
            size += keyArr.size();
        }
        return size;
    }
    
    /**
     * are there entries
     * @return if there are any entries in the set
     */
    public boolean isEmpty() {
        return this.size()==0;
    }
    
    /**
     * add the key and the corresponding impKey to the map
     * an impKey is only added if there is no entry with the same key and import key yet
     * an impKey is not added when it is empty (see ImpKeyHandler.isKeyEmpty())
     *
     * @param key  the key number which equals the PDMsystem key of the component record
     * @param impKey  the import key related to the PDMsystem key
     */
    public void addEntry(int key, String impKey) {
        // Duplicate pairs and empty import keys are ignored, so neither of them changes maxKey.
        if ( !this.hasEntry(impKey,key) && !ImpKeyHandler.isKeyEmpty(impKey) ) {
            IntArray keyArr = impKeyMap.get(impKey);
            if ( keyArr==null ) {
                keyArr = new IntArray();
                impKeyMap.put(impKey,keyArr);
            }
            keyArr.addUni(key);
            if ( maxKey < key ) {
                maxKey = key;
            }
        }
    }
    
    /**
     * add another key handler to this set
     *
     * @param keyHandler another key handler
     */
    public void add(ImpKeyHandler keyHandler) {
        
        Set<Map.Entry<String, IntArray>> entries = keyHandler.impKeyMap.entrySet();
        Iterator<Map.Entry<String, IntArray>> mapIter = entries.iterator();
        while ( mapIter.hasNext() ) {
            Map.Entry<String, IntArray> mapEntry = mapIter.next();
            String impKey = mapEntry.getKey();
            IntArray keyArr = mapEntry.getValue();
            int idx;
            for ( idx=0; idx < keyArr.size(); idx++ ) {
                // Going through addEntry() keeps the duplicate and empty-key rules and updates
                // maxKey. The other handler's keyName and min flag are not taken over.
                this.addEntry(keyArr.get(idx), impKey);
            }
        }
    }
    
    /**
     * fetch the rows of the select and add them as entries
     *
     * @param sqlAcc  the access which holds the select on the source table
     */
    public void fetchEntries(SQLAccess sqlAcc) throws ComoException  {
        
        int key=0;
        int idx;
        int count;
        String strVal;
        String impKey;
        ArrayList<String> strArr = new ArrayList<>();
        
        count = sqlAcc.getColumnCount();
        // The select is ended before throwing, since nothing will be fetched from it.
        if ( count < 2 ) {
            sqlAcc.endSelect();
            throw new IllegalArgumentException("Result set has not enough columns for ImpKeyHandler");
        }
        // Overwrites any keyName set before with the name of the first column.
        this.keyName = sqlAcc.getColumnName(0);
        
        // the first column holds the internal key, the other columns are united to the import key
        while ( sqlAcc.fetch() ) {
            key = sqlAcc.getLongValue(0);
            for ( idx=1; idx<count; idx++ ) {
                strVal = sqlAcc.getStringValue(idx);
                strArr.add(strVal);
            }
            impKey = ImpKeyHandler.getImportKey(strArr);
            // The list is reused for every row. Without clearing, the fields of earlier rows would
            // end up in the next key.
            strArr.clear();
            this.addEntry(key, impKey);
        }
    }
    
    /**
     * returns the import keys which have more than one internal key assigned
     *
     * @return the multiple import keys
     */
    public ArrayList<String> checkMultiImp() {
        
        ArrayList<String> multiArr = new ArrayList<>();
        Set<Map.Entry<String, IntArray>> entries = impKeyMap.entrySet();
        Iterator<Map.Entry<String, IntArray>> mapIter = entries.iterator();
        
        while ( mapIter.hasNext() ) {
            Map.Entry<String, IntArray> mapEntry = mapIter.next();
            String impKey = mapEntry.getKey();
            IntArray keyArr = mapEntry.getValue();
            if ( keyArr.size() > 1 ) {
                multiArr.add(impKey);
            }
        }
        return multiArr;
    }
    
    /**
     * check if this import key has multiple internal keys assigned (maybe indicating that the import data is inconsistent)
     *
     * @param impKey  the given import key
     * @return if there is more than one key assigned
     */
    public boolean isMultiImp(String impKey) {
        
        boolean isMulti = false;
        IntArray keyArr = impKeyMap.get(impKey);

        if ( (keyArr!=null) && (keyArr.size()>1) ) {
            isMulti = true;
        }
        
        return isMulti;
        
    }
    
    /**
     * returns the internal keys which are assigned to more than one import key
     *
     * @return the multiple internal keys
     */
    public IntArray checkMultiKey() {
        
        IntArray multiArr = new IntArray();
        IntArray allArr = new IntArray();
        
        Collection<IntArray> values = impKeyMap.values();
        Iterator<IntArray> valIter = values.iterator();
        int idx;
        allArr.setSortFlag(true);
        multiArr.setSortFlag(true);
        
        while ( valIter.hasNext() ) {
            IntArray keyArr = valIter.next();
            for ( idx=0; idx<keyArr.size(); idx++ ) {
                int key = keyArr.get(idx);
                // A key seen a second time goes to the result, while its first occurrence only
                // lands in allArr.
                if ( allArr.find(key) >= 0 ) {
                    multiArr.addUni(key);
                } else {
                    allArr.add(key);
                }
            }
        }
        return multiArr;
    }
    
    /**
     * returns whether the key appears multiple times in the set
     *
     * @param key The key that shall be checked
     * @return Whether the key appears multiple times in the set
     */
    public boolean isMultiKey(int key) {
        
        boolean isPresent = false;
        
        Collection<IntArray> values = impKeyMap.values();
        Iterator<IntArray> valIter = values.iterator();
        
        while ( valIter.hasNext() ) {
            IntArray keyArr = valIter.next();
            if ( keyArr.find(key) >= 0 ) {
                // True only once the key is found under a second import key.
                if ( isPresent ) {
                    return true;
                } else {
                    isPresent = true;
                }
            }
        }
        return false;
    }
    
    /**
     * check if the key is in the ImpKeyHandler
     *
     * @param key the key to be searched in the handler
     * @return if the key is in the keys of the handler
     */
    public boolean hasKey(int key) {
        
        Collection<IntArray> values = impKeyMap.values();
        Iterator<IntArray> valIter = values.iterator();
        
        while ( valIter.hasNext() ) {
            IntArray keyArr = valIter.next();
            if ( keyArr.find(key) >= 0 ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * returns the min or max key for the import key, dependent on the useMin flag
     *
     * @param impKey  the given import key
     * @return the matching key for the import key
     */
    public int findKey(String impKey) {

        // 0 is returned when the import key has no entry.
        int key = 0;
        int curKey;
        int idx;
        IntArray keyArr = impKeyMap.get(impKey);
        
        if ( keyArr != null ) {
            for ( idx=0; idx < keyArr.size(); idx++ ) {
                curKey = keyArr.get(idx);
                // The first key seeds the result. Later keys replace it only if lower with the min
                // flag, or higher without it, so {7,3,9} gives 3 or 9.
                if ( idx == 0 ) {
                    key = curKey;
                } else if ( curKey < key ) {
                    if ( useMin )  key = curKey;
                } else {
                    if ( !useMin )  key = curKey;
                }
            }
        }
        
        return key;
    }

    /**
     * returns all keys for the import key
     *
     * @param impKey  the given import key
     * @return the group of keys for the import key if any
     */
    public @Nullable IntArray GetKeys(String impKey) {
        // Returns the stored array itself, so changes to it alter the handler. The result is null
        // for an unknown import key.
        return impKeyMap.get(impKey);
    }
    
}
