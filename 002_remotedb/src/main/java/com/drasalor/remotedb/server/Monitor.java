/*
 * Writes a plain-text health report for a list of database aliases. doMonitor recreates the log
 * file and writes the time stamp and identification sections. For each alias it calls checkDB,
 * which reads the SQL lines through getSQLStatements, runs them on a new connection and times the
 * run. Each alias's result comes back in a DBStats, is printed, and is added to a closing
 * statistics section that also shows the uptime since construction.
 */
package com.drasalor.remotedb.server;

import com.drasalor.common.debug.Debug;
import com.drasalor.remotedb.common.DBAlias;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class Monitor
{
   private String _aServletIdentification;
   private String _aMonitorLogfile;
   private String _aMonitorSQLFile;
   private List<DBAlias> _aDBAliases;
   private Date _aStartTime;
   
   /**
    * Result of one alias check: the defaults describe a successful run with nothing fetched, and
    * checkDB sets the flag and text only when it catches an exception.
    */
   private class DBStats
   {
      public DBStats()
      {
      }
      public long _nElapsedTime = 0;
      public int _nFetchedRows = 0;
      public boolean _bIsOk = true;
      public String _aErrText = "";
   }

   public Monitor(String aServletIdentification, String aMonitorLogfile, String aMonitorSQLFile, List<DBAlias> aDBAliases)
   {
      _aServletIdentification = aServletIdentification;
      _aMonitorLogfile = aMonitorLogfile;
      _aMonitorSQLFile = aMonitorSQLFile;
      // The construction time is the start point for the uptime that doMonitor reports.
      _aStartTime = new Date();
      _aDBAliases = aDBAliases;
   }




   public void doMonitor(String aUsername, String aPassword)
   {
      // Both paths must be set; a null or empty value for either turns monitoring off without
      // touching any file.
      if ((null == _aMonitorLogfile) || (0 == _aMonitorLogfile.length()) ||
          (null == _aMonitorSQLFile) || (0 == _aMonitorSQLFile.length()))
      {
         Debug.println("Monitoring is switched off");
         return;
      }

      try
      {
         File aMonitorLogFile = new File(_aMonitorLogfile);
         // The report is rewritten from scratch on each call rather than appended to; the result
         // of delete is ignored, and the FileOutputStream truncates the file anyway.
         aMonitorLogFile.delete();
         PrintWriter aPW = new PrintWriter(new FileOutputStream(aMonitorLogFile));

         aPW.println("[Time stamp]");
         // Captured once before the checks, so the reported uptime ends here and leaves out the
         // time spent checking.
         Date aNow = new Date();
         aPW.println(DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                                    DateFormat.MEDIUM).format(aNow));
         aPW.println();
         aPW.println("[Version]");
         aPW.println(_aServletIdentification);

         long nElapsedTime = 0l;
         int nFetchedRows = 0;

         aPW.flush();
         for (int i = 0; _aDBAliases != null && i < _aDBAliases.size(); i++)
         {
            DBAlias aAlias = _aDBAliases.get(i);
            aPW.println();
            aPW.println("[" + aAlias.getAliasName() + "]");
            // Flushing before the check puts the section header into the file while a slow
            // connection or query is still running.
            aPW.flush();
            DBStats aStats = checkDB(aAlias, aUsername, aPassword);
            nElapsedTime += aStats._nElapsedTime;
            nFetchedRows += aStats._nFetchedRows;
            aPW.println("elapsed time: " + aStats._nElapsedTime + " ms");
            aPW.println("fetched rows: " + aStats._nFetchedRows);
            String aStatus;
            if (aStats._bIsOk)
            {
               aStatus = "OK";
            }
            else
            {
               aStatus = "FAILED";
               // getMessage may return null, so a failure without a message prints plain FAILED.
               if (aStats._aErrText != null && aStats._aErrText.length() > 0)
               {
                  aStatus += " (" + aStats._aErrText + ")";
               }
            }
            aPW.println("status: " + aStatus);
         }

         aPW.flush();
         aPW.println();
         aPW.println("[Statistics]");
         aPW.println("elapsed time: " + nElapsedTime + " ms");
         aPW.println("fetched rows: " + nFetchedRows);
         aPW.println("servlet started at: " + _aStartTime.toString());
         aPW.println("servlet is running: " + (aNow.getTime() - _aStartTime.getTime()) + " ms");
         aPW.close();
      }
      catch (IOException aExc)
      {
         // An IOException is only logged, so callers never see a monitoring error.
         Debug.print(aExc);
      }
   }

   private DBStats  checkDB(DBAlias aAlias, String aUsername, String aPassword)
   {
      Debug.println("Monitoring " + aAlias.getAliasName());

      DBStats aStats = new DBStats();
      // Timing starts before the SQL file is read and the connection is opened, so the elapsed
      // time covers those steps plus all statements, and it is recorded on failure as well.
      long nStart = System.currentTimeMillis();
      Connection aCon = null;
      Statement aStmt = null;
      try
      {
         // The SQL file is read again for every alias; if the file is missing, that alias is
         // marked FAILED and the report goes on.
         Vector<String> aStatements = getSQLStatements();
         aCon = aAlias.connect(aUsername, aPassword);
         aStmt = aCon.createStatement();

         for (int i = 0; i < aStatements.size(); i++)
         {
            String aCmd = aStatements.elementAt(i);
            boolean bResultSet = aStmt.execute(aCmd);
            // walk through all results (result sets and update counts) of the statement
            boolean bAbort = !bResultSet && (aStmt.getUpdateCount() == -1);
            while (!bAbort)
            {
               if (!bResultSet)
                  aStmt.getUpdateCount();
               else
               {
                  ResultSet aResultSet = aStmt.getResultSet();
                  ResultSetMetaData aMetaData = aResultSet.getMetaData();

                  if (aMetaData != null)
                  {
                     // Every row is counted, and every column is read with getObject so its value
                     // is really fetched; the values are then discarded.
                     while (aResultSet.next())
                     {
                        aStats._nFetchedRows++;
                        int nColCount = aMetaData.getColumnCount();
                        for (int c = 0; c < nColCount; c++)
                           aResultSet.getObject(c + 1);
                     }
                  }
               }
               bResultSet = aStmt.getMoreResults();
               bAbort = !bResultSet && (aStmt.getUpdateCount() == -1);
            }
         }
         aCon.close();
      }
      catch (Exception e)
      {
         // The first exception skips all remaining statements for this alias.
         aStats._bIsOk = false;
         aStats._aErrText = e.getMessage();
      }
      finally
      {
         try { if (aStmt != null) aStmt.close(); } catch (Exception e) { }
         try { if (aCon != null) aCon.close(); } catch (Exception e) { }
      }
      long nEnd = System.currentTimeMillis();
      aStats._nElapsedTime = nEnd - nStart;
      return aStats;
   }

   private Vector<String> getSQLStatements() throws IOException
   {
      // The reader is opened outside the try, so a missing file throws before there is anything
      // for the finally block to close.
      BufferedReader aReader = new BufferedReader(new FileReader(_aMonitorSQLFile));

      Vector<String> aResult = new Vector<String>();
      try
      {
         boolean bEOF = false;
         while (!bEOF)
         {
            String aLine = aReader.readLine();

            if (aLine != null)
            {
               // Each non-empty line is one statement and is kept exactly as read; whitespace-only
               // lines are not trimmed and go to execute.
               if (aLine.length() > 0)
                  aResult.addElement(aLine);
            }
            else
               bEOF = true;
         }
      }
      finally
      {
         aReader.close();
      }

      return aResult;
   }



}
