/*
 * Holds a username and plain password and converts them to and from encrypted strings through a
 * PwCrypt passed in on each call. One constructor keeps the plain values as given, and the other
 * decrypts a combined token and splits it at the first ';' into username and password. The static
 * crypt and decrypt helpers return null for null input and turn a ComoException into an
 * IllegalArgumentException whose message names the part from What. getToken joins both values with
 * ';' before encrypting, which is the form the decrypting constructor parses. Equality and hashing
 * use only username and password.
 */
package com.drasalor.common.tools.types;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.misc.PwCrypt;

/**
 * This token is an explanatory measure to allow human readable code of access tokens, holding a
 * string username and a string password.
 */
public class CMLoginToken
{
   public enum What
   {
      /**
       * Each value is the label that starts the exception message in crypt and decrypt, for
       * example "Password contains illegal characters."
       */
      USERNAME("Username"), PASSWORD("Password"), TOKEN("Token");
      public String value;

      What(String value)
      {
         this.value = value;
      }
   }

   private final String username;
   private final String password;

   /**
    * Not used by equals or hashCode, so two tokens that differ only in this flag compare equal.
    */
   private boolean skipLinkAuthorization = false;

   /**
    * Create a tokens from username and plain password.
    */
   public CMLoginToken(String username, String password)
   {
      this.username = username;
      this.password = password;
   }

   /**
    * @param token
    *           encrypted using 'crypter': (again) username + ';' + password.
    * @param crypter
    */
   public CMLoginToken(String token, PwCrypt crypter)
   {
      String username = "";
      String password = "";

      // A null token makes decrypt return null, which leads to the else branch below; a failed
      // decryption throws inside decrypt instead.
      String decrypted = decrypt(token, What.TOKEN, crypter);
      if (null != decrypted)
      {
         // split only at the first separator, the password may contain ';' or be empty
         String[] split = decrypted.split(";", 2);
         // With limit 2, "bob;pw;x" yields "bob" and "pw;x", and "bob;" yields "bob" and an empty
         // password; text with no ';' yields one element and is rejected.
         if (2 == split.length)
         {
            username = split[0];
            password = split[1];
            this.username = username;
            this.password = password;
         }
         else
         {
            throw new IllegalArgumentException("Invalid token given");
         }
      }
      else
      {
         throw new IllegalArgumentException("Invalid token given");
      }
   }

   public static String crypt(String str, What what, PwCrypt crypter)
   {
      if (str == null)
         return null;
      try
      {
         return crypter.crypt(str);
      }
      catch (ComoException e)
      {
         throw new IllegalArgumentException(what.value + " contains illegal characters.");
      }
   }

   public static String decrypt(String str, What what, PwCrypt crypter)
   {
      if (str == null)
         return null;
      try
      {
         return crypter.decrypt(str);
      }
      catch (ComoException e)
      {
         throw new IllegalArgumentException(what.value + " contains illegal characters.");
      }
   }

   public String getMangledUsername(PwCrypt crypter)
   {
      return crypt(username, What.USERNAME, crypter);
   }

   public String getMangledPassword(PwCrypt crypter)
   {
      return crypt(password, What.PASSWORD, crypter);
   }

   public String getPlainUsername()
   {
      return username;
   }

   public String getPlainPassword()
   {
      return password;
   }

   public String getToken(PwCrypt crypter)
   {
      // A null username or password is written as the text null by string concatenation.
      return crypt(username + ";" + getPlainPassword(), What.TOKEN, crypter);
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // A null field adds 0, which matches the null handling in equals.
      result = prime * result + ((password == null) ? 0 : password.hashCode());
      result = prime * result + ((username == null) ? 0 : username.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      CMLoginToken other = (CMLoginToken) obj;
      if (password == null)
      {
         if (other.password != null)
            return false;
      }
      else if (!password.equals(other.password))
         return false;
      if (username == null)
      {
         if (other.username != null)
            return false;
      }
      else if (!username.equals(other.username))
         return false;
      return true;
   }

   @Override
   public String toString()
   {
      return username;
   }

   public boolean isSkipLinkAuthorization()
   {
      return skipLinkAuthorization;
   }

   public void setSkipLinkAuthorization(boolean skipLinkAuthorization)
   {
      this.skipLinkAuthorization = skipLinkAuthorization;
   }
}
