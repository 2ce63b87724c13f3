/*
 * Holds sample SQL constants annotated with JUnitSQL, showing the parameter notations used with
 * it: numbered colon placeholders, percent-delimited names, an escaped colon, value lists, skipped
 * commands and a vendor-limited command. A SqlBatch.Cmd array gives the same kind of params
 * programmatically through JUnitSQLParams.
 */
package com.drasalor.common.tools.annotations;

import com.drasalor.common.tools.database.DbVendor;
import com.drasalor.common.tools.sql.SqlBatch;

public class TestClass {


  @JUnitSQL(params = {":1i=12", ":2s=test"})
  private final static String SQLCMD1 = "SELECT * FROM abp WHERE abpkeyi = :1 AND abpbezc = :2";
  @JUnitSQL(params = {":1i=12", "%NAME%s=test"})
  private final static String SQLCMD2 = "SELECT * FROM abp WHERE abpkeyi = :1 AND abpbezc = %NAME%";
  @JUnitSQL(params = {":1i=12", "\\:2s=test"}) //use \\:2 for explicitly using of ':2' as PH
  private final static String SQLCMD3 = "SELECT * FROM abp WHERE abpkeyi = :1 AND abpbezc = :2";
  @JUnitSQL(params = {":1i=12", "%NAME%sa=test,test2"})
  public final static String SQLCMD4 = "SELECT * FROM abp WHERE abpkeyi = :1 AND abpbezc IN %NAME%";
  @JUnitSQL(params = {":1i=12", "%NAME%sa=test"})
  public final static String SQLCMD6 = "SELECT * FROM abp WHERE abpkeyi = :1 AND abpbezc IN %NAME%";
  /**
   * The value after '=' is a parenthesised SQL list, unlike the comma-separated values in SQLCMD4
   * and SQLCMD9.
   */
  @JUnitSQL(params = {":1i=12", "%NAME%=('test1','test2')"})
  public final static String SQLCMD7 = "SELECT * FROM abp WHERE abpkeyi = :1 AND abpbezc IN %NAME%";
  @JUnitSQL(params = {"%KEY%=12", ":2s=test"})
  public final static String SQLCMD8 = "SELECT * FROM abp WHERE abpkeyi = %KEY% AND abpbezc = :2";
  @JUnitSQL(params = {"%KEY%ia=12,32", ":2s=test"})
  public final static String SQLCMD9 = "SELECT * FROM abp WHERE abpkeyi IN %KEY% AND abpbezc = :2";

  /**
   * skip is set and no params are given, so the placeholders here get no values.
   */
  @JUnitSQL(skip = true)
  private final static String SQLCMD10 = "SELECT * FROM abp WHERE abpkeyi = :1 AND abpbezc = %NAME%";

  @JUnitSQL(params = {":1d=DEFAULT"})
  public final static String SQLCMD13 = "SELECT * FROM pro WHERE prodlad = :1";

  @JUnitSQL(params = {":1d=DEFAULT"})
  public final static String SQLCMD14 = "SELECT CM_TRUNC(:1,'DAY') FROM DUAL ";

  /**
   * Per JUnitSQL, the vendor entry marks this command as valid only for POSTGRES and excluded for
   * other databases.
   */
  @JUnitSQL(params = {":1d=DEFAULT"}, vendor = DbVendor.POSTGRES)
  public final static String SQLCMD15 = "SELECT * FROM pro LIMIT 1"; //same as select by default but with postgres extension syntax


  /**
   * Pairs the same params and SQL as SQLCMD9 with a further string argument.
   */
  private final static SqlBatch.Cmd[] testStrings =
      {new SqlBatch.Cmd(new JUnitSQLParams("%KEY%ia=12,32", ":2s=test"), "SELECT * FROM abp WHERE abpkeyi IN %KEY% AND abpbezc = :2", "abp2")
      };



}
