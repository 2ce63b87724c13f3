/*
 * Captures one bind value and its parameter index so the value can be applied to an SQLAccess
 * later. Values are created through the typed static bind factories, which also pick the SQL type
 * used if the value is null. bindValue applies them by dispatching on the value's runtime type.
 * The index can be changed after creation with setIndex before binding.
 */
package com.drasalor.common.tools.database;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.types.Types;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.Date;

public class SQLBinding<T> {
	  /**
	   * Byte arrays and files are wrapped in these holders so that bindValue can tell a byte array
	   * from a file by type.
	   */
	  private static class SQLByteArray {
	    public final byte[] value;
		    public SQLByteArray(final byte[] value) {
	      this.value = value;
		    }
		  }
	  private static class SQLFile {
	    public final File file;
		    public SQLFile(final File file) {
	      this.file = file;
		    }
		  }
	private T value = null;
	private int index = 0;
	/** Types code of a null value. */
	private final int nullType;

	/**
	 * Without an explicit type, a null value is bound as Types.DB_STRING.
	 */
	private SQLBinding(final int idx, final T value) {
		this(idx, value, Types.DB_STRING);
	}

	private SQLBinding(final int idx, final T value, final int nullType) {
		this.value = value;
		index = idx;
		this.nullType = nullType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(final int index) {
		this.index = index;
	}

	/**
	 * True for Long as well as for Short and Integer.
	 */
	public boolean IsShortOrInteger() {
		return value instanceof Short || value instanceof Integer || value instanceof Long;
	}

	/**
	 * Gives the decimal text of integral values only, e.g. bind(3, 42L) yields "42"; any other
	 * value type gives null.
	 */
	public String getStringValue() {
		String result = null;

		if (value instanceof Short shortVal) {
			result = String.valueOf(shortVal);
		} else if (value instanceof Integer intVal) {
			result = String.valueOf(intVal);
		} else if (value instanceof Long longVal) {
			result = String.valueOf(longVal);
		}

		return result;
	}

	/**
	 * Dispatches on the runtime type of the value, calling the SQLAccess bind overload of the
	 * matching type at the stored index.
	 */
	public void bindValue(final SQLAccess sqlAccess) throws ComoException {
		if (value instanceof Short shortVal) {
			sqlAccess.bind(index, shortVal.shortValue());
		} else if (value instanceof Integer intVal) {
			sqlAccess.bind(index, intVal.intValue());
		} else if (value instanceof Long longVal) {
			sqlAccess.bind(index, longVal.longValue());
		} else if (value instanceof Double doubleVal) {
			sqlAccess.bind(index, doubleVal.doubleValue());
		} else if (value instanceof Float floatVal) {
			sqlAccess.bind(index, floatVal.floatValue());
		} else if (value instanceof String stringVal) {
			sqlAccess.bind(index, stringVal);
		} else if (value instanceof Date dateVal) {
			sqlAccess.bind(index, dateVal);
		} else if (value instanceof BigDecimal decimalVal) {
			sqlAccess.bind(index, decimalVal);
		} else if (value instanceof SQLByteArray byteArray) {
			sqlAccess.bind(index, byteArray.value);
		} else if (value == null) {
			sqlAccess.bindNull(index, nullType);
		} else if (value instanceof SQLFile fileValue) {
		    // The file is read only now, when the binding is applied, into an array sized by
		    // available(). Any failure, including a ComoException from bind, is rethrown wrapped
		    // in a RuntimeException.
		    DataInputStream dis = null;
		    byte[] bytes = null;
		    try {
		    dis = new DataInputStream(new FileInputStream (fileValue.file));
				bytes = new byte[dis.available()];
				dis.read(bytes, 0, dis.available());
				sqlAccess.bind(index, bytes);
				dis.close();
			} catch (final Throwable e) {
				throw new RuntimeException(e);
			}

		} else {
			throw new RuntimeException("Unsupported bind value type (" + value.getClass().getCanonicalName() + ")");
		}
	}

	/**
	 * One factory per supported type. Only Date and BigDecimal record their own null type; all
	 * others use DB_STRING.
	 */
	public static SQLBinding<Short> bind(final int idx, final short value) {
		return new SQLBinding<>(idx, value);
	}

	public static SQLBinding<Integer> bind(final int idx, final int value) {
		return new SQLBinding<>(idx, value);
	}

	public static SQLBinding<Long> bind(final int idx, final long value) {
		return new SQLBinding<>(idx, value);
	}

	public static SQLBinding<Double> bind(final int idx, final double value) {
		return new SQLBinding<>(idx, value);
	}

	public static SQLBinding<Float> bind(final int idx, final float value) {
		return new SQLBinding<>(idx, value);
	}

	public static SQLBinding<String> bind(final int idx, final String value) {
		return new SQLBinding<>(idx, value);
	}

	public static SQLBinding<Date> bind(final int idx, final Date value) {
		return new SQLBinding<>(idx, value, Types.DB_DATETIME);
	}

	public static SQLBinding<BigDecimal> bind(final int idx, final BigDecimal value) {
		return new SQLBinding<>(idx, value, Types.DB_NUMBER);
	}

	/**
	 * The array is stored by reference in the holder, not copied here.
	 */
	public static SQLBinding<SQLByteArray> bind(final int idx, final byte[] value) {
		return new SQLBinding<>(idx, new SQLByteArray(value));
	}

	public static SQLBinding<SQLFile> bind(final int idx, final File value) {
		return new SQLBinding<>(idx, new SQLFile(value));
	}
}
