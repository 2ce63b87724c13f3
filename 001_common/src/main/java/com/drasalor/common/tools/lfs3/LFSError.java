/*
 * Defines the numeric error codes of the LFS protocol and turns any code into three readable
 * forms: a constant-style name, a short text and a long explanatory sentence. The three
 * conversions are independent static switches over the same code set. A code added to the
 * constants must therefore get a case in each switch, or it falls into that switch's fallback. The
 * class holds no state and cannot be instantiated. Two header name constants sit beside the codes
 * for carrying an error over HTTP.
 */
package com.drasalor.common.tools.lfs3;

public class LFSError {
    /**
     * The codes run without gaps from 0 to 20, and each of the three switches below lists exactly
     * these values. ERR_NONE is the only success value; every other code names a failure.
     */
    public static final int ERR_NONE                  =  0;       // no error
    public static final int ERR_BAD_CMD               =  1;       // bad command
    public static final int ERR_BAD_TYPE              =  2;       // bad file type
    public static final int ERR_BAD_ID                =  3;       // bad id
    public static final int ERR_NOT_FOUND             =  4;       // not found
    public static final int ERR_NOT_STORED            =  5;       // not stored
    public static final int ERR_NOT_DELETED           =  6;       // not deleted
    public static final int ERR_INTERNAL              =  7;       // internal error
    public static final int ERR_ACC_REFUSED           =  8;       // access refused
    public static final int ERR_BAD_INFO              =  9;       // bad file info
    public static final int ERR_LENGTH_0              = 10;       // 0 byte file
    public static final int ERR_FILE_IN_USE           = 11;       // file is in use
    public static final int ERR_NO_USER_LOCK          = 12;       // no user lock
    public static final int ERR_FILE_LOCKED           = 13;       // file is locked
    public static final int ERR_NOT_MASTER            = 14;       // file is not mastered
    public static final int ERR_TRY_LATER             = 15;       // try again later
    public static final int ERR_IS_MASTER             = 16;       // file is mastered
    public static final int ERR_FILE_IS_MISSING       = 17;       // file is missing from the file system
    public static final int ERR_FILE_IS_MISSING_IN_DB = 18;       // file is missing from the DB
    public static final int ERR_VERSION_MISMATCH      = 19;       // file version mismatch
    public static final int ERR_NO_WRITABLE_VOLUME    = 20;       // no writable volume

    /**
     * Names of the HTTP headers under which an error code and its text can travel; nothing in this
     * class reads or writes them.
     */
    public static final String HTTP_HEADER_LFS_ERROR_CODE = "Lfs-Error-Code";
    public static final String HTTP_HEADER_LFS_ERROR_TEXT = "Lfs-Error-Text";
    
    /**
     * Private constructor, since the class offers only static members and is never instantiated.
     */
    private LFSError() {}
    
    // Conversion of the error code to its name
    public static String getErrorName(int nError) {
        // Every case assigns s and the default catches everything else, so s is always set before
        // return; for example getErrorName(21) and getErrorName(-1) both yield ERR_UNKNOWN.
        String s;
        
        switch(nError) {
            case ERR_NONE:                  s = "ERR_NONE"; break;
            case ERR_BAD_CMD:               s = "ERR_BAD_CMD"; break;
            case ERR_BAD_TYPE:              s = "ERR_BAD_TYPE"; break;
            case ERR_BAD_ID:                s = "ERR_BAD_ID"; break;
            case ERR_NOT_FOUND:             s = "ERR_NOT_FOUND"; break;
            case ERR_NOT_STORED:            s = "ERR_NOT_STORED"; break;
            case ERR_NOT_DELETED:           s = "ERR_NOT_DELETED"; break;
            case ERR_INTERNAL:              s = "ERR_INTERNAL"; break;
            case ERR_ACC_REFUSED:           s = "ERR_ACC_REFUSED"; break;
            case ERR_BAD_INFO:              s = "ERR_BAD_INFO"; break;
            case ERR_LENGTH_0:              s = "ERR_LENGTH_0"; break;
            case ERR_FILE_IN_USE:           s = "ERR_FILE_IN_USE"; break;
            case ERR_NO_USER_LOCK:          s = "ERR_NO_USER_LOCK"; break;
            case ERR_FILE_LOCKED:           s = "ERR_FILE_LOCKED"; break;
            case ERR_NOT_MASTER:            s = "ERR_NOT_MASTER"; break;
            case ERR_TRY_LATER:             s = "ERR_TRY_LATER"; break;
            case ERR_IS_MASTER:             s = "ERR_IS_MASTER"; break;
            case ERR_FILE_IS_MISSING:       s = "ERR_FILE_IS_MISSING"; break;
            case ERR_FILE_IS_MISSING_IN_DB: s = "ERR_FILE_IS_MISSING_IN_DB"; break;
            case ERR_VERSION_MISMATCH:      s = "ERR_VERSION_MISMATCH"; break;
            case ERR_NO_WRITABLE_VOLUME:    s = "ERR_NO_WRITABLE_VOLUME"; break;
            // Unlike the two text conversions, this fallback returns a value that looks like a
            // constant name, although no constant ERR_UNKNOWN exists.
            default:                        s = "ERR_UNKNOWN";
        }
        return s;
    }

