/*
 * Collects commands in order and sends them to a servlet as one form-encoded POST body, returning
 * the response text. Commands arrive through addCommand or addCommand_SelectData.
 * generateParamsUrlEnoded numbers them c1, c2 and so on, and URL-encodes each
 * CommandWithParams.serialize() value. createDirectLink puts the same parameters into a query
 * string instead. The list is never cleared, so each send or link carries every command added so
 * far.
 */
package com.drasalor.common.interconnect;

import com.drasalor.common.tools.dataset.DataSetKey;
import com.drasalor.common.tools.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class LagoWebCommandPusher extends InteractionStaticStrings
{
  public final String lagoWebServletUrl;
  private final List<CommandWithParams> commandList = new ArrayList<CommandWithParams>();
  
  public LagoWebCommandPusher(final String url)
  {
    // Normalises the base URL to end in '/', so "x/servlet" becomes "x/servlet/" and an input that
    // already ends in '/' is kept unchanged.
    if (url.endsWith("/"))
    {
      this.lagoWebServletUrl = url;
    }
    else
    {
      this.lagoWebServletUrl = url + '/';
    }
  }

  /**
   * The two parameters are the table name and the key parts joined by commas, read through
   * getString(i) for each index of getKeyList(). Key parts "1", "A" and "7" give "1,A,7".
   */
  public void addCommand_SelectData(final DataSetKey key)
  {
    final StringBuilder buf = new StringBuilder();
    
    final int[] keyList = key.getKeyList();
    for (int i = 0; i < keyList.length; i++)
    {
      if (i > 0)
      {
        buf.append(",");
      }
      buf.append(key.getString(i));
    }
    
    commandList.add(new CommandWithParams(
      CommandTypeEnum.SelectData,
      new String[]{key.getTabName(), buf.toString()}));
  }
  
  public void addCommand(final CommandWithParams command)
  {
    commandList.add(command);
  }

  public String sendToServlet() throws IOException
  {
    return sendToServlet(new URL(lagoWebServletUrl));
  }
  
  /**
   * Package-private overloads let a URL or an open connection be supplied directly, while the
   * public method opens one from lagoWebServletUrl.
   */
  String sendToServlet(final URL url) throws IOException
  {
    return sendToServlet(url.openConnection());
  }
  
  String sendToServlet(final URLConnection connection) throws IOException
  {
    final String pushParams = generateParamsUrlEnoded();

    // setDoOutput must be set before getOutputStream for the body to be written. Only a 10-second
    // connect timeout is set, with no read timeout.
    connection.setDoOutput(true);
    connection.setConnectTimeout(10 * 1000);
    connection.setDefaultUseCaches(false);
    connection.setRequestProperty("User-Agent", "LAGO");
    connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;");

    final OutputStream out = connection.getOutputStream();
    // pushParams is URL-encoded ASCII, so the default charset used by getBytes() does not alter
    // its bytes.
    out.write(pushParams.getBytes());
    out.close();
    
    final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
    final StringBuilder stringBuilder = new StringBuilder();
    String line;

    // Response lines are rejoined with '\n' and no trailing newline, so the original line
    // terminators are not kept.
    while ((line = bufferedReader.readLine()) != null)
    {
      if (stringBuilder.length() > 0)
      {
        stringBuilder.append('\n');
      }
      stringBuilder.append(line);
    }
    bufferedReader.close();


    return stringBuilder.toString();
  }

  /**
   * Two commands give "c1=<enc1>&c2=<enc2>". An empty list gives "".
   */
  private String generateParamsUrlEnoded() throws UnsupportedEncodingException
  {
    final StringBuilder buf = new StringBuilder();
    
    for (int i = 0; i < commandList.size(); i++)
    {
      final CommandWithParams command = commandList.get(i);
      if (i != 0)
      {
        buf.append('&');
      }
      buf.append(HTTP_PARAM_COMMAND_PREFIX);
      buf.append(1 + i);
      buf.append('=');
      buf.append(urlencode(command.serialize()));
    }
    
    return buf.toString();
  }

  public String createDirectLink()
  {
    try
    {
      return lagoWebServletUrl + '?' + generateParamsUrlEnoded();
    }
    catch (final UnsupportedEncodingException ueExc)
    {
      Logger.APPLICATION.error(ueExc); // should not occure
      return lagoWebServletUrl; // as workaround
    }
  }

  public void addLogin(final String string)
  {
  }

  public void addSetting(final String string, final String valueOf)
  {
  }
}
