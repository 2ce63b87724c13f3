/*
 * Serialises a map from key dataset to value dataset as paired records. Each entry writes its key
 * under tag 1 and its value under tag 2, each with its fields encoded by DataSetBinaryTools. When
 * reading, field name, type and value records fill whichever dataset was started last. A pair is
 * only put into the map when the next key arrives or the stream ends. A LinkedHashMap keeps
 * entries in stream order.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataSetMapBinary extends StructuredBinary {
    /**
     * Tag 3 is not used by this class.
     */
    public static final int CMDATASET2ARRSTRUCT_KEYCLASSNAME = 1;
    public static final int CMDATASET2ARRSTRUCT_VALUECLASSNAME = 2;
    public static final int CMDATASET2ARRSTRUCT_FIELDNAME = 4;
    public static final int CMDATASET2ARRSTRUCT_FIELDTYPE = 5;
    public static final int CMDATASET2ARRSTRUCT_FIELDVALUE = 6;

    public static DataSetMapBinary unmarshal(byte[] content) throws ComoException {
        final DataSetMapBinary binary = new DataSetMapBinary();
        if (content != null) {
            binary.setContent(content);
        }
        return binary;
    }

    /** Contains package name for the datasets. */
    private final String packageName;
    /**
     * Insertion-ordered, so entries are written and read back in the same order.
     */
    private Map<AbstractDataSet, AbstractDataSet> map;

    public DataSetMapBinary() {
        // Default prefix used to resolve stored dataset class names.
        this("com.drasalor.lago.model.datasets");
    }

    public DataSetMapBinary(String packageName) {
        this.packageName = packageName;
        map = new LinkedHashMap<>();
    }

    /**
     * Copies the given map but resolves classes with the default package.
     */
    public DataSetMapBinary(Map<AbstractDataSet, AbstractDataSet> map) {
        this();
        setMap(map);
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public void readContents() throws ComoException {
        String fieldName = "";
        int fieldType = 0;
        // Key and value of the pair being assembled; dataSet points at whichever of them receives
        // the next field values.
        AbstractDataSet keySet = null;
        AbstractDataSet valueSet = null;
        AbstractDataSet dataSet = null;

        final Tag tag = new Tag();
        while (!eof) {
            readTag(tag);
            if (!eof) {
                switch (tag.tag) {
                    case CMDATASET2ARRSTRUCT_KEYCLASSNAME:
                        // A new key completes the previous pair; a key that never got a value is
                        // dropped.
                        if (keySet != null && valueSet != null) {
                            map.put(keySet, valueSet);
                        }
                        // Reset so the new key cannot pair with the previous entry's value.
                        valueSet = null;
                        dataSet = keySet = DataSetBinaryTools.readAbstractDataSet(this, packageName);
                        break;
                    case CMDATASET2ARRSTRUCT_VALUECLASSNAME:
                        dataSet = valueSet = DataSetBinaryTools.readAbstractDataSet(this, packageName);
                        break;
                    case CMDATASET2ARRSTRUCT_FIELDNAME:
                        fieldName = readStringValue();
                        break;
                    case CMDATASET2ARRSTRUCT_FIELDTYPE:
                        fieldType = readSignedShortValue();
                        break;
                    case CMDATASET2ARRSTRUCT_FIELDVALUE:
                        // Field values that arrive before any key or value record are ignored.
                        if (dataSet != null) {
                            // A false result means the value was not applied, so it is skipped to
                            // keep the stream aligned.
                            if (!DataSetBinaryTools.readContents(this, dataSet, fieldName, fieldType)) {
                                skipValue();
                            }
                        }
                        break;
                    default:
                        skipValue();
                }
            }
        }
        // The last pair has no following key tag, so it is stored here.
        if (keySet != null && valueSet != null) {
            map.put(keySet, valueSet);
        }
    }

    @Override
    public void writeContents() throws ComoException {
        writeContents(map);
    }

    /**
     * Writes whatever map is passed, not only the stored one.
     */
    public void writeContents(Map<AbstractDataSet, AbstractDataSet> map) throws ComoException {
        for (final Map.Entry<AbstractDataSet, AbstractDataSet> entry : map.entrySet()) {
            DataSetBinaryTools.writeContents(this, CMDATASET2ARRSTRUCT_KEYCLASSNAME, entry.getKey());
            DataSetBinaryTools.writeContents(this, CMDATASET2ARRSTRUCT_VALUECLASSNAME, entry.getValue());
        }
    }

    public void setMap(Map<AbstractDataSet, AbstractDataSet> map) {
        // The map is always copied; null becomes an empty map.
        this.map = (map != null ? new LinkedHashMap<>(map) : new LinkedHashMap<AbstractDataSet, AbstractDataSet>());
    }

    public Map<AbstractDataSet, AbstractDataSet> getMap() {
        return map;
    }
}
