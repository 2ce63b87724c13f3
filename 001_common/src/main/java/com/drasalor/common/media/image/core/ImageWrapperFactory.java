package com.drasalor.common.media.image.core;

import com.drasalor.common.media.MediaAnalyzer;
import com.drasalor.common.media.Native;
import com.drasalor.common.tools.config.IConfigSection;

/**
 * Creates an implementation of
 * {@link com.drasalor.common.media.image.core.ImageWrapper}
 * 
 */
public class ImageWrapperFactory {
	/***
	 * the Photoshop timeout ( in minutes )
	 */
	private static int photoshopTimeout = 4;

	/***
	 * the Photoshop's start timeout ( in minutes )
	 */
	private static int photoshopStartTimeout = 1;

	/***
	 * Number of additional attempts for reading the output from *.eps file
	 */
	private static int photoshopRetryReadCount = 0;

    /***
     * Delay ( in seconds ) between each attempts for reading the output from *.eps file
     */
	private static int photoshopRetryReadDelay = 0;

	/***
	 * Is external image converter present?
	 */
    private static boolean externalImageConverterPresent = false;
    
	/***
	 * Should external image converter be used for PDF files?
	 */
	private static boolean useExternalImageConverterForPDF = false;

	/**
	 * Null until setImageCentralConfigSection is called. Every later create call passes the
	 * section current at that time.
	 */
	private static IConfigSection imageConfigSection;

	/**
	 * Holds only static state and methods, so it is never instantiated.
	 */
	private ImageWrapperFactory () {}

	/**
	 * Creates an implementation of
	 * {@link com.drasalor.common.media.image.core.ImageWrapper}
	 * using the image configuration section.
	 * 
	 * @param ma an instance of
	 *        {@link com.drasalor.common.media.MediaAnalyzer}
	 * @return an instance of
	 *         {@link com.drasalor.common.media.image.core.ImageWrapper}
	 */
	public static ImageWrapper create (MediaAnalyzer ma) {
		// Each call builds a new wrapper, so no instance is shared between callers.
		return new RasterMasterWrapper(ma, imageConfigSection);
	}

	/**
	 * Sets the Photoshop timeout; negative values are ignored
	 * @param timeout in minutes
	 */
	public static void setPhotoshopTimeout(int timeout) {
		// Negative values are ignored and the previous value is kept. Zero is accepted.
		if (timeout >= 0)
			ImageWrapperFactory.photoshopTimeout = timeout;
	}

	/**
	 * Returns the Photoshop timeout
	 * @return timeout in minutes
	 */
	public static int getPhotoshopTimeout() {
		return ImageWrapperFactory.photoshopTimeout;
	}


	/**
	 * Sets the Photoshop's start timeout ( in minutes )
	 * @param timeout in minutes
	 */
	public static void setPhotoshopStartTimeout(int timeout) {
		// Only an accepted value is stored and also passed on to Native. The other Photoshop
		// settings are kept in this class only.
		if (timeout >= 0) {
			ImageWrapperFactory.photoshopStartTimeout = timeout;
			(new Native()).setPhotoshopStartTimeout(timeout);
		}
	}

	/**
	 * Returns the Photoshop's start timeout ( in minutes )
	 * @return timeout in minutes
	 */
	public static int getPhotoshopStartTimeout() {
		return ImageWrapperFactory.photoshopStartTimeout;
	}

	/**
	 * Sets additional attempts for reading the output from *.eps file
	 * @param retryReadCount number of additional attempts
	 */
	public static void setPhotoshopRetryReadCount(int retryReadCount) {
		if (retryReadCount >= 0)
			ImageWrapperFactory.photoshopRetryReadCount = retryReadCount;
	}

	/**
	 * Returns additional attempts for reading the output from *.eps file
	 * @return number of additional attempts
	 */
	public static int getPhotoshopRetryReadCount() {
		return ImageWrapperFactory.photoshopRetryReadCount;
	}

	/**
	 * Sets the delay ( in seconds ) between each attempts for reading the output from *.eps file
	 * @param retryReadDelay delay in seconds
	 */
	public static void setPhotoshopRetryReadDelay(int retryReadDelay) {
		if (retryReadDelay >= 0)
			ImageWrapperFactory.photoshopRetryReadDelay = retryReadDelay;
	}

	/**
	 * Returns the delay ( in seconds ) between each attempts for reading the output from *.eps file
	 * @return delay in seconds
	 */
	public static int getPhotoshopRetryReadDelay() {
		return ImageWrapperFactory.photoshopRetryReadDelay;
	}

	/**
	 * Sets external Image Converter Present
	 * @param externalImageConverterPresent is external Image Converter Present
	 */
	public static void setExternalImageConverterPresent(boolean externalImageConverterPresent) {
	    // Stored as given, with no check against the actual environment.
	    ImageWrapperFactory.externalImageConverterPresent = externalImageConverterPresent;
	}

	/**
	 * Returns whether an external image converter is present
	 * @return true/false
	 */
	public static boolean getExternalImageConverterPresent() {
		return ImageWrapperFactory.externalImageConverterPresent;
	}

	/**
	 * Sets external image converter for PDF files
	 * @param useExternalImageConverterForPDF true/false
	 */
	public static void setUseExternalImageConverterForPDF(boolean useExternalImageConverterForPDF) {
	    ImageWrapperFactory.useExternalImageConverterForPDF = useExternalImageConverterForPDF;
	}

	/**
	 * Returns external image converter for PDF files
	 * @return true/false
	 */
	public static boolean getUseExternalImageConverterForPDF() {
		return ImageWrapperFactory.useExternalImageConverterForPDF;
	}


	public static void setImageCentralConfigSection(IConfigSection imageConfigSection) {
		ImageWrapperFactory.imageConfigSection = imageConfigSection;
	}

}
