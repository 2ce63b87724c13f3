package com.drasalor.common.tools.sql;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.message.CMMessageFormat;
import com.drasalor.common.tools.misc.FileTools;

import java.nio.charset.StandardCharsets;

/**
 * Loads SQL statements from JAR resources. The SQL resource file names can be used on the construction of SqlBatches. 
 *
 */
public class SqlResource
{
	/**
	 * Loads a single SQL statement from a JAR resource.
	 * 
	 * @param clazz the context (class) for the resource loading
	 * @param resName the name of the resource
	 * @return a String representing the resource in UTF-8
	 * @throws ComoException in case the resource could not be loaded
	 */
	static public String get( Class<?> clazz, String resName ) throws ComoException
	{
        // Resolves resName relative to clazz. A null result means the resource was not found and
        // becomes a ComoException with FILE_NOT_FOUND_EXCEPTION.
        byte[] sql = FileTools.readToByteBuffer( clazz, resName );
        if (sql == null)
        {
			throw new ComoException(CMMessageFormat.format( "SQL resource missing: {0}", resName )
									, ErrorType.FILE_NOT_FOUND_EXCEPTION );
        }
        // The bytes are always decoded as UTF-8, whatever the platform charset.
        return new String( sql, StandardCharsets.UTF_8 );
	}
	
	/**
	 * Static methods only, so no instances.
	 */
	private SqlResource()
	{
	}

}
