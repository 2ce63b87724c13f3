package com.drasalor.common.tools.sql;

import com.drasalor.common.tools.database.DbVendor;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.dataset.DataSetKey;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.types.IntArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Provides static methods for SQL generation.
 *
 */
public final class SqlTools 
{
    // oracle/h2 bitwise modifiers
	private static final String BITAND = " BITAND( ";

	/**
	 * Default chunk size for IN lists. Oracle rejects an IN list with more than 1000 expressions.
	 */
	public static final int maxInClauseSize = 1000;
	
	/**
	 * Simple abstraction for an integer array based provider
	 */
	private interface IIntArrProvider
	{
		/**
		 * Lets the int-based getInClauses read int[], Integer[] and IntArray by index in the same
		 * way.
		 */
		int size();
		int get(int index);
	}
	/**
	 * Integer array provider that wraps an intrinsic base integer type
	 */
	private static final class IntrinsicIntProvider implements IIntArrProvider
	{
		private int[] arr;
		
		public IntrinsicIntProvider(int[] arr)
		{
			this.arr = arr;
		}
		@Override
		public int size() 
		{
			return arr.length;
		}
		@Override
		public int get(int index)
		{
			return arr[index];
		}
		
	}
	/**
	 * Integer array provider that wraps an integer array based object
	 */
	private static final class IntegerProvider implements IIntArrProvider
	{
		private Integer[] arr;
		
		public IntegerProvider(Integer[] arr)
		{
			this.arr = arr;
		}
		@Override
		public int size() 
		{
			return arr.length;
		}
		@Override
		public int get(int index)
		{
			// Unboxes, so a null element throws NullPointerException.
			return arr[index];
		}
	}
	/** 
	 * Integer array provider that wraps a IntArray object
	 */
	private static final class IntArrayProvider implements IIntArrProvider
	{
		private IntArray arr;
		
		public IntArrayProvider(IntArray arr)
		{
			this.arr = arr;
		}
		@Override
		public int size() 
		{
			return arr.size();
		}
		@Override
		public int get(int index)
		{
			return arr.get(index);
		}
	}
	
	/**
	 * Generic interface for data descriptor technology for in clause generation
	 *
	 */
	public interface IDataDescriptor
	{
		/**
		 * Returns the field count of the descriptor
		 * @return The field count of the descriptor
		 */
		int getFieldCount();

		/**
		 * Returns true if the field index points to a string or character field.
		 * 
		 * @param index index of the field
		 * @return index of a string field
		 */
		boolean isStringField(int index);
		
		/**
		 * Retrieves the field of the given data object at the specified field index as a string.
		 * 
		 * @param data the data object
		 * @param index the field index
		 * @return The value as a string
		 */
		String getString(Object data, int index);
		
		/**
		 * Retrieves the field of the given data object at the specified field index as long integer.
		 * If the value is a string field, the result is undefined.
		 * 
		 * @param data the data object
		 * @param index the field index
		 * @return The value as a long
		 */
		long getInt(Object data, int index);
	}

	/**
	 * Provides generation methods of in lists for enumerables on DataSetKey.
	 *
	 */
	public static class DataSetKeyDescriptor implements IDataDescriptor
	{
		/**
		 * This instance supplies field metadata only (count, types, names). The values come from
		 * the data objects passed in.
		 */
		DataSetKey 	key 	= null;
		
		/**
		 * Create in list lists for a DataSetKey type.
		 * 
		 * @param <T> The type, which must be derived from DataSetKey
		 * @param keyClass The type, must have a default constructor or somthing will throw exceptions
		 */
		public <T> DataSetKeyDescriptor( Class<T> keyClass )
		{
			Object obj = null;
			try
			{
				// Any reflection failure leaves obj null, so the instanceof test fails and
				// SafeGuard.isTrue gets false. T is unbounded, so this check is the only type
				// guard.
				obj = keyClass.getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
			}
			SafeGuard.isTrue( obj instanceof DataSetKey, "Type must be derived from DataSetKey" );
			this.key = (DataSetKey)obj;
		}
		
		@Override
		public int getFieldCount()
		{
			return key.getKeyList().length;
		}
		
		@Override
		public boolean isStringField( int index )
		{
			int type = key.getFieldType( index );
			// string and reference field types
			return (type == 5) || (type == 14);
		}
		
		@Override
		public String getString( Object data, int index )
		{
			DataSetKey curKey = (DataSetKey)data;
			return curKey.getStringField( index );
		}
		
