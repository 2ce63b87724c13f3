package com.drasalor.common.tools.misc;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Operating system toolkit. It covers functions and information which are
 * by definition system dependent.
 *
 */
public class SystemTools {
	
	/**
	 * Retrieves the enum element describing the current operating system the
	 * JVM is running in.
	 * 
	 * @return the operating system description
	 */
	public static OS getOperatingSystem() {
		return OS.getEnum( System.getProperty( "os.name" ) );
	}
	
	/**
	 * Appends system information to the given string buffer.
	 * 
	 * @param buffer
	 *            string buffer to append to; if <code>null</code> a new instance
	 *            of <code>StringBuilder</code> will be created
	 * @return the string buffer containing the system information (e.g. for
	 *         logging), if called without string buffer the return value must be
	 *         used
	 */
	public static StringBuilder appendSysInfo( StringBuilder buffer ) {
		// With a null buffer the text exists only in the returned builder.
		if ( buffer == null )
			buffer = new StringBuilder();
		Runtime runtime = Runtime.getRuntime();
		// Every line starts with '\n', so the text begins with a line break. Properties that are
		// not set are left out entirely.
		appendPropertyValue( "Java Version      : ", "java.version", buffer );
		appendPropertyValue( "JVM Version       : ", "java.vm.version", buffer );
		appendPropertyValue( "JVM Name          : ", "java.vm.name", buffer );
		appendPropertyValue( "JVM Vendor        : ", "java.vm.vendor", buffer );
		appendPropertyValue( "OS Name           : ", "os.name", buffer );
		appendPropertyValue( "OS Version        : ", "os.version", buffer );
		appendPropertyValue( "OS Architecture   : ", "os.arch", buffer );
		buffer.append( "\nNumber of CPUs    : " ).append( runtime.availableProcessors() );
		appendPropertyValue( "Java Class Path   : ", "java.class.path", buffer );
		appendPropertyValue( "Java Library Path : ", "java.library.path", buffer );
		appendMemInfo( buffer );
		return buffer;
	}
	
	/**
	 * Appends memory information to the given string buffer.
	 * 
	 * @param buffer
	 *            string buffer to append to; if <code>null</code> a new instance
	 *            of <code>StringBuilder</code> will be created
	 * @return the string buffer containing the memory information (e.g. for
	 *         logging)
	 */
	public static StringBuilder appendMemInfo( StringBuilder buffer ) {
		if ( buffer == null )
			buffer = new StringBuilder();
		final Runtime runtime = Runtime.getRuntime();
		// German number format
		final NumberFormat formatter = NumberFormat.getNumberInstance( Locale.GERMAN );
		final long free = runtime.freeMemory();
		final long max = runtime.maxMemory();
		// Values are read one after another, so they are not an atomic snapshot. "In use" is total
		// minus free: 512 MB allocated with 200 MB free shows 312 MB.
		final long total = runtime.totalMemory();
		// Locale.GERMAN groups digits with dots, e.g. 1073741824 is printed as 1.073.741.824.
		buffer.append( "\nMemory available for the JVM : " )
				.append( formatter.format( max ) ).append( " bytes" )
				.append( "\nMemory allocated by the JVM  : " )
				.append( formatter.format( total ) ).append( " bytes" )
				.append( "\nMemory in use by objects     : " )
				.append( formatter.format( total - free ) ).append( " bytes" )
				.append( "\nFree memory                  : " )
				.append( formatter.format( free ) ).append( " bytes" );
		return buffer;
	}
	
	private static void appendPropertyValue( String label, String propertyName,
			StringBuilder buffer ) {
		final String propertyValue = System.getProperty( propertyName );
		if ( propertyValue != null )
			buffer.append( '\n' ).append( label ).append( propertyValue );
	}
	
	/**
	 * Creates only the last directory level. The mkdir result is ignored, so an existing folder is
	 * accepted, and a failed creation only shows once the path is used.
	 */
	private static File makeDrasalor(File path) {
		path = new File(path, "appvendor");
		path.mkdir();
		return path;
	}
	
