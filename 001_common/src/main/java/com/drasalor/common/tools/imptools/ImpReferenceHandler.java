package com.drasalor.common.tools.imptools;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.StdImportException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * the referenceHandler stores a matching between source reference names or keys (e.g. catalog pages) and internal references or keys
 * for every fetched data set it puts out the internal key matching the reference (and looks up the internal reference or key)
 *
 */
public class ImpReferenceHandler {
    
    /**
     * When true, handleRecord() looks the value up even if it equals curValue. Every change of the
     * map sets it.
     */
    private boolean check=true;
    private boolean allowEmpty=false;
    /**
     * A negative index means inactive: handleRecord() then changes nothing and returns false.
     */
    private int fldIdx=-1;
    private String refName=null;
    /**
     * The last value handled and its key. Both are reused while the same value repeats and check
     * is false.
     */
    private String curValue=null;
    private int curKey=0;
    private Map<String, Integer> refMap = null;
    /**
     * null disables the fallback that reads a field value as a key number.
     */
    private Set<Integer> refKeys = null;    // only allocated when matching by keys
    
    /**
     * initially no reference handling is done.
     * This constructor only initializes, setParams() has to be called before the ImpReferenceHandler is used
     * with that no key matching is done, only reference mapping is done
     */
    public ImpReferenceHandler() { this(false); }
    
    /**
     * initializes the ImpReferenceHandler with the according matchByKeys flag
     * @param matchByKeys - key matching shall take place;
     *                       in this case the handleRecord will try a key match, if no name match could be done
     */
    public ImpReferenceHandler(boolean matchByKeys) {
        this.refMap = new HashMap<>();
        if ( matchByKeys ) {
            this.refKeys = new HashSet<>();
        }
    }
    
    /**
     * sets the parameters for the ImpReferenceHandler. If this method is not called or if the first parameter is negative
     * the method handleRecord() takes no actions. This handler has to be inactive also when there is no reference in the
     * import
     *
     * @param fldIdx - field index in the data set
     * @param refName - the name of the referenced entity type, which is used for setting up an error message,
     *                   should not be null or empty, in this case an IllegalArgumentException will be thrown
     * @param allowEmpty - allow empty reference (otherwise it's an error)
     */
    public void setParams(int fldIdx, String refName, boolean allowEmpty) {
        // The name is only required while the handler is active, so a negative index may come with
        // a null name.
        if ( (fldIdx>=0) && ((refName==null) || refName.isEmpty()) ) {
            throw new IllegalArgumentException("Reference name must not be null");
        }
        this.fldIdx = fldIdx;
        this.refName = refName;
        this.allowEmpty = allowEmpty;
        // Resetting the cache forces the next record to be looked up under the new settings.
        this.check = true;
        this.curKey = 0;
        this.curValue = null;
    }
    
    /**
     * checks whether the ImpReferenceHandler shall be active, i.e. whether there is a reference field in the import data
     *
     * @return whether the ImpReferenceHandler shall be active
     */
    public boolean isInUse() {
        if ( fldIdx>=0 )  return true;
        else              return false;
    }
    
    /**
     * clears the map
     *
     */
    public void clearMap() {
        this.refMap.clear();
        if ( this.refKeys != null )  this.refKeys.clear();
        this.check = true;
    }
    
    /**
     * add an entry to the reference map
     *
     * @param value - the value of the reference in the source
     * @param key - the key matching the reference in the import to
     */
    public void addMapEntry(String value, Integer key) {
        this.check = true;
        this.refMap.put(value, key);
        if ( this.refKeys != null ) this.refKeys.add(key);
    }
    
    /**
     * add a new key to the key set
     *
     * @param key - the key to add to the key match set
     */
    public void addMapEntry(Integer key) {
        this.check = true;
        // Without key matching the key is dropped and only the check flag is set.
        if ( this.refKeys != null ) this.refKeys.add(key);
    }
    
    /**
     * fetches the reference map from the given SQLAccess
     * This access is already set up (execStatement()) and the select has to be finished after fetching (endSelect())
     */
    public void fetchMap(SQLAccess sqlAcc) throws ComoException {
        // Column 0 holds the source value and column 1 the key. A repeated value keeps the key of
        // its last row.
        this.clearMap();
        while ( sqlAcc.fetch() ) {
            String value = sqlAcc.getStringValue(0);
            int key = sqlAcc.getLongValue(1);
            refMap.put(value, key);
            if ( this.refKeys != null ) this.refKeys.add(key);
        }
    }
    
    /**
     * set the check flag to true.
     * This flag is true, when the method handleRecord() should match the value against the map
     * even if it is equal to the value read before.
     * Additionally it is set after every change in the internal map e.g. by clearMap(), addMapEntry() or fetchMap()
     * since handleRecord() stores the read value until the next handleRecord()
     */
    public void setCheck() {
        this.check = true;
    }
    
    /**
     * get the corresponding key for the reference read after handleRecord() has been called.
     *
     * @return the key for the reference, 0 (meaning undefined) if the reference field value is empty
     */
    public int getKey() {
        return this.curKey;
    }
    
    /**
     * match the record in the import data either by reference name or (optionally)
     * by key number for matching within the same table
     *
     * @param fields - the fields to handle
     * @return active - the referenceHandler delivered a key
     */
    public boolean handleRecord(IImportDataSet fields) throws StdImportException {
        
        Integer found = null;
        boolean result = false;
        String tempStr;
        
        // An index outside the record leaves curKey as it was for the previous record and returns
        // false.
        if ( (fldIdx >= 0) && (fldIdx < fields.size()) ) {
            result = true;
            tempStr = fields.getField(fldIdx);
            // An allowed empty value still returns true, with key 0.
            if ( (tempStr == null) || tempStr.isEmpty() ) {
                this.curKey = 0;
                this.curValue = tempStr;
                if ( !allowEmpty ) {
                    String errParam = "reference " + this.refName + " is empty";
                    // Set before throwing, so the next record is looked up again.
                    this.check = true;
                    throw new StdImportException(ImportErrorCode.EMPTY_REFERENCE, errParam);
                }
            } else if ( !this.check && (this.curValue != null) && this.curValue.equals(tempStr) ) {
            } else {
                // only handle different field values than before
                // take reference, check if correct and set rc
                found = refMap.get(tempStr);
                // Only reached when the name lookup failed. A field "0" is accepted as key 0 but
                // returns false, and any other number must be in refKeys. A value that is not a
                // number falls through to the error.
                if ( (found==null) && (this.refKeys !=null) ) {
                // the reference name may not be found, so check if it's a key number instead
                    try {
                        Integer key = Integer.parseInt(tempStr);
                        if ( (key==0) || this.refKeys.contains(key) ) {
                            found = key;
                            result = key!=0;
                        }
                    } catch (Exception ex)  {  }
                }
                if ( found == null ) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("no ");
                    builder.append(this.refName);
                    builder.append((this.refKeys != null) ? "\'" : " for name '");
                    builder.append(tempStr);
                    builder.append("'");
                    this.check = true;
                    throw new StdImportException(ImportErrorCode.MISSING_REFERENCE, builder.toString());
                }
                this.curValue = tempStr;
                this.curKey = found;
                // Caches a match that delivered a key, so identical values in following records skip
                // the lookup until the map changes.
                this.check = !result;
            }
        }
        return result;
    }
        
}
