/*
 * Maps dotted package and bundle names onto a directory of compiled classes and returns what it
 * finds as dotted names. Each public query picks a FileFilter and passes it to list. list turns
 * the package into a path under classesDir, lists that directory, and converts each result path
 * back to a dotted name, dropping the .class suffix except when listing subpackages.
 */
package com.drasalor.common.tools.nls.verifier;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FilePackageTree implements IResPackageTree {

	private final File classesDir;

	FilePackageTree(File classesDir) {
		this.classesDir = classesDir;
	}

	public String[] getPackageNames(String packageName) {
		return list(packageName, PACKAGES);
	}

	public String[] getClassNames(String packageName) {
		return list(packageName, CLASSES);
	}

	public String[] getResBundleNames(String bundleName) {
		// The bundle's package is everything before the last dot, so "com.x.Msgs" lists directory
		// com/x.
		final String packageName = bundleName.substring(0, bundleName
				.lastIndexOf('.'));

		return list(packageName, new BundleFilter(bundleName));
	}

	private String[] list(String packageName, FileFilter filter) {
		// Example: with classesDir /build/classes and package com.x this lists
		// /build/classes/com/x; the file /build/classes/com/x/Foo.class becomes com/x/Foo.class
		// once the prefix and its separator are cut, then com.x.Foo.
		final String packageDirName = packageName.replaceAll("\\.", getFileSep());
		final String packagePath = classesDir.getAbsolutePath() + getFileSep()
				+ packageDirName;
		final File packageDir = new File(packagePath);

		final File[] files = packageDir.listFiles(filter);
		final List names = new ArrayList(files.length);
		for (int i = 0; i < files.length; i++) {
			String path = files[i].getPath();

			String name = path.substring(classesDir.getAbsolutePath().length() + 1).replaceAll(
					getFileSep(), "\\.");
			// Identity check against the shared constant, since subpackage directory names carry
			// no .class suffix.
			if (filter != PACKAGES) {
				name = name.replace(".class", "");
			}
			names.add(name);
		}

		return (String[]) names.toArray(new String[names.size()]);
	}

	/* 
	 * Returns a suitable the system dependent pattern for the file separator.
	 */
	private static String getFileSep() {
		String sep = File.separator;

		// The result serves both as a regex and as a replacement string, so on Windows the
		// backslash is doubled to match or insert one literal backslash.
		if (!"\\".equals(sep)) {   // UNIX, Linux ...
			return sep;
		} else {   // Windows
			return "\\" + sep; 
		}
	}

	private static final FileFilter PACKAGES = new FileFilter() {
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	};

	private static final FileFilter CLASSES = new FileFilter() {
		public boolean accept(File pathname) {
			if (pathname.isDirectory()) {
				return false;
			}

			final String fileName = pathname.getPath();
			// Rejects any path containing '$', which leaves out nested class files.
			return fileName.indexOf(".class") != -1
					&& fileName.indexOf('$') == -1;
		}
	};

	private class BundleFilter implements FileFilter {

		final String filterPattern1;
		final String filterPattern2;

		BundleFilter(String bundleName) {
			bundleName = bundleName.replaceAll("\\.", getFileSep());

			// Example: com.x.Msgs gives com/x/Msgs. and com/x/Msgs_, which match Msgs.class and
			// locale files such as Msgs_de.class.
			filterPattern1 = bundleName + '.';
			filterPattern2 = bundleName + '_';
		}

		public boolean accept(File pathname) {
			if (pathname.isDirectory()) {
				return false;
			}

			final String fileName = pathname.getPath();
			return (fileName.indexOf(filterPattern1) != -1 || fileName
					.indexOf(filterPattern2) != -1);
		}
	}
}
