/*
 * Converts and inspects image files by building command lines for the external ImageMagick
 * executable, or for Ghostscript in the AI-to-PNG case, and running each one as a separate
 * process. convert, createSmartFPO and processWithInstructions share one layout: executable,
 * options read before the input, the input path limited to its first frame, options applied to the
 * image, colour profiles, and the output path last. Each of these three also runs an identify
 * process first to detect CMYK input. ICC profiles are copied from classpath resources into
 * temporary files for each run and deleted after the run returns. The only instance state is the
 * configuration section, which is read again on every call to choose the profile names.
 */
package com.drasalor.common.media.image.core.externalimageconverter.magickimageconverter;

import com.drasalor.common.media.AdobeIRB;
import com.drasalor.common.media.ByteArrayAccessor;
import com.drasalor.common.media.FileDataIO;
import com.drasalor.common.media.FormatDetector;
import com.drasalor.common.media.ItemSet;
import com.drasalor.common.media.MediaAnalyzer;
import com.drasalor.common.media.ReadableProcessingInstructions;
import com.drasalor.common.media.image.core.WrapperUtils;
import com.drasalor.common.media.image.core.externalimageconverter.IExternalImageConverter;
import com.drasalor.common.tools.config.IConfigSection;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.OS;
import com.drasalor.common.tools.misc.StringTools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each call builds a new MagickCommandLine and passes it to callImageMagick, so calls share no
 * command state. The configuration section is only read.
 */
public class MagickImageConverter implements IExternalImageConverter {
   
   /**
    * Rotations whose magnitude is 0.01 degrees or less add no -rotate option. For example, 0.005
    * is skipped and 0.5 is emitted.
    */
   private static final float ROTATION_THRESHOLD = 0.01f;
   private static final char DOT = '.';
   private static final String SPACE = " ";
   /**
    * Converts the maxSize instruction from kilobytes to bytes: 200 KB becomes 204800 bytes.
    * Because this is a long, the product cannot overflow an int.
    */
   private static final long KILO = 1024L;

   /**
    * Each retry in processWithInstructions lowers the JPEG quality by this many points, for
    * example 80, then 75, then 70.
    */
   private static final int QUALITY_STEP_PERCENT = 5;
   
   /**
    * Lower bound for the quality reduction. Once the quality reaches 5, reduceQuality stops
    * lowering it, which is what ends the retry loop.
    */
   private static final int MINIMUM_QUALITY_PERCENT = 5;
   
   /**
    * Supplies the ColorProfileForRGBOutput and ColorProfileForCMYKInput values, which are read on
    * every conversion rather than cached.
    */
   private IConfigSection imageConfigSection;
   
   public MagickImageConverter(IConfigSection imageConfigSection) {
      this.imageConfigSection = imageConfigSection;
   }
   
//######################## IDENTIFY ####################   
   
   private static final String IDENTIFY_TOOL = "identify";

   private static final String PARAM_FORMAT = "-format";
   
   /**
    * identify prints True or False for this property, and hasTransparency treats any "False" in
    * the output as transparency.
    */
   private static final String IDENTIFY_FORMAT_OPAQUE = "%[opaque]";

   /**
    * Prints the colourspace name. isCMYK looks for the substring CMYK in it.
    */
   private static final String IDENTIFY_FORMAT_COLORSPACE = "%[colorspace]";

   /**
    * Prints the channel layout. hasAlphaChannel inspects only its first word.
    */
   private static final String IDENTIFY_FORMAT_CHANNELS = "%[channels]";

   private static final String IDENTIFY_TOOL_VERBOSE = "-verbose";

   
//######################## TOOLS ###################

   private static final String FIRST_FRAME = "[0]";
   
   private static final String PARAM_RGB = "-colorspace sRGB";

   private static final String PARAM_CMYK = "-colorspace CMYK";

   private static final String PARAM_8BIT_PER_CHANNEL = "-depth 8";

   private static final String PARAM_DISPOSE_BACKGROUND = "-dispose Background";

   private static final String PARAM_COALESCE_LAYERS = "-layers coalesce";

   /**
    * The numeric dpi is appended after a space, giving for example "-units PixelsPerInch -density
    * 300".
    */
   private static final String PARAM_DENSITY = "-units PixelsPerInch -density";

   /**
    * The "#" number pattern formats without grouping separators or fraction digits. Width 1200 and
    * height 800 give "-resize 1200x800".
    */
   private static final String PARAM_RESIZE = "-resize {0, number,#}x{1, number,#}";

   /**
    * Follows the resize geometry for "noupscaling": only an image larger than the geometry is resized.
    */
   private static final String PARAM_NO_UPSCALING = "\">\"";

   private static final String PARAM_QUALITY = "-quality";

   private static final String PARAM_FLIP_VERTICALLY = "-flip";

   private static final String PARAM_FLIP_HORIZONTALLY = "-flop";

   private static final String PARAM_ROTATE = "-rotate";

   private static final String PARAM_FILL = "-background";

   /**
    * Colour triple quoted as a single shell token. Color(255,0,0) gives "rgb(255,0,0)".
    */
   private static final String PARAM_COLOR = "\"rgb({0},{1},{2})\"";
   
   /**
    * The clip path name fills both {0} slots. The caller escapes the name first so it stays intact
    * inside the double quotes under bash.
    */
   private static final String PARAM_PATH = "-alpha transparent -clip-path \"{0}\" -alpha opaque -flatten -alpha off +clip-path \"{0}\"";

   /**
    * Argument order is width, height, x offset, y offset. 400, 300, 10, 20 gives "-crop
    * 400x300+10+20".
    */
   private static final String PARAM_CROP = "-crop {0, number,#}x{1, number,#}+{2, number,#}+{3, number,#}";

   /**
    * {0} takes one of the three gravity names below. -extent sets the canvas to the scale size,
    * anchored at that gravity.
    */
   private static final String PARAM_PLACEMENT = "-gravity {0} -extent {1, number,#}x{2, number,#}";

   private static final String PARAM_GRAVITY_NORTHWEST = "NorthWest";

   private static final String PARAM_GRAVITY_CENTER = "Center";

   private static final String PARAM_GRAVITY_SOUTHEAST = "SouthEast";

   /**
    * Added only by createSmartFPO, and only when the source extension is TIF.
    */
   private static final String PARAM_TIFF_ASSOCIATED_ALPHA = "-define tiff:alpha=associated";

   
//########## COLOR PROFILE #################   
   
   private static final String PROFILE_PATH = "/com/drasalor/common/media/image/core/colorprofiles/";
   
   /**
    * Used whenever no RGB output profile is configured. This name must also appear in
    * VALID_RGB_PROFILES.
    */
   private static final String RGB_DEFAULT_PROFILE_NAME = "AdobeRGB1998.icc";
   
