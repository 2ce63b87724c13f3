/*
 * Runs an UnboundID in-memory LDAP server on loopback for the whole class, seeded with one person
 * entry, and drives LDAPAuthorization and JNDIDirectoryAccess against it with simple binds. The
 * server must be listening before url is built, because the port is only known then, and both
 * tests read the shared static url. LDAPAuthorization answers with booleans, while
 * JNDIDirectoryAccess reports bind failures and misuse as ComoException error types or as
 * IllegalArgumentException.
 */
package com.drasalor.common.tools.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.activedirectory.JNDIDirectoryAccess;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** LDAPAuthorization and JNDIDirectoryAccess against an UnboundID in-memory LDAP server on loopback. */
class LDAPAuthorizationTest {

    static InMemoryDirectoryServer ldap;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the listener take any free port, and getListenPort later returns the one it
        // chose.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        ldap = new InMemoryDirectoryServer(config);
        // Entries are added parent first, because an LDAP add fails when the parent DN does not
        // exist yet.
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        ldap.add("dn: uid=alice,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: alice", "cn: Alice Liddell",
                "sn: Liddell", "userPassword: wonder");
        ldap.startListening();
        url = "ldap://127.0.0.1:" + ldap.getListenPort();
    }

    @AfterAll
    static void stop() {
        // Passing true also closes client connections that are still open, so a test that fails
        // midway cannot keep the server busy.
        ldap.shutDown(true);
    }

    @Test
    void authorizeBindsAsPatternUser() {
        Properties props = new Properties();
        props.setProperty(LDAPAuthorization.LdapURL, url);
        // %U% is replaced by the user name, so authorize with a uid builds that person's full DN
        // and binds as it.
        props.setProperty(LDAPAuthorization.LdapUser, "uid=%U%,ou=people,dc=example,dc=com");
        LDAPAuthorization auth = new LDAPAuthorization(props);
        assertTrue(auth.authorize("alice", "wonder"));
        assertFalse(auth.authorize("alice", "wrong"));
        // an empty password would be an anonymous bind that always succeeds
        assertFalse(auth.authorize("alice", ""));
        // A name containing a comma would change the structure of the DN once substituted; the
        // test expects false rather than a bind under the altered DN.
        assertFalse(auth.authorize("alice,ou=people", "wonder"));
        // Without an LDAP URL and a user pattern, the constructor refuses to build.
        assertThrows(IllegalArgumentException.class, () -> new LDAPAuthorization(new Properties()));
    }

    @Test
    void directoryAccessConnects() throws Exception {
        Properties props = new Properties();
        // This is the JDK's own LDAP context factory, selected by class name as JNDI expects.
        props.setProperty(JNDIDirectoryAccess.JNDIContextFactory, "com.sun.jndi.ldap.LdapCtxFactory");
        props.setProperty(JNDIDirectoryAccess.JNDIProviderUrl, url);
        props.setProperty(JNDIDirectoryAccess.JNDISecurityAuthentication, "simple");
        props.setProperty(JNDIDirectoryAccess.JNDISecurityPrincipal, "uid=alice,ou=people,dc=example,dc=com");
        props.setProperty(JNDIDirectoryAccess.JNDISecurityCredentials, "wonder");
        JNDIDirectoryAccess access = new JNDIDirectoryAccess();
        access.connect(props);
        // Reading the cn attribute of the bound entry shows that the connection really
        // authenticated.
        assertEquals("Alice Liddell", access.getDirContext().getAttributes("uid=alice,ou=people,dc=example,dc=com").get("cn").get());
        // A second connect on the same object while it is connected is refused, so disconnect must
        // come first, as the next line does.
        assertEquals(ErrorType.ACTIVEDIR_OLD_CONNECTION_STILL_OPENED, assertThrows(ComoException.class, () -> access.connect(props)).getErrorType());
        access.disconnect();

        // The same access object is reused after disconnect, showing that it can connect again
        // once closed.
        props.setProperty(JNDIDirectoryAccess.JNDISecurityCredentials, "wrong");
        assertEquals(ErrorType.ACTIVEDIR_AUTHENTICATION_FAILED, assertThrows(ComoException.class, () -> access.connect(props)).getErrorType());
        props.remove(JNDIDirectoryAccess.JNDISecurityCredentials);
        // With the credentials removed, the call fails with IllegalArgumentException instead of a
        // typed ComoException.
        assertThrows(IllegalArgumentException.class, () -> access.connect(props));
    }
}
