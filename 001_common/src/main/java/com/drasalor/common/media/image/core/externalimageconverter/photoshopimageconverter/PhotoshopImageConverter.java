/*
 * Runs conversion, smart FPO creation and instruction-driven processing through native Photoshop
 * calls on Native, turning native result codes and Java errors into ComoException. The three
 * working methods share one pattern: resolve canonical paths, call the native method in a loop
 * that repeats only on result 103 after a configured delay, then throw if the final result is
 * nonzero. Retry count, delay and timeout come from static ImageWrapperFactory settings. The
 * inspection methods and convertAi2Png do no work; they log an error and return a fixed answer.
 */
package com.drasalor.common.media.image.core.externalimageconverter.photoshopimageconverter;

import com.drasalor.common.media.Native;
import com.drasalor.common.media.image.core.ImageWrapperFactory;
import com.drasalor.common.media.image.core.externalimageconverter.IExternalImageConverter;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.logging.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Class to hide the native call and throw correct exception.
 */
public class PhotoshopImageConverter implements IExternalImageConverter {

   public PhotoshopImageConverter() {
   }

   @Override
   public void convert(File inputFile, File outputFile) throws ComoException {
      // getCanonicalPath may throw IOException, handled by the catch below; the canonical paths
      // are what the native call receives.
      try {
         String filePath = inputFile.getCanonicalPath();
         String resultPath = outputFile.getCanonicalPath();

         Logger.FILE.info("start Photoshop conversion");
         Logger.FILE.info("input file: " + filePath);
         Logger.FILE.info("output file: " + resultPath);

         Native nat = new Native();
         int result;
         // One more than the configured retry count, so a count of 2 allows up to 3 native calls:
         // each 103 result steps the counter 3, 2, 1, 0 and the loop stops at 0. A negative count
         // makes this zero or less, and the guard below then ends the loop after the single call
         // the do-while always makes.
         int retriesLeft = ImageWrapperFactory.getPhotoshopRetryReadCount() + 1;
         do {
            // The timeout getter is called again on every attempt rather than once before the
            // loop.
            result = nat.convertWithPhotoshop(filePath, resultPath, ImageWrapperFactory.getPhotoshopTimeout());

            // Any result other than 103, success included, ends the loop at once by zeroing the
            // counter.
            if (result != 103 || retriesLeft <= 0) {
               retriesLeft = 0;
            }
            else {
               Logger.FILE.info("Photoshop conversion failed with read error; try again after " +
                     ImageWrapperFactory.getPhotoshopRetryReadDelay() + " seconds");
               try {
                  // The delay setting is in seconds; the long literal makes the product a long.
                  Thread.sleep(ImageWrapperFactory.getPhotoshopRetryReadDelay() * 1000L);
               }
               catch (InterruptedException ie) {
                  // An interrupt only cuts the wait short; the next attempt still runs.
                  Logger.FILE.info("interrupted when sleeping between Photoshop read retries");
               }
               retriesLeft--;
            }
         }
         while (retriesLeft > 0);

         // result holds the code from the last attempt, so a 103 that persisted through every
         // retry also ends up here.
         if (result != 0) {
            Logger.FILE.info("end Photoshop conversion (failed)");
            throw new ComoException("Photoshop plugin error #" + result + ", " +
                  Native.getPluginErrorMessage(result, filePath, resultPath), ErrorType.NATIVE_METHOD_ERROR);
         }
         else {
            Logger.FILE.info("end Photoshop conversion (successful)");
         }
      }
      catch (IOException ioe) {
         // Reached when a canonical path cannot be resolved, which happens before any native call
         // is made.
         throw new ComoException(ErrorType.IO_EXCEPTION, ioe);
      }
      catch (UnsatisfiedLinkError ule) {
         // UnsatisfiedLinkError is an Error rather than an Exception, so it needs its own catch;
         // it surfaces when the native library behind Native cannot be linked.
         throw new ComoException("Is the comoMediaNative library installed correctly?",
               ErrorType.UNSATISFIED_LINK_ERROR, ule);
      }
   }

   /**
    * Same path resolution, retry loop and error mapping as convert; processingInstructions is
    * passed to the native call as given.
    */
   @Override
   public void createSmartFPO(File psdFile, File fpoFile, String processingInstructions) throws ComoException {
      try {
         String filePath = psdFile.getCanonicalPath();
         String resultPath = fpoFile.getCanonicalPath();

         Logger.FILE.info("start creating smart FPO with Photoshop");
         Logger.FILE.info("input file: " + filePath);
         Logger.FILE.info("output file: " + resultPath);

         Native nat = new Native();
         int result;
         int retriesLeft = ImageWrapperFactory.getPhotoshopRetryReadCount() + 1;
         do {
            result = nat.createFPOWithPhotoshop(filePath, resultPath, processingInstructions,
                  ImageWrapperFactory.getPhotoshopTimeout());

            if (result != 103 || retriesLeft <= 0) {
               retriesLeft = 0;
            }
            else {
               Logger.FILE.info("creating smart FPO with Photoshop failed with read error; try again after " +
                     ImageWrapperFactory.getPhotoshopRetryReadDelay() + " seconds");
               try {
                  Thread.sleep(ImageWrapperFactory.getPhotoshopRetryReadDelay() * 1000L);
               }
               catch (InterruptedException ie) {
                  Logger.FILE.info("interrupted when sleeping between Photoshop read retries");
               }
               retriesLeft--;
            }
         }
         while (retriesLeft > 0);

         if (result != 0) {
            Logger.FILE.info("end creating smart FPO with Photoshop (failed)");
            throw new ComoException("Photoshop plugin error #" + result + ", " +
                  Native.getPluginErrorMessage(result, filePath, resultPath), ErrorType.NATIVE_METHOD_ERROR);
         }
         else {
            Logger.FILE.info("end creating smart FPO with Photoshop (successful)");
         }
      }
      catch (IOException ioe) {
         throw new ComoException(ErrorType.IO_EXCEPTION, ioe);
      }
      catch (UnsatisfiedLinkError ule) {
         throw new ComoException("Is the comoMediaNative library installed correctly?",
               ErrorType.UNSATISFIED_LINK_ERROR, ule);
      }
   }

