/*
 * A seven-column row of the "art" table kept as public fields, with typed getters and setters that
 * pick a field by its position in rowinfo. Field names, types and flags come from rowinfo by that
 * same index, and getKeyList names positions 0 and 1 as the key. New instances start from clear(),
 * while copies go through assign.
 */
package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.dataset.DataSet;
import com.drasalor.common.tools.dataset.DataSetKey;
import com.drasalor.common.tools.dataset.FieldInfo;
import com.drasalor.common.tools.debug.Assert;
import com.drasalor.common.tools.types.CMDate;

import java.util.Date;

public class SimpleDataSet extends DataSet {
  
  /**
   * Entry order defines each field's index: the IDX_ constants below must match positions here,
   * e.g. IDX_ARTBEZC = 3 is the fourth entry, "artbezc".
   */
  private static final FieldInfo rowinfo [] = {
      new FieldInfo( 1,  2,  "artkeyi",     0  ),
      new FieldInfo( 9,  2,  "artkavkeyi",  0  ),
      new FieldInfo( 12, 2,  "artktykeyi",  0  ),
      new FieldInfo( 0,  14, "artbezc",    80 ),
      new FieldInfo( 8,      "artdlad"        ),
      new FieldInfo( 0,  1,  "artvnrs",      0  ),
      new FieldInfo( 8,  2,  "artatykeyi",  0  ),
  } ;
  
  final static public int IDX_ARTKEYI   = 0 ;
  final static public int IDX_ARTKAVKEYI= 1 ;
  final static public int IDX_ARTKTYKEYI= 2 ;
  final static public int IDX_ARTBEZC   = 3 ;
  final static public int IDX_ARTDLAD   = 4 ;
  final static public int IDX_ARTVNRS   = 5 ;
  final static public int IDX_ARTATYKEYI= 6 ;
  
  private final static int NUMFIELDS = rowinfo.length ;
  private final static int KEYLIST [] = { IDX_ARTKEYI, IDX_ARTKAVKEYI } ;
  
  public int           artkeyi            ;
  public int           artkavkeyi         ;
  public int           artktykeyi         ;
  public String        artbezc            ;
  public Date          artdlad            ;
  /**
   * Declaration order differs from index order: artatykeyi is index 6 and artvnrs index 5, so
   * always go through the IDX_ constants.
   */
  public int           artatykeyi         ;
  public short         artvnrs            ;
  
  
  /**
   * Only the four int columns are served here; any other index, such as IDX_ARTVNRS, falls through
   * to the assertion and, if that returns, yields 0.
   */
  public int getLongField(int nIdx) {
    switch( nIdx ) {
      case IDX_ARTKEYI: return artkeyi ;
      case IDX_ARTKAVKEYI: return artkavkeyi ;
      case IDX_ARTKTYKEYI: return artktykeyi ;
      case IDX_ARTATYKEYI: return artatykeyi ;
    }
    Assert.isTrue( false, "Invalid index" );
    return 0 ;
  }
  public void setLongField(int nIdx, int value) {    
    switch( nIdx ) {
      case IDX_ARTKEYI: artkeyi = value ; break;
      case IDX_ARTKAVKEYI: artkavkeyi = value ; break;
      case IDX_ARTKTYKEYI: artktykeyi = value ; break;
      case IDX_ARTATYKEYI: artatykeyi = value ; break;
      default:
        Assert.isTrue( false, "Invalid index" );
    }    
  }

  
  public short getShortField(int nIdx) {
    switch( nIdx ) {
      case IDX_ARTVNRS: return artvnrs ; 
    }
    Assert.isTrue( false, "Invalid index" );
    return 0 ;
  }
  public void setShortField(int nIdx, short value ) {
    switch( nIdx ) {
      case IDX_ARTVNRS: artvnrs = value ; break;
      default: Assert.isTrue( false, "Invalid index" );
    }
    
  }
  
  public String getStringField(int nIdx) {
    switch( nIdx ) {
      case IDX_ARTBEZC: return artbezc ;
    }
    Assert.isTrue( false, "Invalid index" );
    return "";
  }
  public void setStringField(int nIdx, String value ) {
    switch( nIdx ) {
      case IDX_ARTBEZC: artbezc = value ; break ;
      default: Assert.isTrue( false, "Invalid index" );
    }
  }
  
  public Date getDateTimeField(int nIdx) {
    switch( nIdx ) {
    case IDX_ARTDLAD: return artdlad ;
    }
    Assert.isTrue( false, "Invalid index" );
    // The fallback is the same default date that clear() stores, so it can't be told apart from a
    // cleared artdlad.
    return CMDate.getDefaultDate();
  }
  public void setDateTimeField(int nIdx, Date value ) {
    switch( nIdx ) {
      case IDX_ARTDLAD: artdlad = value ; break;
      default: Assert.isTrue( false, "Invalid index" );
    }
  }
  
  
  /**
   * clear() fills artbezc with "" and artdlad with the default date, so a new instance has no null
   * fields.
   */
  public SimpleDataSet() {
    clear();
  }
  
  /**
   * A null argument fails the instanceof test in assign, leaving the Java defaults: artbezc and
   * artdlad stay null, unlike with the no-argument constructor.
   */
  public SimpleDataSet( final SimpleDataSet dataset ) {
    assign( dataset );
  }
  
  @Override
  public SimpleDataSet clone() {
    return new SimpleDataSet( this ) ;
  }

  /**
   * An argument that is not a SimpleDataSet is ignored and leaves this object unchanged. The
   * String and Date are copied by reference, so both objects then hold the same Date instance.
   */
  public void assign(AbstractDataSet dataSetObj) {
    if (dataSetObj instanceof SimpleDataSet) {
      final SimpleDataSet dataset = (SimpleDataSet) dataSetObj;
      artkeyi                   = dataset.artkeyi            ;
      artkavkeyi                = dataset.artkavkeyi         ;
      artktykeyi                = dataset.artktykeyi         ;
      artbezc                   = dataset.artbezc            ;
      artdlad                   = dataset.artdlad            ;
      artatykeyi                = dataset.artatykeyi         ;
      artvnrs                   = dataset.artvnrs            ;
    }
  }
  
  
  
  
  @Override
  public int numFields() {
    return NUMFIELDS ;
  }

  
  @Override
  public int getFieldType(int nIdx) {
    // An index outside 0..6 throws ArrayIndexOutOfBoundsException here, with no assertion first.
    return rowinfo[ nIdx ].getType() ;
  }

  @Override
  public String getFieldName(int nIdx) {
    return rowinfo[ nIdx ].getField() ;
  }
  @Override
  public String getTabName() {
    return "art" ;
  }

  @Override
  public int[] getKeyList() {
    return KEYLIST;
  }
  
  @Override
  public DataSetKey createKeyObj() {
    return null;
  }
  
  @Override
  public AbstractDataSet createDataSet() {
    return new SimpleDataSet() ;
  }

  @Override
  public void clear() {
    artkeyi                   = 0             ;
    artkavkeyi                = 0             ;
    artktykeyi                = 0             ;
    artbezc                   = ""            ;
    artdlad                   = CMDate.getDefaultDate() ;
    artatykeyi                = 0             ;
    artvnrs                   = 0             ;
  }

  @Override
  public int getFieldFlags(int nIdx) {
    return rowinfo[ nIdx ].getFlags();
  }
  
  @Override
  public int hashCode() {
    return artkeyi;
  }
  
}
