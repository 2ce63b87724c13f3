package com.drasalor.common.tools.imptools;

/**
 * these error code ranges indicate which part of the import an error has happened
 *
 * 100-109 Configuration related errors (such as parser errors)
 *
 * 110-119 Database save errors
 *
 * 120-129 Import errors (such as invalid configuration, invalid import data)
 *
 * 130-139 field value errors (such as conversion error, value too long, value empty, ...)
 *
 * 140-149 menus, error in a menu's key (menu entry invalid)
 *
 * 150-159 key fields in import data missing or not unique
 *
 * 160-169 reference field errors
 *
 * 170-179 table specific import data check (e.g. consistency between columns etc.)
 *
 * 200-229 errors related to main table access
 *
 * 230-239 attribute errors
 *
 * 240-249 document errors
 *
 * 250-269 component identification, lowest common assembly and other component errors
 *
 */
public final class ImportErrorCode {

/**
 * code for no errors
 */
    public static final int NO_ERROR = 0;

/** code for syntax error(s) in a line parser and other configuration-related line errors */
    public static final int LINEPARSER_SYNTAX = 100;
/** code for syntax error(s)/unknown operation(s) in a assign parser */
    public static final int ASSIGNPARSER_SYNTAX = 101;

/** code for general data base error */
    public static final int DATABASE_ERROR = 110;
/** code for a unique constraint violation caught as an exception */
    public static final int DATABASE_UNIQUEVIOLATION = 111;

/** code for invalid configuration detected before import */
    public static final int CONFIG_INVALID = 120;
/** code for import data field count is not matching the configuration and cannot be handled */
    public static final int IMPDATA_FIELDCOUNT = 121;
/** code for too many errors detected, so that the row was skipped */
    public static final int IMPORT_TOOMANYERRORS = 122;
/** code for import type is not supported */
    public static final int IMPORT_UNSUPPORTED = 123;

/** code for numerical value error detected */
    public static final int NUMERIC_CONVERSION = 130;
/** code for date conversion error detected */
    public static final int DATE_CONVERSION = 131;
/** code for price value error detected */
    public static final int PRICE_CONVERSION = 132;
/** code for boolean value error detected */
    public static final int BOOL_CONVERSION = 133;
/** code for string value too long */
    public static final int STRING_OVERFLOW = 134;
/** code for mandatory field is empty */
    public static final int FIELD_NOTNULL = 135;

/** code for no menu with given menu key exists */
    public static final int MENU_KEY_UNKNOWN = 140;
/** code for menu value invalid */
    public static final int MENU_ENTRY_INVALID = 141;

/** code for the ILMAP key, query key field or system key is an empty value (not set) */
    public static final int IMPKEY_EMPTY = 150;
/** code for the ILMAP key, query key field or system key is not found */
    public static final int IMPKEY_NOTFOUND = 151;
/** code for the ILMAP key, query key field/condition or system key is duplicate and cannot be identified */
    public static final int IMPKEY_DUPLICATE = 152;
/** code for the ILMAP key, query key field/condition or system key has multiple assignments in the file */
    public static final int IMPKEY_MULTIPLE = 153;
/** code for the field value to be assigned to an existing system component is different than the current value */
    public static final int IMPKEY_DIFFER = 154;

/** the reference (catalogpage) is empty, which is not allowed */
    public static final int EMPTY_REFERENCE = 160;
/** the record has a reference (catalogpage) to a name which hasn't been preloaded or refers to a non-existent key */
    public static final int MISSING_REFERENCE = 161;
/** import data is inconsistent as some lines' fields have the invalid format or wrong content */
    public static final int IMPDATA_INCONSISTENT = 170;
/** globals from imported and existing active data are different */
    public static final int IMPDATA_GLOBALSDIFFER = 171;

/** name of catalog is illegal (empty, duplicate) */
    public static final int CATALOG_ILLEGALNAME = 200;
/** catalog version is locked */
    public static final int CATALOG_LOCKED = 201;
/** insert validation detected a deleted version */
    public static final int CATALOG_DELETED = 202;

/** code for catvariant definition not found */
    public static final int CATVARIANT_DEFNOTFOUND = 210;

/** code for artTypeId unknown */
    public static final int ARTTYPE_NOTFOUND = 220;
/** code for eleTypeId unknown */
    public static final int ELETYPE_NOTFOUND = 221;
/** code for attribute type unknown */
    public static final int ATTRTYPE_NOTFOUND = 222;

/** code for attribute duplicated in the same component or class (name and section the same) */
    public static final int ATTRIB_DUPLICATE = 230;
/** code for attribute name is empty */
    public static final int ATTRIB_NAMEEMPTY = 231;

/** code for invalid page range for document import */
    public static final int DOCUMENT_PAGERANGEINVAL = 240;
/** code for page range conflict for document import */
    public static final int DOCUMENT_PAGECONFLICT = 241;
/** code for raster pattern invalid in document import */
    public static final int DOCUMENT_RASTERINVAL = 242;
/** code for invalid document assignment */
    public static final int DOCUMENT_ASSIGNINVAL = 243;

/**  code for component: the component type could not be found */
    public static final int COMPONENT_TYPEUNKNOWN = 250;
/** code for component: mandatory system keys (such as component class) are missing */
    public static final int COMPONENT_CONFIG = 251;

/** code for lowest common assembly not found: name is missing or does not match an entry */
    public static final int LCA_NOTFOUND = 260;
/** code for lowest common assembly is empty (not set) */
    public static final int LCA_NAMEEMPTY = 261;

/** code for different settings for creating/updating detected */
    public static final int DIFFERENT_SETTINGS = 262;

    /**
     * Lies in the 250-269 component range. The codes are plain ints, so each number must stay
     * unique, and a new code goes into a free slot of its range.
     */
    public static final int FDF_NOTFOUND = 263;
    
/** code for the menu entry not unique error */
    public static final int MENU_ENTRY_NOT_UNIQUE = 264;

}