    // Conversion of the error code to a short error description
    public static String getErrorText(int nError) {
        // Preset fallback: this switch has no default branch, so any code outside 0 to 20, such as
        // 21, returns "no error text" unchanged.
        String s = "no error text";
        
        switch(nError) {
            // ERR_NONE maps to "no error", which differs from the "no error text" fallback
            // returned for unknown codes; callers can tell the two apart by the string.
            case ERR_NONE:                  s = "no error"; break;
            case ERR_BAD_CMD:               s = "bad command"; break;
            case ERR_BAD_TYPE:              s = "bad file type"; break;
            case ERR_BAD_ID:                s = "bad file id"; break;
            case ERR_NOT_FOUND:             s = "not found"; break;
            case ERR_NOT_STORED:            s = "not stored"; break;
            case ERR_NOT_DELETED:           s = "not deleted"; break;
            case ERR_INTERNAL:              s = "internal error"; break;
            case ERR_ACC_REFUSED:           s = "access refused"; break;
            case ERR_BAD_INFO:              s = "bad file info"; break;
            case ERR_LENGTH_0:              s = "0 byte file!"; break;
            case ERR_FILE_IN_USE:           s = "file in use"; break;
            case ERR_NO_USER_LOCK:          s = "file not locked"; break;
            case ERR_FILE_LOCKED:           s = "file locked"; break;
            case ERR_NOT_MASTER:            s = "not master"; break;
            case ERR_TRY_LATER:             s = "try later"; break;
            case ERR_IS_MASTER:             s = "is master"; break;
            case ERR_FILE_IS_MISSING:       s = "file is missing"; break;
            case ERR_FILE_IS_MISSING_IN_DB: s = "file is missing in DB"; break;
            case ERR_VERSION_MISMATCH:      s = "version mismatch"; break;
            case ERR_NO_WRITABLE_VOLUME:    s = "no writable volume"; break;
        }
        return s;
    }
    
    // Conversion of the error code to a long error description
    public static String getLongErrorText(int nError) {
        // Same fallback as getErrorText: an unknown code returns the short "no error text" string,
        // not a long sentence.
        String s = "no error text";
        
        switch(nError) {
            // For ERR_NONE the long text equals the short one; only the real error codes get a
            // full sentence.
            case ERR_NONE:                  s = "no error"; break;
            // The first three long texts name the request parameters cmd, type and id, so they
            // state which part of a request was rejected.
            case ERR_BAD_CMD:               s = "The 'cmd' parameter is missing or the specified command is invalid."; break;
            case ERR_BAD_TYPE:              s = "The 'type' parameter is missing or the specified type is invalid."; break;
            case ERR_BAD_ID:                s = "The 'id' parameter is missing or the specified id is invalid."; break;
            case ERR_NOT_FOUND:             s = "The file could not be found."; break;
            case ERR_NOT_STORED:            s = "The file could not be stored."; break;
            case ERR_NOT_DELETED:           s = "The file could not be deleted."; break;
            case ERR_INTERNAL:              s = "An internal error occurred."; break;
            case ERR_ACC_REFUSED:           s = "Access refused. User name or password wrong."; break;
            case ERR_BAD_INFO:              s = "The passed file info string is invalid."; break;
            case ERR_LENGTH_0:              s = "Storing a file with 0 bytes not allowed."; break;
            case ERR_FILE_IN_USE:           s = "The file is currently in use and cannot be read or written."; break;
            case ERR_NO_USER_LOCK:          s = "The file must be locked before the requested operation can be executed."; break;
            case ERR_FILE_LOCKED:           s = "The file is currently locked by another user."; break;
            case ERR_NOT_MASTER:            s = "The file must be mastered before the requested operation can be executed."; break;
            case ERR_TRY_LATER:             s = "The requested operation can't be executed now. Try later."; break;
            case ERR_IS_MASTER:             s = "The requested operation can not be executed because the file is mastered by this servlet.";break;
            // Codes 17 to 19 share the same opening clause and differ only in where the file went
            // missing: the file system, the database, or unequal versions between the two.
            case ERR_FILE_IS_MISSING:       s = "The requested file should have been available on the servlet but is missing from its file system."; break;
            case ERR_FILE_IS_MISSING_IN_DB: s = "The requested file should have been available on the servlet but is missing from database."; break;
            case ERR_VERSION_MISMATCH:      s = "The requested file should have been available on the servlet but is versions from database and file system are not equal."; break;
            case ERR_NO_WRITABLE_VOLUME:    s = "No writable volume is assigned to the specified file type."; break;
        }
        return s;
    }
}
