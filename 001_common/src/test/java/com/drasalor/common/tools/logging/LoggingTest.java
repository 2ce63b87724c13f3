/*
 * Checks that ConfigurationTools.initLogging turns a ConfigLogging into a daily log file for the
 * current Debug context, with a filter level per category. It also checks that the context's
 * filters survive a round trip through LoggingSettingsSerializer, and that LogWriter and
 * StringLogger put a timestamp before each line. Debug contexts and printers are global, so the
 * first test sets a DebugContext before initLogging and clears both in finally to keep them from
 * leaking into other tests.
 */
package com.drasalor.common.tools.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.debug.DebugContext;
import com.drasalor.common.tools.exceptions.ComoRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Logging set up from a ConfigLogging into a daily file, filter settings as text, and the writer
 * loggers.
 */
class LoggingTest {

   @Test
   void initLoggingWritesFilteredDailyFile(@TempDir File dir) throws Exception {
      // initLogging configures the current Debug context, so one must exist first.
      Debug.setCurrentContext(new DebugContext("test"));
      try {
         ConfigLogging config = new ConfigLogging();
         config.setLogFilesDir(dir.getPath());
         // With console output off and logging on, lines go only to the file.
         config.setLogToConsole("off");
         config.setLog("on");
         // Level names are given in mixed case: low ends up as level 3 and OFF as level 0, as the
         // serialized settings below show.
         config.setFilterApplication("low");
         config.setFilterDatabase("OFF");
         ConfigurationTools.initLogging("app", "Demo", "1.0", config);
         Logger.APPLICATION.trace("trace line");
         Logger.DATABASE.log("database line");
         Logger.APPLICATION.error("failed", new IllegalStateException("broken"));

         // The name is the first initLogging argument plus today's date, so a run that crosses
         // midnight would look for another day's file.
         File file = new File(dir, "app." + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
         String text = Files.readString(file.toPath());
         assertTrue(text.contains("Demo (v1.0)"), text);
         // The trace line passes the low filter and carries category, level and the TRC tag, while
         // the DATABASE line is dropped by OFF.
         assertTrue(text.contains("[APPLICATION (LOW)][LOW][TRC]: trace line"), text);
         assertFalse(text.contains("database line"), text);
         assertTrue(text.contains("failed") && text.contains("IllegalStateException: broken"), text);

         // the filters as text and back
         String settings = LoggingSettingsSerializer.serialize(Debug.removeCurrentContext());
         assertTrue(settings.startsWith("test:APPLICATION=3:DATABASE=0:"), settings);
         assertEquals(3, LoggingSettingsSerializer.deserialize(settings).getFilterLevel("APPLICATION"));
         // A malformed entry makes deserialize throw ParseException instead of returning partial
         // settings.
         assertThrows(ParseException.class, () -> LoggingSettingsSerializer.deserialize("x:FILE=a"));

         // A new context is needed because the old one was removed above.
         Debug.setCurrentContext(new DebugContext("test"));
         // A log folder that does not exist makes initLogging throw ComoRuntimeException.
         config.setLogFilesDir(new File(dir, "missing").getPath());
         assertThrows(ComoRuntimeException.class, () -> ConfigurationTools.initLogging("app", "Demo", "1.0", config));
         // The folder is restored so that only the unknown filter level is wrong in the second
         // check.
         config.setLogFilesDir(dir.getPath());
         config.setFilterFile("loud");
         assertThrows(ComoRuntimeException.class, () -> ConfigurationTools.initLogging("app", "Demo", "1.0", config));
      } finally {
         // Resets the global Debug state even when an assertion above fails.
         Debug.removeAllDebugPrinters();
         Debug.removeCurrentContext();
      }
   }

   @Test
   void writerLoggers() throws Exception {
      StringWriter out = new StringWriter();
      LogWriter logWriter = new LogWriter(out);
      logWriter.info("hello");
      String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
      // LogWriter opens each line with a bracketed date and time and tags info output with INF.
      assertTrue(out.toString().startsWith("[" + today + " "), out.toString());
      assertTrue(out.toString().contains("[INF]: hello"), out.toString());

      // StringLogger prefixes each entry with the given format; a Throwable is printed with its
      // class name and message.
      StringLogger logger = new StringLogger(new SimpleDateFormat("HH:mm"));
      logger.println("first");
      logger.print(new IllegalArgumentException("second"));
      String text = logger.toString();
      assertTrue(text.matches("(?s)\\d\\d:\\d\\d: first\\R\\d\\d:\\d\\d: java.lang.IllegalArgumentException: second.*"), text);
      // toCompressedByteArray yields zlib data: inflating it gives the same text as toString, read
      // as UTF-8.
      byte[] inflated = new InflaterInputStream(new ByteArrayInputStream(logger.toCompressedByteArray())).readAllBytes();
      assertEquals(text, new String(inflated, StandardCharsets.UTF_8));
   }
}
