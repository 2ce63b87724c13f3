/*
 * Talks to an LFS servlet over plain sockets using hand-built HTTP/1.0 requests, opening one
 * connection per attempt. Each public operation builds a query such as
 * cmd=Get&type=...&id=...&u=user password, encrypts it through cryptText and sends it as the
 * single parameter p. newSocket picks a proxy or a direct connection and records that choice in
 * useProxy, which makeGetRequest and write then read to shape the request line. Responses are
 * consumed in order by skipHeaders, then readProlog (bytes 4 and 5 hold the status), then the
 * operation's body. Status 15 means try later and makes the retrying operations sleep and
 * reconnect; any exception becomes -1.
 */
package com.drasalor.common.tools.lfs2;

import com.drasalor.common.tools.misc.RC4;
import com.drasalor.common.tools.misc.RC4Builder;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.net.ProxyFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;

/**
 * Client to access an LFS servlet
 */
public class LFSClient {

  /**
   * Servlet URL as given to setServlet. Every request parses it again with new URL, so a malformed
   * value shows up as -1 from an operation rather than at setServlet time.
   */
  private String url;
  private String user;
  private String password;
  /**
   * Database credentials. A command gets the &dbu= part only when both this field and dbPassword
   * are non-null.
   */
  private String dbUser;
  private String dbPassword;
  /**
   * Coder handed to StringTools.cryptText for every outgoing command. It is created once per
   * client and reused for all requests.
   */
  private RC4 coder = RC4Builder.newLfsCrypter();
  /**
   * Seconds slept before retrying when the servlet answers status 15. The sleep is
   * tryLaterInterval * 1000 ms, so the default of 5 waits 5000 ms.
   */
  private int tryLaterInterval = 5; // in sec
  /**
   * Needed only by startHouseKeeping and rereadMasterData, which throw IllegalArgumentException
   * while it is null.
   */
  private String maintenancePassword;
  /**
   * Written by newSocket on every connection and read afterwards by makeGetRequest and write.
   * Because it is per-instance state, a request line is only right when it is built after
   * newSocket for the same call.
   */
  private boolean useProxy;
  /**
   * Gets the servlet URL.
   *
   * @return the servlet URL.
   */
  public String getServletUrl() {
    return this.url;
  }

  /**
   * Gets the LFS user part of the login credentials.
   *
   * @return the user name.
   */
  public String getLfsUser() {
    return this.user;
  }

  /**
   * Gets the LFS password part of the login credentials.
   *
   * @return the password.
   */
  public String getLfsPassword() {
    return this.password;
  }

  /** Sets the time to wait until the next request in the try later case.
   *
   * @param seconds the waiting interval in seconds.
   */
  public void setTryLaterInterval(int seconds) {
    // Thread.sleep rejects a negative duration, so a negative value makes the retrying operations
    // fail with -1 on the first status 15. A value of 0 retries at once.
    this.tryLaterInterval = seconds;
  }

  /**
   * Sets the LFS URL and the user credentials
   *
   * @param lfsServlet the servlet URL
   * @param user user name on the LFSServer
   * @param password the password of the <code>user</code>.
   */
  public void setServlet(String lfsServlet, String user, String password) {
    // Clears the database credentials so later commands carry no &dbu= part. maintenancePassword
    // keeps whatever an earlier six-argument call set.
    this.url = lfsServlet;
    this.user = user;
    this.password = password;
    this.dbUser = null;
    this.dbPassword = null;
  }

  /**
   * Sets the LFS URL and the user credentials
   *
   * @param lfsServlet the servlet URL
   * @param user user name on the LFSServer
   * @param password the password of the <code>user</code>.
   * @param dbUser user name of the database user
   * @param dbPassword database user password
   */
  public void setServlet(String lfsServlet, String user, String password, String dbUser, String dbPassword) {
    // Passes a null maintenance password, so after this overload the maintenance calls throw until
    // the six-argument form sets one again.
    this.setServlet(lfsServlet, user, password, dbUser, dbPassword, null);
  }


  /**
   * Sets the LFS URL and the user credentials
   *
   * @param lfsServlet the servlet URL
   * @param user user name on the LFSServer
   * @param password the password of the <code>user</code>.
   * @param dbUser user name of the database user
   * @param dbPassword database user password
   * @param maintenancePassword maintenance password. It can be NULL if no maintenance is needed
   */
  public void setServlet(String lfsServlet, String user, String password, String dbUser, String dbPassword,
                         String maintenancePassword) {
    // Replaces all six values at once. A null in either database value suppresses &dbu= in every
    // later command.
    this.url = lfsServlet;
    this.user = user;
    this.password = password;
    this.dbUser = dbUser;
    this.dbPassword = dbPassword;
    this.maintenancePassword = maintenancePassword;
  }

