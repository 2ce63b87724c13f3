package com.drasalor.common.tools.lfs3;

import com.drasalor.common.tools.authentication.AuthTokenTool;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.LFSException;
import com.drasalor.common.tools.io.StreamTools;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.net.ProxyFinder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.SocketFactory;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class DefaultLFSClientImpl implements ILFSClientImpl {
  private URL url;
  private String linkUrl;
  private String user;
  private String password;
  private Exception lastInternalException;

  //  Streams
  private InputStream is;
  private OutputStream os;

  private int bytesRead;
  private int bytesToRead;

  long msecBetweenTests;
  long allowedTestsWithoutProgress;

  /**
   * timeout for getting response from LFS server. 0 = never expires.
   * Default is 0
   */
  int networkConnectionTimeout = 0;

  Date stopAt;
  private LFSClientNetworkUtil networkUtil;

  public DefaultLFSClientImpl() {
    msecBetweenTests = -1;
    allowedTestsWithoutProgress = -1;
  }

  /**Get the servlet url.  Returns an empty string if not initialized (i.e. setServlet hasn't been called).
   * */
  @Override
  public String getServletUrl() {
    return url != null ? url.toExternalForm() : "";
  }

  @Override
  public String getLfsUser() {
    return user;
  }

  @Override
  public String getLfsPassword() {
    return password;
  }

  @Override
  public int getBytesRead() {
    return bytesRead;
  }

  @Override
  public int getBytesToRead() {
    return bytesToRead;
  }

  @Override
  public void setServlet(String lfsServlet, String user, String password) {
    try {
      url = new URL(lfsServlet);
      networkUtil = new LFSClientNetworkUtil(url);
      linkUrl = null;
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
    this.user = user;
    this.password = password;
  }

  public void setServletAndLink(String lfsServlet, String user, String password, String linkUrl) {
    try {
      url = new URL(lfsServlet);
      networkUtil = new LFSClientNetworkUtil(url);
      this.linkUrl = linkUrl;
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
    this.user = user;
    this.password = password;
  }

  private void closeAndReleaseStreams() {
    if (is != null) {
      try {
        is.close();
      } catch (IOException ioe) {
        Logger.FILE.error("LFSClient.closeAndReleaseStreams(), can't close input stream:", ioe);
      } finally {
        is = null;
      }
    }
    if (os != null) {
      try {
        os.close();
      } catch (IOException ioe) {
        Logger.FILE.error("LFSClient.closeAndReleaseStreams(), can't close output stream:", ioe);
      } finally {
        os = null;
      }
    }
  }

  private StringBuilder addCredentials(StringBuilder cmd) throws ComoException {
    if (linkUrl != null) {
      //token based login
      AuthTokenTool tool = new AuthTokenTool(linkUrl);
      String token = tool.getToken(user, password);
      cmd.append("&usr="+LFSEscape.escape(user)+"&token="+token);
    } else {
      //plain password login
      cmd.append("&usr=" + LFSEscape.escape(user) + "&pwd=" + LFSEscape.escape(password));
    }
    return cmd;
  }

  @Override
  public CancelableOperationResult read(int key, String fileType,
                                        StringBuilder info, boolean local,
                                        OutputStream out, ILFSTransferProgressListener transferListener) {
    final int MAX_BUFFER_SIZE = 1024 * 2;

    int nResult = 0;
    boolean transferKilled = false;
    bytesRead = 0;
    bytesToRead = 0;
    CancelableOperationResult retResult = new CancelableOperationResult();

    StringBuilder cmd = new StringBuilder("cmd=Get&type=" + fileType + "&id=" + key);

    try {
      cmd = addCredentials(cmd);
    } catch (Exception ce) {
      if (ce instanceof LFSException) {
        retResult.lfsError = ((LFSException) ce).getLfsError();
      } else {
        retResult.lfsError = setLastInternalException(ce);
      }
      return retResult;
    }

    if (local)
      cmd.append("&local=yes");

    //default allowed change to 'yes'
    cmd.append("&allow-try-later=yes");

    try {
      byte[] byteBuf = null;
      Hashtable<String, String> headers = null;
      int bytesInBody = 0;

      Socket socket = newSocket();
      os = socket.getOutputStream();

      os.write(makeGetRequest(cmd.toString()));
      os.flush();

      is = socket.getInputStream();

      //Read header
      headers = skipHeaders(is);

      //Read prolog
      byteBuf = readProlog(is);

      if (byteBuf != null) {
        int nError = byteBuf[4] + byteBuf[5]*256;

        //Set the selection info
        info.setLength(0);
        info.append(new String(byteBuf).substring(22));
        //Remove all the trailing nulls
        while (info.length() > 0 && info.charAt(info.length()-1) == '\u0000') {
          info.setLength(info.length()-1);
        }

        if (nError == 0) {
          //Get the number of bytes to come
          String contentLength = headers.get("Content-Length");
          if (contentLength != null) {
            bytesToRead = Integer.parseInt(contentLength);
          }
          bytesInBody += byteBuf.length;
          //read the Bytes in chunks wrt to stream read buffer size & write to out stream directly
          byteBuf = new byte[MAX_BUFFER_SIZE]; // read buffered by chunks
          int nBytesRead = 0;
          while (!transferKilled && ((nBytesRead = is.read(byteBuf, 0, byteBuf.length)) != -1)) {
            out.write(byteBuf, 0, nBytesRead);
            bytesInBody += nBytesRead;
            bytesRead += nBytesRead;
            if (transferListener != null) {
              transferKilled = transferListener.setProgress(bytesRead, bytesToRead, false);
            }
          }
          out.flush();
          nResult = 0; //reset it back to viewing as 0
          if (transferListener != null) {
            transferListener.done();
          }
          //now let's see if the bytes to read and bytes actually read are not equal then we will
          //need to return an error -1
          if (contentLength != null) {
            // contentlength indicates http and therefor valid bytesToRead
            if (bytesToRead != bytesInBody) {
              nResult = -1;
            }
          }
        } else if (nError == 15) { // progress reply: body holds "transferred/total"
          bytesInBody += byteBuf.length;
          byteBuf = new byte[64];
          int nBytesRead = is.read(byteBuf, 0, byteBuf.length);
          if (nBytesRead > 0) {
            bytesInBody += nBytesRead;
            String progress = new String(byteBuf).substring(0, nBytesRead);
            StringTokenizer tok = new StringTokenizer(progress, "/");
            if (tok.countTokens() == 2) {
              String tok1 = tok.nextToken();
              String tok2 = tok.nextToken();
              int transferred = Integer.parseInt(tok1);
              int total = Integer.parseInt(tok2);
              if (transferListener != null) {
                transferKilled = transferListener.setProgress(transferred, total, true);
              }
            }
          }
          nResult = nError;
        } else {
          nResult = nError;
        }
      } else {
        nResult = setLastInternalException(null);
      }
    } catch (Exception e) {
      nResult = setLastInternalException(e);
      if (transferListener != null) {
        transferListener.done();
      }
    } finally {
      closeAndReleaseStreams();
    }
    retResult.canceledByUser = transferKilled;
    retResult.lfsError = nResult;
    return retResult;
  }

  @Override
  public CancelableOperationResult read(int key, String fileType, StringBuilder info, boolean local, OutputStream out) {
    return read(key,fileType,info,local,out,null);
  }

  private int writeImpl(int key, String fileType, String info, InputStream in, int bytes) {
    int nResult = 0;

    StringBuilder cmd = new StringBuilder("cmd=Put&type=" + fileType + "&id=" + key + "&usr="
                                          + LFSEscape.escape(user) + "&pwd=" + LFSEscape.escape(password));
    if (info != null)
      cmd.append("&info=" + info);

    try {
      Socket socket = newSocket();

      StringBuilder request = new StringBuilder("POST ");
      if (isUseProxy()) {
        request.append(url);
      } else {
        request.append(url.getFile());
      }
      request.append("?p=" + LFSTools.cryptText(cmd.toString()) + " HTTP/1.0");
      request.append('\r');
      request.append('\n');
      request.append("Content-Length: " + bytes);
      request.append('\r');
      request.append('\n');
      request.append('\r');
      request.append('\n');

      os = socket.getOutputStream();
      os.write(new String(request).getBytes());

      //Copy the body to the stream
      byte[] byteBuf = new byte[8192];
      int nBytesRead = 0;
      int nBytesTotal = 0;

      while ((nBytesTotal < bytes) && (nBytesRead != -1)) {
        int nBufSize = Math.min(byteBuf.length, bytes - nBytesTotal);
        nBytesRead = in.read(byteBuf, 0, nBufSize);
        if (nBytesRead != -1) {
          os.write(byteBuf, 0, nBytesRead);
          nBytesTotal += nBytesRead;
        }
      }
      os.flush();

      is = socket.getInputStream();

      // Read header
      skipHeaders(is);

      // Read prolog
      byteBuf = readProlog(is);
      if (byteBuf != null) {
        nResult = byteBuf[4] + byteBuf[5]*256; // status as short integer
      } else {
        nResult = setLastInternalException(null);
      }
    } catch (Exception e) {
      nResult = setLastInternalException(e);
    }
    closeAndReleaseStreams();

    return nResult;
  }

  @Override
  public int del(int key, String fileType, boolean local, boolean sync) {
    int nResult = 0;
    StringBuilder cmd = new StringBuilder("cmd=Del&type=" + fileType + "&id=" + key + "&usr="
                                          + LFSEscape.escape(user) + "&pwd=" + LFSEscape.escape(password));
    if (local) {
      cmd.append("&local=yes");
    }
    if (sync) {
      cmd.append("&sync=yes");
    }

    try {
      // Send GET request
      Socket socket = newSocket();

      os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();

      // Read header
      is = socket.getInputStream();
      skipHeaders(is);

      // Read prolog
      byte[] byteBuf = readProlog(is);
      nResult = byteBuf[4] + byteBuf[5]*256; // status as short integer

    } catch (Exception e) {
      nResult = setLastInternalException(e);
    }
    closeAndReleaseStreams();
    return nResult;
  }

  @Override
  public int exist(int key, String fileType, boolean local, int[] version) {
    int nResult = 0;
    StringBuilder cmd = new StringBuilder("cmd=Exist&type=" + fileType + "&id=" + key + "&usr="
                                          + LFSEscape.escape(user) + "&pwd=" + LFSEscape.escape(password));
    if (local) {
      cmd.append("&local=yes");
    }

    try {
      // Send GET request
      Socket socket = newSocket();

      os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();

      // Read header
      is = socket.getInputStream();
      skipHeaders(is);

      // Read prolog
      byte[] byteBuf = readProlog(is);
      nResult = byteBuf[4] + byteBuf[5]*256; // status as short integer

      if (nResult == 0) {
        // The body holds the version as decimal digits
        int nVersion = 0;
        int nByte;
        while ((nByte = is.read()) != -1) {
          if ((0x30 <= nByte) && (nByte <= 0x39)) {
            nVersion = nVersion*10 + nByte - 0x30;
          }
        }
        version[0] = nVersion;
      }

    } catch (Exception e) {
      nResult = setLastInternalException(e);
    }
    closeAndReleaseStreams();
    return nResult;
  }

  @Override
  public int modified(int key, String fileType, StringBuilder buf) {
    int nResult = 0;
    StringBuilder cmd = new StringBuilder("cmd=Modified&type=" + fileType + "&id=" + key + "&usr="
                                          + LFSEscape.escape(user) + "&pwd=" + LFSEscape.escape(password));

    try {
      // Send GET request
      Socket socket = newSocket();

      os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();

      // Read header
      is = socket.getInputStream();
      skipHeaders(is);

      // Read prolog
      byte[] byteBuf = readProlog(is);
      nResult = byteBuf[4] + byteBuf[5]*256; // status as short integer

      if (nResult == 0) {
        // Read the request result
        buf.setLength(0);
        try (InputStreamReader isr = new InputStreamReader(is, "US-ASCII");
            BufferedReader br = new BufferedReader(isr)) {
          String s = br.readLine(); // get the result in one line
          buf.append(s);
        }
      }

    } catch (Exception e) {
      nResult = setLastInternalException(e);
    }
    closeAndReleaseStreams();
    return nResult;
  }

  @Override
  public OperationResult copy(int sourceKey, String sourceType, int targetKey, String targetType) {
    OperationResult retResult = new OperationResult();
    //Simple construct here
    StringBuilder cmd = new StringBuilder("cmd=Copy&fromtype=" + sourceType + "&fromid=" + sourceKey + "&totype="
                                          + targetType + "&toid=" + targetKey + "&usr=" + LFSEscape.escape(user) + "&pwd="
                                          + LFSEscape.escape(password));

    //default allowed change to 'yes'
    cmd.append("&allow-try-later=yes");

    try {

      // Send GET request
      Socket socket = newSocket();

      os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();

      // Read header
      is = socket.getInputStream();
      skipHeaders(is);

      // Read prolog
      byte[] byteBuf = readProlog(is);
      retResult.lfsError = byteBuf[4] + byteBuf[5]*256; // status as short integer
    } catch (Exception e) {
      retResult.lfsError = setLastInternalException(e);
    } finally {
      closeAndReleaseStreams();
    }
    return retResult;
  }

  @Override
  public OperationResult export(int key, String type, String target) {
    OperationResult retResult = new OperationResult();
    //Simple construct here
    StringBuilder cmd =
    new StringBuilder("cmd=Export&type=" + type + "&id=" + key + "&target="+target+"&usr="+LFSEscape.escape(user)+"&pwd="+LFSEscape.escape(password));

    //default allowed change to 'yes'
    cmd.append("&allow-try-later=yes");
    try {

      // Send GET request
      Socket socket = newSocket();

      os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();

      // Read header
      is = socket.getInputStream();
      skipHeaders(is);

      // Read prolog
      byte[] byteBuf = readProlog(is);
      retResult.lfsError = byteBuf[4] + byteBuf[5]*256; // status as short integer
    } catch (Exception e) {
      retResult.lfsError = setLastInternalException(e);
    } finally {
      closeAndReleaseStreams();
    }
    return retResult;
  }

  @Override
  public CancelableOperationResult master(int key, String fileType, ILFSTransferProgressListener transferListener) {
    int nResult = 0;
    CancelableOperationResult retResult = new CancelableOperationResult();
    boolean transferKilled = false;

    StringBuilder cmd = new StringBuilder("cmd=Master&type=" + fileType + "&id=" + key + "&usr=" + LFSEscape.escape(user) + "&pwd="
                                          + LFSEscape.escape(password));
    //default allowed change to 'yes'
    cmd.append("&allow-try-later=yes");

    try {

      // Send GET request
      Socket socket = newSocket();

      os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();

      // Read header
      is = socket.getInputStream();
      skipHeaders(is);

      byte[] byteBuf = readProlog(is);
      nResult = byteBuf[4] + byteBuf[5]*256;

      if (nResult == 15) { // progress reply: body holds "transferred/total"
        byteBuf = new byte[64];
        int nBytesRead = is.read(byteBuf, 0, byteBuf.length);
        if (nBytesRead > 0) {
          String progress = new String(byteBuf).substring(0, nBytesRead);
          StringTokenizer tok = new StringTokenizer(progress, "/");
          if (tok.countTokens() == 2) {
            String tok1 = tok.nextToken();
            String tok2 = tok.nextToken();
            int transferred = Integer.parseInt(tok1);
            int total = Integer.parseInt(tok2);
            if (transferListener != null) {
              transferKilled = transferListener.setProgress(transferred, total, true);
            }
          }
        }
      } else {
        if (transferListener != null) {
          transferListener.done();
        }
      }

    } catch (Exception e) {
      nResult = setLastInternalException(e);
    } finally {
      closeAndReleaseStreams();
    }
    retResult.canceledByUser = transferKilled;
    retResult.lfsError = nResult;
    return retResult;
  }

  @Override
  public int lock(int key, String fileType, boolean lock) {
    int nResult = 0;
    StringBuilder cmd = new StringBuilder("cmd=Lock&type=" + fileType + "&id=" + key + "&usr="
                                          + LFSEscape.escape(user) + "&pwd=" + LFSEscape.escape(password));
    if (lock)
      cmd.append("&lock=yes");
    else
      cmd.append("&lock=no");

    try {
      // Send GET request
      Socket socket = newSocket();

      os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();

      // Read header
      is = socket.getInputStream();
      skipHeaders(is);

      // Read prolog
      byte[] byteBuf = readProlog(is);
      nResult = byteBuf[4] + byteBuf[5]*256; // status as short integer

    } catch (Exception e) {
      nResult = setLastInternalException(e);
    }
    closeAndReleaseStreams();
    return nResult;
  }

  @Override
  public int cleanVolumes() {
    int nResult = 0;
    StringBuilder cmd = new StringBuilder("cmd=CleanVolumes&usr=" + LFSEscape.escape(user) + "&pwd="
                                          + LFSEscape.escape(password));

    try {
      // Send GET request
      Socket socket = newSocket();

      os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();

      // Read header
      is = socket.getInputStream();
      skipHeaders(is);

      // Read prolog
      byte[] byteBuf = readProlog(is);
      nResult = byteBuf[4] + byteBuf[5]*256; // status as short integer

    } catch (Exception e) {
      nResult = setLastInternalException(e);
    }
    closeAndReleaseStreams();
    return nResult;

  }

  @Override
  public int remove(int key, String fileType) {
    int nResult = 0;

    StringBuilder cmd = new StringBuilder("cmd=Remove&type=" + fileType + "&id=" + key + "&usr="
                                          + LFSEscape.escape(user) + "&pwd=" + LFSEscape.escape(password));
    try {

      // Send GET request

      Socket socket = newSocket();

      os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();

      // Read header
      is = socket.getInputStream();
      skipHeaders(is);

      // Read prolog
      byte[] byteBuf = readProlog(is);
      nResult = byteBuf[4] + byteBuf[5]*256; // status as short integer

    } catch (Exception e) {
      nResult = setLastInternalException(e);
    }
    closeAndReleaseStreams();
    return nResult;
  }

  private int setLastInternalException(Exception e) {
    lastInternalException = e;
    return -1;
  }

  @Override
  public Exception getLastInternalException() {
    return lastInternalException;
  }

  @Override
  public void interrupt() {
    closeAndReleaseStreams();
  }

  private Socket newSocket() throws IOException {
    Socket socket = networkUtil.newSocket();
    if (socket != null && networkConnectionTimeout > 0) {
      socket.setSoTimeout(networkConnectionTimeout);
    }
    return socket;
  }

  private boolean isUseProxy() {
    return networkUtil.isUseProxy();
  }

  private byte[] readProlog(InputStream inputStream) throws IOException {
    return networkUtil.readProlog(inputStream);
  }

  private Hashtable<String,String> skipHeaders(InputStream inputStream) throws IOException {
    return networkUtil.skipHeaders(inputStream);
  }

  private byte[] makeGetRequest(String cmd) throws MalformedURLException {
    return networkUtil.makeGetRequest(cmd);
  }

  static class LFSClientNetworkUtil {
    private final SocketFactory factory;
    private final URL url;
    private boolean useProxy;

    LFSClientNetworkUtil(URL url) {
      this.url = url;

      if ("https".equalsIgnoreCase(this.url.getProtocol())) {
        // https needs SSL sockets
        factory = SSLSocketFactory.getDefault();
      } else {
        factory = SocketFactory.getDefault();
      }
    }

    Socket newSocket() throws IOException {
      Proxy proxy = ProxyFinder.getAny(url);

      Socket socket;
      if (ProxyFinder.isProxy(proxy)) {
        InetSocketAddress addr = (InetSocketAddress) proxy.address();
        if (factory instanceof SSLSocketFactory) {
          int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
          Socket tunnel = SocketFactory.getDefault().createSocket(addr.getHostName(), addr.getPort());
          openTunnel(tunnel, url.getHost(), port);
          socket = ((SSLSocketFactory) factory).createSocket(tunnel, url.getHost(), port, true);
          useProxy = false;
        } else {
          socket = factory.createSocket(addr.getHostName(), addr.getPort());
          useProxy = true;
        }
      } else {
        socket = factory.createSocket(url.getHost(), url.getPort() != -1 ? url.getPort() : url.getDefaultPort());
        useProxy = false;
      }
      if (socket instanceof SSLSocket) {
        SSLParameters params = ((SSLSocket) socket).getSSLParameters();
        params.setEndpointIdentificationAlgorithm("HTTPS");
        ((SSLSocket) socket).setSSLParameters(params);
      }
      return socket;
    }

    private void openTunnel(Socket tunnel, String host, int port) throws IOException {
      OutputStream out = tunnel.getOutputStream();
      out.write(("CONNECT " + host + ":" + port + " HTTP/1.0\r\n\r\n").getBytes());
      out.flush();
      InputStream in = tunnel.getInputStream();
      StringBuilder status = new StringBuilder();
      int nC;
      while ((nC = in.read()) != -1 && nC != '\n') {
        status.append((char) nC);
      }
      String[] parts = status.toString().trim().split(" ");
      if (parts.length < 2 || !"200".equals(parts[1])) {
        tunnel.close();
        throw new IOException("Proxy tunnel failed: " + status.toString().trim());
      }
      skipHeaders(in);
    }

    byte[] makeGetRequest(String cmd) throws MalformedURLException {
      StringBuilder request = new StringBuilder("GET ");
      if (useProxy) {
        request.append(url);
      } else {
        request.append(url.getFile());
      }
      request.append("?p=" + LFSTools.cryptText(cmd) + " HTTP/1.0");
      request.append('\r');
      request.append('\n');
      request.append('\r');
      request.append('\n');
      return request.toString().getBytes();
    }

    /**
     * Skip the HTTP header and collect its fields.
     * @param is stream positioned at the start of the response
     * @return the header fields by name
     * @throws IOException
     */
    Hashtable<String,String> skipHeaders(InputStream is) throws IOException {
      Hashtable<String,String> result = new Hashtable<String, String>();
      int nC = 0;
      StringBuilder stringBuf = new StringBuilder();
      boolean bFound = false;
      while (!bFound && nC != -1) {
        nC = is.read();
        if (nC == '\r') {
          nC = is.read();
        }
        if (nC == '\n') {

          //Stop searching if stringBuf is empty
          bFound = stringBuf.isEmpty();
          if (!bFound) {
            String header = stringBuf.toString();
            int colonPos = header.indexOf(':');
            if (colonPos > 0 && colonPos < header.length() - 1) {
              String name = header.substring(0, colonPos).trim();
              String value = header.substring(colonPos + 1).trim();
              result.put(name, value);
            }
          }
          stringBuf.setLength(0);
        } else {
          stringBuf.append((char) nC);
        }
      }
      return result;
    }

    byte[] readProlog(InputStream is) throws IOException {
      byte[] byteBuf = null;
      int nLengthLo = is.read();
      int nLengthHi = is.read();
      if ((nLengthLo != -1) && (nLengthHi != -1)) {
        byteBuf = new byte[nLengthLo + nLengthHi*256];
        byteBuf[0] = (byte) nLengthLo;
        byteBuf[1] = (byte) nLengthHi;
        int read = 0;
        int nRead;
        while (read < (nLengthLo + nLengthHi*256) - 2
               && (nRead = is.read(byteBuf, 2 + read, (nLengthLo + nLengthHi*256) - 2 - read)) != -1) {
          read += nRead;
        }
        if (read != (nLengthLo + nLengthHi*256 - 2)) {
          byteBuf = null;
        }
      }
      return byteBuf;
    }

    boolean isUseProxy() {
      return useProxy;
    }

  }


  @Override
  public int write(int key, String fileType, String info, InputStream stream, int length) {
    int nResult = 0;
    try {
      if (length == -1) {
        ByteArrayInputStream bytes = StreamTools.toByteArrayInputStream(stream);
        length = bytes.available();
        stream = bytes;
      }
      nResult = writeImpl(key, fileType, info, stream, length);
    } catch (Exception aExc) {
      nResult = setLastInternalException(aExc);
    }

    return nResult;
  }

  @Override
  public void setNetworkTimeout(int timeoutInMilis) {
    networkConnectionTimeout = timeoutInMilis;
  }
}
