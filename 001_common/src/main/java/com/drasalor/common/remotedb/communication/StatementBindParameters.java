/*
 * Holds one DbBinding per parameter marker of a statement, where a null entry marks a position
 * with no binding, and sends or receives their values. write turns each non-null binding into a
 * DBInputBindings entry chosen by its type code, at position index plus one, then writes them all
 * with an extended flag set when any binding is an output parameter. read walks the same list and
 * fills values into the stored bindings, so the reader's list must have the same layout as the
 * writer's. The constructor and getBindings copy each binding, so callers and this object never
 * hold the same DbBinding objects.
 */
package com.drasalor.common.remotedb.communication;

import com.drasalor.common.remotedb.util.DBInputBindings;
import com.drasalor.common.remotedb.util.DBTypes;
import com.drasalor.common.tools.database.DbBinding;
import com.drasalor.common.tools.jdbc.TypeMapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the bind parameters of a SQL statement.
 * 
 * The list given to the constructor must not be <code>null</code> but may contain <code>null</code> values.
 */
public class StatementBindParameters implements Header
{
	/** A sequence of bindings corresponding to the SQL statement's parameter markers ('?') */
	private final List<DbBinding> bindings;
	/**
	 * Counts only non-null entries, e.g. a list of binding, null, binding gives 2, while the list
	 * still has 3 positions.
	 */
	private final short bindCount;
	
	/**
	 * Constructor
	 * 
	 * @param bindings The bindings (one per parameter marker) of the SQL statement
	 */
	public StatementBindParameters(final List<DbBinding> bindings)
	{
		// create a deep-copy of the bindings list
		this.bindings = createDeepCopy(bindings); 
		
		short nBindings = 0;
		for (final DbBinding binding : this.bindings)
			if (binding != null)
				++nBindings;
		
		this.bindCount = nBindings;
	}
	
	/**
	 * Null entries are kept in place so each position still lines up with its marker; a null list
	 * fails at bindings.size().
	 */
	private static List<DbBinding> createDeepCopy(final List<DbBinding> bindings) 
	{
		final List<DbBinding> result = new ArrayList<DbBinding>(bindings.size());
		
		for (final DbBinding binding : bindings)
		{
			if (binding != null)
				result.add(new DbBinding(binding));
			else
				result.add(null);
		}
		
		return result;		
	}

	@Override
	public short getCommandId() 
	{
		return 1;
	}
	
	public short getBindCount()
	{
		return bindCount;
	}
	
	/* (non-Javadoc)
	 * @see com.drasalor.common.remotedb.communication.Header#write(java.io.DataOutputStream)
	 */
	@Override
	public void write(DataOutputStream output) throws IOException 
	{
		// Turned on by any output parameter and passed to rdbBindings.write.
		boolean extendedFlags = false;
		final DBInputBindings rdbBindings = new DBInputBindings();
		final int n = bindings.size();
		for (int i = 0; i < n; ++i)
		{
			final DbBinding binding = bindings.get(i);
			if (binding != null)
			{
				// Null entries still use up an index, so for binding, null, binding the two values
				// are bound at 1 and 3.
				final short bindIndex = (short)(i + 1); // first parameter is 1, not 0
				// Only bindNULL uses this type; value bindings pick their bind call from the type
				// code below.
				final short rdbType = rdbTypeFromComoType(binding.getType());
				
				if (binding.isNull())
					rdbBindings.bindNULL(bindIndex, rdbType);
				else
				{
					switch (binding.getType())
					{
						case 1:
							rdbBindings.bindRDbSmallInt(bindIndex, binding.getShort());
							break;
						case 2:
							rdbBindings.bindRDbInteger(bindIndex, binding.getLong());
							break;
						case 16:
							rdbBindings.bindRDbBigInt(bindIndex, binding.getLongLong());
							break;
						case 12:
							rdbBindings.bindRDbNumeric(bindIndex, binding.getNumber());
							break;
						case 3:
							rdbBindings.bindRDbReal(bindIndex, binding.getFloat());
							break;
						case 4:
							rdbBindings.bindRDbDouble(bindIndex, binding.getDouble());
							break;
						// Codes 5 and 14 are both sent as varchar; a code not listed binds no
						// value.
						case 5:
						case 14:
							rdbBindings.bindRDbVarChar(bindIndex, binding.getString());
							break;
						case 6:
							// The java.util dates are converted by their millisecond value into
							// the java.sql types the bind calls take.
							rdbBindings.bindRDbDate(bindIndex, sqlDateFromJavaDate(binding.getDate()));
							break;
						case 7:
							rdbBindings.bindRDbTime(bindIndex, sqlTimeFromJavaDate(binding.getTime()));
							break;
						case 8:
							rdbBindings.bindRDbTimestamp(bindIndex, sqlTimestampFromJavaDate(binding.getDateTime()));
							break;
						case 9:
							rdbBindings.bindRDbVarBinary(bindIndex, binding.getBlob());
							break;
						default:
							break;
					}
				}
				
				// Direction flags are set for null and value bindings alike.
				final DBInputBindings.BindParam bindParam = rdbBindings.getBindParameter(bindIndex);
				bindParam.setOutputParam(binding.isOutputParameter());
				bindParam.setInputParam(binding.isInputParameter());
				if (binding.isOutputParameter())
					extendedFlags = true;
			}
		}
		rdbBindings.write(output, extendedFlags);
	}

