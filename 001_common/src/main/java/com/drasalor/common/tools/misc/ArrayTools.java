package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.types.IntArray;

import java.lang.reflect.Array;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

public final class ArrayTools {

	/**
	 * Sorts ascending by a numeric field. Nulls and objects that are not AbstractDataSet compare
	 * equal to everything.
	 */
	public static class DSComparator implements Comparator {
		private final int fieldIndex;

		public DSComparator(int fieldIndex) {
			this.fieldIndex = fieldIndex;
		}


		public int compare(Object o1, Object o2) {
			int result = 0;
			int value1,value2;
			if((o1 != null) && (o2 != null)) {
				if(o1 instanceof AbstractDataSet && o2 instanceof AbstractDataSet) {
					value1 = ((AbstractDataSet)o1).getNumericField(this.fieldIndex);
					value2 = ((AbstractDataSet)o2).getNumericField(this.fieldIndex);
					if(value1 > value2) {
						result =  1;
					}
					else if(value1 < value2) {
						result =  -1;
					}
					return result;
				}
			}
			return 0;
		}
	}
	
	/**
	 * Shift the content of fromArray into the to Array, changing the type 
	 * if required to match the toArray argument's type.
	 * @param fromArray the to be expanded array
	 * @param toArray the enlarged array, must be referenced by the variable / not be null
	 * @return the expanded Array. A new array is created if the lengths differ
	 */
	public static Object[] cast(Object[] fromArray, Object[] toArray) {
		// Sanity checks
		if(fromArray == null) {
			throw new IllegalArgumentException("fromArray == null");
		}
		if(toArray == null) {
			throw new IllegalArgumentException("toArray == null");
		}
		// The target array is reused only when its length matches. Otherwise a new array of the
		// target's component type is created, so callers must use the return value.
		if(fromArray.length != 0) {
			// Check lengths
			if(toArray.length != fromArray.length) {
				Class arrayCompType = toArray.getClass().getComponentType();
				toArray = (Object[]) Array.newInstance(arrayCompType,fromArray.length);
			}
			// Throws ArrayStoreException when an element does not fit the target's component type.
			System.arraycopy(fromArray, 0, toArray, 0, fromArray.length);		
		} 
		else {
			// Empty source: return an empty array of the target's type
			if(toArray.length != 0) {
				toArray = (Object[]) Array.newInstance(toArray.getClass().getComponentType(),0);
			}
		} 
		return toArray;
	}

	/**
	 * This utility sorts a list of DataSet objects by a
	 * numeric field.
	 * 
	 */
	public static AbstractDataSet[] sortByField(AbstractDataSet[] ds, int fieldIndex) {
		// Null or empty input is returned as the same reference; otherwise a sorted copy is
		// returned and the input stays untouched.
		if((ds == null) || (ds.length == 0)) {
			return ds;
		}
		AbstractDataSet[] newDs = new AbstractDataSet[ds.length];
		for(int i=0; i < ds.length; i++) {
			newDs[i]=ds[i];
		}
		DSComparator comparator = new DSComparator(fieldIndex);
		// Arrays.sort on objects is stable, so data sets with equal field values keep their input
		// order.
		Arrays.sort(newDs, comparator);
		return newDs;
	}
	
	/**
	 * Returns one AbstractDataSet[] per distinct field value, in ascending order. Values 3,1,3
	 * give [[the 1], [both 3s in input order]]. Null or empty input gives an empty array.
	 */
	public static Object[] sortByField2(AbstractDataSet[] ds, int fieldIndex) {
		if((ds == null) || (ds.length == 0)) {
			return new Object[0];
		}
		ArrayList list = new ArrayList();
		IntArray tempArray = null;
		int tempValue = 0;
		int value = 0;
		Object[] retObj = null;
		AbstractDataSet[] newDs = new AbstractDataSet[ds.length];
		AbstractDataSet[] tempDataSets = null;
		for(int i=0; i < ds.length; i++) {
			newDs[i]=ds[i];
		}
		DSComparator comparator = new DSComparator(fieldIndex);
		Arrays.sort(newDs, comparator);
		for(int i=0; i < newDs.length; i++) {
			// A null element throws here, although the comparator accepts nulls.
			tempValue = newDs[i].getNumericField(fieldIndex);
			// The first element opens the first group; a new group starts only when the value
			// changes, which relies on the sort above.
			if(tempArray == null) {
				value=tempValue;
				tempArray = new IntArray();
				list.add(tempArray);
			} else {
				if(tempValue != value) {
					value=tempValue;
					tempArray = new IntArray();
					list.add(tempArray);
				}
			}
			tempArray.add(i);
		}
		retObj = new Object[list.size()];
		for(int i=0; i < list.size(); i++) {
			tempArray = (IntArray)list.get(i);
			tempDataSets = new AbstractDataSet[tempArray.size()];
			for(int j=0; j < tempArray.size(); j++) {
				tempDataSets[j] = newDs[tempArray.get(j)];
			}
			retObj[i] = tempDataSets;
		}
		return retObj;
	}
	
