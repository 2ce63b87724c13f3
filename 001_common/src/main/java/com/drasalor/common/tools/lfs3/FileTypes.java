/*
 * Maps each short file-type code string to an enum constant. The code is held in the public field
 * name, and getEnum turns a code back into its constant.
 */
package com.drasalor.common.tools.lfs3;

/* Define for the file types:																		 */

public enum FileTypes {
	TYPE_HIRES("hires"),
	TYPE_PREV("prev"),
	TYPE_UPREV("uprev"),
	TYPE_DOC("doc"),
	TYPE_COR("cor"),
	TYPE_TEMPL("templ"),
	TYPE_AUXIL("auxil"),
	TYPE_RAWPRF("rawprf"),
	TYPE_MEDJOB("medjob"),
	TYPE_APP("app"),	
	TYPE_DOCPRV("docprv"),
	TYPE_FPO("fpo"),
	TYPE_WORDER("worder"),
	TYPE_DPRHIG("dprhig"),
	TYPE_DPRLOW("dprlow"),
	TYPE_DOCEXP("docexp"),	
	TYPE_REPORT("report"),
	TYPE_TDOIEX("tdoiex"),
	TYPE_IDOIEX("idoiex"),	
	TYPE_SNPSHT("snpsht"),	
	TYPE_CORDOC("corswf"),
	TYPE_ASSIMP("assimp"),
	TYPE_CUSLOG("cuslog"),
	TYPE_CSSSWF("cssswf"),
	TYPE_USERAVATAR("avatar"),
	TYPE_OBJECT_ATTACHMENT("oat"),
	TYPE_PROJECT_VARIANT_PDF("varpdf"),
	TYPE_SWITCHOUT("swoswf"),		// switch output cmswf 
	TYPE_CUSTOMIZED("custom"),
	TYPE_STANDARD_EXPORT_XLT("expxlt"),
	TYPE_SNPJPG("snpjpg"),
	TYPE_TMPSTB("tmpstb"),
	TYPE_DIV("div"),
	
	TYPE_POS_PDF("pospdf"),

	TYPE_POS_PNG("pospng"),

	TYPE_POS_JPG("posjpg")
	;

	public final String name;
	
	FileTypes(String name) {
		this.name = name;
	}
	
	/**
	 * Cached once because values() returns a fresh array on every call.
	 */
	private static final FileTypes[] enums = FileTypes.values();
	/**
	 * Linear, case-sensitive search by code, not by constant name. For example, "corswf" yields
	 * TYPE_CORDOC. An unknown or null code returns null.
	 */
	public static FileTypes getEnum(String name) {
		for (FileTypes teh : enums) {
			if (teh.name.equals(name))
				return teh;
		}
		return null;
	}
	
}
