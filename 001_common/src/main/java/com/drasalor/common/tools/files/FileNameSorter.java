package com.drasalor.common.tools.files;

import com.drasalor.common.tools.misc.CMComparator;
import com.drasalor.common.tools.misc.LagoSession;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

/**
 * Compares file names using {@link CMComparator}.
 */
public class FileNameSorter implements Comparator<File> {

	private final CMComparator strCmp;

	public FileNameSorter() {
		// This requires a current session to supply the locale.
		this(LagoSession.getCurrent().getLocale());
	}//new FileNameSorter()

	public FileNameSorter(Locale locale) {
		strCmp = new CMComparator(locale);
	}//new FileNameSorter(Locale)

	@Override
	public int compare(File o1, File o2) {
		// Only names are compared, so equally named files in different folders compare as equal.
		return strCmp.compare(o1.getName(), o2.getName());
	}//int compare(File,File)

}//class FileNameSorter
