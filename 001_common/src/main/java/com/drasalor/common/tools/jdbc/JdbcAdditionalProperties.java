package com.drasalor.common.tools.jdbc;

import com.drasalor.common.tools.misc.ApplicationId;
import com.drasalor.common.tools.misc.LagoVersion;

/**
 * 
 * Class in order to put additional properties into the Connection Properties
 * object which is passed to JdbcDb.connectDatabase().
 * 
 * 
 */
public class JdbcAdditionalProperties {
	/**
	 * Keys in the connection properties. DeepLogging.addConnectionTime extends the CLIENT_INFO
	 * value.
	 */
	public static final String ORACLE_PROPERTY_PROGRAM = "v$session.program";
	public static final String ORACLE_PROPERTY_CLIENTINFO = "CLIENT_INFO";
	private static final String LAGOUSER = "lagoUser";

	public static String getProgram(ApplicationId program, LagoVersion version) {
		return program.getName() + ' ' + version.toString();
	}

	public static String getProgram(ApplicationId program, String version) {
		return program.getName() + ' ' + version;
	}
	
	public static String getClientInfo(String lagoUser) {
		// getClientInfo("x") gives "lagoUser=x;". The trailing semicolon lets further key=value
		// pairs be appended.
		return LAGOUSER + '=' + lagoUser + ';';
	}
}
