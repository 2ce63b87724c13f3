/*
 * Guards a single directory connection per instance: connect stores the context built by a
 * subclass's connectImpl and refuses to run while one is held, and disconnect lets the subclass
 * close it and then clears it. Naming failures during connect become ComoExceptions with separate
 * error types, while close failures are only logged.
 */
package com.drasalor.common.tools.activedirectory;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.logging.Logger;

import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;

public abstract class AbstractActiveDirectoryAccess {

	private Object activeDirectoryContext = null;

	public final void connect(Properties properties) throws ComoException {
		// A non-null context means an earlier connect was not followed by disconnect.
		if (this.activeDirectoryContext != null) {
			throw new ComoException("Not possible to connect to active directory server with opened old connection", ErrorType.ACTIVEDIR_OLD_CONNECTION_STILL_OPENED);
		}

		try {
			this.activeDirectoryContext = connectImpl(properties);
		} catch (AuthenticationException e) {
			throw new ComoException(e.getExplanation(), ErrorType.ACTIVEDIR_AUTHENTICATION_FAILED);
		} catch (NamingException e) {
			throw new ComoException("Connect to active directory failed", ErrorType.ACTIVEDIR_NOT_POSSIBLE_TO_CONNECT, e);
		}
	}

	public final void disconnect() throws ComoException {
		try {
			disconnectImpl();
		} catch (NamingException e) {
			// Only logged, not rethrown
			Logger.APPLICATION.error("DirContext.close() failure", e);
		}
		// Cleared even when closing failed, so connect can be called again.
		this.activeDirectoryContext = null;
	}

	public final Object getActiveDirectoryContext() {
		return activeDirectoryContext;
	}

	protected abstract Object connectImpl(Properties properties) throws NamingException;
	protected abstract void disconnectImpl() throws NamingException;

}
