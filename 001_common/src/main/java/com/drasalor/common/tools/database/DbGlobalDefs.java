package com.drasalor.common.tools.database;

import com.drasalor.common.tools.config.ConfigTool;

import java.util.Observable;

/**
 * Globale Properties, die als System-Properties der VM abgelegt werden, z.B. um komprimierte Blobs zu
 * aktivieren.
 */
public class DbGlobalDefs {

	/**
	 * Keeps the flags as JVM system properties and notifies observers with the property name on
	 * each real change.
	 */
	private static class DbGlobalProperties extends Observable {
		
		public boolean isProperty( String propertyName ) {
			String value = System.getProperty( propertyName );
			return ConfigTool.readBool(value, false);
		}

		public void setProperty( String propertyName, boolean value ) {
			// XOR: writes and notifies only when the new value differs from the current reading,
			// so repeated sets stay silent.
			if ( value ^ isProperty(propertyName) ) {
				// Stored as "y" or "n", which isProperty reads back through ConfigTool.readBool.
				System.setProperty( propertyName, value ? "y" : "n" );
				setChanged(); // Observable setzen
				notifyObservers(propertyName);
			}
		}
	}
	
	/** Property die aktiviert, dass BLOBs komprimiert geschrieben werden */
	public static final String BLOB_COMPRESSION = "com.drasalor.lago.blob.compression";

	/** Property die aktiviert, dass BLOBs kompakt geschrieben werden */
	public static final String BLOB_COMPACT = "com.drasalor.lago.blob.compact";

	public static boolean isProperty( String propertyName ) {
		return props.isProperty( propertyName );
	}

	/**
	 * Package-private, so only this package fires notifications. A System.setProperty call made
	 * elsewhere changes the value without notifying anyone.
	 */
	static void setProperty( String propertyName, boolean value ) {
		props.setProperty( propertyName, value );
	}
	
	private static final DbGlobalProperties props = new DbGlobalProperties();
	
	/** hiermit kann auf die globalen Eigenschaften zugegriffen werden.
	 * Die Getter liefen direkt auf die "java.util.Properties" der VM, mit den Settern kann aber nur gesetzt werden, wenn gleichzeitig ein Observable alarm auslöst.
	 * @return ein Observable, dessen Setter bei Änderungen auf diesen Properties alarm auslöst */
	public static Observable getObservable() {
		return props; 
	}
	
	private DbGlobalDefs() { }

}