   private static final String CYMK_DEFAULT_PROFILE_NAME = "USWebCoatedSWOP.icc";
   
   /**
    * Exact, case-sensitive names accepted from the configuration. Any other value makes
    * getConfiguredRGBColorProfile throw CONFIGURATION_ERROR.
    */
   private static final List<String> VALID_RGB_PROFILES = List.of(RGB_DEFAULT_PROFILE_NAME, "eciRGB_v2_ICCv4.icc");
   
   private static final List<String> VALID_CYMK_PROFILES = List.of(CYMK_DEFAULT_PROFILE_NAME, "eciCMYK_v2.icc");
   
   /**
    * Ends in a space because the profile path follows as a separate quoted token.
    */
   private static final String PARAM_PROFILE = "-profile ";
   
   private static final String PARAM_COMPRESSION = "-compress";
   
   /**
    * convert always writes with LZW compression, whatever the target format.
    */
   private static final String PARAM_LZW_COMPRESSION = "LZW";
   
//########### RESOLUTION IMPROVEMENT ##########

   private static final String PARAM_FLATTEN = "-flatten";
   
   /**
    * Emitted before the input path, so ImageMagick reads the source at this density rather than
    * resampling it afterwards.
    */
   private static final String PARAM_RESOLUTION_IMPROVEMENT = "-density";
   
// ########### ERROR HANDLING ###################   
   
   private static final String CANNOT_DETERMINE_FILE_FORMAT = "cannot determine source file format from file name ";

   private static final String IMAGEMAGICK_RESPONSE = "ImageMagick reponse: ";

//############################ TRANSPARENCY ###################   
   
   private static final String PARAM_ALPHA_OFF = "-alpha off";

   /**
    * Flattens onto white. Used when the target format cannot keep transparency, and for the
    * removeBackground instruction.
    */
   private static final String PARAM_REMOVE_BACKGROUND = "-background white -flatten ";
   
   /**
    * Added only when the source shows transparency and no earlier option already set -alpha or
    * -background.
    */
   private static final String PARAM_KEEP_TRANSPARENT_BACKGROUND = "-alpha on -background none ";
   
   /**
    * Added after PARAM_KEEP_TRANSPARENT_BACKGROUND only for TIF and TIFF targets.
    */
   private static final String PARAM_KEEP_TRANSPARENCY_IN_TIFF = "-define tiff:alpha=associated -compress zip ";
   
   // tiff's profile 
   private static final String REMOVE_TIFF_PROFILE = " +profile tiff:37724 ";

   //############################## GHOST SCRIPT ######################
   
   /** GS device (DEVICE=PNG)*/
   private static final String GS_PARAM_DEVICE = "-sDEVICE=pngalpha ";

   /** GS output file*/
   private static final String GS_PARAM_OUTPUT_FILE = " -o ";

   /** GS resolution*/
   private static final String GS_PARAM_DENSITY = "-r";
   
   /**
    * Maps a numeric format code to a file extension. Code 6 keeps the source's own extension, and
    * any code outside 1 to 10 throws INVALID_ARGUMENT.
    */
   private static String getExtension(int format, String sourceFile) throws ComoException {
      switch (format) {
         case 1:
            return FormatDetector.Format.JPG.fileExt;
         case 2:
            return FormatDetector.Format.TIF.fileExt;
         case 3:
            return FormatDetector.Format.GIF.fileExt;
         case 4:
            return FormatDetector.Format.PNG.fileExt;
         case 5:
            return FormatDetector.Format.EPS.fileExt;
         case 6:
            // keep the format of the source file
            String source = sourceFile;
            // Takes the text after the last dot: "photo.final.png" gives "png".
            int dotPos = source.lastIndexOf(DOT);
            String ext = "";
            // At least one character must follow the dot. For "photo." the dot is at index 5 and
            // the length is 6, so ext stays empty and the call throws, as it does for a name with
            // no dot.
            if (dotPos > -1 && source.length() > dotPos + 1) {            
               ext = source.substring(dotPos + 1);
            }
            if (StringTools.isEmpty(ext)) {
               throw new ComoException(CANNOT_DETERMINE_FILE_FORMAT + source, ErrorType.INVALID_ARGUMENT);                  
            }
            return ext;
         case 7:
            return FormatDetector.Format.AI.fileExt;
         case 8:
            return FormatDetector.Format.PDF.fileExt;
         case 9:
            return FormatDetector.Format.PSD.fileExt;
         case 10:
            return FormatDetector.Format.BMP.fileExt;
         default:
            throw new ComoException("unknown format", ErrorType.INVALID_ARGUMENT);
      }
   }
   
   /**
    * Runs the command and returns everything it printed. Exit code 0 is success. Any other exit
    * code throws IO_EXCEPTION with the command and its output attached. Ghostscript commands go
    * through this method as well.
    */
   private static String callImageMagick(MagickCommandLine cl) throws ComoException {
      try {
         int exitValue = 0;
         ArrayList<String> list = new ArrayList<>();
         // On Windows the tokens go straight to the process. Elsewhere the whole line runs as one
         // bash -c string, so the quoting and escaping built into the command line take effect in
         // that shell.
         if (OS.fromSystemProperty().toString().contains("Windows")) {
            list.addAll(cl.getCommandLineAsList());            
         } else {
            list.add("bash");
            list.add("-c");
            list.add(cl.getCommandLineAsString());
         }
         ProcessBuilder pb = new ProcessBuilder(list);
         // Merging stderr into stdout means a single stream holds the error text. Draining that
         // one stream is enough to keep the child from blocking on a full pipe.
         pb.redirectErrorStream(true);
         Logger.FILE.info("call ImageMagick: " + StringTools.listToString(list, SPACE));
         Process p = pb.start();
         try (InputStream outStream = p.getInputStream()) {
            StringBuilder sb = new StringBuilder();
            boolean outEOF = false;
            // The loop reads until end of stream before waiting for the exit code. Waiting first
            // could stall a process whose output fills the pipe buffer.
            while (! outEOF) {
               int ch = outStream.read();
               if (ch == -1) { 
                  outEOF = true;
                  continue; 
               }
               sb.append((char)ch);
            }            
            // If the wait is interrupted, waitForTermination returns 0, so the run counts as
            // successful.
            exitValue = waitForTermination(p); 
   
            if (exitValue != 0) {
               throw new ComoException("received error code " + exitValue + " when executing ImageMagick command: " + cl.getCommandLineAsString() + ", ImageMagick message: " + sb.toString(), ErrorType.IO_EXCEPTION);
            }

            return sb.toString();
         }
      } catch (IOException ioe) {
         throw new ComoException("encountered exception when calling ImageMagick", ErrorType.IO_EXCEPTION, ioe);
      }
   }