  private Socket newSocket(URL path) throws IOException{
    Socket socket;
    // If we have a proxy, connect to the proxy
    Proxy proxy = ProxyFinder.getAny(path);
    // When ProxyFinder returns a proxy, the socket goes to the proxy's host and port, and useProxy
    // tells the request builders to put the full URL in the request line, as an HTTP proxy needs.
    if(ProxyFinder.isProxy(proxy)) {
      // this is the proxy
      InetSocketAddress addr = (InetSocketAddress) proxy.address();
      socket = new Socket(addr.getHostName(), addr.getPort());
      this.useProxy = true;
    } else {
      // direct connection
      socket = new Socket(path.getHost(), path.getPort() != -1 ? path.getPort() : path.getDefaultPort());
      // The direct socket used the URL's port, or the scheme default when getPort returns -1 (80
      // for an http URL). useProxy false makes the request line carry only the path.
      this.useProxy = false;
    }
    return socket;
  }

  /**
   * Gets a file from the LFS servlet
   * @param key the key to identify the entity or -1 if the entity is not yet created
   * @param fileType the type of the entity
   * @param snapNo the snapshot number if a snapshot should be read or 0 for the master
   * @param info returns the additional info. Must not be NULL, reset the length before using this info.
   * @param local true if we use a local file copy
   * @param out the stream where the content should be written to.
   * @return 0 means OK, all other values mean an error; -1 is returned on client side errors.
   */
  public int read(int key, String fileType, int snapNo, StringBuilder info, boolean local, OutputStream out) {
    int nResult = 0;
    // Credentials travel inside the encrypted command as user and password separated by a space,
    // e.g. &u=name pw.
    StringBuilder cmd = new StringBuilder("cmd=Get&type=" + fileType + "&id=" + key + "&u=" + this.user + " " + this.password);
    if (this.dbUser != null && this.dbPassword != null) {
      cmd.append("&dbu=" + this.dbUser + " " + this.dbPassword);
    }
    if (snapNo > 0) {
      cmd.append("&snapshot=" + snapNo);
    }
    if (local) {
      cmd.append("&local=yes");
    }
    // allow-try-later lets the servlet answer 15 instead of doing the work now; the do-loop below
    // relies on that code.
    cmd.append("&allow-try-later=yes");
    try {

      InputStream is;
      URL url = new URL(this.url);
      byte[] byteBuf;
      // Every attempt opens a new socket, because an HTTP/1.0 response ends the connection and the
      // body is read until end of stream.
      do {
        Socket socket = newSocket(url);
        OutputStream os = socket.getOutputStream();
        os.write(makeGetRequest(cmd.toString()));
        os.flush();

        is = socket.getInputStream();
        skipHeaders(is);

        // A null prolog means the stream ended before the announced length arrived. It becomes -1,
        // which also ends the loop.
        byteBuf = readProlog(is);
        if (byteBuf != null) {
          // The status is bytes 4 and 5 read low byte first, e.g. 15 and 0 give 15 + 0 * 256 = 15.
          int nError = byteBuf[4] + byteBuf[5] * 256;
          // info is refilled for every status, not only 0, so callers also get the servlet's text
          // on errors. It takes the prolog text after its first 22 bytes; a shorter prolog makes
          // substring throw, and the call returns -1.
          info.setLength(0);
          //strip prolog
          info.append(new String(byteBuf).substring(22)
          );
          //remove trailing zero characters
          while (info.length() > 0 && info.charAt(info.length() - 1) == (char) 0) {
            info.setLength(info.length() - 1);
          }
          // Only status 0 is followed by file content. It is copied in 2048-byte chunks until the
          // server closes the stream.
          if (nError == 0) {
            byteBuf = new byte[2048];
            int nBytesRead = 0;
            while ((nBytesRead = is.read(byteBuf, 0, byteBuf.length)) != -1) {
              out.write(byteBuf, 0, nBytesRead);
            }
            out.flush();
          }

          // The servlet's status is returned unchanged, so callers see the server's own error
          // codes next to the client-side -1.
          nResult = nError;
        } else {
          nResult = -1;
        }
        is.close();
        // Status 15 repeats the whole request after the sleep. Any other value, including -1, ends
        // the loop.
        if (nResult == 15) {
          //wait some time bevor trying again
          Thread.sleep(tryLaterInterval * 1000);
        }
      } while (nResult == 15);
      // The caller's stream is closed here whenever the loop finishes normally, whatever the
      // status. It is not closed when an exception jumps to the catch.
      out.close();
    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }
    return nResult;
  }

