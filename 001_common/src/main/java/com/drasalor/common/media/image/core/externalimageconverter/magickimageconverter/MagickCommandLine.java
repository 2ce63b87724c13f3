package com.drasalor.common.media.image.core.externalimageconverter.magickimageconverter;

import com.drasalor.common.tools.misc.StringTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a command line for Magick.
 */
public class MagickCommandLine {

   private static final String WIN_QUOTE = "\"";
   private static final String NIX_QUOTE = "'";
   private static final String ESCAPING_NIX_QUOTE = "'\\''";
   private static final String SPACE = " ";

   private ArrayList<String> parts = new ArrayList<>();

   /**
    * Adds the part as a single quoted item. On Windows double quotes are used,
    * otherwise single quotes (with embedded single quotes escaped).
    */
   public void addQuoted(String part) {
      String part2 = part;

      String osName = System.getProperty("os.name").toLowerCase();
      if (osName.contains("win")) {
         // On Windows the value is only wrapped; embedded double quotes are left as they are.
         part2 = WIN_QUOTE + part2 + WIN_QUOTE;
      }
      else {
         // Each ' becomes '\'' (close quote, escaped quote, reopen), so it's ends up as 'it'\''s'
         // and stays one shell word.
         part2 = part2.replace(NIX_QUOTE, ESCAPING_NIX_QUOTE);
         part2 = NIX_QUOTE + part2 + NIX_QUOTE;
      }
      parts.add(part2);
   }

   public void add(String part) {
      // The value is split on spaces into separate parts, so a path containing spaces must go
      // through addQuoted instead.
      final String[] partArr = StringTools.stringToArray(part, SPACE);
      for (String p : partArr) {
         parts.add(p);
      }
   }

   /**
    * Returns the command line with each parameter as a separate item.
    */
   public List<String> getCommandLineAsList() {
      // This is the builder's own list, not a copy, so changes made by the caller show up in later
      // calls.
      return parts;
   }

   /**
    * Returns the command line as a single string, parameters separated by spaces.
    */
   public String getCommandLineAsString() {
      return StringTools.listToString(parts, SPACE);
   }
}
