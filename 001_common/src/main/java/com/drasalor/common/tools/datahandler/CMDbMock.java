/*
 * Subclass of CMDb whose overrides do no database work: login, logout and disconnect return
 * without effect, the status queries report zero cursors and no connection, relogin reports false,
 * and cursor creation yields null.
 */
package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.database.CMDb;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;

import com.drasalor.common.tools.types.CMProperties;

public class CMDbMock extends CMDb {

  public CMDbMock() {
    super();
  }

  @Override
  public void disconnect() throws ComoException {
  }

  @Override
  public int getCursorCount() {
    return 0;
  }

  @Override
  public boolean isConnected() {
    return false;
  }

  @Override
  public boolean relogin() throws ComoException {
    return false;
  }

  @Override
  public void login(final String username, final String pw, final CMProperties db) throws ComoException {
  }

  @Override
  public void logout() throws ComoException {
  }

  @Override
  protected SQLAccess doGetCursor() throws ComoException {
    // Yields null rather than an SQLAccess, so code using this result must not dereference it.
    return null;
  }

}
