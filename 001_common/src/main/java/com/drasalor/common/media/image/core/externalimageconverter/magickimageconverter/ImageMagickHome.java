/*
 * Static holder for the magick executable, the gs executable and the gs options, written through
 * the setters and read through the getters. Nothing here checks that the files exist or that the
 * options are well formed.
 */
package com.drasalor.common.media.image.core.externalimageconverter.magickimageconverter;

import java.io.File;

/**
 * Collects all magick related configs
 */
public class ImageMagickHome {

   /**
    * Both executables stay null until their setters run, so code reading them must cope with null.
    */
   private static File magickExecutable = null;
   private static File gsExecutable = null;
   private static String gsOptions = "";

   /**
    * Throws so that even a reflective instantiation fails; every member is static.
    */
   private ImageMagickHome() {
      throw new IllegalStateException("Utility class");
   }

   public static void setMagickExecutable(File magickExec) {
      magickExecutable = magickExec;
   }

   public static File getMagickExecutable() {
      return magickExecutable;
   }

   public static void setGsExecutable(File gsExec) {
      gsExecutable = gsExec;
   }

   public static File getGsExecutable() {
      return gsExecutable;
   }

   public static String getGsOptions() {
      return gsOptions;
   }

   public static void setGsOptions(String gsOptions) {
      ImageMagickHome.gsOptions = gsOptions;
   }
}
