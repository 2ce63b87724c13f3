package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.types.CMLoginToken;

/**
 * Interface for a Lago authentication manager.
 *
 */
public interface IAuthenticator {
    /**
     * Method used to check the credentials contained in a login token.
     *
     * @param loginToken <code>CMLoginToken</code> used to check the credentials.
     * @return An object describing the user is the login was successful, <code>NULL</code> otherwise.
     * @throws ComoException
     */
    public LagoUser authenticate(CMLoginToken loginToken) throws ComoException;
}
