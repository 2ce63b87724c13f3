/*
 * Builds hash codes by chaining. Each hash call multiplies the incoming seed by 37 and adds the
 * field's contribution, so callers start from SEED and feed each result into the next call. Floats
 * and doubles are reduced to their int and long bit patterns, and objects use their hashCode.
 * Arrays are folded in element by element. hash(AbstractDataSet) runs this chain over the table
 * name and then over each field, chosen by its field-type code.
 */
package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.dataset.AbstractDataSet;

import java.lang.reflect.Array;

/**
 * Collected methods which allow easy implementation of <code>hashCode</code>.
 */

public final class HashCodeUtil {

    /**
     * An initial value for a <code>hashCode</code>, to which is added contributions from fields.
     * Using a non-zero value decreases collisions of <code>hashCode</code> values.
     */
    public static final int SEED = 23;
    /**
     * Multiplier applied to the running value in firstTerm before each contribution is added.
     */
    private static final int ODD_PRIME_NUMBER = 37;


    /**
     * <code>boolean</code> field.
     */
    public static int hash(int seed, boolean value) {
        // Example: hash(23, true) gives 37 * 23 + 1 = 852.
        return firstTerm(seed) + (value ? 1 : 0);
    }

    /**
     * <code>char</code> field.
     */
    public static int hash(int seed, char value) {
        return firstTerm(seed) + value;
    }

    /**
     * <code>int</code> field.
     */
    public static int hash(int seed, int value) {
        return firstTerm(seed) + value;
    }

    /**
     * <code>long</code> field.
     */
    public static int hash(int seed, long value) {
        // Folds the high 32 bits onto the low 32 bits; for a value of 1L << 32 the term added is
        // 1.
        return firstTerm(seed) + (int) (value ^ (value >>> 32));
    }

    /**
     * <code>float</code> field.
     */
    public static int hash(int seed, float value) {
        return hash(seed, Float.floatToIntBits(value));
    }

    /**
     * <code>double</code> field.
     */
    public static int hash(int seed, double aDouble) {
        return hash(seed, Double.doubleToLongBits(aDouble));
    }

    /**
     * <code>Object</code> field.
     */
    public static int hash(int seed, Object object) {
        // A null object adds the int 0, giving 37 * seed. An array, including a primitive array
        // whose elements Array.get boxes, recurses per element. Nested arrays therefore also
        // recurse, and an empty array returns the seed unchanged.
        int result = seed;
        if (object == null) {
            result = hash(result, 0);
        } else if (!object.getClass().isArray()) {
            result = hash(result, object.hashCode());
        } else {
            int length = Array.getLength(object);
            for (int idx = 0; idx < length; ++idx) {
                result = hash(result, Array.get(object, idx));
            }
        }
        return result;
    }

    /**
     * Tabellenfelder der DataSet Hashwert erzeugen
     *
     * @param dataSet abstraktes Dataset
     * @return hashcode
     */
    public static int hash(AbstractDataSet dataSet) {
        int hashcode = SEED;
        int nIdx;
        // The switch keys are codes from getFieldType; codes not listed add nothing to the hash.
        int nCount = dataSet.numFields();

        hashcode = hash(hashcode, dataSet.getTabName());

        for (nIdx = 0; nIdx < nCount; nIdx++) {
            switch (dataSet.getFieldType(nIdx)) {
                case 12:    // number field
                    hashcode = hash(hashcode, dataSet.getNumberField(nIdx).hashCode());
                    break;
                case 9:     // blob field
                    hashcode = hash(hashcode, dataSet.getBlobField(nIdx));
                    break;
                case 5:     // string fields
                case 14:
                    hashcode = hash(hashcode, dataSet.getStringField(nIdx));
                    break;
                case 2:     // long field
                    hashcode = hash(hashcode, dataSet.getLongField(nIdx));
                    break;
                case 4:     // double field
                    hashcode = hash(hashcode, dataSet.getDoubleField(nIdx));
                    break;
                case 3:     // float field
                    hashcode = hash(hashcode, dataSet.getFloatField(nIdx));
                    break;
                case 15:    // nested dataset field
                    AbstractDataSet tmpDataSet = dataSet.getDataSetField(nIdx);
                    // A null nested dataset is skipped, so it contributes nothing instead of a
                    // zero term.
                    if (tmpDataSet != null) {
                        hashcode = hash(hashcode, tmpDataSet.hashCode());
                    }
                    break;
                case 1:     // short field
                    hashcode = hash(hashcode, dataSet.getShortField(nIdx));
                    break;
                case 16:    // long long field
                    hashcode = hash(hashcode, dataSet.getLongLongField(nIdx));
                    break;
                case 6:     // date field
                    // Date, time and datetime fields are hashed through the value their getTime
                    // returns.
                    hashcode = hash(hashcode, dataSet.getDateField(nIdx).getTime());
                    break;
                case 7:     // time field
                    hashcode = hash(hashcode, dataSet.getTimeField(nIdx).getTime());
                    break;
                case 8:     // date time field
                    hashcode = hash(hashcode, dataSet.getDateTimeField(nIdx).getTime());
                    break;
                default:
                    break;
            }
        }

        return hashcode;
    }

    /**
     * A negative seed is replaced by SEED, so a chain whose running value overflowed to a negative
     * number continues from 37 * 23 = 851 plus the next term.
     */
    private static int firstTerm(int aSeed) {
        return ODD_PRIME_NUMBER * (aSeed >= 0 ? aSeed : HashCodeUtil.SEED);
    }

    /**
     * Private constructor, since the class only offers static methods.
     */
    private HashCodeUtil() {
    }
}