	/**
     * Converts a collection of wrapped Bytes to an array of primitive bytes.
     * All element must not be null.
     * 
     * @param wrapper
     *            a collection with wrapped Bytes
     * @return an array of primitive bytes
     */
    public static byte[] toByteArray(Collection<? extends Number> wrapper) {
        byte[] primitives = new byte[wrapper.size()];
        int index = 0;
        for (Number value : wrapper) {
        	// Narrows like a cast: 300 becomes 44. Null elements throw.
        	primitives[index] = value.byteValue();
            index++;
        }
        return primitives;
    }


	/**
     * Converts a collection of wrapped Shorts to an array of primitive shorts.
     * All element must not be null.
     * 
     * @param wrapper
     *            a collection with wrapped Shorts
     * @return an array of primitive shorts
     */
    public static short[] toShortArray(Collection<? extends Number> wrapper) {
        short[] primitives = new short[wrapper.size()];
        int index = 0;
        for (Number value : wrapper) {
        	primitives[index] = value.shortValue();
            index++;
        }
        return primitives;
    }


	/**
     * Converts a collection of wrapped Integer to an array of primitive ints.
     * All element must not be null.
     * 
     * @param wrapper
     *            a collection with wrapped Integer
     * @return an array of primitive ints
     */
    public static int[] toIntArray(Collection<? extends Number> wrapper) {
        int[] primitives = new int[wrapper.size()];
        int index = 0;
        for (Number value : wrapper) {
        	primitives[index] = value.intValue();
            index++;
        }
        return primitives;
    }

	public static int[] getLongFields(AbstractDataSet[] dataSets, int fieldIdx) {
		// Null input yields an empty array.
		int[] fields = new int[(null == dataSets) ? 0 : dataSets.length];
		for (int i = 0; (dataSets != null) && (i < dataSets.length); i++) {
			fields[i] = dataSets[i].getLongField(fieldIdx);
		}
		return fields;
	}

	/**
     * Converts a collection of wrapped Float to an array of primitive floats.
     * All element must not be null.
     * 
     * @param wrapper
     *            a collection with wrapped Float
     * @return an array of primitive floats
     */
    public static float[] toFloatArray(Collection<? extends Number> wrapper) {
        float[] primitives = new float[wrapper.size()];
        int index = 0;
        for (Number value : wrapper) {
        	primitives[index] = value.floatValue();
            index++;
        }
        return primitives;
    }


	/**
     * Converts a collection of wrapped Double to an array of primitive doubles.
     * All element must not be null.
     * 
     * @param wrapper
     *            a collection with wrapped Double
     * @return an array of primitive doubles
     */
    public static double[] toDoubleArray(Collection<? extends Number> wrapper) {
        double[] primitives = new double[wrapper.size()];
        int index = 0;
        for (Number value : wrapper) {
        	primitives[index] = value.doubleValue();
            index++;
        }
        return primitives;
    }
	
    /**
	 * Copies the range [from, to) of the array into a new array of the same component type.
	 * @param arr the source array
	 * @param from first index, inclusive
	 * @param to last index, exclusive
	 * @return the copied range
	 */
	public static <T> T[] copyOf(T[] arr, int from, int to) {
		// The result has the runtime component type of arr. to < from throws
		// NegativeArraySizeException, and an out-of-range span throws from arraycopy.
		int length = to - from;
		T[] result = (T[]) Array.newInstance(arr.getClass().getComponentType(), length);
		System.arraycopy(arr, from, result, 0, length);
		return result;
	}
	