  /**
   * Gets a file from the LFS servlet and stores it in a local file
   * @param key the key to identify the entity or -1 if the entity is not yet created
   * @param fileType the type of the entity
   * @param snapNo the snapshot number if a snapshot should be read or 0 for the master
   * @param info returns the additional info. Must not be NULL, reset the length before using this info.
   * @param local true if we use a local file copy
   * @param file the name of the local destination file
   * @return 0 means OK, all other values mean an error; -1 is returned on client side errors.
   */
  public int transferToFile(int key, String fileType, int snapNo, StringBuilder info, String file, boolean local ) {
    int nResult = 0;

    try {
      // Creating the FileOutputStream creates or truncates the target before any request is made,
      // so an existing file is replaced even if the server then refuses.
      File target = new File(file);
      FileOutputStream fos = new FileOutputStream(target);
      nResult = this.read(key,fileType,snapNo,info,local, fos);
      fos.close();
      // read has already closed fos; closing a FileOutputStream again does nothing. A nonzero
      // result deletes the file, so no empty or partial copy is left behind.
      if (nResult != 0) {
        //delete the target file if the server says "no".
        target.delete();
      }
    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }

    return nResult;
  }

  /**
   * Stores a file to the LFS servlet
   * @param key the key to identify the entity or -1 if the entity is not yet created
   * @param fileType the type of the entity
   * @param snap the snapshot number if this is a snapshot or 0
   * @param info the additional info. Can be NULL.
   * @param in the stream to read the content from
   * @param bytes the number of bytes that should be stored
   * @return 0 means OK, all other values mean an error; -1 is returned on client side errors.
   */
  public  int write(int key, String fileType, int snap, String info, InputStream in, int bytes) {

    int nResult = 0;
    // Put sends no allow-try-later, so this operation makes a single attempt. info is appended as
    // given before the whole command is encrypted.
    StringBuilder cmd = new StringBuilder("cmd=Put&type=" + fileType + "&id=" + key + "&u=" + this.user + " " + this.password);
    if (this.dbUser != null && this.dbPassword != null) {
      cmd.append("&dbu=" + this.dbUser + " " + this.dbPassword);
    }
    if (info != null) {
      cmd.append("&info=" + info);
    }
    if (snap > 0) {
      cmd.append("&snapshot=" + snap);
    }
    try {
      URL url = new URL(this.url);
      Socket socket = newSocket(url);

      // The POST request line is built here instead of by makeGetRequest because it needs a
      // Content-Length header. As in the GET form, it uses the full URL only through a proxy.
      StringBuilder request = new StringBuilder("POST ");
      if( useProxy ) {
        //use full URL
        request.append(this.url);
      } else {
        request.append(url.getFile());
      }
      request.append("?p=" + this.cryptText(cmd.toString()) + " HTTP/1.0");
      request.append('\r');
      request.append('\n');
      // Content-Length announces the caller's byte count; the copy loop below never sends more
      // than that.
      request.append("Content-Length: " + bytes);
      request.append('\r');
      request.append('\n');
      request.append('\r');
      request.append('\n');

      OutputStream os = socket.getOutputStream();
      os.write(new String(request).getBytes());

      // copy file to the servers
      byte[] byteBuf = new byte[8192];
      int nBytesRead = 0;
      int nBytesTotal = 0;
      // Copies at most bytes bytes and stops early if in ends. E.g. bytes = 20000 reads 8192, 8192
      // and then min(8192, 3616) = 3616.
      while ((nBytesTotal < bytes) && nBytesRead != -1) {
        nBytesRead = in.read(byteBuf, 0, Math.min( byteBuf.length, bytes-nBytesTotal ));
        if (nBytesRead != -1) {
          os.write(byteBuf, 0, nBytesRead);
          nBytesTotal += nBytesRead;
        }
      }
      os.flush();

      InputStream is = socket.getInputStream();
      // The response is parsed like the GET operations: headers first, then the prolog status.
      // Anything after the prolog is ignored.
      skipHeaders(is);

      //recycle byteBuffer
      byteBuf = readProlog(is);
      if (byteBuf != null) {
        // Same low-byte-first status as read. On success the servlet sends nothing further that
        // this method uses.
        nResult = byteBuf[4] + byteBuf[5] * 256;
      } else {
        nResult = -1;
      }
      is.close();
    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }
    return nResult;
  }

  /**
   * Stores a local file to the LFS servlet
   * @param key the key to identify the entity or -1 if the entity is not yet created
   * @param fileType the type of the entity
   * @param snap the snapshot number if this is a snapshot or 0
   * @param info the additional info. Can be NULL.
   * @param file the name of the local source file
   * @return 0 means OK, all other values mean an error; -1 is returned on client side errors.
   */
  public int transferFromFile(int key, String fileType, int snap, String info, String file ) {
    int nResult = 0;
    try {
      File source = new File(file);
      // The file length, narrowed to int, becomes the Content-Length that write announces and
      // copies up to.
      int nLen = (int) source.length();

      FileInputStream is = new FileInputStream(source);
      // write only reads from the stream. It is closed here on the normal path; an exception skips
      // the close and falls into the catch.
      nResult = this.write(key,fileType,snap,info,is, nLen);
      is.close();
    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }

    return nResult;
  }

