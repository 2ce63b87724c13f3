/*
 * Holds one row of string columns and caches its comma-joined text. For example, {"a", null, "c"}
 * gives "a,null,c" and a null array gives "".
 */
package com.drasalor.common.tools.misc;

/**
 * Table entry, basically a row. Each element of the string array represents a 
 * column.
 */
public class TableEntry { 
    private String[] value = null;
    private String valueToString = null; 

	public static String valueToString(String[] _value) {
    	StringBuilder strBuf = new StringBuilder();
        if(_value != null) {
           for(int idx=0; idx< _value.length; idx++) {
               strBuf.append(_value[idx]);
               if (idx + 1 < _value.length) strBuf.append(",");
           }
       }else {
           strBuf.append("");
       }
       return strBuf.toString();
    }

    public TableEntry(String[] entries) {
        this.value = entries;
        // Computed once here. The array is kept by reference, so later changes to its elements do
        // not show in toString.
        this.valueToString = valueToString(value);
    }

    public String[] getValue() {return value;}
    
    @Override
    public String toString() {return this.valueToString;}
    
}// class
