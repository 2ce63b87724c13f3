/*
 * Defines the numeric result codes exchanged with the LFS servlet and turns them into readable
 * messages. getErrorText gives a short label suited to logs, and getLongErrorText gives a full
 * sentence for users. Both switch on the same constants and share the same fallback for unknown
 * codes.
 */
package com.drasalor.common.tools.lfs2;

public class LFSError
{
	/**
	 * Codes form the contiguous range 0 to 16, where 0 alone means success. AdminLFSClient returns
	 * these codes as it reads them from a response prolog, and returns -1 for its own client-side
	 * failures.
	 */
	public static final int ERR_NONE = 0;
	public static final int ERR_BAD_CMD = 1;
	public static final int ERR_BAD_TYPE = 2;
	public static final int ERR_BAD_ID = 3;
	public static final int ERR_NOT_FOUND = 4;
	public static final int ERR_NOT_STORED = 5;
	public static final int ERR_NOT_DELETED = 6;
	public static final int ERR_INTERNAL = 7;
	public static final int ERR_ACC_REFUSED = 8;
	public static final int ERR_BAD_INFO = 9;
	public static final int ERR_LENGTH_0 = 10;
	public static final int ERR_FILE_IN_USE = 11;
	public static final int ERR_NO_USER_LOCK = 12;
	public static final int ERR_FILE_LOCKED = 13;
	public static final int ERR_NOT_MASTER = 14;
	public static final int ERR_TRY_LATER = 15;
	public static final int ERR_IS_MASTER = 16;
	
	public static String getErrorText(int nError)
	{
		// Any code outside 0 to 16, such as the -1 returned by AdminLFSClient, keeps this
		// fallback. For example, getErrorText(4) returns "not found" and getErrorText(-1) returns
		// "no error text".
		String text = "no error text";
		
		switch (nError)
		{
			case ERR_NONE		  : text = "no error";			  break;
			case ERR_BAD_CMD	  : text = "bad command"; 		  break;
			case ERR_BAD_TYPE	  : text = "bad file type";		  break;
			case ERR_BAD_ID		  : text = "bad file id";		  break;
			case ERR_NOT_FOUND	  : text = "not found";			  break;
			case ERR_NOT_STORED	  : text = "not stored";		  break;
			case ERR_NOT_DELETED  : text = "not deleted";         break;
			case ERR_INTERNAL	  : text = "internal error";      break;
			case ERR_ACC_REFUSED  : text = "access refused";      break;
			case ERR_BAD_INFO     : text = "bad file info";       break;
			case ERR_LENGTH_0     : text = "0 byte file!";        break;
			case ERR_FILE_IN_USE  : text = "file in use";         break;
			case ERR_NO_USER_LOCK : text = "file not locked";     break;
			case ERR_FILE_LOCKED  : text = "file locked";         break;
			case ERR_NOT_MASTER   : text = "not master";          break;
			case ERR_TRY_LATER    : text = "try later";           break;
			case ERR_IS_MASTER    : text = "is master";           break;
		}
		
		return text;
	}
	
	public static String getLongErrorText(int nError)
	{
		// Uses the same fallback as getErrorText, and ERR_NONE yields the identical "no error"
		// text in both methods, so only the failure codes get long descriptions.
		String text = "no error text";
		
		switch (nError)
		{
			case ERR_NONE		  : text = "no error";			    break;
			case ERR_BAD_CMD	  : text = "The 'cmd' parameter is missing or the specified command is invalid."; 		     break;
			case ERR_BAD_TYPE	  : text = "The 'type' parameter is missing or the specified type is invalid.";		         break;
			case ERR_BAD_ID		  : text = "The 'id' parameter is missing or the specified id is invalid.";		             break;
			case ERR_NOT_FOUND	  : text = "The file could not be found.";			        	                         break;
			case ERR_NOT_STORED	  : text = "The file could not be stored.";		         	                                 break;
			case ERR_NOT_DELETED  : text = "The file could not be deleted.";                                            break;
			case ERR_INTERNAL	  : text = "An internal error occurred.";                                               break;
			case ERR_ACC_REFUSED  : text = "Access refused. User name or password wrong.";                             break;
			case ERR_BAD_INFO     : text = "The passed file info string is invalid.";                                   break;
			case ERR_LENGTH_0     : text = "Storing a file with 0 bytes not allowed.";                                  break;
			case ERR_FILE_IN_USE  : text = "The file is currently in use and cannot be read or written.";               break;
			case ERR_NO_USER_LOCK : text = "The file must be locked before the requested operation can be executed.";   break;
			case ERR_FILE_LOCKED  : text = "The file is currently locked by another user.";                             break;
			case ERR_NOT_MASTER   : text = "The file must be mastered before the requested operation can be executed."; break;
			case ERR_TRY_LATER    : text = "The requested operation can't be executed now. Try later.";                 break;
			case ERR_IS_MASTER    : text = "The requested operation can not be executed because tje file is mastered by this servlet."; break;
		}
		
		return text;
	}
}