  /**
   * Deletes an entity from the LFS servlet
   * @param key the key to identify the entity or -1 if the entity is not yet created
   * @param fileType the type of the entity
   * @param local true if the local copy should be deleted, too
   * @return 0 means OK, all other values mean an error; -1 is returned on client side errors.
   */
  public int del(int key, String fileType, boolean local) {
    int nResult = 0;

    // The command follows the same pattern as read, without snapshot or try-later options, so
    // deletion is attempted exactly once.
    StringBuilder cmd = new StringBuilder("cmd=Del&type=" + fileType + "&id=" + key + "&u=" + this.user + " " + this.password);
    if (this.dbUser != null && this.dbPassword != null) {
      cmd.append("&dbu=" + this.dbUser + " " + this.dbPassword);
    }
    if (local) {
      cmd.append("&local=yes");
    }
    try {
      URL url = new URL(this.url);
      Socket socket = newSocket(url);
      OutputStream os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();

      InputStream is = socket.getInputStream();
      skipHeaders(is);

      //  read prolog
      byte[] byteBuf = readProlog(is);
      // If readProlog returned null, this index throws NullPointerException, which the catch turns
      // into -1 like any other failure.
      nResult = byteBuf[4] + byteBuf[5] * 256;
      is.close();
      os.close();
    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }
    return nResult;
  }

  /**
   * Tests if an entity exists.
   * @param key the key to identify the entity
   * @param fileType the type of the entity
   * @param snapNo the snapshot number or 0 if the master should be checked
   * @param local true if the local file copy should be checked. The local file copy can be up to date or out of date.
   * @param version a 1 element array to return the entity version.
   * @return 0 means OK, all other values mean an error; -1 is returned on client side errors.
   */
  public int exist(int key, String fileType, int snapNo, boolean local, int version[]) {
    int nResult = 0;

    // The snapshot and local flags are optional, as in read. No try-later flag is sent, so the
    // answer comes from a single attempt.
    StringBuilder cmd = new StringBuilder("cmd=Exist&type=" + fileType + "&id=" + key + "&u=" + this.user + " " + this.password);
    if (this.dbUser != null && this.dbPassword != null) {
      cmd.append("&dbu=" + this.dbUser + " " + this.dbPassword);
    }
    if (snapNo > 0) {
      cmd.append("&snapshot=" + snapNo);
    }
    if (local) {
      cmd.append("&local=yes");
    }
    try {
      URL url = new URL(this.url);
      Socket socket = newSocket(url);
      OutputStream os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();
      InputStream is = socket.getInputStream();
      skipHeaders(is);
      //  read prolog
      byte[] byteBuf = readProlog(is);
      // With status 0 the body is scanned byte by byte, and each decimal digit is folded into the
      // version while other bytes are ignored. E.g. the body "v12\n" gives 1, then 12. An empty
      // body gives 0.
      nResult = byteBuf[4] + byteBuf[5] * 256;
      //read version
      if (nResult == 0) {
        int nVersion = 0;
        int nByte;
        while ((nByte = is.read()) != -1) {
          if ('0' <= nByte && nByte <= '9') {
            nVersion = nVersion * 10 + nByte - '0';
          }
        }
        // version must have at least one element. It is written only on status 0, so on errors it
        // keeps the caller's value.
        version[0] = nVersion;
      }
      is.close();
      os.close();
    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }
    return nResult;
  }

