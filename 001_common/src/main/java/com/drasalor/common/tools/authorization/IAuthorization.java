package com.drasalor.common.tools.authorization;

/**
 * A common interface to implement user authorization experiences.<br>
 * 
 */
public interface IAuthorization {

	/**
	 * Method validates authorization data
	 * @param user
	 * @param password
	 * @return true if user valid, false otherwise
	 * @throws RuntimeException
	 */
	public boolean authorize(String user, String password) throws RuntimeException;

}
