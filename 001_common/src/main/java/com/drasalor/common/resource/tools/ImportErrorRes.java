/*
 * Enumerates import error codes and maps each one to a localized message through CMResourceMgr.
 * The static block registers the enum class with the shared manager when the class first
 * initializes. The instance getMessage asks the locale-specific manager for this constant's text.
 * getEnum turns a numeric code back into its constant with a linear search. The static getMessage
 * chains the two steps and returns null for unknown codes.
 */
package com.drasalor.common.resource.tools;

import com.drasalor.common.resource.CMResourceMgr;
import com.drasalor.common.resource.annotation.CMResource;
import com.drasalor.common.resource.annotation.CMText;

import java.util.Locale;

@CMResource
public enum ImportErrorRes {
	
	//	1xx:	file format
	@CMText     LINEPARSER_SYNTAX( 100),
	@CMText     ASSIGNPARSER_SYNTAX( 101),

	//	11x:	database
	@CMText     DATABASE_ERROR( 110),
	@CMText     DATABASE_UNIQUEVIOLATION( 111),
	
	//	12x:	general import
	@CMText     CONFIG_INVALID( 120),
	@CMText     IMPDATA_FIELDCOUNT( 121),
	@CMText     IMPORT_TOOMANYERRORS( 122),
	@CMText     IMPORT_UNSUPPORTED( 123),
	
	//	13x:	data conversion
	@CMText     NUMERIC_CONVERSION( 130),
	@CMText     DATE_CONVERSION( 131),
	@CMText     PRICE_CONVERSION( 132),
	@CMText     BOOL_CONVERSION( 133),
	@CMText     STRING_OVERFLOW( 134),
	@CMText     FIELD_NOTNULL( 135),
	
	//	14x:	menu
	@CMText     MENU_KEY_UNKNOWN( 140),
	@CMText     MENU_ENTRY_INVALID( 141),

	//	15x:	import keys
	@CMText     IMPKEY_EMPTY( 150),
	@CMText     IMPKEY_NOTFOUND( 151),
	@CMText     IMPKEY_DUPLICATE( 152),
	@CMText     IMPKEY_MULTIPLE( 153),
	@CMText     IMPKEY_DIFFER( 154),
	@CMText     EMPTY_REFERENCE( 160),
	@CMText     MISSING_REFERENCE( 161),
	
	// 17x importdata inconsistencies
	@CMText     IMPDATA_INCONSISTENT( 170),
	@CMText     IMPDATA_GLOBALSDIFFER( 171),

	//	2xx:	catalog import
	@CMText     CATALOG_ILLEGALNAME( 200),
	@CMText     CATALOG_LOCKED( 201),
	@CMText     CATALOG_DELETED( 202),

	@CMText     CATVARIANT_DEFNOTFOUND( 210),
	@CMText     ARTTYPE_NOTFOUND( 220),
	@CMText     ELETYPE_NOTFOUND( 221),
	@CMText     ATTRTYPE_NOTFOUND( 222),
	@CMText     ATTRIB_DUPLICATE( 230),
	@CMText     ATTRIB_NAMEEMPTY( 231),
	@CMText     DOCUMENT_PAGERANGEINVAL( 240),
	@CMText     DOCUMENT_PAGECONFLICT( 241),
	@CMText     DOCUMENT_RASTERINVAL( 242),
	@CMText     DOCUMENT_ASSIGNINVAL( 243),
	@CMText     COMPONENT_TYPEUNKNOWN( 250),
	@CMText     COMPONENT_CONFIG( 251),
	@CMText     LCA_NOTFOUND( 260),
	@CMText     LCA_NAMEEMPTY( 261);

    static {
		CMResourceMgr mgr = CMResourceMgr.getInstance();
		mgr.init(ImportErrorRes.class);
    }
		
	/**
	 * This is the code that getEnum matches on. Codes are not contiguous (135 is followed by 140),
	 * so ordinal() cannot replace it.
	 */
	private final int importErrorCode;
	
	
	// constructor
	private ImportErrorRes(int importErrorCode) {
		this.importErrorCode = importErrorCode;
	}
	
	
	// public interface
	public String getMessage(Locale locale) {
		CMResourceMgr mgr = CMResourceMgr.getInstance(locale);
		return mgr.getText(this);
	}

	
	// static public interface
	static public ImportErrorRes getEnum(int importErrorCode) {
		// Every code is unique, so at most one constant matches; for example, 131 returns
		// DATE_CONVERSION.
		for (ImportErrorRes n : values()) {
			if (n.importErrorCode == importErrorCode)
				return n;
		}
		// An unknown code such as 199 yields null instead of throwing.
		return null;
	}

	/**
	 * This returns null when no constant has the code; otherwise it returns the constant's text
	 * for the given locale.
	 */
	static public String getMessage(int importErrorCode, Locale locale) {
		String msg = null;
		ImportErrorRes res = getEnum(importErrorCode);
		if (res != null)
			msg = res.getMessage(locale);

		return msg;
	}
}