  /**
   * Makes a snapshot of an entity on the servlet.
   * @param key the key to identify the entity
   * @param fileType the type of the entity
   * @param snapNo returns the snapshot number
   * @return 0 means OK, all other values mean an error; -1 is returned on client side errors.
   */
  public int snapshot(int key, String fileType, int snapNo[]) {
    int nResult = 0;

    // No snapshot number is sent; the servlet picks it and returns it in the body.
    StringBuilder cmd = new StringBuilder("cmd=Snapshot&type=" + fileType + "&id=" + key + "&u=" + this.user + " " + this.password);
    if (this.dbUser != null && this.dbPassword != null) {
      cmd.append("&dbu=" + this.dbUser + " " + this.dbPassword);
    }
    cmd.append("&allow-try-later=yes");
    try {
      URL url = new URL(this.url);
      do {
        Socket socket = newSocket(url);
        OutputStream os = socket.getOutputStream();
        os.write(makeGetRequest(cmd.toString()));
        os.flush();
        InputStream is = socket.getInputStream();
        skipHeaders(is);
        //  read prolog
        byte[] byteBuf = readProlog(is);
        // A null prolog throws here and ends the loop through the catch with -1.
        nResult = byteBuf[4] + byteBuf[5] * 256;
        // Status 15 sleeps and the do-loop reconnects. Status 0 parses the body with the same
        // digit rule as exist, e.g. "7" gives 7.
        if (nResult == 15) {
          //wait some time bevor trying again
          Thread.sleep(tryLaterInterval * 1000);
        } else if (nResult == 0) {
          //read snapshot number
          int nSnapNo = 0;
          int nByte;
          while ((nByte = is.read()) != -1) {
            if ('0' <= nByte && nByte <= '9') {
              nSnapNo = nSnapNo * 10 + nByte - '0';
            }
          }
          // snapNo must have at least one element. It is written only on status 0.
          snapNo[0] = nSnapNo;
        }
        is.close();
        os.close();
      } while (nResult == 15);
    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }
    return nResult;
  }

  /**
   * Makes a independent copy of an entity on the servlet
   * @param sourceKey the key to identify the source
   * @param sourceType the type of the source
   * @param targetKey  the key to identify the target
   * @param targetType the target type
   * @return 0 means OK, all other values mean an error; -1 is returned on client side errors.
   */
  public int copy(int sourceKey, String sourceType, int targetKey, String targetType) {
    int nResult = 0;

    // Copy names source and target separately with fromtype/fromid and totype/toid instead of
    // type/id.
    StringBuilder cmd = new StringBuilder("cmd=Copy&fromtype=" + sourceType + "&fromid=" + sourceKey + "&totype=" + targetType + "&toid=" + targetKey + "&u=" + this.user + " " + this.password);
    if (this.dbUser != null && this.dbPassword != null) {
      cmd.append("&dbu=" + this.dbUser + " " + this.dbPassword);
    }
    cmd.append("&allow-try-later=yes");
    try {

      URL url = new URL(this.url);
      do {
        Socket socket = newSocket(url);
        OutputStream os = socket.getOutputStream();
        os.write(makeGetRequest(cmd.toString()));
        os.flush();

        InputStream is = socket.getInputStream();
        skipHeaders(is);

        //  read prolog
        byte[] byteBuf = readProlog(is);
        nResult = byteBuf[4] + byteBuf[5] * 256;
        is.close();
        os.close();
        // The streams are already closed before the sleep, so a waiting retry holds no open input
        // or output stream.
        if (nResult == 15) {
          //wait some time bevor trying again
          Thread.sleep(tryLaterInterval * 1000);
        }
      } while (nResult == 15);

    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }

    return nResult;
  }

  /**
   * Makes a independent copy of an entity on the servlet
   * @param sourceKey the key to identify the source
   * @param sourceType the type of the source
   * @param snapNo the snapshot number
   * @param targetKey  the key to identify the target
   * @param targetType the target type
   * @return 0 means OK, all other values mean an error; -1 is returned on client side errors.
   */
  public int copySnapshot(int sourceKey, String sourceType, int snapNo, int targetKey, String targetType) {
    int nResult = 0;

    // The same Copy command as copy plus fromsnap. The snapshot number is always sent here, even
    // when it is 0.
    StringBuilder cmd = new StringBuilder("cmd=Copy&fromtype=" + sourceType + "&fromid=" + sourceKey + "&fromsnap=" + snapNo +"&totype=" + targetType + "&toid=" + targetKey + "&u=" + this.user + " " + this.password);
    if (this.dbUser != null && this.dbPassword != null) {
      cmd.append("&dbu=" + this.dbUser + " " + this.dbPassword);
    }
    cmd.append("&allow-try-later=yes");
    try {

      URL url = new URL(this.url);
      do {
        Socket socket = newSocket(url);
        OutputStream os = socket.getOutputStream();
        os.write(makeGetRequest(cmd.toString()));
        os.flush();

        InputStream is = socket.getInputStream();
        skipHeaders(is);

        //  read prolog
        byte[] byteBuf = readProlog(is);
        nResult = byteBuf[4] + byteBuf[5] * 256;
        is.close();
        os.close();
        if (nResult == 15) {
          //wait some time bevor trying again
          Thread.sleep(tryLaterInterval * 1000);
        }
      } while (nResult == 15);

    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }

    return nResult;
  }

