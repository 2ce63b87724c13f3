/*
 * Holds the settings of an LFS server: name, URL, login token, cache path, log directory and
 * level, link URL and a maintenance login. Instances come either from the nested Builder or from
 * the copy constructor. The Builder takes name, URL and login up front and the rest through
 * chained setters. Apart from the cache path, every field is final once built.
 */
package com.drasalor.common.tools.lfs3;

import com.drasalor.common.tools.types.CMLoginToken;

public class LfsServerConfiguration {
    private final String lfsName;
    private final String lfsUrl;
    private String cachePath;
    private final CMLoginToken lfsUser;
    private final String logFilesDir;
    private final int logLevel;
    private final String linkUrl;
    private final CMLoginToken maintenanceUser;

    /**
     * Settings not given to the builder stay null, or 0 for logLevel, and pass into the
     * configuration as they are.
     */
    public static class Builder {
        private String lfsName;
        private String lfsUrl;
        private String cachePath;
        private CMLoginToken lfsUser;
        private String logFilesDir;
        private int logLevel;
        private String linkUrl;
        private CMLoginToken maintenanceUser;

        public Builder(String lfsName, String lfsUrl, CMLoginToken lfsUser) {
            this.lfsName = lfsName;
            this.lfsUrl = lfsUrl;
            this.lfsUser = lfsUser;
        }

        public Builder cachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder logFilesDir(String logFilesDir) {
            this.logFilesDir = logFilesDir;
            return this;
        }

        public Builder logLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder linkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
            return this;
        }

        public Builder maintenanceUser(CMLoginToken maintenanceUser) {
            this.maintenanceUser = maintenanceUser;
            return this;
        }

        /**
         * Each call creates a new configuration from the builder's current values, so one builder
         * can produce several instances.
         */
        public LfsServerConfiguration build() {
            return new LfsServerConfiguration(this);
        }
    }

    /**
     * Private, so outside code must go through Builder.build. Each builder field is copied once
     * here, so later changes to the builder do not reach a built configuration.
     */
    private LfsServerConfiguration(Builder builder) {
        this.lfsName = builder.lfsName;
        this.lfsUrl = builder.lfsUrl;
        this.cachePath = builder.cachePath;
        this.lfsUser = builder.lfsUser;
        this.logFilesDir = builder.logFilesDir;
        this.logLevel = builder.logLevel;
        this.linkUrl = builder.linkUrl;
        this.maintenanceUser = builder.maintenanceUser;
    }

    public LfsServerConfiguration(LfsServerConfiguration that) {
        this.lfsName = that.lfsName;
        this.lfsUrl = that.lfsUrl;
        this.cachePath = that.cachePath;
        // Only the main login is rebuilt from its plain username and password, which requires the
        // source to have a non-null lfsUser. The maintenance token is assigned as the same object
        // as in the source.
        this.lfsUser = new CMLoginToken(that.getUsername(), that.getPassword());
        this.logFilesDir = that.logFilesDir;
        this.logLevel = that.logLevel;
        this.linkUrl = that.linkUrl;
        this.maintenanceUser = that.maintenanceUser;
    }

    public String getLfsName() {
        return lfsName;
    }

    public String getLfsUrl() {
        return lfsUrl;
    }
    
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

    public String getLogFilesDir() {
        return logFilesDir;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * A maintenance user must have been passed to the builder; otherwise this getter and the
     * password getter throw NullPointerException.
     */
    public String getMaintenanceUserName() {
        return this.maintenanceUser.getPlainUsername();
    }

    public String getMaintenancePassword() {
        return this.maintenanceUser.getPlainPassword();
    }

}
