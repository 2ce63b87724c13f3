/*
 * Picks which IExternalImageConverter implementation callers get, based on one static setting
 * shared across the JVM. init stores the choice and createExternalImageConverter reads it on every
 * call, so init must run before creation for a non-default choice to take effect.
 */
package com.drasalor.common.media.image.core.externalimageconverter;

import com.drasalor.common.media.image.core.externalimageconverter.magickimageconverter.MagickImageConverter;
import com.drasalor.common.media.image.core.externalimageconverter.photoshopimageconverter.PhotoshopImageConverter;
import com.drasalor.common.tools.config.IConfigSection;

/**
 * Creates the configured external image converter (Photoshop or Magick).
 */
public class ExternalImageConverterFactory {

   public enum ExternalImageConverterEnum {
      PHOTOSHOP_IMAGE_CONVERTER,
      MAGICK_IMAGE_CONVERTER
   }

   /**
    * Defaults to Photoshop until init is called; a later init changes what all subsequent create
    * calls return.
    */
   private static ExternalImageConverterEnum converterType = ExternalImageConverterEnum.PHOTOSHOP_IMAGE_CONVERTER;

   public static void init(ExternalImageConverterEnum converterType) {
      ExternalImageConverterFactory.converterType = converterType;
   }

   /**
    * Any value other than PHOTOSHOP_IMAGE_CONVERTER, null included, yields a MagickImageConverter;
    * the config section is only used in that branch and is ignored for Photoshop.
    */
   public static IExternalImageConverter createExternalImageConverter(IConfigSection imageConfigSection) {
      if (converterType == ExternalImageConverterEnum.PHOTOSHOP_IMAGE_CONVERTER)
         return new PhotoshopImageConverter();
      else
         return new MagickImageConverter(imageConfigSection);
   }

   public static ExternalImageConverterEnum getExternalImageConverterType() {
      return converterType;
   }
}
