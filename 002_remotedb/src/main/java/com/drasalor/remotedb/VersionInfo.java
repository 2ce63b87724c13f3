package com.drasalor.remotedb;

/**
 * A class encapsulating version info of a RemoteDB package. Importantly, the
 * {@link #toString()} method is overriden to show detailed version info of the
 * enclosing package.
 */
public class VersionInfo {
	//━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━
	///////////////////////////////////////////////////////////
	// Attributes
	private final Package thePackage;

	//━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━
	//***********************************************************
	// NAME: ~
	/**
	 * Construct a new VersionInfo object.
	 */
	public VersionInfo() throws Error {
		// getPackage() can return null when the class loader defined no package for this class.
		// The constructor refuses to build in that case, so the other methods use thePackage
		// without a null check.
		thePackage = getClass().getPackage();
		if (thePackage == null) {
			throw new Error("Could not load package for class " + getClass().getName() + "!");
		}
	}

	//━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━
	///////////////////////////////////////////////////////////
	// Methods

	//***********************************************************
	// NAME: getVersion
	/**
	 * Retrieve the version string for the implementation of the enclosing
	 * package.
	 *
	 * @return the version string for the enclosing package
	 */
	// --------------------------------------------------------‥‥‥
	public String getVersion() {
		// This value comes from the jar manifest and is null when the manifest does not set it.
		// Callers that concatenate it will get the text "null".
		return thePackage.getImplementationVersion();
	}

	//***********************************************************
	// NAME: getInfo
	/**
	 * Retrieve detailed version info for the enclosing package.
	 *
	 * @return the version info for the enclosing package
	 */
	// --------------------------------------------------------‥‥‥
	public String getInfo() {
		// Every attribute that is not set prints as "null" through string concatenation. The
		// leading newline starts the block on a fresh line when it is appended to a log message.
		return "\nVersion info for package:\t"  + thePackage.getName() + "\n" +
			"Specification title:\t\t"      + thePackage.getSpecificationTitle() + "\n" +
			"Specification vendor:\t\t"     + thePackage.getSpecificationVendor() + "\n" +
			"Specification version:\t\t"    + thePackage.getSpecificationVersion() + "\n" +
			"Implementation title:\t\t"     + thePackage.getImplementationTitle() + "\n" +
			"Implementation vendor:\t\t"    + thePackage.getImplementationVendor() + "\n" +
			"Implementation version:\t\t" + thePackage.getImplementationVersion();
	}


	//***********************************************************
	// NAME: toString
	/**
	 * The {@code toString()} methode is overriden to show detailed
	 * version info, as available via {@link #getInfo()}.
	 *
	 * @return detailed version info
	 */
	// --------------------------------------------------------‥‥‥
	@Override
	public String toString() {
		return getInfo();
	}
}