	private static short rdbTypeFromComoType(int comoType) 
	{
		return DBTypes.JdbcToRDbType(TypeMapper.getJdbcType(comoType), 0, 0);
	}

	private static java.sql.Date sqlDateFromJavaDate(final java.util.Date javaDate)
	{
		return new java.sql.Date(javaDate.getTime());
	}

	private static java.sql.Time sqlTimeFromJavaDate(final java.util.Date javaDate)
	{
		return new java.sql.Time(javaDate.getTime());
	}

	private static java.sql.Timestamp sqlTimestampFromJavaDate(final java.util.Date javaDate)
	{
		return new java.sql.Timestamp(javaDate.getTime());
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.remotedb.communication.Header#read(java.io.DataInputStream)
	 */
	@Override
	public void read(DataInputStream input) throws IOException 
	{
		// Uses the list index from 0 directly, unlike write's index plus one, since it only walks
		// the list.
		final short n = (short)bindings.size();
		for (short bindIndex = 0; bindIndex < n; ++bindIndex)
		{
			final DbBinding binding = bindings.get(bindIndex);
			if (binding != null)
			{
				// status byte; a value follows only for status 0
				final byte isNull = DBTypes.readRDbTinyInt(input);
				// Status 2 and 1 set the null state without reading a value; only 0 reads a value
				// by type, and any other status leaves the binding unchanged and reads nothing.
				if (isNull == 2)
					binding.setNull(false);
				else if (isNull == 1)
					binding.setNull(true);
				else if (isNull == 0)
				{
					switch (binding.getType())
					{
						case 1:
							binding.setShort(DBTypes.readRDbSmallInt(input));
							break;
						case 2:
							binding.setLong(DBTypes.readRDbInteger(input));
							break;
						case 16:
							binding.setLongLong(DBTypes.readRDbBigInt(input));
							break;
						case 12:
							binding.setNumber(DBTypes.readRDbNumeric(input));
							break;
						case 3:
							binding.setFloat(DBTypes.readRDbReal(input));
							break;
						case 4:
							binding.setDouble(DBTypes.readRDbDouble(input));
							break;
						case 5:
						case 14:
							binding.setString(DBTypes.readRDbVarChar(input));
							break;
						case 6:
							binding.setDate(DBTypes.readRDbDate(input));
							break;
						case 7:
							binding.setTime(DBTypes.readRDbTime(input));
							break;
						case 8:
							binding.setDateTime(DBTypes.readRDbTimestamp(input));
							break;
						case 9:
							binding.setBlob(DBTypes.readRDbVarBinary(input, 0));
							break;
						default:
							break;
					}
				}
			}
		}
	}

	public List<DbBinding> getBindings()
	{
		// Hands out copies so callers cannot change the stored bindings.
		return createDeepCopy(bindings);
	}
	
	/**
	 * Replaces each binding by a fresh one keeping only its type and input/output flags, dropping
	 * values; null positions stay null.
	 */
	public void clearValues()
	{
		final List<DbBinding> cleared = new ArrayList<DbBinding>();
		for (DbBinding binding : bindings)
		{
			if (binding != null)
				cleared.add(new DbBinding(binding.getType(), binding.isInputParameter(), binding.isOutputParameter()));
			else
				cleared.add(null);
		}
		
		// The list is changed in place, as the field is final; the new entries are built first so
		// the old ones are still readable while copying.
		bindings.clear();
		bindings.addAll(cleared);
	}
}
