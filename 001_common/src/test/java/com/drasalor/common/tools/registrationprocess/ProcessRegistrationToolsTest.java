/*
 * Runs the process registry on H2 and PostgreSQL. The shipped epr schema is loaded over a plain
 * JDBC connection, and `ProcessRegistrationTools` then uses it through
 * `JdbcProcessRegistrationDataAccessor`. It registers two processes, updates state and fields,
 * unregisters, changes a status, lists by application and removes a row. The steps depend on each
 * other's rows, so their order matters.
 */
package com.drasalor.common.tools.registrationprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.jdbc.JdbcDb;
import com.drasalor.common.tools.jdbc.TestDb;
import com.drasalor.common.tools.misc.ApplicationId;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Process registry on the shipped epr schema in H2 and PostgreSQL, with the dbi commands of the
 * TestDb schema.
 */
class ProcessRegistrationToolsTest {

   @ParameterizedTest
   @ValueSource(strings = {"h2", "postgresql"})
   void registersUpdatesUnregistersAndLists(String vendor) throws Exception {
      JdbcDb db = TestDb.login(vendor, "procregistry");
      // Only the connection URL is taken from the test database; the registry then works on its
      // own `Connection` from `DriverManager`.
      String url = db.getDatabase().getProperty(JdbcDb.DB_PROPERTY_CONNECTIONURL);
      db.logout();
      try (Connection con = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD)) {
         try (Statement st = con.createStatement(); InputStream in = JdbcProcessRegistrationDataAccessor.class.getResourceAsStream("epr.sql")) {
            // Line comments are stripped first and the script is then cut at every ';'. Pieces
            // that are blank, such as the one after the last statement, are skipped.
            for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("--[^\n]*", "").split(";"))
               if (!sql.isBlank())
                  st.execute(sql);
         }

         ProcessRegistrationTools registry = new ProcessRegistrationTools(new JdbcProcessRegistrationDataAccessor(con));
         // `registerProcess` returns the new row's id; the second call uses another host so both
         // rows exist side by side.
         int id = registry.registerProcess(ApplicationId.PICT, "2.1", "info", null, "svc", "host1", null);
         int id2 = registry.registerProcess(ApplicationId.PICT, "2.1", "info", "second", "svc", "host2", null);
         ProcessRegistrationData data = registry.getProcess(id);
         // The description is built from the application and the version: PICT and "2.1" give
         // "PICT 2.1".
         assertEquals("PICT 2.1", data.getEprbezc());
         assertEquals(ProcessRegistrationFlagsEnum.PROCESS_ALIVE.value, data.getEprrfgs());

         ProcessFieldsDescription fields = new ProcessFieldsDescription();
         // The numeric user field 1 ends up in `eprlf1i` and the message in `eprvf1c`.
         fields.setNumberUserField1(5);
         fields.setMessageDescription("busy");
         registry.updateProcessState(id, fields);
         assertEquals("busy", registry.getProcess(id).getEprvf1c());
         assertEquals(5, registry.getProcess(id).getEprlf1i());

         registry.unregisterProcess(id, null);
         assertEquals(ProcessRegistrationFlagsEnum.PROCESS_UNREGISTERED.value, registry.getProcess(id).getEprrfgs());
         // An unregistered process takes no more updates: the call fails with the error type
         // `WEBSERVICE_SESSION_CLOSED`.
         assertEquals(ErrorType.WEBSERVICE_SESSION_CLOSED, assertThrows(ComoException.class, () -> registry.updateProcessState(id, fields)).getErrorType());
         // A null fields argument changes only the status flag.
         registry.updateProcessStateWithStatusChange(id2, null, ProcessRegistrationFlagsEnum.PROCESS_IN_ERROR);
         assertEquals(ProcessRegistrationFlagsEnum.PROCESS_IN_ERROR.value, registry.getProcess(id2).getEprrfgs());
         assertNull(registry.getProcess(id2).getEprvf2c()); // left unset by register and update, it stays NULL
         registry.unregisterProcess(999, null); // unknown ids are ignored

         // Both PICT rows are listed, including the unregistered one.
         assertEquals(2, registry.getProcessList(ApplicationId.PICT).length);
         registry.registerProcess(ApplicationId.DAO_LAYER, "2.1", "info", null, "svc", "host3", null);
         // No process was registered for this application, so the list is empty rather than null.
         assertEquals(0, registry.getProcessList(ApplicationId.ASSET_SERVER_MEDIA_ARCHIVE_IMPORT).length);
         // Unlike `unregisterProcess`, this deletes the row, so the PICT list shrinks to 1.
         registry.removeProcess(id);
         assertEquals(1, registry.getProcessList(ApplicationId.PICT).length);
      }
   }
}
