/*
 * Turns a ConfigLogging into a working Debug setup and checks other configuration values, stopping
 * at the first problem. initLogging first applies the console and global switches, then adds a
 * dated file printer in the log folder, writes a banner and applies the per-category filter
 * levels. Every failure path, including the mandatory-property checks and password decryption,
 * calls showFatalConfigurationError to print a framed message and then throws
 * ComoRuntimeException. Callers therefore get both a logged reason and an exception.
 */
package com.drasalor.common.tools.logging;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.debug.DebugPrinter;
import com.drasalor.common.tools.config.ConfigTool;
import com.drasalor.common.tools.exceptions.ComoRuntimeException;
import com.drasalor.common.tools.misc.PwCrypt;
import com.drasalor.common.tools.misc.StringTools;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.lang3.StringUtils;

public class ConfigurationTools {

    private ConfigurationTools() {
    }

    /**
     * logFileName is passed both to removeDebugPrinter and to the new DebugPrinter, so a repeated
     * call first removes the printer of that name before adding a fresh one.
     */
    public static void initLogging(String logFileName, String applicationName, String applicationVersion,
            ConfigLogging configLogging) {
        // When console output is not enabled, all printers are dropped first, so the file printer
        // added below is the only one left.
        if (!isEnabled(configLogging.getLogToConsole())) {
            Debug.removeAllDebugPrinters();
        }
        if (isEnabled(configLogging.getLog())) {
            Debug.on();
        }
        String logFilesDir = configLogging.getLogFilesDir();
        // A null or empty folder fails here, before any File is built.
        if (StringTools.isEmpty(logFilesDir)) {
            String error = "Log folder not specified";
            showFatalConfigurationError(error, applicationName);
            throw new ComoRuntimeException(error);
        }
        File path = new File(logFilesDir);
        // A path that does not exist or that names a plain file goes to the else branch and is a
        // fatal error.
        if (path.isDirectory()) {
            Debug.removeDebugPrinter(logFileName);
            try {
                // In this date pattern the quoted '.log' is literal text, so formatted names look
                // like a yyyy-MM-dd date followed by .log.
                Debug.addDebugPrinter(new DebugPrinter(logFileName, path, "yyyy-MM-dd'.log'"));
            } catch (FileNotFoundException e) {
                showFatalConfigurationError(String.format("Log file not found [%s]", e.getMessage()), applicationName);
                throw new ComoRuntimeException("Log file not found", e);
            }
            Debug.println("");
            // leftPad of "#" to width 50 with "#" gives a line of 50 '#' characters, which frames
            // the application name and version.
            Debug.println(StringUtils.leftPad("#", 50, "#"));
            Debug.println(String.format("%s (v%s)", applicationName, applicationVersion));
            Debug.println(StringUtils.leftPad("#", 50, "#"));
            Debug.println("Init logging");
            // The first bad level stops initialisation and leaves the categories before it already
            // set.
            setFilter(configLogging.getFilterApplication(), "APPLICATION", applicationName);
            setFilter(configLogging.getFilterDatabase(), "DATABASE", applicationName);
            setFilter(configLogging.getFilterFile(), "FILE", applicationName);
            setFilter(configLogging.getFilterHttp(), "HTTP", applicationName);
            setFilter(configLogging.getFilterServer(), "SERVER", applicationName);
            setFilter(configLogging.getFilterPerformance(), "PERFORMANCE", applicationName);

        } else {
            String error = String.format("Log folder not found [%s]", path);
            showFatalConfigurationError(error, applicationName);
            throw new ComoRuntimeException(error);
        }

    }

    private static void setFilter(String value, String filter, String applicationName) {
        // With one argument, isNoneBlank is true only for a non-null value that holds a
        // non-whitespace character; otherwise the current filter is left unchanged.
        if (StringUtils.isNoneBlank(value)) {
            try {
                // Matching is by enum constant name after upper-casing, so "off" finds
                // Debug.Level.OFF. A name with no such constant makes valueOf throw
                // IllegalArgumentException.
                Debug.Level level = Debug.Level.valueOf(value.toUpperCase());
                Debug.setFilter(filter, level.value);
            } catch (IllegalArgumentException e) {
                String error = String.format("Unknown filter level: %s", value);
                showFatalConfigurationError(error, applicationName);
                throw new ComoRuntimeException(error, e);
            }
        }
    }

    /**
     * True for "ON" in any case, or when ConfigTool.readBool(param, false) returns true; false
     * otherwise.
     */
    private static boolean isEnabled(String param) {
        return "ON".equalsIgnoreCase(param) || ConfigTool.readBool(param, false);
    }

    /**
     * Fails on null, empty or whitespace-only values. configPath and propertyName appear only in
     * the message, as [path -> property].
     */
    public static void checkConfigurationMandatoryProperty(String configPath, String propertyName, String value,
            String applicationName) {
        if (StringUtils.isBlank(value)) {
            String error = String.format("Required configuration property not specified [%s -> %s]", configPath,
                    propertyName);
            showFatalConfigurationError(error, applicationName);
            throw new ComoRuntimeException(error);
        }
    }

    /**
     * Same check as the method above, with a message that names a task property.
     */
    public static void checkTaskMandatoryProperty(String configPath, String propertyName, String value,
            String applicationName) {
        if (StringUtils.isBlank(value)) {
            String error = String.format("Required task configuration property not specified [%s -> %s]", configPath,
                    propertyName);
            showFatalConfigurationError(error, applicationName);
            throw new ComoRuntimeException(error);
        }
    }

    /**
     * Any exception from pwCrypt.decrypt, checked or not, becomes a fatal error. The message names
     * only the path and the property, never the password.
     */
    public static String decryptPassword(String configPath, String propertyName, String password, PwCrypt pwCrypt,
            String applicationName) {
        try {
            return pwCrypt.decrypt(password);
        } catch (Exception e) {
            String error = String.format("Not possible to decrypt the password [%s -> %s]", configPath, propertyName);
            showFatalConfigurationError(error, applicationName);
            throw new ComoRuntimeException(error);
        }
    }

    /**
     * Calls Debug.on() first so the global switch does not hold the message back when the Log
     * setting was off. The frame is 50 '*', the application name and ERROR, then 50 '*', closed by
     * a line of 114 '*'.
     */
    public static void showFatalConfigurationError(String message, String applicationName) {
        Debug.on();
        Debug.println("");
        Debug.println(String.format("%s %s ERROR %s", StringUtils.leftPad("*", 50, "*"), applicationName,
                StringUtils.leftPad("*", 50, "*")));
        Debug.println("Error in configuration file:");
        Debug.println(message);
        Debug.println(StringUtils.leftPad("*", 114, "*"));
        Debug.println("");
    }

}
