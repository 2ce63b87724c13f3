/*
 * Holds the English messages for import errors under the same code keys as the German table.
 * getContents hands out the table.
 */
package com.drasalor.common.resource.tools;

import com.drasalor.common.tools.resource.ListResource;

public class ImportErrorRes_en extends ListResource {
	/**
	 * Each key is the decimal string of its code, such as String.valueOf(135) giving "135", so a
	 * caller must turn a numeric code into that form before the lookup. The codes and their
	 * grouping by tens are the same as in ImportErrorRes_de, from the 100s for parsing to the 260s
	 * for assemblies. Any entry added or dropped here must be matched there, or the two languages
	 * report different sets of errors. Within a group the codes run without gaps, so a new message
	 * in a group takes the next free number.
	 */
	private static final Object[][] contents = {
			{ String.valueOf(100), "Syntax error in import line parser" },
			{ String.valueOf(101), "Syntax error in assignment list" },

			{ String.valueOf(110), "Error in database operation during import" },
			{ String.valueOf(111), "Duplicate entry in key field not permitted in database" },

			{ String.valueOf(120), "Import type configuration is invalid" },
			{ String.valueOf(121), "Import record does not contain enough fields" },
			{ String.valueOf(122), "Too many errors in import" },
			{ String.valueOf(123), "Feature not yet implemented" },

			{ String.valueOf(130), "Numeric conversion error" },
			{ String.valueOf(131), "Date/time conversion error" },
			{ String.valueOf(132), "Price conversion error" },
			{ String.valueOf(133), "Flag conversion error" },
			{ String.valueOf(134), "String field is too long" },
			{ String.valueOf(135), "Field must contain a value" },

			{ String.valueOf(140), "Invalid menu key in field definition" },
			{ String.valueOf(141), "Field does not represent a valid menu item" },

			{ String.valueOf(150), "Import key is empty" },
			{ String.valueOf(151), "No entry found for import key" },
			{ String.valueOf(152), "More than one database key for import key found" },
			{ String.valueOf(153), "More than one import key for database key found" },
			{ String.valueOf(154), "Import key differs between variants" },

			{ String.valueOf(160), "Field for reference key is empty" },
			{ String.valueOf(161), "No reference key found for field" },

			{ String.valueOf(170), "Inconsistent import data" },
			{ String.valueOf(171), "Global fields differ between variants" },

			{ String.valueOf(200), "Catalog name contains illegal characters" },
			{ String.valueOf(201), "Catalog is locked, import not allowed" },
			{ String.valueOf(202), "Catalog has been deleted" },

			{ String.valueOf(210),
					"Default catalog variant of import definition not found in database" },

			{ String.valueOf(220), "Article type not found" },
			{ String.valueOf(221), "Element type not found" },
			{ String.valueOf(222), "Attribute type not found" },

			{ String.valueOf(230), "Attribute is double defined in import data" },
			{ String.valueOf(231), "An empty attribute name is not allowed" },

			{ String.valueOf(240), "Document page range is invalid" },
			{ String.valueOf(241), "Documents exist already in this page range" },
			{ String.valueOf(242), "Invalid page raster assignment" },
			{ String.valueOf(243), "Invalid user and group assignment" },
			
			{ String.valueOf(250), "Unknown component type" },
			{ String.valueOf(251), "Component import configuration does not allow this operation" },

			{ String.valueOf(260), "Lowest common assembly not found" },
			{ String.valueOf(261), "The lowest common assembly is not set" },
	};

	/**
	 * Hands out the shared static array and not a copy. A change made through it affects every
	 * later lookup.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