   /**
    * Blocks until the process exits. On interruption it logs, restores the thread's interrupt flag
    * and returns 0.
    */
   private static int waitForTermination(Process p) {
      int exitValue = 0;
      try {
         exitValue = p.waitFor();
      } catch (InterruptedException ie) {
         Logger.APPLICATION.log("interrupted while waiting for ImageMagick to execute command");
         Logger.APPLICATION.log(ie);
         Thread.currentThread().interrupt();
      }
      return exitValue;
   }

   /**
    * Copies the named profile resource from PROFILE_PATH into a new temporary .icc file and
    * returns it. The caller owns the file and deletes it through removeColorProfile once
    * ImageMagick has run.
    */
   private File exportColorProfile(String coloProfile) throws ComoException {
      File profile = null;
      
      try {
         profile = File.createTempFile(coloProfile, ".icc");
      } catch (IOException ioe) {
         throw new ComoException(ErrorType.IO_EXCEPTION, ioe);
      }
      
      try (InputStream is = getClass().getResourceAsStream(PROFILE_PATH + coloProfile); 
           FileOutputStream fos = new FileOutputStream(profile)) {      
         
         // Copies the whole resource stream. Both streams close when the try block ends, before
         // the file is used.
         is.transferTo(fos);
      
         return profile;
      } catch (IOException ioe) {
         throw new ComoException(ErrorType.IO_EXCEPTION, ioe);
      }
   }
   
   /**
    * Deletes the temporary profile if it still exists. A failed delete becomes IO_EXCEPTION.
    */
   private void removeColorProfile(File profile) throws ComoException {
      if (profile.exists()) {
         try {
            Files.delete(profile.toPath());
         } catch (IOException ioe) {
            throw new ComoException(ErrorType.IO_EXCEPTION, ioe);
         }
      }
   }

// ################## IExternalImageConverter interface ###########   

   @Override
   public void convert(File sourceFile, File targetFile) throws ComoException {
      // Builds "executable source[0] -depth 8 [-profile cmyk] -profile rgb -compress LZW target",
      // so only the first frame or page is converted, at 8 bits per channel.
      Logger.FILE.info("--> MagickImageConverter.convert()");

      MagickCommandLine cl = new MagickCommandLine();
      cl.addQuoted(ImageMagickHome.getMagickExecutable().getAbsolutePath());
      cl.addQuoted(sourceFile.getAbsolutePath() + FIRST_FRAME);
      cl.add(PARAM_8BIT_PER_CHANNEL);
      File cmykProfile = null;
      File rgbProfile = null;
    
      // This runs a separate identify process on the source before the conversion starts.
      if (isCMYK(sourceFile)) {
         // The CMYK profile comes before the RGB one, which is the order ImageMagick applies them
         // from source to output space.
         cmykProfile = exportColorProfile(getConfiguredCMYKColorProfile());
         cl.add(PARAM_PROFILE);
         cl.addQuoted(cmykProfile.getAbsolutePath());
      }
      
      rgbProfile = exportColorProfile(getConfiguredRGBColorProfile());
      cl.add(PARAM_PROFILE);
      cl.addQuoted(rgbProfile.getAbsolutePath());
      cl.add(PARAM_COMPRESSION);
      cl.add(PARAM_LZW_COMPRESSION);
      cl.addQuoted(targetFile.getAbsolutePath());
      
      callImageMagick(cl);
      
      // Profiles are deleted only after callImageMagick has returned normally.
      removeColorProfile(rgbProfile);
      
      if (cmykProfile != null) {
         removeColorProfile(cmykProfile);
      } 

      Logger.FILE.info("<-- MagickImageConverter.convert()");
   }
   
   @Override
   public void createSmartFPO(File sourceFile, File targetFile, String procInstr) throws ComoException {
      // Produces the source at a given resolution and size, always keeping the source's extension,
      // which replaces the target's. Both a resolution and a scale instruction are required.
      // Without them the call throws INVALID_ARGUMENT.
      Logger.FILE.info("--> MagickImageConverter.createSmartFPO()");

      String source = sourceFile.getName();
      int dotPos = source.lastIndexOf(DOT);
      String ext = null;
      // For "layout.psd", dotPos is 6 and ext becomes "psd". A name with no dot leaves ext null,
      // and the next check throws.
      if (dotPos > -1 && source.length() >= dotPos) {            
         ext = source.substring(dotPos + 1);
      }
      if (StringTools.isEmpty(ext)) {
         throw new ComoException(CANNOT_DETERMINE_FILE_FORMAT + source, ErrorType.INVALID_ARGUMENT);                  
      }
      MagickCommandLine cl = new MagickCommandLine();
      cl.addQuoted(ImageMagickHome.getMagickExecutable().getAbsolutePath());
      
      // For PSD sources, -dispose Background goes before the input and -layers coalesce after it,
      // so the option order around the source path matters.
      if (FormatDetector.Format.PSD.fileExt.equalsIgnoreCase(ext)) {
         cl.add(PARAM_DISPOSE_BACKGROUND);
      }
      
      // handle processing instructions //
      ReadableProcessingInstructions rpi = new ReadableProcessingInstructions();
      // All instructions are parsed once here. Later steps only query rpi.
      rpi.addProcessingInstructions(procInstr);
      
      //////////////////////////////////////
      // handle processing instructions that must come before the source file
      handleInstructionsPreSourceFile(rpi, cl);      
      
      cl.addQuoted(sourceFile.getAbsolutePath() + FIRST_FRAME);
      if (FormatDetector.Format.PSD.fileExt.equalsIgnoreCase(ext)) {
         cl.add(PARAM_COALESCE_LAYERS);
      }

      // -1 means no resolution instruction was given.
      int dpi = rpi.getResolution();
      
      if (dpi == -1) {
         throw new ComoException("no resolution found in processing instruction string: " + procInstr, ErrorType.INVALID_ARGUMENT);
      }
      
      // handle density/resolution instructions
      cl.add(PARAM_DENSITY + SPACE + dpi);

      // handle size information
      Dimension size = rpi.getScale();
      if (size == null) {
         throw new ComoException("no size found in processing instruction string: " + procInstr, ErrorType.INVALID_ARGUMENT);
      }
         
      // With noUpscaling, the geometry gets a quoted ">", for example -resize 800x600">", which
      // bash joins into the single token 800x600>.
      cl.add(MessageFormat.format(rpi.isNoUpscaling() ? PARAM_RESIZE + PARAM_NO_UPSCALING : PARAM_RESIZE, size.getWidth(), size.getHeight()));

      
      //////////////////////////////////////
      // handle processing instructions that must come after the source file
      handleInstructionsPostSourceFile(rpi, cl, sourceFile);
            
      // Compares extensions ignoring case, so both "tif" and "TIF" get associated alpha.
      if (FormatDetector.Format.TIF.fileExt.equalsIgnoreCase(ext)) {
         cl.add(PARAM_TIFF_ASSOCIATED_ALPHA);
      }
      
      File cmykProfile = null;
      File rgbProfile = null;
    
      // CMYK detection runs its own identify process. When it matches, the CMYK profile is emitted
      // before the RGB one.
      if (isCMYK(sourceFile)) {
         cmykProfile = exportColorProfile(getConfiguredCMYKColorProfile());
         cl.add(PARAM_PROFILE);
         cl.addQuoted(cmykProfile.getAbsolutePath());
      }
      
      rgbProfile = exportColorProfile(getConfiguredRGBColorProfile());
      cl.add(PARAM_PROFILE);
      cl.addQuoted(rgbProfile.getAbsolutePath());
      
      // Replaces the target extension with the source's. "/out/fpo.jpg" with source "x.psd"
      // becomes "/out/fpo.psd", and a target with no dot just gets ".psd" appended.
      String target = targetFile.getAbsolutePath();
      dotPos = target.lastIndexOf(DOT);
      if (dotPos > -1) {         
         target = target.substring(0, dotPos);
      }
      target += DOT + ext;      
      
      cl.addQuoted(target);
      
      callImageMagick(cl);
      
      // Temporary profiles are removed after a successful run, in the order CMYK then RGB.
      if (cmykProfile != null) {
         removeColorProfile(cmykProfile);
      }
      removeColorProfile(rgbProfile);

      Logger.FILE.info("<-- MagickImageConverter.createSmartFPO()");
   }
   
