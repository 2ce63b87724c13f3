/*
 * Gives the servlet a resource bundle whose contents table is empty, so lookups find no key here.
 */
package com.drasalor.remotedb.server;

import java.util.ListResourceBundle;

/**
 * Resource bundle of the RemoteDB servlet, loaded at start-up. The servlet reads no text from it
 * yet, so it holds no entries.
 */
public class RemoteDBServerRes extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		return new Object[0][];
	}
}
