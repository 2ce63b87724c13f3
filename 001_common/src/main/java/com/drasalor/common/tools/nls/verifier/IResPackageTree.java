/*
 * Queries a resource package tree for subpackages, classes and bundle files by dotted name.
 */
package com.drasalor.common.tools.nls.verifier;

public interface IResPackageTree {
	public String[] getPackageNames(String packageName);
	public String[] getClassNames(String packageName);
	public String[] getResBundleNames(String packageName);
}