   @Override
   public void processWithInstructions(File sourceFile, File targetFile, String procInstr) throws ComoException {
      // Each pass rebuilds the whole command from the untouched source and reruns it with the
      // current quality. Only a JPG target with a positive maxSize can trigger another pass, and
      // each pass writes to the same target path.
      Logger.FILE.info("--> MagickImageConverter.processWithInstructions()");

      ReadableProcessingInstructions rpi = new ReadableProcessingInstructions();
      Logger.FILE.info("--> MagickImageConverter.processWithInstructions() " + procInstr);
      rpi.addProcessingInstructions(procInstr);

      // maxSize is in kilobytes. A value of zero or below disables size-driven quality reduction.
      int maxSizeKB = rpi.getMaxSize();
      
      int quality = rpi.getQuality();
      boolean tryAgain = false;
      do {
         MagickCommandLine cl = new MagickCommandLine();
         cl.addQuoted(ImageMagickHome.getMagickExecutable().getAbsolutePath());
         
         //////////////////////////////////////
         // handle processing instructions that must come before the source file
         handleInstructionsPreSourceFile(rpi, cl);

         cl.addQuoted(sourceFile.getAbsolutePath() + FIRST_FRAME);

         int dpi = rpi.getResolution();
         // A positive dpi adds a density. -1 means none was given. Zero, or any other negative
         // value, throws INVALID_ARGUMENT.
         if (dpi > 0) {
            cl.add(PARAM_DENSITY + SPACE + dpi);
         } else if (dpi != -1) {
            throw new ComoException("invalid resolution found in processing instruction string: " + procInstr, ErrorType.INVALID_ARGUMENT);
         }

         // The quality option is emitted on every pass, carrying the possibly reduced value.
         cl.add(PARAM_QUALITY + SPACE + quality);
         
         ////////////////////////////////
         // handle processing instructions that must come after the source file
         handleInstructionsPostSourceFile(rpi, cl, sourceFile);
         
         // get format
         int format = rpi.getFormat();
         if (format == -1) {
            throw new ComoException("no format found in processing instruction string: " + procInstr, ErrorType.INVALID_ARGUMENT);
         }

         // get target format extension
         String ext = getExtension(format, sourceFile.getName());

         // adapt target path
         String target = targetFile.getAbsolutePath();
         // Same extension swap as in createSmartFPO: "/out/img.tmp" with extension "png" becomes
         // "/out/img.png".
         int dotPos = target.lastIndexOf(DOT);
         if (dotPos > -1) {
            target = target.substring(0, dotPos);
         }
         target += DOT + ext;

         try {
            // An existing file at the target path is removed first. A failed delete is only logged
            // and the run continues.
            Files.deleteIfExists(new File(target).toPath());
         } catch (Exception e) {
            Logger.FILE.info("could not delete '" + target + "'", e);
         }

         // Returns null for non-CMYK sources. removeColorProfileFiles skips nulls.
         File cmykProfile = createCMYKProfileIfneeded(sourceFile, cl);
         File rgbProfile = null;
         rgbProfile = exportColorProfile(getConfiguredRGBColorProfile());
         cl.add(PARAM_PROFILE);
         cl.addQuoted(rgbProfile.getAbsolutePath());

         // The first branch applies when the source extension can hold transparency and the target
         // cannot: png to jpg flattens onto white. Otherwise, a source with measured transparency
         // keeps it, unless an earlier option already mentions -alpha or -background. A png with
         // transparency going to tif therefore keeps alpha, with zip compression added.
         if (movingFromTransparentFormatToNotTransparentFormat(sourceFile, ext)) {
            cl.add(PARAM_REMOVE_BACKGROUND);
         }
         else if (hasTransparency(sourceFile)  && !cl.getCommandLineAsString().contains("-alpha ") && !cl.getCommandLineAsString().contains("-background ")) {
            cl.add(PARAM_KEEP_TRANSPARENT_BACKGROUND);
            if(ext != null && (ext.equalsIgnoreCase("TIF") || ext.equalsIgnoreCase("TIFF"))) {
               cl.add(PARAM_KEEP_TRANSPARENCY_IN_TIFF);
            }
         }
         
         // Must run before the target path is added, because options placed after the output path
         // do not apply to that output.
         removeTiffProfile(sourceFile, ext, cl);
         
         // call ImageMagick
         cl.addQuoted(target);

         callImageMagick(cl);

         // Profiles are deleted after every pass and exported again on the next one.
         removeColorProfileFiles(cmykProfile, rgbProfile);

         tryAgain = false;

         // For example, maxSize 100, quality 80 and a 150 KB result give 75, so the loop runs
         // again. If the quality stays the same, the loop ends.
         int newQuality = reduceQuality(maxSizeKB, quality, target);
         if (newQuality < quality) {
            tryAgain = true;
            quality = newQuality;
         }
      } while (tryAgain);

      Logger.FILE.info("<-- MagickImageConverter.processWithInstructions()");
   }
   
