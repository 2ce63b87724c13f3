/*
 * Static helpers around DrlDumper. They create a PackageDescr from a ContextID and dump a
 * PackageDescr as DRL text, either whole or with the package line cut off.
 */
package com.drasalor.common.rules.drools;

import com.drasalor.common.rules.ContextID;

import org.drools.lang.DrlDumper;
import org.drools.lang.descr.PackageDescr;

public class DroolsHelper {
	
	/**
	 * The first semicolon in the dump is taken to close the package declaration.
	 */
	private static final String PACKAGE_DECLARATION_SEPARATOR = ";";
	
	/**
	 * Returns all the rules within a {@link PackageDescr} as String
	 * omitting the first line that includes the package declaration.
	 * 
	 * @param packageDescr
	 * @return
	 */
	public static String getRulesPart(PackageDescr packageDescr){
		String retval = null;
		DrlDumper drlDumper = new DrlDumper();
		String packageDump = drlDumper.dump(packageDescr);
		// For example, a dump of "package p;\nrule ..." gives "\nrule ...". When there is no
		// semicolon, the whole dump is returned.
		int indexOf = packageDump.indexOf(PACKAGE_DECLARATION_SEPARATOR);
		if(indexOf != -1){
			retval = packageDump.substring(indexOf + 1);
		}else{
			retval = packageDump;
		}
		return retval;
	}
	
	protected static PackageDescr createPackageDescr(ContextID contextID){
		PackageDescr retval = null;
		// A null ContextID yields null instead of a descriptor.
		if(contextID != null){
			retval = new PackageDescr(contextID.getId());
		}
		return retval;
	}
	
	protected static String convertPackageDescr(PackageDescr packageDescr){
		String retval = null;
		// A null descriptor gives a null string, and no dumper is created.
		if(packageDescr != null){
			DrlDumper dumper = new DrlDumper();
			retval = dumper.dump(packageDescr);
		}
		return retval;
	}

}