  public int export( int key, String type, String target ) {
    // Sends an Export command for one entity; the servlet's only answer used here is the prolog
    // status, and 15 is retried like copy.
    int nResult = 0;

    // target is placed into the command as given and is encrypted together with the rest.
    StringBuilder cmd = new StringBuilder(
      "cmd=Export&type=" + type + "&id=" + key + "&target=" + target + "&u=" + this.user + " " + this.password
    );
    if ( this.dbUser != null && this.dbPassword != null )
      cmd.append("&dbu=" + this.dbUser + " " + this.dbPassword);
    cmd.append("&allow-try-later=yes");

    try {
      URL url = new URL(this.url);
      do {
        Socket socket = newSocket(url);
        OutputStream os = socket.getOutputStream();
        os.write(makeGetRequest(cmd.toString()));
        os.flush();
        InputStream is = socket.getInputStream();
        skipHeaders(is);
        //  read prolog
        byte[] byteBuf = readProlog(is);
        nResult = byteBuf[4] + byteBuf[5] * 256;
        is.close();
        os.close();
        if (nResult == 15) {
          //wait some time bevor trying again
          Thread.sleep(tryLaterInterval * 1000);
        }
      } while (nResult == 15);

    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }

    return nResult;
  }

  /**
   * Makes the master from a none master copy
   * @param key the key to identify the entity
   * @param fileType the type of the entity
   * @param snapNo the snapshot number or 0 if the master should be used
   * @param scan true if a scan of the file should be done to be sure that the whole transfer from the last none master except was correct
   * @return 0 means OK, all other values mean an error; -1 is returned on client side errors.
   */
  public int master(int key, String fileType, int snapNo, boolean scan) {
    int nResult = 0;

    // snapshot is added only for snapNo > 0, and scan=yes only on request. Status 15 is retried
    // like the other long operations.
    StringBuilder cmd = new StringBuilder("cmd=Master&type=" + fileType + "&id=" + key + "&u=" + this.user + " " + this.password);
    if (this.dbUser != null && this.dbPassword != null) {
      cmd.append("&dbu=" + this.dbUser + " " + this.dbPassword);
    }
    if (snapNo > 0) {
      cmd.append("&snapshot=" + snapNo);
    }
    if (scan) {
      cmd.append("&scan=yes");
    }
    cmd.append("&allow-try-later=yes");
    try {

      URL url = new URL(this.url);
      do {
        Socket socket = newSocket(url);
        OutputStream os = socket.getOutputStream();
        os.write(makeGetRequest(cmd.toString()));
        os.flush();

        InputStream is = socket.getInputStream();
        skipHeaders(is);

        //  read prolog
        byte[] byteBuf = readProlog(is);
        nResult = byteBuf[4] + byteBuf[5] * 256;
        is.close();
        os.close();
        if (nResult == 15) {
          //wait some time bevor trying again
          Thread.sleep(tryLaterInterval * 1000);
        }
      } while (nResult == 15);

    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }

    return nResult;
  }

  /**
   * Locks or unlocks an entity to avoid modifications
   * @param key the key to identify the entity
   * @param fileType the type of the entity
   * @param lock true for locking the entity, false for unlocking
   * @return 0 means OK, all other values mean an error; -1 is returned on client side errors.
   */
  public int lock(int key, String fileType, boolean lock) {
    int nResult = 0;

    StringBuilder cmd = new StringBuilder("cmd=Lock&type=" + fileType + "&id=" + key + "&u=" + this.user + " " + this.password);
    if (this.dbUser != null && this.dbPassword != null) {
      cmd.append("&dbu=" + this.dbUser + " " + this.dbPassword);
    }
    // The flag is always sent explicitly as yes or no. No try-later is requested, so a single
    // answer is returned.
    if (lock) {
      cmd.append("&lock=yes");
    } else {
      cmd.append("&lock=no");
    }
    try {

      URL url = new URL(this.url);
      Socket socket = newSocket(url);
      OutputStream os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();

      InputStream is = socket.getInputStream();
      skipHeaders(is);

      //  read prolog
      byte[] byteBuf = readProlog(is);
      nResult = byteBuf[4] + byteBuf[5] * 256;
      is.close();
      os.close();
    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }
    return nResult;
  }

  /**
   * Gets the LFSServlet version
   * @param version returns the version number as string
   * @return 0 on success or a negative error typically -1.
   */
  public int getServletVersion(StringBuilder version) {
    int nResult = 0;
    // Version carries no credentials and no try-later flag, so it works before the user values are
    // valid.
    StringBuilder cmd = new StringBuilder("cmd=Version");
    try {
      URL url = new URL(this.url);
      Socket socket = newSocket(url);
      OutputStream os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();
      InputStream is = socket.getInputStream();
      skipHeaders(is);
      byte[] byteBuf = readProlog(is);
      nResult = byteBuf[4] + byteBuf[5] * 256;
      if (nResult == 0) {
        version.setLength(0);
        int nByte;
        // Each body byte is appended as one char, so the text is taken byte for byte and
        // multi-byte characters are not decoded.
        while ((nByte = is.read()) != -1) {
          version.append((char) nByte);
        }
      }
      is.close();
      os.close();
    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }
    return nResult;
  }

