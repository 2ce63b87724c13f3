package com.drasalor.common.tools.types;

import com.drasalor.common.tools.misc.ZipArchiveTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A media blob is a MEL array that is stored together with a file descriptor.
 */
public class CMMediaBlob
{
   private static final byte[] NO_BYTES = new byte[0];

   /**
    * Get the data from a blob
    *
    * @param blob
    * @return
    */
   public static byte[] getBlobData(byte[] blob)
   {
      // null input yields an empty array.
      byte[] data = NO_BYTES;
      if (blob != null)
      {
         if (ZipArchiveTools.isCompressed(blob))
         {
            try (ByteArrayOutputStream os = new ByteArrayOutputStream())
            {
               ZipArchiveTools.uncompress(blob, os);
               blob = os.toByteArray();
            }
            catch (IOException e)
            {
               // A blob that fails to decompress yields empty data.
               blob = NO_BYTES;
            }
         }
         // Strips the 6-byte header and 2-byte trailer written by wrapBlobData. The stored length
         // field is not read. Example: an 11-byte blob gives its bytes 6 to 8; 8 bytes or fewer
         // give empty data.
         int length = blob.length - 8;
         if (length > 0)
         {
            data = new byte[length];
            System.arraycopy(blob, 6, data, 0, length);
         }
      }
      return data;
   }

   /**
    * Wrap binary data into a MEL ARRAY blob
    *
    * @param rawBlob
    *           array with binary data
    * @return a MEL ARRAY blob
    * @throws IOException
    */
   public static byte[] wrapBlobData(byte[] rawBlob) throws IOException
   {
      try (ByteArrayOutputStream baos = new ByteArrayOutputStream())
      {
         baos.write('s'); // ARRAY (BYTE)
         baos.write(9);

         // Big-endian 4-byte length, completing the 6-byte header.
         int len = rawBlob.length;
         baos.write((len >> 24) & 0xFF);
         baos.write((len >> 16) & 0xFF);
         baos.write((len >> 8) & 0xFF);
         baos.write((len) & 0xFF);
         baos.write(rawBlob);

         // 2-byte trailer; getBlobData relies on the 6 + 2 layout.
         baos.write('o'); // INHERIT
         baos.write(0xFF);
         return baos.toByteArray();
      }
   }
}
