/*
 * Opens and closes JdbcDb sessions for tests. Each named login method passes a fixed connection
 * URL and credentials to login0, which sets the driver class and URL properties and calls
 * JdbcDb.login. The no-argument login() delegates to loginNEWBLOB. logout ends a session through
 * JdbcDb, while kill closes the underlying connection directly and ignores any SQLException.
 */
package com.drasalor.common.tools.jdbc;

import com.drasalor.common.tools.exceptions.ComoException;

import java.sql.SQLException;
import java.util.Properties;

public class JdbcTestTools {
    
    /**
     * Each call creates a new JdbcDb, so sessions share no state. Only the driver class and
     * connection URL go into the properties; username and password are passed to login separately.
     * Any ComoException from login reaches the caller.
     */
    public static JdbcDb login0(String connectionUrl, String username, String password) throws ComoException {
        
        JdbcDb db = new JdbcDb();
        Properties properties = new Properties();
        properties.setProperty(JdbcDb.DB_PROPERTY_DRIVERCLASS, "oracle.jdbc.driver.OracleDriver");
        properties.setProperty(JdbcDb.DB_PROPERTY_CONNECTIONURL, connectionUrl);
        
        db.login(username, password, properties);
        
        return db;
    }

    /**
     * This is the default test login, so changing this one delegation switches the target for
     * every caller of login().
     */
    public static JdbcDb login() throws ComoException {
        return loginNEWBLOB();
    }
    
    public static JdbcDb loginTCNEW() throws ComoException {
        return login0("jdbc:oracle:thin:@192.168.2.30:1521:LAGO", "TCNEW", "<password>");
    }
    
    public static JdbcDb loginDevWeltbild400() throws ComoException {
        return login0("jdbc:oracle:thin:@192.168.2.47:1521:LAGO", "customer1", "<password>");
    }
    
    public static JdbcDb loginDevWeltbild311() throws ComoException {
        return login0("jdbc:oracle:thin:@192.168.2.40:1521:LAGO", "customer1", "<password>");
    }
    
    public static JdbcDb loginNEWBLOB() throws ComoException {
        return login0("jdbc:oracle:thin:@192.168.2.40:1521:LAGO", "NEWBLOB", "<password>");
    }
    
    public static JdbcDb loginGuidoVM() throws ComoException {
        return login0("jdbc:oracle:thin:@192.168.1.20:1521:LAGO", "DEMO", "<password>");
    }
    
    public static JdbcDb loginMarvin() throws ComoException {
        return login0("jdbc:oracle:thin:@203.0.113.54:1521:CUSTDB", "appuser", "<password>");
    }
    
    public static JdbcDb loginDEV310() throws ComoException {
        return login0("jdbc:oracle:thin:@203.0.113.12:1521:lago", "appuser", "<password>");
    }
    
    public static JdbcDb loginPrintusTest2() throws ComoException {
        return login0("jdbc:oracle:thin:@192.168.30.91:1521:KMS11G", "cmkat", "<password>");
    }
    
    public static JdbcDb loginQXP311() throws ComoException {
        return login0("jdbc:oracle:thin:@203.0.113.25:1521:LAGO", "CUSTOMER2", "<password>");
    }
    
    public static JdbcDb loginKlingel311() throws ComoException {
        return login0("jdbc:oracle:thin:@db3.customer4.example:1521:LAGO", "cmkat", "<password>");
    }
    
    public static JdbcDb loginDrasalorPRINTUS() throws ComoException {
        return login0("jdbc:oracle:thin:@192.168.2.75:1521:LAGO", "CUSTOMER3", "<password>");
    }

    /**
     * A null db throws NullPointerException here.
     */
    public static void logout(JdbcDb db) throws ComoException {
        
        db.logout();
    }
    
    // This method emulates a hard network cut
    public static void kill(JdbcDb db) {
        // Closes the raw connection field instead of calling logout, so any cleanup done in
        // JdbcDb.logout is skipped. A failure on close does not propagate, so the simulated cut
        // does not fail the caller.
        try {
            db.connection.close();
        }catch(SQLException e) {
            // Do nothing
        }
    }
}