   /**
    * Adds the profile-stripping option only for a TIF or TIFF source written as PNG. A null output
    * extension logs and returns, and a source name without an extension throws from getExtension.
    */
   private void removeTiffProfile(File sourceFile, String extOutput, MagickCommandLine cl) throws ComoException {
      if(extOutput == null) {
         Logger.FILE.error("null extension for  output file, don't remove tiff profile.");
         return;
      }
      
      // add only if source format is TIFF and target format is PNG
      String extInput = getExtension(6, sourceFile.getName());
      if ((extInput.equalsIgnoreCase("TIF") || extInput.equalsIgnoreCase("TIFF"))
            && extOutput.equalsIgnoreCase("PNG")) {
         cl.add(REMOVE_TIFF_PROFILE);
      }
   }
   
   /**
    * Reports true when the source extension is in the transparent list and the target's is not,
    * comparing both in upper case. A failed extension lookup is logged and gives false, so no
    * background is removed.
    */
   private boolean movingFromTransparentFormatToNotTransparentFormat(File sourceFile, String extOutput){
      Logger.FILE.info("checking movingFromTransparentFormatToNotTransparentFormat '" + sourceFile + "' " + extOutput);
      if (extOutput == null) {
         Logger.FILE.error("null extension for  output file, returning false.");
         return false;
      }
      
      try {
         String extInput = getExtension(6, sourceFile.getName());
         if (extInput == null) {
            Logger.FILE.error("null extension for  " + sourceFile.getName());
            extInput = "";
         }
         return isTransparentFormat(extInput.toUpperCase()) && (! isTransparentFormat(extOutput.toUpperCase()));
      }
      catch (ComoException ex){
         Logger.FILE.error("error when detecting if output format accepts transparency ");
         Logger.FILE.error(ex.getMessage());
         return false;
      } 
   }
   
   /**
    * Needs an upper-case extension. Only GIF, PNG, PSD, TIF and TIFF count, so JPG, BMP, EPS, PDF
    * and AI are treated as unable to hold transparency.
    */
   private boolean isTransparentFormat(String extension){
      if (extension == null){
         return false;
      }
         return extension.equals("GIF") 
                || extension.equals("PNG")
                || extension.equals("PSD")
                || extension.equals("TIF")
                || extension.equals("TIFF"); 
   }
   
   /**
    * Adds the CMYK input profile to the command only when identify reports CMYK. Returns the
    * temporary file, or null when no profile was added.
    */
   private File createCMYKProfileIfneeded(File sourceFile, MagickCommandLine cl) throws ComoException {
      File tmpCMYKFile = null;
      if(isCMYK(sourceFile)) {
         tmpCMYKFile = exportColorProfile(getConfiguredCMYKColorProfile());
         cl.add(PARAM_PROFILE);
         cl.addQuoted(tmpCMYKFile.getAbsolutePath());
      }
      return tmpCMYKFile;
   }
   
   /**
    * Accepts either argument as null, so it can be called for sources with no CMYK profile.
    */
   private void removeColorProfileFiles(File cmykProfile, File rgbProfile) throws ComoException {
      if (cmykProfile != null) {
         removeColorProfile(cmykProfile);
      }

      if (rgbProfile != null) {
         removeColorProfile(rgbProfile);
      }
   }
   
   /**
    * Emits the options in a fixed order: crops, alpha off, scale, flip, rotation, fill, clip path,
    * placement, background removal, colourspace. ImageMagick applies operators in command-line
    * order, so moving one changes the result. For example, the crop coordinates refer to unscaled
    * pixels only because the crops come before the resize.
    */
   private void handleInstructionsPostSourceFile(ReadableProcessingInstructions rpi, MagickCommandLine cl, File sourceFile) throws ComoException {
      if (rpi.getCrop() != null) {
         handleCrop(rpi, cl);                  
      }  
      // Absolute and relative crops are independent. If both are set, both -crop options are
      // emitted, the absolute one first.
      if (rpi.getCropRelative() != null) {
         handleCropRel(rpi, cl, sourceFile);                  
      }
      
      if (rpi.isCropAroundClipping()) {
         handleCropPath(cl, sourceFile);
      }
      
      if (rpi.isAlphaOff()) {
         handleAlphaOff(cl);
      }
      
      if (rpi.getScale() != null) {
         handleScale(rpi, cl, sourceFile);                  
      }

      if (rpi.isFlip()) {
         handleFlip(rpi, cl);                  
      }  
      
      // Compares the magnitude, so -90 degrees is rotated just like 90.
      if (Math.abs(rpi.getRotation()) > ROTATION_THRESHOLD) {
         handleRotation(rpi, cl);                  
      }
      
      if (rpi.getFill() != null) {
         handleFill(rpi, cl);                  
      }
      
      if (rpi.isClipping()) {
         handlePath(cl, sourceFile);                     
      }  
      
      // handlePlacement reads the scale size, so a placement instruction also needs a scale
      // instruction.
      if (rpi.getPlacement() != -1) {    
         handlePlacement(rpi, cl);                  
      }
      
      if(rpi.isRemoveBackground()) {
         handleRemoveBackground(cl);
      }
      
      if (rpi.getColorspace() != -1) {
         handleColorSpace(rpi, cl);                  
      }
   }
   
   /**
    * Flattens onto white with the same option used for transparent-to-opaque conversions.
    */
   private void handleRemoveBackground(MagickCommandLine cl) {
      cl.add(PARAM_REMOVE_BACKGROUND);  
   }
   /**
    * Holds options that must precede the input path. At present that is only the density
    * improvement, which applies only when it is positive.
    */
   private void handleInstructionsPreSourceFile(ReadableProcessingInstructions rpi, MagickCommandLine cl) {
      if (rpi.getDensityImprovement() > 0) {
         Logger.FILE.info("adding resolution improvement for AI files");
         handleDensityImprovement(rpi, cl);
      }
   }
   
   /**
    * Returns a lower quality only when maxSize is positive, the quality is above the minimum, the
    * target extension equals the JPG extension exactly (case-sensitive), and the file is larger
    * than maxSize KB. For example, quality 8 with an oversized file gives 3, which is clamped to
    * 5, and at 5 no further reduction happens.
    */
   private int reduceQuality(int maxSizeKB, int currentQuality, String target) {
      int quality = currentQuality;
      
      String ext = target.substring(target.lastIndexOf(DOT) + 1);
      
      if (maxSizeKB > 0 && currentQuality > MINIMUM_QUALITY_PERCENT && FormatDetector.Format.JPG.fileExt.equals(ext)) {
                
         long fileSize = new File(target).length();
         if (fileSize > maxSizeKB * KILO) {
            quality = currentQuality - QUALITY_STEP_PERCENT;
            if (quality < MINIMUM_QUALITY_PERCENT) {
               quality = MINIMUM_QUALITY_PERCENT;
            }
            Logger.FILE.info("reducing output quality to " + quality + " percent");
         }
      }
      
      return quality;
   }

