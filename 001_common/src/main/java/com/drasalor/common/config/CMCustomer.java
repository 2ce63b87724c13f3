package com.drasalor.common.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Define Customer in an Enum.
 * 
 *
 */
public enum CMCustomer {

	DRASALOR("drasalor"),

	PRINTUS("Printus"),

	KAUFLAND("Kaufland"),

	LIDL("Lidl"),

	PETER_HAHN("PeterHahn"),

	MSC("MSC"),

	EMPORIUM("Emporium"),
	
	LOWES("Lowes"),
	
	MENADRS("Menards"),
	
	RAJA("RAJA"),

	ALDI_SUED("AldiSued"),

	;

	public final String value;

	private CMCustomer(final String value) {
		this.value = value;
	}

	/**
	 * The holder class builds the table on the first getEnum call, after all constants exist.
	 */
	private static class LookUp {
		static final Map<String, CMCustomer> Table;

		static {
			final Map<String, CMCustomer> table = new HashMap<>();
			for (final CMCustomer customer : CMCustomer.values()) {
				table.put(customer.value, customer);
			}
			Table = table;
		}
	}

	/**
	 * Get a matching enum by customer name.
	 * 
	 * @param customerName The customer name.
	 * @return The corresponding Enum, or {@code DRASALOR} if no customer fits.
	 */
	public static CMCustomer getEnum(final String customerName) {
		// Lookup is exact and case-sensitive on value, so null, unknown or differently cased names
		// all map to DRASALOR.
		CMCustomer resultCustomer = LookUp.Table.get(customerName);
		// Default
		if (resultCustomer == null) {
			resultCustomer = DRASALOR;
		}
		return resultCustomer;
	}
}
