/*
 * Starts one Link server stub for the whole class and registers three users: one valid, one whose
 * password the stub refuses, and one whose password it marks expired. The tests then check
 * AuthTokenTool token fetch and verification, and CMHttpSecurityHelper.checkUserWithLink, against
 * that stub. Both tests share the static stub, so every user must be set up in start before any
 * test runs.
 */
package com.drasalor.common.tools.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.servlet.security.CMHttpSecurityHelper;
import com.drasalor.stubs.link.LinkServerStub;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Link tokens and user checks against the Link server stand-in.
 */
class AuthTokenToolTest {

   private static LinkServerStub link;

   @BeforeAll
   static void start() throws IOException {
      // Port 0 leaves the choice of port to the stub, and every test reads the address back
      // through getUrl.
      link = LinkServerStub.start(0);
      link.addUser("ann", "secret-pw1");
      link.addUser("bob", "short");
      link.addUser("cy", "old-secret1");
      // Expiring this user after adding it is what makes checkUserWithLink throw
      // RDB_PASSWORD_EXPIRED for it below.
      link.expirePassword("cy");
   }

   @AfterAll
   static void stop() {
      link.close();
   }

   @Test
   void getsAndVerifiesTokens() throws ComoException {
      AuthTokenTool tool = new AuthTokenTool(link.getUrl());
      String token = tool.getToken("ann", "secret-pw1");
      // A token is expected to be exactly 36 characters long, so any change in token format breaks
      // this assertion.
      assertEquals(36, token.length());
      assertTrue(tool.verifyToken("ann", "secret-pw1", token));
      assertFalse(tool.verifyToken("ann", "secret-pw1", token + "x"));
      // A token is bound to the user it was issued for: the first user's token does not verify for
      // the expired user.
      assertFalse(tool.verifyToken("cy", "old-secret1", token));
      // Unlike checkUserWithLink, getToken does not answer a wrong password with a false result
      // but with a ComoException typed IO_EXCEPTION.
      assertEquals(ErrorType.IO_EXCEPTION, assertThrows(ComoException.class, () -> tool.getToken("ann", "wrong")).getErrorType());
   }

   @Test
   void checksUsersWithLink() throws ComoException {
      assertTrue(CMHttpSecurityHelper.checkUserWithLink(link.getUrl(), "ann", "secret-pw1"));
      assertFalse(CMHttpSecurityHelper.checkUserWithLink(link.getUrl(), "ann", "wrong"));
      // Password rule failures surface as typed exceptions, while a plain mismatch, as in the line
      // above, only returns false.
      assertEquals(ErrorType.RDB_INVALID_PASSWORD, assertThrows(ComoException.class,
            () -> CMHttpSecurityHelper.checkUserWithLink(link.getUrl(), "bob", "short")).getErrorType());
      assertEquals(ErrorType.RDB_PASSWORD_EXPIRED, assertThrows(ComoException.class,
            () -> CMHttpSecurityHelper.checkUserWithLink(link.getUrl(), "cy", "old-secret1")).getErrorType());
      // For a URL other than the stub's, the failed connection is reported as false rather than
      // thrown.
      assertFalse(CMHttpSecurityHelper.checkUserWithLink("http://127.0.0.1:1", "ann", "secret-pw1"));
   }
}