   /**
    * With one step, or -1 meaning unset, a single resize to the scale size is emitted. Otherwise
    * the source's measured pixel size is split into equal steps, and one -resize is emitted per
    * step, with the last step exactly on target.
    */
   private void handleScale(ReadableProcessingInstructions rpi, MagickCommandLine cl, File sourceFile) throws ComoException {
      int steps = rpi.getSteps();
      if (steps == -1) {
         steps = 1;
      }
      Dimension size = rpi.getScale();
      String resize = rpi.isNoUpscaling() ? PARAM_RESIZE + PARAM_NO_UPSCALING : PARAM_RESIZE;
      
      int targetWidth = (int)size.width;
      int targetHeight = (int)size.height;
      
      if (steps == 1) {
         cl.add(MessageFormat.format(resize, targetWidth, targetHeight));
      } else {
         
         MediaAnalyzer ma = new MediaAnalyzer(true);
         ItemSet set = ma.analyze(sourceFile);
         int currentWidth = set.getInt("MediaAnalyzerXPixel");
         int currentHeight = set.getInt("MediaAnalyzerYPixel");
         
         int tWidth = currentWidth;
         int tHeight = currentHeight;
         
         // For 1000x800 to 400x200 in 3 steps, each step shrinks both sides by 200, giving
         // 800x600, then 600x400, then exactly 400x200. A step count of 0 or below emits no resize
         // at all.
         double horStep = (currentWidth - targetWidth) / (double)steps;
         double vertStep = (currentHeight - targetHeight) / (double)steps;
         
         while (steps > 0) {
            if (steps == 1) {
               tWidth = targetWidth;
               tHeight = targetHeight;
            }
            // Intermediate sizes are rounded from the previous rounded value, so rounding can
            // accumulate. The final step ignores it and uses the exact target.
            if (steps > 1) {
               tWidth = (int)Math.round((double)tWidth - horStep);
               tHeight = (int)Math.round((double)tHeight - vertStep);
            }
            
            steps--;
            
            cl.add(MessageFormat.format(resize, tWidth, tHeight));
         }
      }
   }

   /**
    * isFlipHorizontal selects -flop, which mirrors left to right. Any other flip becomes -flip,
    * which mirrors top to bottom.
    */
   private void handleFlip(ReadableProcessingInstructions rpi, MagickCommandLine cl) {
      if (rpi.isFlipHorizontal()) {
         cl.add(PARAM_FLIP_HORIZONTALLY);            
      } else {
         cl.add(PARAM_FLIP_VERTICALLY);                  
      }      
   }

   private void handleRotation(ReadableProcessingInstructions rpi, MagickCommandLine cl) {
      float degrees = rpi.getRotation();
      // The float prints in Java's default form, so 90 degrees becomes "-rotate 90.0".
      cl.add(PARAM_ROTATE + SPACE + degrees);
   }

   private void handleFill(ReadableProcessingInstructions rpi, MagickCommandLine cl) {
      Color col = rpi.getFill();
      // Sets the background and flattens, so transparent areas take the fill colour. White gives
      // -background "rgb(255,255,255)" -flatten.
      cl.add(PARAM_FILL + SPACE + MessageFormat.format(PARAM_COLOR, col.getRed(), col.getGreen(), col.getBlue()) + " -flatten");
   }

   /**
    * Searches the source's resource blocks for the first block with id 2999 and reads a Pascal
    * string at its data offset as the clip path name. If no such block exists, no option is added.
    */
   private void handlePath(MagickCommandLine cl, File sourceFile) throws ComoException {
      String clip = null;
      
      FileDataIO io = new FileDataIO(sourceFile, false);
      try {
         List<AdobeIRB> irbList = WrapperUtils.loadIRBs(io);
      
         for (AdobeIRB irb : irbList) {
            if (irb.getId() == 2999) {
               ByteArrayAccessor ba = new ByteArrayAccessor(irb.data, true);
               clip = ba.pascalString(irb.getResDataOfs());
               break;
            }
         }
      } finally {
         // The file handle is released even if loading the resource blocks throws.
         io.release();
      }
      if (clip != null) {
         cl.add(MessageFormat.format(PARAM_PATH, escapeForDoubleQuotes(clip)));                     
      }
   }

   /**
    * On Windows the value is returned unchanged. Elsewhere, each backslash, double quote, dollar
    * sign and backtick gets a backslash in front: a"b$c becomes a\"b\$c.
    */
   private static String escapeForDoubleQuotes(String value) {
      if (OS.fromSystemProperty().toString().contains("Windows")) {
         return value;
      }
      // the command line is run by bash, where these characters keep their meaning inside double quotes
      return value.replaceAll("[\\\\\"$`]", "\\\\$0");
   }

   /**
    * Uses the absolute rectangle as given, in source pixel units.
    */
   private void handleCrop(ReadableProcessingInstructions rpi, MagickCommandLine cl) {
      Rectangle r = rpi.getCrop();
      cl.add(MessageFormat.format(PARAM_CROP, r.width, r.height, r.x, r.y));
   }

   /**
    * Multiplies the fractional rectangle by the measured pixel size and rounds each value. A
    * 2000x1000 image with x 0.1, y 0.2, width 0.5, height 0.5 gives "-crop 1000x500+200+200".
    */
   private void handleCropRel(ReadableProcessingInstructions rpi, MagickCommandLine cl, File sourceFile) throws ComoException {
      // calculate absolute crop width and height
      MediaAnalyzer ma = new MediaAnalyzer(true);
      ItemSet set = ma.analyze(sourceFile);
      int width = set.getInt("MediaAnalyzerXPixel");
      int height = set.getInt("MediaAnalyzerYPixel");

      Rectangle2D.Float r = rpi.getCropRelative();
   
      cl.add(MessageFormat.format(PARAM_CROP, 
            Math.round(width * r.width), Math.round(height * r.height),
            Math.round(width * r.x), Math.round(height * r.y)       
            ));
   }

   /**
    * Code 1 maps to sRGB and code 2 to CMYK. Any other code except the -1 filtered out by the
    * caller throws INVALID_ARGUMENT.
    */
   private void handleColorSpace(ReadableProcessingInstructions rpi, MagickCommandLine cl) throws ComoException {
      switch (rpi.getColorspace()) {
         case 1:
            cl.add(PARAM_RGB);
            break;
         case 2:
            cl.add(PARAM_CMYK);
            break;
         default:
            throw new ComoException("invalid color space: " + rpi.getColorspace(), ErrorType.INVALID_ARGUMENT);            
      }      
   }
   
   private void handleDensityImprovement(ReadableProcessingInstructions rpi, MagickCommandLine cl) {      
      // Emits "-density" and the value. It is placed before the input path, so the source is
      // rasterised at that density when read.
      cl.add(PARAM_RESOLUTION_IMPROVEMENT + SPACE + rpi.getDensityImprovement());
   }

