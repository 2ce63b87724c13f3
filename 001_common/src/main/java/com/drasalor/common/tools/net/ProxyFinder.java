package com.drasalor.common.tools.net;

import com.drasalor.common.tools.misc.NumberTools;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Find proxy data based on java.net.ProxySelector.
 */
public class ProxyFinder {

  /**
   * Find all proxies for specified {@link URI}
   *
   * @param uri
   * @return all known proxies for specified URI<br>
   * If there is no known proxy an empty list will be returned
   */
  public static List<Proxy> find(URI uri) {
    // Null, including a URL that failed conversion, gives an empty list without consulting the
    // selector.
    if (uri == null) {
      return Collections.emptyList();
    }

    return ProxySelector.getDefault().select(uri);
  }

  /**
   * Find all proxies for specified {@link URL}
   *
   * @param url
   * @return all known proxies for specified URL<br>
   * If there is no known proxy an empty list will be returned
   */
  public static List<Proxy> find(URL url) {
    return find(asURI(url));
  }

  /**
   * Find all proxies for specified URL
   *
   * @param url
   * @return all known proxies for specified URL<br>
   * If there is no known proxy an empty list will be returned
   */
  public static List<Proxy> find(String url) {
    return find(asURI(url));
  }

  /**
   * Get any proxy for specified {@link URI}
   *
   * @param uri
   * @return the first proxy or {@link Proxy#NO_PROXY} if there is
   * none
   */
  public static Proxy getAny(URI uri) {
    List<Proxy> proxies = find(uri);
    // Skips NO_PROXY entries and returns the first other one; a list holding only direct entries
    // gives NO_PROXY.
    for (Proxy proxy : proxies) {
      if (proxy.equals(Proxy.NO_PROXY)) {
        continue;
      }

      return proxy;
    }

    return Proxy.NO_PROXY;
  }

  /**
   * Get any proxy for specified {@link URL}
   *
   * @param url
   * @return the first proxy or {@link Proxy#NO_PROXY} if there is
   * none
   */
  public static Proxy getAny(URL url) {
    return getAny(asURI(url));
  }

  /**
   * Get any proxy for specified URL
   *
   * @param url
   * @return the first proxy or {@link Proxy#NO_PROXY} if there is
   * none
   */
  public static Proxy getAny(String url) {
    return getAny(asURI(url));
  }

  private static URI asURI(URL url) {
    if (url == null) {
      return null;
    }

    try {
      // Fails for URLs that are not valid URIs, e.g. those containing a space; the result is then
      // null.
      return url.toURI();
    } catch (URISyntaxException e) {
      // ignore;
    }

    return null;
  }

  private static URI asURI(String url) {
    if (url == null) {
      return null;
    }

    try {
      // A syntax error gives null, so callers get an empty list or NO_PROXY.
      return new URI(url);
    } catch (URISyntaxException e) {
      // ignore;
    }

    return null;
  }

  /**
   *
   * @param proxy
   * @return {@code true} if proxy object is different from {@code null} and
   * not of type {@link Proxy.Type#DIRECT}.
   */
  public static boolean isProxy(Proxy proxy) {
    // NO_PROXY is DIRECT, so it gives false.
    return ((proxy != null) && (proxy.type() != Proxy.Type.DIRECT));
  }

  /**
   * Normalize all IP-addresses with a number of bits from
   * <code>nonProxyHosts</code> in order to get a list of all addresses not to
   * be accessed through a proxy.
   *
   * @param nonProxyHosts
   * @return normalized list of all DNS names and addresses that should be open.
   * If <code>nonProxyHosts</code> is <code>null</code> the result will be
   * <code>null</code>
   */
  public static String fixNonProxyHosts(String nonProxyHosts) {
    String fixed = nonProxyHosts;
    Set<String> proxyExceptions = new HashSet<String>();

    // Null and empty input are returned unchanged.
    if ((nonProxyHosts != null) && (nonProxyHosts.length() > 0)) {
      StringBuilder buf = new StringBuilder();
      String[] tokens = nonProxyHosts.split("\\|");
      for (String token : tokens) {
        // Duplicate tokens are dropped; first occurrences keep their order.
        if (!proxyExceptions.add(token)) {
          continue;
        }

        int slashIndex;
        if ((slashIndex = token.indexOf('/')) > -1) {
          token = fixNonProxyToken(token, slashIndex);
        }

        if (buf.length() > 0) {
          buf.append('|');
        }

        buf.append(token);
      }
      fixed = buf.toString();
    }

    return fixed;
  }

  private static String fixNonProxyToken(String token, int slashIndex) {
    String prefix;
    // An empty prefix or address, an address without four dotted parts, or a mask outside 0..32
    // leaves the token as is.
    if ((prefix = token.substring(slashIndex + 1)).isEmpty()) {
      return token;
    }
    String address;
    if ((address = token.substring(0, slashIndex)).isEmpty()) {
      return token;
    }

    String[] parts;
    if ((parts = address.split("\\.")).length != 4) {
      return token;
    }

    int mask;
    if (((mask = NumberTools.parseInt(prefix, -1)) < 0) || (mask > 32)) {
      return token;
    }
    // Byte-aligned masks map directly to wildcards; these cases do not check that the parts are
    // numeric.
    switch (mask) {
      case 32:
        return address;
      case 24:
        return parts[0] + "." + parts[1] + "." + parts[2] + ".*";
      case 16:
        return parts[0] + "." + parts[1] + ".*";
      case 8:
        return parts[0] + ".*";
    }

    // Non-numeric parts leave the token unchanged.
    int[] addr = new int[4];
    for (int i = 0; i < addr.length; i++) {
      try {
        addr[i] = Integer.parseInt(parts[i]);
      } catch (NumberFormatException e) {
        return token;
      }
    }

    // Index of the octet in which the mask boundary falls, e.g. 2 for /20.
    int runIndex = 0;
    if (mask > 8) {
      runIndex = 1;
    }
    if (mask > 16) {
      runIndex = 2;
    }
    if (mask > 24) {
      runIndex = 3;
    }

    // prepare prefix
    String fixed = "";
    // Fixed leading octets plus a dot, e.g. "192.168.".
    for (int i = 0; i < runIndex; i++) {
      if (i > 0) {
        fixed += ".";
      }
      fixed += addr[i];
    }
    if (runIndex > 0) {
      fixed += ".";
    }

    // determine list of addresses within
    // network segment
    mask = -1 << (32 - mask) & ~0;
    // Isolates the mask byte for that octet; for /20 it is 0xF0.
    mask = (mask >> ((3 - runIndex) * 8)) & 0xff;
    int firstPart = addr[runIndex] & mask;
    int lastPart = firstPart + (0xff & (~mask)) + 1;

    StringBuilder buf = new StringBuilder();

    for (int part = firstPart; part < lastPart; part++) {
      if (buf.length() > 0) {
        buf.append('|');
      }
      buf.append(fixed).append(part);
      if (runIndex < 3) {
        buf.append(".*");
      }
    }

    return buf.toString();
  }

  /**
   * Open connection to specified URL using any available proxies.
   *
   * @param url URL
   * @return open connection using proxy if necessary
   * @throws IOException if an I/O error occurs while opening the connection.
   */
  public static URLConnection connect(URL url) throws IOException {
    URLConnection connection;

    Proxy proxy = ProxyFinder.getAny(url);
    // With a direct or absent proxy, plain openConnection() is used; neither branch connects yet.
    if (isProxy(proxy)) {
      connection = url.openConnection(proxy);
    } else {
      connection = url.openConnection();
    }

    return connection;
  }

  private ProxyFinder() {
  }
}