		@Override
		public long getInt( Object data, int index )
		{
			AbstractDataSet curKey = (AbstractDataSet)data;
			int type = key.getFieldType( index );
			// short field type
			if (type == 1)
				return curKey.getShortField( index );
			// long long field type
			if (type == 16)
				return curKey.getLongLongField(index);
			else
				return curKey.getLongField( index );
		}

		public String getFieldName( int index )
		{
			return key.getFieldName( index );
		}
	}

	/**
	 * Provides generation methods of in lists for enumerables of Integer.
	 *
	 */
	public static final class IntegerDescriptor implements IDataDescriptor
	{
		@Override
		public int getFieldCount()
		{
			return 1;
		}
		@Override
		public boolean isStringField( int index )
		{
			return false;
		}
		
		@Override
		public String getString( Object data, int index )
		{
			// Not reached through appendClauseValues, because isStringField is always false here.
			return null;
		}
		
		@Override
		public long getInt( Object data, int index )
		{
			return ((Integer)data).intValue();
		}
	}
	
	/**
	 * Provides generation methods of in lists for enumerables of String.
	 *
	 */
	public static final class StringDescriptor implements IDataDescriptor
	{
		/**
		 * Stateless, so one shared instance serves all callers.
		 */
		private static final StringDescriptor DEFAULT = new StringDescriptor(); 
		
		public static StringDescriptor getDefault()
		{
			return DEFAULT;
		}
		
		@Override
		public int getFieldCount()
		{
			return 1;
		}

		@Override
		public long getInt( Object data, int index )
		{
			return 0;
		}
		
		@Override
		public String getString( Object data, int index )
		{
			// String.valueOf turns a null element into the text null, which is then quoted as
			// 'null'.
			return String.valueOf( data );
		}

		@Override
		public boolean isStringField( int index )
		{
			return true;
		}
	}

    private SqlTools()
    {
    }

    /**
     * Creates a set of SQL IN clauses with up to 1000 elements concatenated by comma. 
     * 
     * @param data The data object to translate into in clauses
     * @param dataDescriptor The descriptor used
     * @return an array of {@link String} objects, each representing an IN clause
     */
    static public String[] getInClauses( Object[] data, IDataDescriptor dataDescriptor )
    {
    	return getInClauses( data, dataDescriptor, SqlTools.maxInClauseSize );
    }

    /**
     * Creates a set of SQL IN clauses up to maxSize elements concatenated by comma. 
     * 
     * @param data The data object to translate into in clauses
     * @param dataDescriptor The descriptor used
     * @param maxSize the maximum size of elements in one single IN clause
     *  
     * @return an array of {@link String} objects, each representing an IN clause
     */
    static public <T> String[] getInClauses( T[] data, IDataDescriptor dataDescriptor, int maxSize )
    {
		// Splits data into IN lists of at most maxSize entries. Strings a, b, c with maxSize 2
		// give "('a','b')" and "('c')". Null or empty data gives an empty array.
		List<String> clauses = new ArrayList<String>();
        int fieldCount = dataDescriptor.getFieldCount();
    	int nCount = 0;
		StringBuilder curSequence = new StringBuilder();
        for (int i=0; (data != null) && (i < data.length); i++)
        {
        	Object curDataObject = data[i];
        	if (!curSequence.isEmpty())
        		curSequence.append( "," );

            // Keys with several fields become tuples: two fields give "((1,'x'),(2,'y'))".
            if (fieldCount > 1)
                curSequence.append( '(' );
            appendClauseValues( dataDescriptor, fieldCount, curSequence, curDataObject );
            if (fieldCount > 1)
                curSequence.append( ')' );
            // Uses ==, so a maxSize of 0 or below is never reached and all entries land in one
            // list. A trailing partial chunk is added after the loop.
            if (++nCount == maxSize)
            {
            	nCount = 0;
            	clauses.add( "(" + curSequence.toString() + ")" );
            	curSequence.setLength( 0 );
            }
        }
        
        if (!curSequence.isEmpty())
        {
        	clauses.add( "(" + curSequence.toString() + ")" );
        }
    	return clauses.toArray( new String[clauses.size()] );
	}

    /**
     * appends the SQL data values of the data descriptor to an in clause
     * 
     * @param dataDescriptor The descriptor used
     * @param fieldCount the field count for the field descriptor
     * @param curSequence the string builder to add data to
     * @param curDataObject the current data to append
     */
	private static void appendClauseValues( IDataDescriptor dataDescriptor, int fieldCount, StringBuilder curSequence, Object curDataObject )
	{
		for (int j=0; j < fieldCount; j++)
		{
		    if (j > 0)
		        curSequence.append( ',' );
		
		    if (dataDescriptor.isStringField( j ))
		    {
		        curSequence.append( '\'' );
		        String value = dataDescriptor.getString( curDataObject, j );
		        // Single quotes are doubled so the value stays inside the literal: O'Brien becomes
		        // 'O''Brien'.
		        value = StringTools.searchAndReplace( value, "'", "''" );
		    	curSequence.append( value );
		        curSequence.append( '\'' );
		    }
		    else
		    {
		        // Numeric fields are written unquoted as decimal long values.
		        curSequence.append( dataDescriptor.getInt( curDataObject, j ) );
		    }
		}
	}