  /**
   * @param key the key to identify the entity
   * @param fileType the type of the entity
   * @param snapNo the snapshot number (not sent to the servlet)
   * @param path relative path on the servlet side
   * @return 0 on success or a negative error typically -1.
   */
  public int getServletRelativePath( int key, String fileType, int snapNo, StringBuilder path ) {
    int nResult = 0;
    // snapNo is not part of the command, so every snapshot number gives the same answer.
    StringBuilder cmd = new StringBuilder("cmd=Path&type=" + fileType + "&id=" + key + "&u=" + this.user + " " + this.password);
    if (this.dbUser != null && this.dbPassword != null) {
      cmd.append("&dbu=" + this.dbUser + " " + this.dbPassword);
    }
    try {
      URL url = new URL(this.url);
      Socket socket = newSocket(url);
      OutputStream os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();
      InputStream is = socket.getInputStream();
      skipHeaders(is);
      byte[] byteBuf = readProlog(is);
      nResult = byteBuf[4] + byteBuf[5] * 256;
      // On status 0 path is reset and filled byte for byte from the body; on errors it keeps the
      // caller's content.
      if (nResult == 0) {
        path.setLength(0);
        int nByte;
        while ((nByte = is.read()) != -1) {
          path.append((char) nByte);
        }
      }
      is.close();
      os.close();
    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }
    return nResult;
  }

  /**
   * Removes all pools on this entity from focus of responsibility
   *
   * @param key      the key to identify the entity
   * @param fileType the type of the entity
   * @param snapNo the snapshot number (not sent to the servlet)
   * @return 0 on success or a negative error
   */
  public int remove(int key, String fileType, int snapNo) {
    int nResult = 0;

    // snapNo is not sent, so the servlet acts on the entity as a whole. A single attempt is made.
    StringBuilder cmd = new StringBuilder("cmd=Remove&type=" + fileType + "&id=" + key + "&u=" + this.user + " " + this.password);
    if (this.dbUser != null && this.dbPassword != null) {
      cmd.append("&dbu=" + this.dbUser + " " + this.dbPassword);
    }
    try {

      URL url = new URL(this.url);
      Socket socket = newSocket(url);
      OutputStream os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();

      InputStream is = socket.getInputStream();
      skipHeaders(is);

      byte[] byteBuf = readProlog(is);

      nResult = byteBuf[4] + byteBuf[5] * 256;
      is.close();
      os.close();
    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }
    return nResult;
  }

  /**
   * Gets a file from the LFSServlet directly.
   * <em>This is dedicated to be used within the servlet code for the servlet itself e.g. proxies.</em>
   * @param servletPath the path relative to the servlet document.
   * @param localPath the local path where the file should be stored
   * @return 0 on success or a negative error (typically -1).
   */
  public int getFile( String servletPath, String localPath ) {
    int nResult = 0;
    // servletPath travels in the id field. No type, database credentials or try-later flag are
    // sent.
    StringBuilder cmd = new StringBuilder(
      "cmd=GetFile&id=" + servletPath + "&u=" + this.user + " " + this.password
    );
    try {
      URL url = new URL(this.url);
      Socket socket = newSocket(url);
      OutputStream os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();
      InputStream is = socket.getInputStream();
      skipHeaders(is);
      byte[] byteBuf = readProlog(is);
      if (byteBuf != null) {
        int nError = byteBuf[4] + byteBuf[5] * 256;
        if (nError == 0) {
          // The local file is created only on status 0, so an error leaves any existing file at
          // localPath untouched. try-with-resources closes it even when copying throws.
          try ( FileOutputStream out = new FileOutputStream(localPath) ) {
            byteBuf = new byte[8192];
            int nBytesRead = 0;
            while ((nBytesRead = is.read(byteBuf, 0, byteBuf.length)) != -1) {
              out.write(byteBuf, 0, nBytesRead);
            }
            out.flush();
          }
        }
        nResult = nError;
      } else {
        nResult = -1;
      }
      is.close();
      os.close();
    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }
    return nResult;
  }

