/*
 * Holds string constants for the remote database client, two of them parameter names for callers.
 */
package com.drasalor.common.remotedb.client;

/**
 * Remote database definitions
 */
public final class RemoteDBDefs {
    public static final String PARAM_CONTENT_HASH = "X-Content-Hash";
    public static final String DEFAULT = "$2a$10$PLACEHOLDERSALT0000000";
    public static final String PARAM_USE_SCHEMA_USER = "X-USU";
}
