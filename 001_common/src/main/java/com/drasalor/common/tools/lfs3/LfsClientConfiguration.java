/*
 * Holds the connection settings for one LFS client: name, URL, credentials wrapped in a
 * CMLoginToken, and a cache path. The first constructor wraps plain credentials, and the copy
 * constructor duplicates another configuration. Only the cache path can change after construction.
 */
package com.drasalor.common.tools.lfs3;

import com.drasalor.common.tools.types.CMLoginToken;

public class LfsClientConfiguration {
    private final String lfsName;
    private final String lfsUrl;
    private String cachePath;
    private final CMLoginToken lfsUser;

    public LfsClientConfiguration(String lfsName, String lfsUrl, String username, String password, String cachePath) {
        this.lfsName = lfsName;
        this.lfsUrl = lfsUrl;
        this.cachePath = cachePath;
        this.lfsUser = new CMLoginToken(username, password);
    }

    /**
     * The copy gets a new token built from the plain username and password, so it does not share
     * the token object with the original. Name, URL and cache path are copied as references.
     */
    public LfsClientConfiguration(LfsClientConfiguration that) {
        this.lfsName = that.lfsName;
        this.lfsUrl = that.lfsUrl;
        this.cachePath = that.cachePath;
        this.lfsUser = new CMLoginToken(that.getUsername(), that.getPassword());
    }

    public String getLfsName() {
        return lfsName;
    }

    public String getLfsUrl() {
        return lfsUrl;
    }
    
    /**
     * The username and password are read back in plain form from the token on each call.
     */
    public String getUsername() {
        return lfsUser.getPlainUsername();
    }
    
    public String getPassword() {
        return lfsUser.getPlainPassword();
    }
    
    public CMLoginToken getLfsUser() {
        return lfsUser;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

}
