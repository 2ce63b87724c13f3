/*
 * Tests three groups of token and crypto helpers through round trips. LinkAuthTokenTools generates
 * and validates tokens for three payload kinds and takes a lifetime argument, where a negative
 * value gives a token that is already expired. SsoEncryption builds a token string, seals it with
 * a uuid and opens it again. Les encrypts with a password and a salt, and HashTools turns text
 * into a hex string.
 */
package com.drasalor.common.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.misc.PwCrypt;
import com.drasalor.common.tools.sso.SsoEncryption;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Link JWT tokens, SSO encryption, Les and HashTools.
 */
class TokenCryptoTest {

   @Test
   void linkTokensRoundTripAndRejectTampering() throws Exception {
      LinkAuthTokenTools.LfsLinkPayload lfs = new LinkAuthTokenTools.LfsLinkPayload();
      lfs.user = "ann";
      // The semicolon checks that the password comes back unchanged through the token format.
      lfs.password = "pw;1";
      lfs.type = "img";
      lfs.id = 42;
      // 60 is the lifetime given to every token in this test that is meant to stay valid.
      String token = LinkAuthTokenTools.generateTokenForLfs(lfs, 60);
      LinkAuthTokenTools.LfsLinkPayload back = LinkAuthTokenTools.validateTokenForLfs(token);
      assertEquals("ann", back.user);
      assertEquals("pw;1", back.password);
      assertEquals(42, back.id);
      // The password must not appear verbatim in the token text.
      assertFalse(token.contains("pw;1"));
      // Cutting off the last two characters must make validation return null, not throw.
      assertNull(LinkAuthTokenTools.validateTokenForLfs(token.substring(0, token.length() - 2)));
      // An existing query string is continued with &token= rather than a second question mark.
      assertTrue(LinkAuthTokenTools.addTokenURLForLfs("http://h/lfs?f=1", lfs, 60).startsWith("http://h/lfs?f=1&token="));

      // One PwCrypt instance both generates and validates the standard token, so both sides share
      // its keys.
      PwCrypt pwCrypt = new PwCrypt();
      LinkAuthTokenTools.StandardPayload std = new LinkAuthTokenTools.StandardPayload();
      std.user = "bob";
      std.password = "secret";
      std.fields = Map.of("shop", "7");
      LinkAuthTokenTools.StandardPayload stdBack = LinkAuthTokenTools.validateStandardToken(
            LinkAuthTokenTools.generateStandardToken(std, 60, pwCrypt), pwCrypt);
      assertEquals("bob", stdBack.user);
      assertEquals("secret", stdBack.password);
      assertEquals(Map.of("shop", "7"), stdBack.fields);

      LinkAuthTokenTools.FieldsOnlyPayload fields = new LinkAuthTokenTools.FieldsOnlyPayload();
      fields.fields = Map.of("a", "1");
      // A lifetime of -10 gives a token that is already expired: validation rejects it with null,
      // while extractFieldsOnlyPayload still reads its fields without the expiry check.
      String expired = LinkAuthTokenTools.generateFieldsOnlyToken(fields, -10);
      assertTrue(LinkAuthTokenTools.isExpired(expired));
      assertNull(LinkAuthTokenTools.validateFieldsOnlyToken(expired));
      assertEquals(Map.of("a", "1"), LinkAuthTokenTools.extractFieldsOnlyPayload(expired).fields);
      assertEquals(Map.of("a", "1"), LinkAuthTokenTools.validateFieldsOnlyToken(LinkAuthTokenTools.generateFieldsOnlyToken(fields, 60)).fields);
   }

   @Test
   void ssoEncryptionDependsOnTheUuid() {
      // A random uuid on each run, so the result cannot rest on a fixed value.
      String uuid = UUID.randomUUID().toString();
      // createToken packs user, password and uuid together; the getters below read each part back
      // from the opened text.
      String token = SsoEncryption.createToken("ann", "pw", uuid);
      String sealed = SsoEncryption.encryptAndEncode(token, uuid);
      String opened = SsoEncryption.decodeAndDecrypt(sealed, uuid);
      assertEquals("ann", SsoEncryption.getUserFromToken(opened));
      assertEquals("pw", SsoEncryption.getPasswordFromToken(opened));
      assertEquals(uuid, SsoEncryption.getUUIDFromToken(opened));
      // A password that contains a semicolon is read back whole.
      assertEquals("pw;1", SsoEncryption.getPasswordFromToken(SsoEncryption.createToken("ann", "pw;1", uuid)));
      try {
         // Opening with another uuid must either give different text or throw; the catch lets both
         // outcomes pass.
         assertNotEquals(token, SsoEncryption.decodeAndDecrypt(sealed, UUID.randomUUID().toString()));
      } catch (RuntimeException wrongKey) {
         // bad padding: the usual answer to another uuid
      }
   }

   @Test
   void lesAndHashTools() {
      Les les = Les.getInstance();
      byte[] salt = "salt-1234".getBytes(StandardCharsets.UTF_8);
      byte[] plain = "top secret".getBytes(StandardCharsets.UTF_8);
      // Decrypt returns the original bytes only with the same password and the same salt.
      byte[] sealed = les.encrypt(plain, "pw".toCharArray(), salt);
      assertArrayEquals(plain, les.decrypt(sealed, "pw".toCharArray(), salt));
      // hash gives the same result for equal input and differs for this pair of different inputs.
      assertEquals(les.hash("x"), les.hash("x"));
      assertNotEquals(les.hash("x"), les.hash("y"));
      // A fixed expected digest for hello, so makeHash must be deterministic and produce lowercase
      // hex.
      assertEquals("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824", HashTools.makeHash("hello"));
   }
}
