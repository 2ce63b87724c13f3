package com.drasalor.common.media.image.core.externalimageconverter;

import com.drasalor.common.tools.exceptions.ComoException;

import java.io.File;

/**
 * Common contract for the Photoshop and Magick converters handed out by
 * ExternalImageConverterFactory. Failures are reported as ComoException.
 */
public interface IExternalImageConverter {

   /**
    * Converts the input file to the output file.
    */
   void convert(File inputFile, File outputFile) throws ComoException;

   void createSmartFPO(File psdFile, File fpoFile, String processingInstructions) throws ComoException;

   void processWithInstructions(File inputFile, File outputFile, String processingInstructions) throws ComoException;

   boolean hasTransparency(File inputFile) throws ComoException;

   boolean isCMYK(File inputFile) throws ComoException;

   boolean hasAlphaChannel(File inputFile) throws ComoException;

   boolean hasIccProfile(File inputFile) throws ComoException;

   boolean isSpecialPsdAlphaChannel(File psdFile) throws ComoException;

   /**
    * Converts AI to PNG.
    *
    * @param aiFile The AI file to convert.
    * @param density The density to use for the conversion.
    * @return The PNG file.
    */
   File convertAi2Png(File aiFile, int density) throws ComoException;
}
