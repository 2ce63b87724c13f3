/*
 * Test data set for a four-column table, with a nested key class, used where the data set tools
 * need a second table. Column metadata lives in the static FIELDS array, whose position is the
 * field index that getFieldType, getFieldName and getFieldFlags receive. KEYS lists the key column
 * by that index. Each typed getter and setter ignores its index and reads or writes the one field
 * of its type, so callers must pass the index of a field of that type. Key shares KEYS and names
 * PrcData as its referenced data set, which ties row and key together.
 */
package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.dataset.DataSet;
import com.drasalor.common.tools.dataset.DataSetKey;
import com.drasalor.common.tools.dataset.FieldInfo;

import java.util.Date;

/**
 * Test row of table "prc" (key, float, date, long long), written like the generated data set classes: only
 * the typed accessors of its own field types. Key is the matching key class.
 */
public class PrcData extends DataSet {
    /**
     * DDL for the table this class maps; its column order matches FIELDS.
     */
    static final String TABLE = "CREATE TABLE prc (prckeyi INT PRIMARY KEY, prcvalf REAL, prcdatd DATE, prcbigl BIGINT)";
    /**
     * One entry per column, in TABLE's order; the metadata getters index straight into it, so an
     * index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    static final FieldInfo[] FIELDS = {new FieldInfo(1, 2, "prckeyi", 0), new FieldInfo(0, 3, "prcvalf", 0), new FieldInfo(0, 6, "prcdatd", 0), new FieldInfo(0, 16, "prcbigl", 0)};
    /**
     * Position 0 of FIELDS, the prckeyi column, is the only key field; Key returns this same
     * array.
     */
    static final int[] KEYS = {0};

    public int prckeyi;
    public float prcvalf;
    public Date prcdatd;
    public long prcbigl;

    public PrcData() {
        clear();
    }

    PrcData(int key, float value, Date date) {
        prckeyi = key;
        prcvalf = value;
        prcdatd = date;
        // Derived so the BIGINT column holds a value beyond int range: key 3 gives 30,000,000,000.
        prcbigl = 10_000_000_000L * key;
    }

    @Override public int numFields() { return FIELDS.length; }
    @Override public int getFieldType(int nIdx) { return FIELDS[nIdx].getType(); }
    @Override public String getFieldName(int nIdx) { return FIELDS[nIdx].getField(); }
    @Override public int getFieldFlags(int nIdx) { return FIELDS[nIdx].getFlags(); }
    @Override public String getTabName() { return "prc"; }
    @Override public int[] getKeyList() { return KEYS; }
    /**
     * The index is ignored because prckeyi is the only int field, so any index reads it.
     */
    @Override public int getLongField(int nIdx) { return prckeyi; }
    @Override public void setLongField(int nIdx, int value) { prckeyi = value; }
    @Override public float getFloatField(int nIdx) { return prcvalf; }
    @Override public void setFloatField(int nIdx, float value) { prcvalf = value; }
    @Override public Date getDateField(int nIdx) { return prcdatd; }
    @Override public void setDateField(int nIdx, Date value) { prcdatd = value; }
    @Override public long getLongLongField(int nIdx) { return prcbigl; }
    @Override public void setLongLongField(int nIdx, long value) { prcbigl = value; }
    @Override public void clear() { prckeyi = 0; prcvalf = 0; prcdatd = null; prcbigl = 0; }
    @Override public AbstractDataSet createDataSet() { return new PrcData(); }
    @Override public DataSetKey createKeyObj() { return new Key(prckeyi); }
    /**
     * Copies through assign, so the copy shares the original's Date object rather than a duplicate
     * of it.
     */
    @Override public PrcData clone() {
        PrcData copy = new PrcData();
        copy.assign(this);
        return copy;
    }

    @Override
    public void assign(AbstractDataSet dataSet) {
        // The cast throws ClassCastException for any other data set type, including Key.
        PrcData other = (PrcData) dataSet;
        prckeyi = other.prckeyi;
        prcvalf = other.prcvalf;
        prcdatd = other.prcdatd;
        prcbigl = other.prcbigl;
    }

    /** Key of table "prc". */
    public static class Key extends DataSetKey {
        public int prckeyi;

        public Key() {
        }

        Key(int key) {
            prckeyi = key;
        }

        @Override public int numFields() { return 1; }
        /**
         * Describes its single field to match the prckeyi column, whatever index is passed.
         */
        @Override public int getFieldType(int nIdx) { return 2; }
        @Override public String getFieldName(int nIdx) { return "prckeyi"; }
        @Override public int getFieldFlags(int nIdx) { return 1; }
        @Override public String getTabName() { return "prc"; }
        @Override public int[] getKeyList() { return KEYS; }
        @Override public int getLongField(int nIdx) { return prckeyi; }
        @Override public void setLongField(int nIdx, int value) { prckeyi = value; }
        @Override public void clear() { prckeyi = 0; }
        @Override public AbstractDataSet createDataSet() { return new Key(); }
        @Override public DataSet createReferencedDataSet() { return new PrcData(); }
        @Override public Key clone() { return new Key(prckeyi); }
        @Override public void assign(AbstractDataSet dataSet) { prckeyi = ((Key) dataSet).prckeyi; }
    }
}
