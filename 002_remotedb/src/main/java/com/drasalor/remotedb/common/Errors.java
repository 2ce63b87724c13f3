/*
 * Holds the English error texts for the remote-DB error codes 0 to 12 as key/text pairs whose key
 * is the code written as a decimal string. getErrorText turns the requested code into that string
 * and looks it up through getObject. getContents hands out the table.
 */
package com.drasalor.remotedb.common;

import com.drasalor.common.remotedb.util.RemoteDBError;

//***********************************************************
// NAME: Errors
//-----------------------------------------------------------
public class Errors extends RemoteDBError {

	//***********************************************************
	// NAME: contents
	//-----------------------------------------------------------
	private Object[][] contents = {
		{ Integer.toString( 0 ), "no error" },
		{ Integer.toString( 1 ), "internal server error." },
		{ Integer.toString( 2 ), "Login refused." },
		{ Integer.toString( 3 ), "No valid session id transferred." },
		{ Integer.toString( 4 ), "Could not connect to server." },
		{ Integer.toString( 5 ), "The server does not support the transmitted command." },
		{ Integer.toString( 6 ), "The server is temporarily unavailable.\nPlease retry later." },
		{ Integer.toString( 7 ), "No valid database name." },
		{ Integer.toString( 8 ), "Vendor specific error code." },
		{ Integer.toString( 9 ), "Cannot read from input stream or write to output stream." },
		{ Integer.toString( 10 ), "Concurrency error." },
		{ Integer.toString( 11 ), "Continuation or cancellation of not existing pending command." },
		{ Integer.toString( 12 ), "The servlet is processing the command." }
	};

	//***********************************************************
	// NAME: getErrorText
	//-----------------------------------------------------------
	@Override
	public String getErrorText( int nErrorCode ) {
		// Example: code 6 becomes key "6", which yields the two-line text asking to retry later;
		// the cast holds because every value in the table is a String.
		return (String) getObject(Integer.toString(nErrorCode));
	}

	//***********************************************************
	// NAME: getContents
	//-----------------------------------------------------------
	public Object [][] getContents() {
		// Returns the table array itself, not a copy.
		return contents;
	}
}