	/**
     * Creates a set of SQL IN clauses up to 1000 elements concatenated by comma. 
     * 
     * @param data The data object to translate into in clauses
     * @param dataDescriptor The descriptor used
     * @return an array of {@link String} objects, each representing an IN clause
     */
    static public <T> String[] getInClauses( Collection<T> data, IDataDescriptor dataDescriptor )
    {
    	// Entries follow the order of the collection's toArray.
    	return getInClauses( data.toArray(), dataDescriptor, SqlTools.maxInClauseSize );
    }

    /**
     * Creates a set of SQL IN clauses up to maxSize elements concatenated by comma. 
     * 
     * @param data The data object to translate into in clauses
     * @param dataDescriptor The descriptor used
     * @param maxSize the maximum size of elements in one single IN clause
     *  
     * @return an array of {@link String} objects, each representing an IN clause
     */
    static public <T> String[] getInClauses( Collection<T> data, IDataDescriptor dataDescriptor, int maxSize )
    {
    	return getInClauses( data.toArray(), dataDescriptor, maxSize );
    }

    /**
     * Returns the SQL IN clause for a int array. The IN clause consists of a list of up to 1000 values.
     * 
     * @param intArr the int array
     * @return an array of Strings wit the IN clauses
     */
    static public String[] getInClauses( IntArray intArr )
    {
    	return getInClauses( intArr, 1 );
    }

    /**
     * Returns the SQL IN clause for the given int array for tuples of the given size.
     * The IN clause consists of a list of up to 1000 values.
     * 
     * @param intArr the int array
     * @param tupleSize the size of the tuple
     * @return an array of Strings wit the IN clauses
     */
    static public String[] getInClauses( IntArray intArr, int tupleSize )
    {
    	return getInClauses( new IntArrayProvider(intArr), tupleSize, SqlTools.maxInClauseSize );
    }
    
    /**
     * Returns the SQL IN clause for a int array. The IN clause consists of a list of up to 1000 values.
     * 
     * @param intArr the int array
     * @return an array of Strings wit the IN clauses
     */
    static public String[] getInClauses( int[] intArr )
    {
    	return getInClauses( intArr, 1 );
    }

    /**
     * Returns the SQL IN clause for the given int array for tuples of the given size. The IN clause consists of a list of 1000 values.
     * 
     * @param intArr the int array
     * @param tupleSize the size of the tuple
     * @return an array of Strings wit the IN clauses
     */
    static public String[] getInClauses( int[] intArr, int tupleSize )
    {
    	return getInClauses( new IntrinsicIntProvider(intArr), tupleSize, SqlTools.maxInClauseSize );
    }
    
    /**
     * Returns the SQL IN clause for the given int array. The IN clause is divided into a list of IN clauses for up to 1000 values.
     * 
     * @param intArr the int array
     * @return an array of Strings wit the IN clauses
     */
    static public String[] getInClauses( Integer[] intArr )
    {
    	return getInClauses( intArr, 1 );
    }

    /**
     * Returns the SQL IN clause for the given int array for tuples of the given size. The IN clause consists of a list of 1000 values.
     * 
     * @param intArr the int array
     * @param tupleSize the size of the tuple
     * @return an array of Strings wit the IN clauses
     */
    static public String[] getInClauses( Integer[] intArr, int tupleSize )
    {
	    return getInClauses( new IntegerProvider(intArr), tupleSize, SqlTools.maxInClauseSize );
    }
    