   private void handleAlphaOff(MagickCommandLine cl) {
      cl.add(PARAM_ALPHA_OFF);
   }

   /**
    * Crops to the bounding box of the clipping path. Nothing is added when the file has no
    * resource blocks or none of them names a path. The handle is released before the pixel size is
    * measured.
    */
   private void handleCropPath(MagickCommandLine cl, File sourceFile) throws ComoException {
      
      List<AdobeIRB> irbList = null;
      FileDataIO io = new FileDataIO(sourceFile, false);
      try {
         irbList = WrapperUtils.loadIRBs(io);
      } finally {
         io.release();
      }
            
      if (irbList != null && ! irbList.isEmpty()) {
         MediaAnalyzer ma = new MediaAnalyzer(true);
         ItemSet set = ma.analyze(sourceFile);
         int width = set.getInt("MediaAnalyzerXPixel");
         int height = set.getInt("MediaAnalyzerYPixel");
         
         String clip = null;
         for (AdobeIRB irb : irbList) {
            if (irb.getId() == 2999) {
               ByteArrayAccessor ba = new ByteArrayAccessor(irb.data, true);
               clip = ba.pascalString(irb.getResDataOfs());
               break;
            }
         }
         if (clip == null) {
            return;
         }
   
         // The polygon points are in pixel coordinates of the measured image size, so the bounding
         // box below is in pixels too.
         List<List<Point>> points = WrapperUtils.getPathPolygon(irbList, clip, width, height);
         
         int left = Integer.MAX_VALUE;
         int right = Integer.MIN_VALUE;
         int top = Integer.MAX_VALUE;
         int bottom = Integer.MIN_VALUE;
         
         Point p;
         for (List<Point> subPath : points) {
            for (Iterator<Point> it = subPath.iterator(); it.hasNext(); ) {
               p = it.next();
               left = Math.min(left, p.x);
               right = Math.max(right, p.x);
               top = Math.min(top, p.y);
               bottom = Math.max(bottom, p.y);
            }               
         }         
         
         // Both edges count as inside: points with x from 10 to 109 give a width of 109 - 10 + 1 =
         // 100, starting at offset 10.
         cl.add(MessageFormat.format(PARAM_CROP, right - left + 1, bottom - top + 1, left, top));
      }      
   }

   /**
    * Codes 0, 1 and 2 anchor at the top-left, the centre and the bottom-right, on a canvas of the
    * scale size. Any other code throws.
    */
   private void handlePlacement(ReadableProcessingInstructions rpi, MagickCommandLine cl) throws ComoException {
      Dimension size = rpi.getScale();

      int targetWidth = (int)size.width;
      int targetHeight = (int)size.height;

      switch (rpi.getPlacement()) {
         case 0:
            cl.add(MessageFormat.format(PARAM_PLACEMENT, PARAM_GRAVITY_NORTHWEST, 
                  targetWidth, targetHeight));
            break;
         case 1:
            cl.add(MessageFormat.format(PARAM_PLACEMENT, PARAM_GRAVITY_CENTER, 
                  targetWidth, targetHeight));
            break;
         case 2:
            cl.add(MessageFormat.format(PARAM_PLACEMENT, PARAM_GRAVITY_SOUTHEAST, 
                  targetWidth, targetHeight));
            break;                  
         default:
            throw new ComoException("invalid placement code: " + rpi.getPlacement(), ErrorType.INVALID_ARGUMENT);            
      }
   }
   
/** 
 * <p>Tests a file for unsupported features.</p> <br>
 * ImageMagick does not support smart objects and smart filters, 
 * so try to detect them and give out an error message. <br>
 * 
 * @param file the file to test.
 * @param rejectSmartObjectsInPSD flag if an exception has to be thrown for PSD files.
 * @param rejectSmartObjectsInTIF flag if an exception has to be thrown for TIF files.
 * @throws ComoException if a smart object or filter is detected
 */ 
   public static void testForPitfalls(File file, boolean rejectSmartObjectsInPSD, boolean rejectSmartObjectsInTIF) throws ComoException {
      // The handle is released in finally, whether detection or the smart-object check throws.
      FileDataIO fio = null;
      try{
         StringBuilder sb = new StringBuilder();
         fio = new FileDataIO(file,false);
         FormatDetector.Format fmt = FormatDetector.detectFormat(fio);
         // Rewinds after format detection so that the smart-object check reads the file from its
         // start.
         fio.seek(0);
         // PSD and TIF files skip the check only when their reject flag is false. Every other
         // format is always checked.
         if (( FormatDetector.Format.PSD.equals(fmt) && !rejectSmartObjectsInPSD ) || 
             ( FormatDetector.Format.TIF.equals(fmt) && !rejectSmartObjectsInTIF) ) {
            // smart objects are accepted for this format, no check needed
         }else{
            if (WrapperUtils.checkForSmartObject(fio)) sb.append("Smart Object/Filter detected" );
         }
         if (sb.length() > 0) throw new ComoException(sb.toString(),ErrorType.INCONSISTENT_DATA);
      }finally{
         if (fio != null) fio.release();
      }
   }

   @Override
   public boolean hasTransparency(File sourceFile) throws ComoException {
      // Runs identify on the first frame. An output containing "False" anywhere counts as
      // transparency, and any other output, including empty output, gives false.
      Logger.FILE.trace("--> MagickImageConverter.hasTransparency()");

      MagickCommandLine cl = new MagickCommandLine();
      cl.addQuoted(ImageMagickHome.getMagickExecutable().getAbsolutePath());
   
      // identify with a format string returns only the information we want
      cl.add(IDENTIFY_TOOL);
      cl.add(PARAM_FORMAT);
      cl.add(IDENTIFY_FORMAT_OPAQUE);
   
      cl.addQuoted(sourceFile.getAbsolutePath() + FIRST_FRAME);
   
      // False means the image is not opaque, i.e. there is transparency
      String processStdout = callImageMagick(cl);
      Logger.FILE.trace(IMAGEMAGICK_RESPONSE + processStdout);
      Logger.FILE.trace("<-- MagickImageConverter.hasTransparency()");
      return  processStdout.contains("False");
   }

   @Override
   public boolean isCMYK(File sourceFile) throws ComoException {
      // Runs identify for the first frame's colourspace and tests for the substring CMYK. A
      // non-zero exit throws instead of returning false.
      Logger.FILE.trace("--> MagickImageConverter.isCMYK()");

      MagickCommandLine cl = new MagickCommandLine();
      cl.addQuoted(ImageMagickHome.getMagickExecutable().getAbsolutePath());
   
      // identify with a format string returns only the information we want
      cl.add(IDENTIFY_TOOL);
      cl.add(PARAM_FORMAT);
      cl.add(IDENTIFY_FORMAT_COLORSPACE);
   
      cl.addQuoted(sourceFile.getAbsolutePath() + FIRST_FRAME);
   
      String processStdout = callImageMagick(cl);
      Logger.FILE.trace(IMAGEMAGICK_RESPONSE + processStdout);
      Logger.FILE.trace("<-- MagickImageConverter.isCMYK()");
      return processStdout.contains("CMYK");
   }
   