	private static File makeApp(File path, ApplicationId app) {
		String appName = app.getCanonicalName();
		// add the architecture to the app folder name
		String arch = System.getProperty("os.arch");
		// Any os.arch ending in "64", such as "amd64" or "aarch64", maps to "x86_64"; everything
		// else maps to "x86". 64-bit and 32-bit JVMs therefore get separate folders.
		if(arch.endsWith("64")) arch = "x86_64";
		else arch = "x86";
		path = new File(path, appName + "_" + arch);
		path.mkdir();
		return path;
	}
	
	/**
	 * Base path Windows: {user home}/AppData/Roaming/{vendor}
	 * Base path Mac: {user home}/Library/Preferences/{vendor}
	 * Other systems: {user home}/{vendor}
	 * 
	 * @return File to the Preferences base path
	 */
	public static File getPreferencesBasePath() {
		File basePath;
		switch (getOperatingSystem()) {
		case MAC_OS_X: 
			// Only this branch creates the intermediate folder. The other branches need their base
			// to exist already, since makeDrasalor creates just one level.
			basePath = new File(getUserHome(), "Library/Preferences");
			basePath.mkdir();
			break;
		case WINDOWS:
			basePath = new File(getUserHome(), "AppData\\Roaming");
			break;
		default:
			basePath = getUserHome();
			break;
		}
		// On systems other than macOS and Windows, every base is the user home. Preferences, logs
		// and cache then share one vendor folder.
		return makeDrasalor(basePath);
	}
	
	/**
	 * Base path Windows: {user home}/AppData/Roaming/{vendor}/app-name_x86|x86_64
	 * Base path Mac: {user home}/Library/Preferences/{vendor}/app-name_x86|x86_64
	 * 
	 * @return File to the application's Preferences base path
	 */
	public static File getPreferencesBasePath(ApplicationId app) {
		// The vendor folder is created first, then the application folder inside it.
		return makeApp(getPreferencesBasePath(), app);
	}

	/**
	 * Base path Windows: {user home}/AppData/Local/{vendor}
	 * Base path Mac: {user home}/Library/Logs/{vendor}
	 * Other systems: {user home}/{vendor}
	 * 
	 * @return File to the log base folder
	 */
	public static File getLogBasePath() {
		File logPath;
		
		switch (getOperatingSystem()) {
		case MAC_OS_X: 
			logPath = new File(getUserHome(), "Library/Logs");
			break;
		case WINDOWS:
			// Logs and the LocalFileStore cache both resolve to AppData\Local on Windows, so they
			// share the same vendor folder.
			logPath = new File(getUserHome(), "AppData\\Local");
			break;
		default:
			logPath = getUserHome();
			break;
		}
		return makeDrasalor(logPath);
	}

	/**
	 * Base path Windows: {user home}/AppData/Local/{vendor}/app-name_x86|x86_64
	 * Base path Mac: {user home}/Library/Logs/{vendor}/app-name_x86|x86_64
	 * 
	 * @return File to the application's log base folder
	 */
	public static File getLogBasePath(ApplicationId app) {
		return makeApp(getLogBasePath(), app);
	}
	
	
	/**
	 * Base path Windows: {user home}/AppData/Local/{vendor}
	 * Base path Mac: {user home}/Library/Application Support/{vendor}
	 * Other systems: {user home}/{vendor}
	 * 
	 * @return File to the local LocalFileStore cache
	 */
    public static File getLfsCacheBasePath() {
		File cachePath = null;
		switch (getOperatingSystem()) {
		case MAC_OS_X: 
			cachePath = new File(getUserHome(), "Library/Application Support");
			break;
		case WINDOWS:
			cachePath = new File(getUserHome(), "AppData\\Local");
			break;
		default:
			cachePath = getUserHome();
			break;
		}
		return makeDrasalor(cachePath);
    }

	/**
	 * Base path Windows: {user home}/AppData/Local/{vendor}/app-name_x86|x86_64
	 * Base path Mac: {user home}/Library/Application Support/{vendor}/app-name_x86|x86_64
	 * 
	 * @return File to the application's local LocalFileStore cache
	 */
    public static File getLfsCacheBasePath(ApplicationId app) {
		return makeApp(getLfsCacheBasePath(), app);
    }
    
    
    /**
     * @return File representing the user home
     */
    public static File getUserHome() {
        return new File(System.getProperty("user.home"));
    }
}
