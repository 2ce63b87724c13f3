/*
 * Checks that the factory, set to PHOTOSHOP_IMAGE_CONVERTER, creates a PhotoshopImageConverter,
 * and that a convert call made without the native library ends in a ComoException whose error type
 * is UNSATISFIED_LINK_ERROR.
 */
package com.drasalor.common.media.image.core.externalimageconverter.photoshopimageconverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drasalor.common.media.image.core.externalimageconverter.ExternalImageConverterFactory;
import com.drasalor.common.media.image.core.externalimageconverter.ExternalImageConverterFactory.ExternalImageConverterEnum;
import com.drasalor.common.media.image.core.externalimageconverter.IExternalImageConverter;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * Without the comoMediaNative library the Photoshop converter reports the project's own error.
 */
public class PhotoshopImageConverterTest {

    @Test
    void reportsTheMissingNativeLibrary() {
        // init must run before createExternalImageConverter, because this call decides which
        // implementation the factory hands out; the null argument passed next is accepted for this
        // kind, as the instance check shows.
        ExternalImageConverterFactory.init(ExternalImageConverterEnum.PHOTOSHOP_IMAGE_CONVERTER);
        IExternalImageConverter converter = ExternalImageConverterFactory.createExternalImageConverter(null);
        assertInstanceOf(PhotoshopImageConverter.class, converter);
        // The paths need not exist, because the assertion pins the error type; a file-not-found
        // report would fail the test.
        ComoException e = assertThrows(ComoException.class, () -> converter.convert(new File("a.psd"), new File("a.tif")));
        assertEquals(ErrorType.UNSATISFIED_LINK_ERROR, e.getErrorType());
    }
}