	/**
	 * @param arr The to be searched Array
	 * @param value The value to search
	 * @return the first occurrence of the value. -1 if the value is not part of the to be searched array. 
	 */
	public static int indexOf(int[] arr, int value) {
	    int index = -1;
	    // Stops at the first match.
	    for (int i = 0; index < 0 && i < arr.length; i++) {
	    	if (arr[i] == value) {
	    		index = i;
	    	}
	    }
	    return index;
	}

	/**
	 * arr must be an array, or Array.getLength throws. A null value returns -1 even if the array
	 * holds null. Primitive elements are boxed, so Integer 5 matches in an int[] but Long 5 does
	 * not.
	 */
	public static int indexOf(Object arr, Object value) {
	    int idx = -1;
	    if(null != value) {
		    int n = Array.getLength(arr);
		    for(int i = 0; (idx < 0) && (i < n); i++) {
		    	if(value.equals(Array.get(arr, i))) {
		    		idx = i;
		    	}
		    }
	    }
	    return idx;
	}


	/**
	 * A non-array, including null, becomes a single element; null becomes "null".
	 */
	public static String[] toStringArray(Object obj) {
		String[] arr;
		if(null != obj && obj.getClass().isArray()) {
			int length = Array.getLength(obj);
			arr = new String[length];
			for(int i=0; i < arr.length; i++) {
				Object value = Array.get(obj, i);
				arr[i] = String.valueOf(value);
			}
		} 
		else {
			arr = new String[]{String.valueOf(obj)};
		}
		return arr;
	}


	public static String[] toStringArray(Object obj, Format format) {
		String[] arr;
		if(null != obj && obj.getClass().isArray()) {
			int length = Array.getLength(obj);
			arr = new String[length];
			for(int i=0; i < arr.length; i++) {
				Object value = Array.get(obj, i);
				// The format must accept each element's type, or Format.format throws
				// IllegalArgumentException.
				arr[i] = format.format(value);
			}
		} 
		else {
			arr = new String[]{format.format(obj)};
		}
		return arr;
	}


	final static String DEFAULT_LIST_DELIM = ", ";
	final static String DEFAULT_RANGE_DELIM = "-";

        /**
	 * Return a more space saving string for array
	 * @param array there is an assumption that array is ordered..
	 * @return String
	 */
	public static String toCompactDisplayString(int[] array) {
	    return toCompactDisplayString(array, DEFAULT_LIST_DELIM, DEFAULT_RANGE_DELIM, null);
	}


    /**
     * [1,2,3,5,7,8] gives "1-3, 5, 7, 8". A run of two is listed rather than shown as a range.
     * lookUp may replace numbers with display values.
     */
    public static String toCompactDisplayString(int[] array, String listDelim, String rangeDelim,  Map<Integer, ?> lookUp) {
        StringBuilder buf = new StringBuilder();
        for(int i=0; i < array.length; i++) {
            int from = array[i];
            int to = from;
            
            // search for a range
            for (int off=0; i < array.length; off++) {
                if((from + off) ==  array[i]) {
                    to = array[i];
                    i++;
                }
                else {
                    i--;
                    break;
                }
            }

            if(buf.length() > 0) {
            	buf.append(listDelim);
            }
            buf.append(getDisplayString(from, lookUp));

            if(to != from) {
            	if(to > from+1) {
            		buf.append(rangeDelim);
            	}
            	else {
            		buf.append(listDelim);
            	}
            	buf.append(getDisplayString(to, lookUp));
            }
        }
        return buf.toString();
    }


	private static Object getDisplayString(int n, Map<Integer, ?> lookUp) {
		Object obj = null;
		if(null != lookUp) {
			obj = lookUp.get(n);
		}
		// Falls back to the number when the lookup is null, lacks the key or maps it to null.
		return (obj != null) ? obj : (Integer)n; // boxing
	}


	/**
	 * @param arr the array, may be null
	 * @return the length of the array, -1 if it is null
	 */
	public static int sizeOf(Object[] arr) {
		// -1 distinguishes a null array from an empty one.
		return  (arr != null) ? arr.length : -1;
	}

	public static void swap(Object[] arr, int a, int b) {
		// Equal indices are a no-op; indices out of range throw.
		if(a != b) {
			Object t = arr[a];
			arr[a] = arr[b];
			arr[b] = t;
		}
	}
	
}
