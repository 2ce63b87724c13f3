/*
 * Parses a parameter string of key=value pairs joined by '&' into a table. It can first turn the
 * string from hex digit pairs into shorts and run them through the RC4 crypter made at
 * construction. Each setParameter call replaces the whole table, and the getters read from it.
 */
package com.drasalor.remotedb.server;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.tools.misc.RC4;
import com.drasalor.common.tools.misc.RC4Builder;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class RequestParameters
{
   private Hashtable<String, String> _aRequestParameters = new Hashtable<String, String>();

   private RC4 _aCrypter;

   public RequestParameters()
   {
      _aCrypter = RC4Builder.newRemoteDbCrypter();
   }
   
   public void setParameter(String aParameter,
                            boolean bHexcodedAndCrypted)
   {
      // The table is replaced first, so a null argument or a hex error leaves no parameters from
      // an earlier call.
      _aRequestParameters = new Hashtable<String, String>();

      String aP = aParameter;
      if (aP != null)
      {
         // Two hex digits make one value; with an odd length the last character is ignored, so
         // "4142F" gives the two values 0x41 and 0x42.
         short[] aCryptIn = new short[aP.length() / 2];
         StringBuilder aBuf = new StringBuilder();
         
         if (bHexcodedAndCrypted)
         {
            int nC;
            try
            {
               for (nC = 0; nC < (aP.length() / 2); nC++)
               {
                  aCryptIn[nC] = (short) Integer.parseInt(aP.substring((nC * 2), (nC * 2) + 2), 16);
               }
            }
            catch (NumberFormatException aExc)
            {
               Debug.print(aExc);
               Debug.println("error while de-HEXing parameter value");
               return;
            }
            
            _aCrypter.reset();
            short[] aCryptOut = _aCrypter.crypt(aCryptIn);
            // Each short from the crypter becomes one char of the text that is then split into
            // pairs.
            for (nC = 0; nC < aCryptOut.length; nC++)
               aBuf.append((char) aCryptOut[nC]);               
         }
         else
         {
            aBuf.append(aParameter);               
         }
         
         StringTokenizer aLineTzr = new StringTokenizer(aBuf.toString(), "&", false);
         int nPairCount = aLineTzr.countTokens();
         for (int i = 0; i < nPairCount; i++)
         {
            String aPair = aLineTzr.nextToken();
            // split at the first '=' only, so a value may contain '='
            int nEq = aPair.indexOf('=');

            // Pairs without '=', or with an empty key or value, are dropped: "a=1&=v&k=&b=x=y"
            // gives a->1 and b->x=y. A repeated key keeps its last value.
            if (nEq > 0 && nEq < aPair.length() - 1)
            {
               String aKey = aPair.substring(0, nEq);
               String aValue = aPair.substring(nEq + 1);
               _aRequestParameters.put(aKey, aValue);
            }
         }
      }
   }

   public Hashtable<String, String> getParameters()
   {
      // Returns the table itself, not a copy; the next setParameter installs a new table instead
      // of changing this one.
      return _aRequestParameters;
   }

   public String getParameter(String aParamName)
   {
      return _aRequestParameters.get(aParamName);
   }
}