    /**
     * Returns the SQL IN clause for the given int array. The IN clause is divided into a list of IN clauses for a maximum size (for example limitation of IN parameters or limitation of parser stack size)
     * 
     * @param intArr the int array
     * @param tupleSize the size of the tuple
     * @param maxSize the maximum size of a tuple (for example for a limited IN parameter size)
     * @return an array of Strings wit the IN clauses
     */
    private static String[] getInClauses(IIntArrProvider intArr, int tupleSize, int maxSize)
	{
		// Reads the flat array in groups of tupleSize. [1,2,3,4,5] with tupleSize 2 and maxSize 2
		// gives "((1,2), (3,4))" and "((5))". The last group may be short.
		List<String> result = new ArrayList<>();
		StringBuilder str = new StringBuilder();
		int count = 0;
		// A tuple size of zero or below falls back to single values.
		if(tupleSize<=0) tupleSize = 1;
		
		for (int i=0; (intArr != null) && (i < intArr.size()); i = i+tupleSize)
		{
			if(str.isEmpty()) str.append('(');
			// The separator here is ", ", while the object-based version uses ",".
			if(count>0) str.append(", ");
			if(tupleSize>1) str.append('(');
			for(int j=0; (j<tupleSize) && (i+j < intArr.size()); j++)
			{	if(j>0) str.append(',');
				str.append(intArr.get(i+j));
			}
			if(tupleSize>1) str.append(')');
			count++;
			// Uses >=, so a maxSize of 0 or below puts every tuple in its own list, unlike the
			// object-based version.
			if (count >= maxSize)
			{
				str.append(')');
				result.add( str.toString() );
				count = 0;
				str.setLength(0);
			}
		}
		
		if(!str.isEmpty())
		{
			str.append(')');
			result.add( str.toString() );
		}  
		return result.toArray(String[]::new);
	}

    /**
     * Returns the SQL IN clauses for the given String array. The IN clause is divided into a list of IN clauses for a max size
     * 
     * @param strArr the String array
     * @return an array of Strings wit the IN clauses
     */
    static public String[] getInClauses( String[] strArr )
    {
    	return getInClauses( strArr, StringDescriptor.getDefault(), SqlTools.maxInClauseSize );
    }

    
    /**
     * Set a bit flag.
     *
     * @param dbVendor Current database vendor.
     * @param flagFieldName Name of field.
     * @param flagValue Flag value.
     *
     * @return SQL text.
     *
     **/
	static public String setBitFlag( DbVendor dbVendor, String flagFieldName, int flagValue)
	{
		// The field name and value go into the SQL text unquoted, for example "flags = flags | 4".
		String result = flagFieldName +" = ";

		// Oracle and H2 use BITAND. For non-negative values, f + v - BITAND(f, v) equals f | v:
		// f=5, v=2 gives 7, and f=7, v=2 stays 7.
		if (dbVendor.equals( DbVendor.ORACLE ) || dbVendor.equals( DbVendor.H2 ))
			result = result+flagFieldName+" + "+flagValue+" - "+BITAND+flagFieldName+", "+flagValue+" )";
		else
			result = result+flagFieldName+" | "+flagValue;
		
		return result;
	}

    
    /**	
     * Remove a bit flag.
     *
     * @param dbVendor Current database vendor.
     * @param flagFieldName Name of field.
     * @param flagValue Flag value.
     *
     * @return SQL text.
     *
     **/
	static public String removeBitFlag( DbVendor dbVendor, String flagFieldName, int flagValue)
	{
		String result = flagFieldName +" = ";

		// (0 - v) - 1 is ~v in two's complement, so the bits of v are cleared: f=7, v=4 gives
		// BITAND(7, -5) = 3.
		if (dbVendor.equals( DbVendor.ORACLE ) || dbVendor.equals( DbVendor.H2 ))
			result = result+BITAND+flagFieldName+", ( 0 - "+flagValue+" ) - 1 )";
		else
			result = result+flagFieldName+" & ~"+flagValue;
		
		return result;
	}
    
 
    /**
     * Check if a bit flag is set.
     *
     * @param dbVendor Current database vendor.
     * @param flagFieldName Name of field.
     * @param flagValue Flag value.
     *
     * @return SQL text.
     *
     **/
	static public String isBitFlag( DbVendor dbVendor, String flagFieldName, int flagValue)
	{
		// True when any bit of flagValue is set in the field, not necessarily all of them.
		if (dbVendor.equals( DbVendor.ORACLE ) || dbVendor.equals( DbVendor.H2 ))
			return BITAND+flagFieldName+", "+flagValue+" ) != 0";
		else
			return "( "+flagFieldName+" & "+flagValue+" ) != 0";

	}
	
 
    /**
     * Check if a bit flag is not set.
     *
     * @param dbVendor Current database vendor.
     * @param flagFieldName Name of field.
     * @param flagValue Flag value.
     *
     * @return SQL text.
     *
     **/
	static public String isNotBitFlag( DbVendor dbVendor, String flagFieldName, int flagValue)
	{
		// True only when none of flagValue's bits are set.
		if (dbVendor.equals( DbVendor.ORACLE ) || dbVendor.equals( DbVendor.H2 ))
			return BITAND+flagFieldName+", "+flagValue+" ) = 0";
		else
			return "( "+flagFieldName+" & "+flagValue+" ) = 0";

	}
	


}
