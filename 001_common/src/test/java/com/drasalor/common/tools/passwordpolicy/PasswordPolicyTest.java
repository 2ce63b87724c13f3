/*
 * Checks PasswordPolicy.checkPassword with the DefaultUserPasswordPolicy limits, along with the
 * generator and the check for database passwords.
 */
package com.drasalor.common.tools.passwordpolicy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.passwordpolicy.PasswordPolicy.DefaultUserPasswordPolicy;

import org.junit.jupiter.api.Test;

/**
 * Password policy checks and generated database passwords.
 */
class PasswordPolicyTest {

   /**
    * Passes each DefaultUserPasswordPolicy limit, so these cases follow whatever values that class
    * holds: 9 characters fail, 11 pass and 20 fail.
    */
   private static boolean userOk(String user, String pw) {
      return PasswordPolicy.checkPassword(user, pw, DefaultUserPasswordPolicy.minCharsCount, DefaultUserPasswordPolicy.maxCharsCount,
            DefaultUserPasswordPolicy.minUppercaseCharsCount, DefaultUserPasswordPolicy.minNumbersCount,
            DefaultUserPasswordPolicy.minSpecialCharsCount, DefaultUserPasswordPolicy.userNameAsPassword);
   }

   @Test
   void checksUserPasswords() {
      assertTrue(userOk("ann", "Abcdefghi1!"));
      assertFalse(userOk("ann", "Abcdefg1!"));          // too short
      assertFalse(userOk("ann", "abcdefghi1!"));        // no uppercase
      assertFalse(userOk("ann", "Abcdefghij!"));        // no digit
      assertFalse(userOk("ann", "Abcdefghij1"));        // no special char
      assertFalse(userOk("ann", "xxANNxxxx1!"));        // holds the user name
      assertFalse(userOk("ann", "Abcdefghi1!Abcdefghi")); // longer than 19
   }

   @Test
   void generatesDatabasePasswords() {
      for (int i = 0; i < 20; i++) {
         // With these counts the result is always 19 characters, and 20 tries cover some of the
         // random output.
         String pw = PasswordPolicy.generateRandomPassword(2, 2, 2);
         assertEquals(19, pw.length());
         assertTrue(PasswordPolicy.isDatabasePasswordOK("dbuser", pw), pw);
      }
      // A hand-written 19-character password still fails isDatabasePasswordOK, so length alone
      // does not make a password acceptable.
      assertFalse(PasswordPolicy.isDatabasePasswordOK("dbuser", "AB12!:aabcdefghijkl"));
   }
}