   /**
    * Same path resolution, retry loop and error mapping as convert, with processingInstructions
    * handed to the native processing call as given.
    */
   @Override
   public void processWithInstructions(File inputFile, File outputFile, String processingInstructions) throws ComoException {
      try {
         String filePath = inputFile.getCanonicalPath();
         String resultPath = outputFile.getCanonicalPath();

         Logger.FILE.info("start processing with Photoshop");
         Logger.FILE.info("input file: " + filePath);
         Logger.FILE.info("output file: " + resultPath);

         Native nat = new Native();
         int result;
         int retriesLeft = ImageWrapperFactory.getPhotoshopRetryReadCount() + 1;
         do {
            result = nat.processWithPhotoshop(filePath, resultPath, processingInstructions,
                  ImageWrapperFactory.getPhotoshopTimeout());

            if (result != 103 || retriesLeft <= 0) {
               retriesLeft = 0;
            }
            else {
               Logger.FILE.info("Photoshop processing failed with read error; try again after " +
                     ImageWrapperFactory.getPhotoshopRetryReadDelay() + " seconds");
               try {
                  Thread.sleep(ImageWrapperFactory.getPhotoshopRetryReadDelay() * 1000L);
               }
               catch (InterruptedException ie) {
                  Logger.FILE.info("interrupted when sleeping between Photoshop read retries");
               }
               retriesLeft--;
            }
         }
         while (retriesLeft > 0);

         if (result != 0) {
            Logger.FILE.info("end processing with Photoshop (failed)");
            throw new ComoException("Photoshop plugin error #" + result + ", " +
                  Native.getPluginErrorMessage(result, filePath, resultPath), ErrorType.NATIVE_METHOD_ERROR);
         }
         else {
            Logger.FILE.info("end processing with Photoshop (successful)");
         }
      }
      catch (IOException ioe) {
         throw new ComoException(ErrorType.IO_EXCEPTION, ioe);
      }
      catch (UnsatisfiedLinkError ule) {
         throw new ComoException("Is the comoMediaNative library installed correctly?",
               ErrorType.UNSATISFIED_LINK_ERROR, ule);
      }
   }

   /**
    * Always returns false without opening the file, so with this converter a file is never
    * reported as transparent.
    */
   @Override
   public boolean hasTransparency(File inputFile) throws ComoException {
      Logger.FILE.info("--> PhotoshopConverter.hasTransparency()");
      Logger.FILE.error("Not implemented method for Photoshop converter. Always returning false");
      Logger.FILE.info("<-- PhotoshopConverter.hasTransparency()");

      return false;
   }

   /**
    * Always returns false without opening the file, so a CMYK image is never detected with this
    * converter.
    */
   @Override
   public boolean isCMYK(File inputFile) throws ComoException {
      Logger.FILE.info("--> PhotoshopConverter.isCMYK()");
      Logger.FILE.error("Not implemented method for Photoshop converter. Always returning false");
      Logger.FILE.info("<-- PhotoshopConverter.isCMYK()");

      return false;
   }

   /**
    * Always returns false without opening the file, so an embedded ICC profile is never detected
    * with this converter.
    */
   @Override
   public boolean hasIccProfile(File inputFile) throws ComoException {
      Logger.FILE.info("--> PhotoshopConverter.hasIccProfile()");
      Logger.FILE.error("Not implemented method for Photoshop converter. Always returning false");
      Logger.FILE.info("<-- PhotoshopConverter.hasIccProfile()");

      return false;
   }

   /**
    * Always returns false without opening the file, so an alpha channel is never detected with
    * this converter.
    */
   @Override
   public boolean hasAlphaChannel(File inputFile) throws ComoException {
      Logger.FILE.info("--> PhotoshopConverter.hasAlphaChannel()");
      Logger.FILE.error("Not implemented method for Photoshop converter. Always returning false");
      Logger.FILE.info("<-- PhotoshopConverter.hasAlphaChannel()");

      return false;
   }

   /**
    * Always returns false without opening the psd file.
    */
   @Override
   public boolean isSpecialPsdAlphaChannel(File psdFile) throws ComoException {
      Logger.FILE.info("--> PhotoshopConverter.isSpecialPsdAlphaChannel()");
      Logger.FILE.error("Not implemented method for Photoshop converter. Always returning false");
      Logger.FILE.info("<-- PhotoshopConverter.isSpecialPsdAlphaChannel()");

      return false;
   }

   /**
    * Returns aiFile itself, so the result is not a PNG and density is ignored; a caller that
    * deletes the returned file deletes its own input.
    */
   @Override
   public File convertAi2Png(File aiFile, int density) throws ComoException {
      Logger.FILE.info("--> PhotoshopConverter.convertAi2Png()");
      Logger.FILE.error("Not implemented method for Photoshop converter. Always returning the same file as passed as input");
      Logger.FILE.info("<-- PhotoshopConverter.convertAi2Png()");

      return aiFile;
   }
}
