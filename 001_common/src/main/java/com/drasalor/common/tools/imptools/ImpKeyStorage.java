package com.drasalor.common.tools.imptools;

import com.drasalor.common.tools.types.IntArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * this class is used besides the ImpKeyHandler
 * to store internal keys with a property and their variant keys
 *
 */

public class ImpKeyStorage {
    
    /**
     * Data kept for one internal key: its property and its variant keys.
     */
    private static class ImpKeyInfo {
        int property;
        IntArray variants;
        
        // class for one entry in the storage
        private ImpKeyInfo(int property, int varKey) {
            this.property = property;
            this.variants = new IntArray();
            // A variant key of 0 means none and is never stored, so getVariants() may return an
            // empty array.
            if ( varKey!=0 )
                this.variants.add(varKey);
        }
        private int getProperty() {
            return property;
        }
        private void setProperty(int property) {
            this.property = property;
        }
        private void addVariant(int varKey) {
            if ( varKey!=0 )
                 this.variants.addUni(varKey);
        }
        private IntArray getVariants() {
            return variants;
        }
        private boolean hasVariant(int varKey) {
            return this.variants.contains(varKey);
        }
    }
    
    private HashMap<Integer, ImpKeyInfo> keyMap = new HashMap<>();
    
    /**
     * remove all keys from the storage
     *
     */
    public void clear() {
        this.keyMap.clear();
    }
    
    /**
     * returns the size of the storage
     *
     * @return the number of keys stored in the storage
     */
    public int size() {
        return this.keyMap.size();
    }
    
    /**
     * add a key to the storage
     *
     * @param key  the key which shall be stored
     * @param property  the property of the key (only set if the key has no property yet)
     * @param varKey  the variant key to add to the key (0 for none)
     */
    public void addKey(int key, int property, int varKey) {
        
        ImpKeyInfo keyInfo = this.keyMap.get(key);
        Integer keyObj = key;
        
        // The first call stores the property as given, even 0. Later calls only fill a property
        // that is still 0 and never overwrite one already set. Variant keys accumulate across
        // calls.
        if ( keyInfo == null ) {
            keyInfo = new ImpKeyInfo(property, varKey);
            this.keyMap.put(keyObj,keyInfo);
        } else {
            keyInfo.addVariant(varKey);
            if ( (property!=0) && (keyInfo.getProperty()==0) ) {
                keyInfo.setProperty(property);
            }
        }
    }
    
    /**
     * check if the specified key is in the storage
     *
     * @param key  the key to be checked already being stored in the storage
     * @param varKey  the variant key which has to be assigned to the key (0 for any)
     * @return flag, which indicates if the key is contained in the storage
     */
    public boolean hasKey(int key, int varKey) {
        
        ImpKeyInfo keyInfo = this.keyMap.get(key);
        // A variant key of 0 matches any entry for the key, including one without variants.
        if ( (keyInfo != null) && ( (varKey==0) || keyInfo.hasVariant(varKey) ) )
             return true;
        else return false;
    }
    
    /**
     * returns the variant keys for a key
     *
     * @param key  the key that has keys assigned to
     * @return the IntArray with the variant keys, null if the key is not stored
     */
    public IntArray getVariants(int key) {
        
        IntArray varArr = null;
        ImpKeyInfo keyInfo = this.keyMap.get(key);
        if ( keyInfo != null ) {
            // Returns the stored array itself, so changes to it alter the storage.
            varArr = keyInfo.getVariants();
        }
        
        return varArr;
    }
    
    /**
     * returns the property for a key
     *
     * @param key  the key that has a property assigned to
     * @return the property of the key
     */
    public int getProperty(int key) {
        
        ImpKeyInfo keyInfo = this.keyMap.get(key);
        if ( keyInfo != null ) {
            return keyInfo.getProperty();
        } else {
            // 0 is returned both for an unknown key and for a key stored with property 0.
            return 0;
        }

    }

    /**
     * return the stored keys as an IntArray
     *
     * @return all stored keys
     */
    public IntArray getKeys() {
        
        // The order follows the HashMap and is not sorted.
        IntArray keyArr = new IntArray(this.size());
        Set<Integer> keySet = this.keyMap.keySet();
        Iterator<Integer> keyIter = keySet.iterator();
        Integer keyObj;
        
        while ( keyIter.hasNext() ) {
            keyObj = keyIter.next();
            keyArr.add(keyObj);
        }
        
        return keyArr;
        
    }

}
