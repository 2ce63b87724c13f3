/*
 * Pairs a vendor-specific database error number with the internal ErrorType it maps to;
 * DatabaseConfigurationHolder builds these from dbi rows with code 4.
 */
package com.drasalor.common.tools.database;

import com.drasalor.common.tools.exceptions.ErrorType;

public class DbErrorTranslation {
	
	private int vendorErrorCode;
	private ErrorType comoErrorCode;
	
	public DbErrorTranslation(int nVendorErrorCode, ErrorType aComoErrorCode) {
		this.vendorErrorCode = nVendorErrorCode;
		this.comoErrorCode = aComoErrorCode;
	}
	
	public int getVendorCode() {
		return this.vendorErrorCode;
	}
	
	public ErrorType getComoCode() {
		return this.comoErrorCode;
	}

}
