/*
 * Implements IResPackageTree for JAR input: its constructor throws a RuntimeException, and every
 * lookup method returns null.
 */
package com.drasalor.common.tools.nls.verifier;

public class JarPackageTree implements IResPackageTree {
	
	JarPackageTree() {
		throw new RuntimeException("Jar package tree not implemented yet.");
	}

	public String[] getPackageNames(String packageName) {
		return null;
	}

	public String[] getClassNames(String packageName) {
		return null;
	}

	public String[] getResBundleNames(String packageName) {
		return null;
	}
}
