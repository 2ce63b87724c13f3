/*
 * Enumerates LFS error codes and maps each one to a localized message through CMResourceMgr. The
 * static block registers the enum with the shared manager at class initialization. getEnum scans
 * the constants for a matching code. The static getMessage returns that constant's text for a
 * locale, or null when no constant matches.
 */
package com.drasalor.common.resource.tools;

import com.drasalor.common.resource.CMResourceMgr;
import com.drasalor.common.resource.annotation.CMResource;
import com.drasalor.common.resource.annotation.CMText;

import java.util.Locale;

@CMResource
public enum LFSExceptionRes {
	@CMText ERR_NONE(0),
	@CMText ERR_BAD_CMD(1),
	@CMText ERR_BAD_TYPE(2),
	@CMText ERR_BAD_ID(3),
	@CMText ERR_NOT_FOUND(4),
	@CMText ERR_NOT_STORED(5),
	@CMText ERR_NOT_DELETED(6),
	@CMText ERR_INTERNAL(7),
	@CMText ERR_ACC_REFUSED(8),
	@CMText ERR_BAD_INFO(9),
	@CMText ERR_LENGTH_0(10),
	@CMText ERR_FILE_IN_USE(11),
	@CMText ERR_NO_USER_LOCK(12),
	@CMText ERR_FILE_LOCKED(13),
	@CMText ERR_NOT_MASTER(14),
	@CMText ERR_TRY_LATER(15),
	@CMText ERR_IS_MASTER(16),
	@CMText ERR_FILE_IS_MISSING(17),
	/**
	 * Codes 18 and 19 have no constant, so getEnum(18) returns null.
	 */
	@CMText ERR_NO_WRITABLE_VOLUME(20);

    static {
		CMResourceMgr mgr = CMResourceMgr.getInstance();
		mgr.init(LFSExceptionRes.class);
    }
		
	/**
	 * This equals ordinal() up to ERR_FILE_IS_MISSING, but ERR_NO_WRITABLE_VOLUME has ordinal 18
	 * and code 20, so lookups must use this field.
	 */
	private final int lfsErrorCode;
	
	
	// constructor
	private LFSExceptionRes(int lfsErrorCode) {
		this.lfsErrorCode = lfsErrorCode;
	}
	
	
	// public interface
	public String getMessage(Locale locale) {
		CMResourceMgr mgr = CMResourceMgr.getInstance(locale);
		return mgr.getText(this);
	}

	
	// static public interface
	static public LFSExceptionRes getEnum(int lfsErrorCode) {
		for (LFSExceptionRes n : values()) {
			if (n.lfsErrorCode == lfsErrorCode)
				return n;
		}
		return null;
	}

	static public String getMessage(int lfsErrorCode, Locale locale) {
		String msg = null;
		LFSExceptionRes res = getEnum(lfsErrorCode);
		if (res != null)
			msg = res.getMessage(locale);

		return msg;
	}
}