  /**
   * Starts a house keeping.
   * @return 0 on success or a negative error
   */
  public int startHouseKeeping() {
    // This check sits outside the try, so the IllegalArgumentException reaches the caller instead
    // of becoming -1.
    if(this.maintenancePassword == null) {
      throw new IllegalArgumentException("The parameter maintenancePassword may not be NULL");
    }
    int nResult = 0;
    // The maintenance password replaces the user credentials. It is still encrypted inside the p
    // value built by makeGetRequest.
    StringBuilder cmd = new StringBuilder(
      "cmd=Maintenance&subcmd=housekeeping&p=" + this.maintenancePassword
    );
    try {

      URL url = new URL(this.url);
      Socket socket = newSocket(url);
      OutputStream os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();

      InputStream is = socket.getInputStream();
      skipHeaders(is);

      //  read prolog
      byte[] byteBuf = readProlog(is);
      nResult = byteBuf[4] + byteBuf[5] * 256;
      is.close();
      os.close();
    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }
    return nResult;
  }

  /**
   * Rereads all master data
   * @return 0 on success or a negative error
   */
  public int rereadMasterData() {
    // Same precondition as startHouseKeeping: the exception reaches the caller before any
    // connection is made.
    if(this.maintenancePassword == null) {
      throw new IllegalArgumentException("The parameter maintenancePassword may not be NULL");
    }
    int nResult = 0;
    // The same maintenance command as startHouseKeeping with subcmd update2. The status is read
    // once, with no retry.
    StringBuilder cmd = new StringBuilder(
      "cmd=Maintenance&subcmd=update2&p=" + this.maintenancePassword
    );
    try {

      URL url = new URL(this.url);
      Socket socket = newSocket(url);
      OutputStream os = socket.getOutputStream();
      os.write(makeGetRequest(cmd.toString()));
      os.flush();

      InputStream is = socket.getInputStream();
      skipHeaders(is);

      //  read prolog
      byte[] byteBuf = readProlog(is);
      nResult = byteBuf[4] + byteBuf[5] * 256;
      is.close();
      os.close();
    } catch (Exception e) {
      //TODO: this is VERY generic. Can not differ between temporary (networking) and more "permanent" client errors.
      nResult = -1;
    }
    return nResult;
  }

  private byte[] makeGetRequest(String cmd) throws MalformedURLException {
    StringBuilder request = new StringBuilder("GET ");
    if( useProxy ) {
      //use full URL
      request.append(this.url);
    } else {
      request.append(new URL(this.url).getFile());
    }
    request.append("?p=" + this.cryptText(cmd) + " HTTP/1.0");
    request.append('\r');
    request.append('\n');
    request.append('\r');
    request.append('\n');

    return request.toString().getBytes();
  }

  /**
   * Consumes the HTTP status line and headers up to the first empty line, leaving the stream at
   * the prolog. A CR is dropped by reading the next byte in its place, so both CRLF and a bare LF
   * end a line. E.g. "HTTP/1.0 200 OK\r\n\r\n" stops after the second line break. The status line
   * is not checked, and end of stream also ends the loop.
   */
  private void skipHeaders(InputStream is) throws IOException {
    // skip the HTTP response header up to the first empty line
    int nC = 0;
    StringBuilder stringBuf = new StringBuilder();
    boolean bFound = false;
    while (!bFound && nC != -1) {
      nC = is.read();
      if (nC == '\r') {
        nC = is.read();    // skip carriage return
      }
      if (nC == '\n') {
        bFound = stringBuf.isEmpty();
        stringBuf.setLength(0);
      } else {
        stringBuf.append((char) nC);
      }
    }
  }

  /**
   * Reads the length-prefixed prolog. The first two bytes give its total length low byte first,
   * counting themselves, so 30 and 0 mean 30 bytes, of which 28 follow. The loop repeats because a
   * single read may return fewer bytes than asked. The result is null when the stream ends before
   * either length byte or before the full prolog. Callers take the status from offsets 4 and 5 of
   * the returned array.
   */
  private byte[] readProlog( InputStream is) throws IOException {
    byte[] byteBuf = null;
    //  read prolog
    int nLengthLo = is.read();
    int nLengthHi = is.read();
    if ((nLengthLo != -1) && (nLengthHi != -1)) {
      byteBuf = new byte[nLengthLo + 256 * nLengthHi];
      byteBuf[0] = (byte) nLengthLo;
      byteBuf[1] = (byte) nLengthHi;

      int read = 0;
      int n;
      while (read < nLengthLo + 256 * nLengthHi - 2
          && (n = is.read(byteBuf, 2 + read, nLengthLo + 256 * nLengthHi - 2 - read)) != -1) {
        read += n;
      }
      if (read != nLengthLo + 256 * nLengthHi - 2) {
        byteBuf = null;
      }
    }
    return byteBuf;
  }

  /**
   * To text for the LFS servlet
   * @param plainText the text to be crypted
   * @return the crypted text
   */
  public String cryptText( String plainText ) {
    // Public so other code can produce p values in the same form. The one coder field is used for
    // every call.
    return StringTools.cryptText(plainText, this.coder );
  }

}