   @Override
   public boolean hasIccProfile(File sourceFile) throws ComoException {
      // Searches the full verbose listing for either of the two profile markers. One identify
      // process runs per call.
      Logger.FILE.trace("--> MagickImageConverter.hasIccProfile()");

      MagickCommandLine cl = buildIdentifyVerboseCommandLine(sourceFile);
   
      String processStdout = callImageMagick(cl);
      Logger.FILE.trace(IMAGEMAGICK_RESPONSE + processStdout);
      Logger.FILE.trace("<-- MagickImageConverter.hasIccProfile()");
      return processStdout.contains("Profile-icc:") || processStdout.contains("photoshop:ICCProfile");
   
   }

   @Override
   public boolean hasAlphaChannel(File sourceFile) throws ComoException {
      // Only the first word of the output counts. Empty output splits to one empty string, which
      // does not end in "a", so the result is false.
      Logger.FILE.trace("--> MagickImageConverter.hasAlphaChannel()");
      
      MagickCommandLine cl = new MagickCommandLine();
      cl.addQuoted(ImageMagickHome.getMagickExecutable().getAbsolutePath());
      
      // identify with a format string returns only the information we want
      cl.add(IDENTIFY_TOOL);
      cl.add(PARAM_FORMAT);
      cl.add(IDENTIFY_FORMAT_CHANNELS);
      
      cl.addQuoted(sourceFile.getAbsolutePath() + FIRST_FRAME);
      
      String processStdout = callImageMagick(cl);
      Logger.FILE.trace(IMAGEMAGICK_RESPONSE + processStdout);
      Logger.FILE.trace("<-- MagickImageConverter.hasAlphaChannel()");
      // the channel names end in "a" when there is alpha: "srgba", "graya", "cmyka" (but "gray" has none)
      return processStdout.trim().split("\\s+")[0].endsWith("a");
}

   @Override
   public boolean isSpecialPsdAlphaChannel(File sourceFile) throws ComoException {
      // Both markers must appear in the verbose listing of the first frame for the result to be
      // true.
      Logger.FILE.trace("--> MagickImageConverter.isSpecialPsdAlphaChannel()");

      MagickCommandLine cl = buildIdentifyVerboseCommandLine(sourceFile);
   
      String processStdout = callImageMagick(cl);
      Logger.FILE.trace(IMAGEMAGICK_RESPONSE + processStdout);
      Logger.FILE.trace("<-- MagickImageConverter.isSpecialPsdAlphaChannel()");
      return processStdout.contains("Format: PSD (Adobe Photoshop bitmap)") && processStdout.contains("Alpha: 1-bit");
   
   }
   
   /**
    * Builds "executable identify -verbose source[0]". It is shared by the two checks that search
    * the full property listing.
    */
   private MagickCommandLine buildIdentifyVerboseCommandLine(File sourceFile) {
      MagickCommandLine cl = new MagickCommandLine();
      cl.addQuoted(ImageMagickHome.getMagickExecutable().getAbsolutePath());
   
      // identify in verbose mode lists all image properties
      cl.add(IDENTIFY_TOOL);
      
      cl.add(IDENTIFY_TOOL_VERBOSE);
   
      cl.addQuoted(sourceFile.getAbsolutePath() + FIRST_FRAME);
   
      return cl;
   }

   /** 
    * <p>Converts an AI to a 'transparent' PNG by using ghostscript.</p>
    * 
    * @param sourceFile the input File. 
    * @param density the resolution in dpi.
    *  
    * @return the output File. 
    * @throws ComoException for errors while converting
    */
   @Override
   public File convertAi2Png(File sourceFile, int density) throws ComoException{
      // Runs Ghostscript with the configured options and writes a PNG with alpha at the given
      // density into a new temporary file. The caller owns that file and must delete it. The run
      // goes through callImageMagick, so a non-zero exit throws in the same way.
      try{
         Logger.FILE.trace("--> MagickImageConverter.convertAi2Png()");

         MagickCommandLine cl = new MagickCommandLine();        
         cl.addQuoted(ImageMagickHome.getGsExecutable().getAbsolutePath());
         cl.add(ImageMagickHome.getGsOptions());
         cl.add(GS_PARAM_OUTPUT_FILE);
         // The temp name starts with the source file name, and createTempFile requires that prefix
         // to be at least three characters long.
         File tempOutputFile = File.createTempFile(sourceFile.getName(), ".png");
         cl.addQuoted(tempOutputFile.getAbsolutePath());
         cl.add(GS_PARAM_DEVICE);
         cl.add(GS_PARAM_DENSITY + Integer.toString(density));
         cl.addQuoted(sourceFile.getAbsolutePath());

         callImageMagick(cl);

         Logger.FILE.trace("<-- MagickImageConverter.convertAi2Png()");

         return new File(tempOutputFile.getAbsolutePath());
         
      } catch (IOException e){
         Logger.FILE.error(e.getMessage());
         throw new ComoException(ErrorType.IO_EXCEPTION,e);
      }
   }

   /**
    * Returns the configured RGB profile when it is in the allowed list, or the default when none
    * is configured. Any other value, including an empty string or a name that differs only in
    * case, throws CONFIGURATION_ERROR.
    */
   private String getConfiguredRGBColorProfile() throws ComoException {
      String colorProfile = imageConfigSection.getValue("ColorProfileForRGBOutput");

      // always use AdobeRGB1998.icc if there is no configured profile
      if (colorProfile == null) {
         return RGB_DEFAULT_PROFILE_NAME;
      }

      if (VALID_RGB_PROFILES.contains(colorProfile)) {
         return colorProfile;
      }

      throw new ComoException("Configured color profile is not supported", ErrorType.CONFIGURATION_ERROR);
   }

   /**
    * Same rule as the RGB lookup, applied to ColorProfileForCMYKInput and VALID_CYMK_PROFILES,
    * with CYMK_DEFAULT_PROFILE_NAME as the default.
    */
   private String getConfiguredCMYKColorProfile() throws ComoException {
      String colorProfile = imageConfigSection.getValue("ColorProfileForCMYKInput");

      // always use USWebCoatedSWOP.icc if there is no configured profile
      if (colorProfile == null) {
         return CYMK_DEFAULT_PROFILE_NAME;
      }

      if (VALID_CYMK_PROFILES.contains(colorProfile)) {
         return colorProfile;
      }

      throw new ComoException("Configured color profile is not supported", ErrorType.CONFIGURATION_ERROR);
   }
}
