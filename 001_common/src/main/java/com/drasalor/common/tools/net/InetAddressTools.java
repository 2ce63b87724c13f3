package com.drasalor.common.tools.net;

import com.drasalor.common.tools.misc.NumberTools;

public class InetAddressTools {

  private InetAddressTools() {
  }

  /**
   * Converts textual IP address to bytes. Address may represent IPv4 or IPv6
   *
   * @param address
   * @return converted address or <code>null</code> if address is invalid
   */
  public static byte[] getBytes(String address) {
    byte[] bytes = null;

    // Any dot selects the dotted path, so text containing both dots and colons is never parsed as
    // colon groups.
    if (address.indexOf('.') > -1) {
      String[] tokens = address.split("\\.");
      if (tokens.length == 4) {
        bytes = new byte[4];
        for (int i = 0; i < tokens.length; i++) {
          try {
            int value = NumberTools.parseInt(tokens[i], -1);
            // A part outside 0..255, such as "256", discards the partly filled array and returns
            // null.
            if ((value >= 0) && (value <= 255)) {
              bytes[i] = (byte) (value & 0xff);
            } else {
              bytes = null;
              break;
            }
          } catch (NumberFormatException e) {
            bytes = null;
            break;
          }
        }
      }
    } else if (address.indexOf(':') > -1) {
      String[] tokens = address.split("\\:");

      // Only the full eight-group form is accepted. Compressed text with "::" yields null, either
      // through a wrong token count or an empty group.
      if (tokens.length == 8) {
        bytes = new byte[16];
        for (int i = 0; i < tokens.length; i++) {
          // Each group needs exactly four hex digits, split into two bytes: "fe80" gives 0xfe then
          // 0x80, while "fe8" returns null.
          if (tokens[i].length() == 4) {
            try {
              int value1 = Integer.parseInt(tokens[i].substring(0, 2), 16);
              int value2 = Integer.parseInt(tokens[i].substring(2), 16);

              if ((value1 >= 0) && (value1 <= 255)
                && (value2 >= 0) && (value2 <= 255)) {
                bytes[i * 2] = (byte) (value1 & 0xff);
                bytes[i * 2 + 1] = (byte) (value2 & 0xff);
              } else {
                bytes = null;
                break;
              }
            } catch (NumberFormatException e) {
              bytes = null;
              break;
            }
          } else {
            bytes = null;
            break;
          }
        }
      }
    }

    return bytes;
  }

  /**
   * Insert protocol at beginning of url if protocol is missing
   *
   * @param url
   * @return url with protocol
   */
  public static String insertProtocolIfMissing(String url) {
    String resultUrl = url;

    if ((url != null) && isProtocolMissing(url)) {
      resultUrl = "http://" + url;
    }

    return resultUrl;
  }

  public static boolean isProtocolMissing(String url) {
    // Throws NullPointerException on null, which is why insertProtocolIfMissing checks for null
    // first.
    String lowerUrl = url.toLowerCase();
    return (!(lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")));
  }
}
