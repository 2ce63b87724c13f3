/*
 * Holds constants shared by the HTTP interface (command parameter prefix, request parameter names,
 * cookie names), UTF-8 URL encoding helpers, and a comma-separated list format in which serialize
 * quotes each value with StringTools.enquote and deserialize splits on commas and passes each
 * piece to StringTools.dequote.
 */
package com.drasalor.common.interconnect;

import com.drasalor.common.tools.misc.StringTools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public abstract class InteractionStaticStrings
{
  protected static final int COMMAND_LOGIN_NAME_INDEX = 0;
  protected static final int COMMAND_LOGIN_CRPW_INDEX = 1;

  protected static final String HTTP_PARAM_COMMAND_PREFIX = "c"; // 'command'; Commands: "c1...", "c2...", "c3..." ...
  protected static final String HTTP_PARAM_ZIPPED = "paramz";
  protected static final String HTTP_PARAM_CRYPTED = "paramc";
  protected static final String HTTP_PARAM_REQUEST_ID = "requestid";

  protected static final String COOKIE_LastLoginNAME = "lastloginname";
  protected static final String COOKIE_LastVIEWSET = "viewset";

  /**
   * One charset serves both urlencode and urldecode, so text encoded by one decodes unchanged with
   * the other.
   */
  private static final String CHARACTER_ENCONDING = "UTF-8";

  /**
   * URLEncoder applies form encoding, so a space becomes '+' rather than %20.
   */
  public static String urlencode(final String s) throws UnsupportedEncodingException
  {
    return URLEncoder.encode(s, CHARACTER_ENCONDING);
  }

  public static String urldecode(final String s) throws UnsupportedEncodingException
  {
    return URLDecoder.decode(s, CHARACTER_ENCONDING);
  }

  /**
   * Every element, including the last, gets a trailing comma; {a, b} becomes
   * enquote(a),enquote(b), which is the shape deserialize reads back.
   */
  protected String serialize(final String[] raw)
  {
    final StringBuffer buf = new StringBuffer();
    for (int i = 0; i < raw.length; ++i)
    {
      buf.append(StringTools.enquote(raw[i]));
      buf.append(',');
    }
    return buf.toString();
  }

  /**
   * Each piece before a comma is dequoted and kept; text after the last comma is dropped, so input
   * with no comma gives an empty array. For example, "a","b", yields [a, b].
   */
  protected String[] deserialize(final String string)
  {
    final List<String> list = new ArrayList<String>();
    String rest = string;
    int pos = rest.indexOf(',');
    while (pos > -1)
    {
      String value = rest.substring(0,pos);
      value = StringTools.dequote(value);
      pos = rest.indexOf(',');
      list.add(value);
      if (rest.length() == pos)
      {
        pos = -1;
        rest = null;
      }
      else
      {
        rest = rest.substring(pos+1);
        pos = rest.indexOf(',');
      }
    }
    return list.toArray(new String[list.size()]);
  }

}
