/*
 * Translates strings through an ordered list of from/to pairs. mapString scans the list from the
 * front and returns the to-string of the first pair whose from-string equals the input, or the
 * input itself when none does. Pairs are only appended or cleared, so insertion order decides
 * which of two pairs with the same from-string wins.
 */
package com.drasalor.common.tools.misc;

import java.util.ArrayList;

/**
 * Maps any string to any other string.
 *
 */
public class StringMapper {
   /**
    * A list, so duplicate from-strings are kept and the earlier pair takes precedence in
    * mapString.
    */
   private ArrayList<StrMap>  mapTable;

   public static class StrMap {
      String fromString;
      String toString;
      public StrMap(String aFromString, String aToString){
        fromString = aFromString;
        toString = aToString;
       }
       public final String getFromString() {return fromString;}
       public final String getToString() {return toString;}
       
       /**
        * Equal only when both strings match. hashCode uses just the from-string, which stays
        * consistent because equal pairs always share it.
        */
       public boolean equals(Object obj) {
          if (obj == this) return true;
          if (obj instanceof StrMap) {
             final StrMap strMap = (StrMap) obj;
             if ((strMap.getFromString().equals(this.getFromString())) && 
                 (strMap.getToString().equals(this.getToString()))) {
                 return true;
             }
          }
          return false;
      }
      
      public int hashCode() {
          return this.getFromString().hashCode();
      }
   }// class StrMap

   public StringMapper() {
      mapTable = new ArrayList<StrMap>();
   }

   public StringMapper(StrMap[] strMapList) {
      if(strMapList != null){
         mapTable = new ArrayList<StrMap>(strMapList.length);
         for(int i = 0; i < strMapList.length; i++) {
            mapTable.add(strMapList[i]);
         }
      }else {
         mapTable = new ArrayList<StrMap>();
      }
   }// constr.

   public void add(StrMap strMap){
      mapTable.add(strMap);
   }

   public void add(String aFromString, String aToString){
      mapTable.add(new StrMap(aFromString, aToString));
   }

   public void add(StringMapper aStringMapper)
   {
      // The same StrMap instances end up in both mappers. They are appended after the existing
      // pairs, so they lose to earlier pairs with the same from-string.
      mapTable.addAll(aStringMapper.mapTable);
   }

   public int size(){
      return mapTable.size();
   }

   public void clear(){
      mapTable.clear();
   }

   public StrMap getStrMap(int index){
      return  (StrMap)mapTable.get(index);
   }

   public String getFromString(int index){
      return  (mapTable.get(index)).getFromString();
   }

   public String getToString(int index){
      return  (mapTable.get(index)).getToString();
   }

   public String mapString(String someString){
      String mappedString = someString;
      // For example, with pairs ("a","x") and ("a","y"), mapString("a") gives "x" and
      // mapString("b") gives "b". Each pair the scan reaches calls equals on its from-string, so
      // those from-strings need to be non-null.
      for(int index=0; index < size(); index++){
         if (getFromString(index).equals(someString)){
           mappedString = getToString(index);
           break;
         }
      }
      return  mappedString;
   }// mapString

   public boolean equals(Object obj) {
      if (obj == this) return true;
      if (obj instanceof StringMapper) {
          final StringMapper batch = (StringMapper) obj;
          // Compares the lists element by element, so the same pairs in a different order make two
          // mappers unequal.
          return batch.mapTable.equals(this.mapTable);
      }
      return false;
  }
  
  public int hashCode() {
    return mapTable.hashCode();
  }

} // class StringMapper
