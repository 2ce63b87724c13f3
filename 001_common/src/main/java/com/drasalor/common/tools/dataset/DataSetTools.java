package com.drasalor.common.tools.dataset;

public class DataSetTools {
    
    /**
     * Checks if a data key object is 'NULL'. That means, all numeric key fields have
     * values not greater than 0 and all string key fields are empty; a key field of
     * any other type makes the key non-null.
     * @param key key object to check
     * @return <b>true</b> if the key is 'NULL', otherwise <b>false</b>
     */
    public static boolean isKeyNull(DataSetKey key) {
        // Starts as true, so a key with an empty key list counts as 'NULL'.
        boolean bNull = true;
        
        // This iterates the actual key indices, unlike the position-based loops in isKeyObj and
        // isReferencedDataSet.
        for (int fieldId : key.getKeyList()) {
            switch (key.getFieldType(fieldId)) {
            case 1:
            case 2:
                // Zero and negative values both count as null.
                int n = key.getNumericField(fieldId); 
                if (n > 0)
                    bNull = false;
                break;
            case 5:
            case 14:
                // A null string value throws NullPointerException here.
                String s = key.getStringField(fieldId);
                if (s.length() > 0)
                    bNull = false;
                break;
            default:
                bNull = false;
                break;
            }
            if (!bNull)
                break;
        }
        return bNull;
    }

    // Prevent instantiation
    private DataSetTools() {
        super();
    }
}
