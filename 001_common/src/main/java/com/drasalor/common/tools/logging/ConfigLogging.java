/*
 * Holds the raw string settings that ConfigurationTools.initLogging reads to set up logging: the
 * log folder, the console and global switches, and one filter level per Logger category. Nothing
 * is checked or converted here, and every field starts as null. Blank and null values are handled
 * by the reader. The INIT_PARAM constants give a parameter name for each setting.
 */
package com.drasalor.common.tools.logging;

public class ConfigLogging {

    public static final String NAME = "logging";
    public static final String INIT_PARAM_LOG_FILTER_APPLICATION = "LogFilterApplication";
    public static final String INIT_PARAM_LOG_FILTER_DATABASE = "LogFilterDatabase";
    public static final String INIT_PARAM_LOG_FILTER_FILE = "LogFilterFile";
    public static final String INIT_PARAM_LOG_FILTER_HTTP = "LogFilterHttp";
    public static final String INIT_PARAM_LOG_FILTER_SERVER = "LogFilterServer";
    public static final String INIT_PARAM_LOG_FILTER_PERFORMANCE = "LogFilterPerformance";
    public static final String INIT_PARAM_LOG_TO_CONSOLE = "LogToConsole";
    public static final String INIT_PARAM_LOG = "Log";
    public static final String INIT_PARAM_LOG_FILES_DIR = "LogFilesDir";

    /**
     * Must name an existing directory; initLogging throws ComoRuntimeException when it is null,
     * empty or not a directory.
     */
    private String logFilesDir;
    /**
     * Each filter field holds a Debug.Level name in any case, such as "off", which initLogging
     * upper-cases before lookup. Null or blank leaves that category's filter as it was, and an
     * unknown name is a fatal configuration error.
     */
    private String filterApplication;
    private String filterDatabase;
    private String filterFile;
    private String filterHttp;
    private String filterServer;
    private String filterPerformance;
    /**
     * Switch read by initLogging. "ON" in any case, or a value for which ConfigTool.readBool
     * returns true, keeps the existing debug printers; any other value removes them all.
     */
    private String logToConsole;
    /**
     * Same kind of switch as logToConsole; when it is enabled, initLogging turns Debug on.
     */
    private String log;

    public String getLogFilesDir() {
        return logFilesDir;
    }

    public void setLogFilesDir(String logFilesDir) {
        this.logFilesDir = logFilesDir;
    }

    public String getFilterApplication() {
        return filterApplication;
    }

    public void setFilterApplication(String filterApplication) {
        this.filterApplication = filterApplication;
    }

    public String getFilterDatabase() {
        return filterDatabase;
    }

    public void setFilterDatabase(String filterDatabase) {
        this.filterDatabase = filterDatabase;
    }

    public String getFilterFile() {
        return filterFile;
    }

    public void setFilterFile(String filterFile) {
        this.filterFile = filterFile;
    }

    public String getFilterHttp() {
        return filterHttp;
    }

    public void setFilterHttp(String filterHttp) {
        this.filterHttp = filterHttp;
    }

    public String getFilterServer() {
        return filterServer;
    }

    public void setFilterServer(String filterServer) {
        this.filterServer = filterServer;
    }

    public String getFilterPerformance() {
        return filterPerformance;
    }

    public void setFilterPerformance(String filterPerformance) {
        this.filterPerformance = filterPerformance;
    }

    public String getLogToConsole() {
        return logToConsole;
    }

    public void setLogToConsole(String logToConsole) {
        this.logToConsole = logToConsole;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

}
