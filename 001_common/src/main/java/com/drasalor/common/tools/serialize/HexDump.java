/*
 * Logs into a database through JDBC, selects one blob row by fixed keys and prints its bytes as
 * Java source for a byte array constant. The constructor does the whole run in order: login,
 * compile, execute, fetch, dump, end the select, close the cursor and log out. Any exception is
 * printed to standard output instead of being thrown. dumpData also works on its own for any byte
 * array.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.jdbc.JdbcDb;
import com.drasalor.common.tools.types.CMProperties;

/**
 * HexDump starts a database login after which the data of a SZE are loaded
 * and construct a hex dump source which could be copied to a java constant
 * in a testcase.
 */
public class HexDump {

	private static final String username = "dbuser";
	private static final String password = "PASSWORD_PLACEHOLDER";
	private static final String driverClass = "oracle.jdbc.driver.OracleDriver";
	private static final String connectionUrl = "jdbc:oracle:thin:@203.0.113.12:1521:LAGO";

	public HexDump() {
		try {
			JdbcDb login = login();
			SQLAccess sqlAcc = login.getCursor();
			sqlAcc.compile("SELECT bloblob FROM blo WHERE bloobjkeyi = 1298525 AND blotyps = 2 AND blokavkeyi = 0");
			sqlAcc.execute();
			if (sqlAcc.fetch()) {
				byte[] data = sqlAcc.getBlobValue(0);
				dumpData( data );
			}
			sqlAcc.endSelect();
			sqlAcc.close();
			logout(login);
		} catch (Exception error) {
			System.out.println(error);
		}
	}
	
	public static void dumpData( byte[] data ) {
		// A null array is treated as empty, so only the declaration line and the closing brace are
		// printed.
		if ( data == null ) data = new byte[0];
		System.out.println("private static final byte[] dump = new byte[] {");
		for ( int i = 0; i < data.length; i++) {
			boolean skipComma = false;
			// Every fourth byte starts a new output line; that println already carries the
			// separating comma, so skipComma stops a second one, e.g. at i = 4.
			if ( i > 0 && (i % 4) == 0 ) {
				System.out.println(", ");
				skipComma = true;
			}
			
			if ( !skipComma && i > 0 ) {
				System.out.print(", ");
			}
			
			int value = data[i];
			System.out.print(data[i]);
			System.out.print( " /*" );
			if ( value < 0 ) value += 256; 
			System.out.print( value );
			System.out.print(", 0x");
			System.out.print( Integer.toHexString(value) );
			System.out.print( "*/" );
		}
		System.out.println();
		System.out.println("};");
	}
	
	private JdbcDb login() throws ComoException {
		JdbcDb db = new JdbcDb();
		CMProperties properties = new CMProperties();
		// The system properties HexDump.ConnectionURL, HexDump.User and HexDump.Password point
		// the dump at another database.
		properties.setProperty("DriverClass", driverClass);
		properties.setProperty("ConnectionURL", System.getProperty("HexDump.ConnectionURL", connectionUrl));
		db.login(System.getProperty("HexDump.User", username), System.getProperty("HexDump.Password", password), properties);
		return db;
	}

	private void logout(JdbcDb db) throws ComoException {
		db.logout();
	}
	
	public static void main( String[] args ) {
		new HexDump();
	}
}
