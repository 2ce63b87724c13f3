/*
 * Builds throwaway test databases for the JDBC tests. create makes an H2 in-memory database in
 * Oracle mode, or on PostgreSQL drops and recreates a database owned by a test role created on
 * demand, and returns its URL. login(vendor, name) loads the vendor's schema script through a
 * cursor and then logs in again. loginWith logs in with a chosen password after clearing
 * DatabaseConfigurationHolder. script splits the schema resource into a SqlBatch of statements,
 * and run executes ad hoc statements one after another.
 */
package com.drasalor.common.tools.jdbc;

import com.drasalor.common.tools.database.CMDb;
import com.drasalor.common.tools.database.DatabaseConfigurationHolder;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.sql.SqlBatch;
import com.drasalor.common.tools.sql.SqlBatchProcessor;
import com.drasalor.common.tools.sql.SqlResource;
import com.drasalor.common.tools.types.CMProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Test databases on loopback: an in-memory H2 (Oracle mode) or a fresh PostgreSQL database with
 * its own role, both loaded with the shipped dbi/cnf/dbv schema.
 */
public final class TestDb {
    /**
     * Administrative connection to the postgres maintenance database, used only to drop and create
     * the test database and role.
     */
    public static final String PG_ADMIN_URL = "jdbc:postgresql://localhost:5432/postgres";
    public static final String USER = "dbtest";
    public static final String PASSWORD = "dbtest";

    private TestDb() {
    }

    /** Creates the database "name" on the vendor ("h2" or "postgresql") and returns its JDBC URL. */
    public static String create(String vendor, String name) throws Exception {
        if ("h2".equals(vendor)) {
            // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection
            // closes, so later logins in the same JVM see the same data; MODE=Oracle makes H2
            // accept Oracle syntax.
            String url = "jdbc:h2:mem:" + name + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
            try (Connection c = DriverManager.getConnection(url, USER, PASSWORD); Statement s = c.createStatement()) {
                // Removes whatever an earlier test left under the same name in this JVM, so every
                // caller starts on an empty database.
                s.execute("DROP ALL OBJECTS");
            }
            return url;
        }
        try (Connection c = DriverManager.getConnection(PG_ADMIN_URL, "postgres", "postgres"); Statement s = c.createStatement()) {
            // WITH (FORCE) ends any sessions still connected, so the drop does not fail on open
            // connections.
            s.execute("DROP DATABASE IF EXISTS " + name + " WITH (FORCE)");
            // The role is created only if it is missing, because a plain CREATE ROLE fails when
            // the role already exists.
            s.execute("DO $$BEGIN IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = '" + USER + "') THEN CREATE ROLE " + USER + " LOGIN PASSWORD '" + PASSWORD + "'; END IF; END$$");
            // The test role owns the new database, so the logins made with it can create the
            // schema and test tables.
            s.execute("CREATE DATABASE " + name + " OWNER " + USER);
        }
        return "jdbc:postgresql://localhost:5432/" + name;
    }

    /** Creates the database, loads the schema through SqlResource/SqlBatchProcessor and logs in again. */
    public static JdbcDb login(String vendor, String name) throws Exception {
        String url = create(vendor, name);
        JdbcDb db = login(url);
        try (SQLAccess acc = db.getCursor()) {
            new SqlBatchProcessor(script(vendor), false).execute(acc, null);
        }
        // The JdbcDb returned is a new login, not the one used to load the schema.
        db.logout();
        return login(url);
    }

    public static JdbcDb login(String url) throws ComoException {
        return loginWith(url, PASSWORD);
    }

    public static JdbcDb loginWith(String url, String password) throws ComoException {
        // Every login first clears DatabaseConfigurationHolder; after that only the connection URL
        // property is set.
        DatabaseConfigurationHolder.clear();
        CMProperties props = new CMProperties();
        props.setProperty(JdbcDb.DB_PROPERTY_CONNECTIONURL, url);
        JdbcDb db = new JdbcDb();
        db.login(USER, password, props);
        return db;
    }

    /** The shipped schema as a batch, one statement per ";"-terminated line group. */
    public static SqlBatch script(String vendor) throws ComoException {
        // The script is loaded relative to CMDb's class under a vendor-specific name, for example
        // "schema-h2.sql".
        String text = SqlResource.get(CMDb.class, "schema-" + vendor + ".sql");
        SqlBatch batch = new SqlBatch();
        StringBuilder stmt = new StringBuilder();
        for (String line : text.split("\n")) {
            // Comments are recognised only at the start of a line; a "--" after code stays part of
            // the statement.
            if (line.startsWith("--") || line.isBlank()) {
                continue;
            }
            stmt.append(line).append('\n');
            // A statement ends at a line whose last non-space character is ';'. For example,
            // "CREATE TABLE x (", "a INT", ");" are collected over three lines and added up to,
            // but not including, the final ';'. Lines after the last such terminator are never
            // added.
            if (line.stripTrailing().endsWith(";")) {
                batch.add(stmt.substring(0, stmt.lastIndexOf(";")), "schema");
                stmt.setLength(0);
            }
        }
        return batch;
    }

    /** Runs plain statements (test tables) through the cursor. */
    public static void run(SQLAccess acc, String... statements) throws ComoException {
        // Each statement is compiled and executed on its own.
        for (String s : statements) {
            acc.compile(s);
            acc.execute();
        }
    }
}
