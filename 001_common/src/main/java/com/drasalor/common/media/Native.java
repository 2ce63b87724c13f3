package com.drasalor.common.media;

import com.drasalor.common.tools.jni.JniLibMgr;

/**
 * This is the java counterpart to the native library and defines the native
 * interface functions. You can call the functions; the native library gets
 * loaded automatically.
 *
 * @todo Error handling...
 */
public class Native
{

    // error codes of the Photoshop plugin
    public static final int PHOTOSHOP_NO_ERROR =      0;
    /**
     * Codes turned into text by getPluginErrorMessage.
     */
    public static final int PHOTOSHOP_START_ERROR =   101;
    public static final int PHOTOSHOP_COMM_ERROR =    102;
    public static final int PHOTOSHOP_READ_ERROR =    103;
    public static final int PHOTOSHOP_PROCESS_ERROR = 104;
    public static final int PHOTOSHOP_WRITE_ERROR =   105;
    public static final int PHOTOSHOP_CLOSE_ERROR =   106;
    public static final int PHOTOSHOP_PARAM_ERROR =   107;
    
    /**
     * Static, unlike the native methods further down, which need an instance of Native.
     */
    public static native int getInterfaceVersion();

    public static native int getImplementationVersion();

    /**
     * Loads the native library through its library loader.
     */
    static
    {
        // Runs once, when this class is first initialized, so the library is loaded before any
        // native method runs. Calling getPluginErrorMessage also triggers this load. The int
        // constants above are compile-time constants, so reading them does not.
        ComoMediaNativeLibLoader libLoader = new ComoMediaNativeLibLoader();
        JniLibMgr.loadLibrary(libLoader);
    }
    
    /**
     * Write a String describing the plugin error state
     */
    public static String getPluginErrorMessage(int error, String sourceFile, String targetFile)
    {
       String msg = null;
       // Any code not listed, including the success value 0, yields the generic unknown-error
       // text, so check for success before calling. A null file name appears as "null" in the
       // message.
       switch(error)
       {
          case PHOTOSHOP_START_ERROR   :
             msg = "Could not start Photoshop (Is Photoshop installed correctly?).";
             break; 
          case PHOTOSHOP_COMM_ERROR    :
             msg = "Error in communication with Photoshop plugin. (Is the Photoshop plugin installed correctly?)";
             break; 
          case PHOTOSHOP_READ_ERROR    :
             msg = "Photoshop could not read the input file. ("+sourceFile+")";
             break; 
          case PHOTOSHOP_PROCESS_ERROR :
             msg = "Photoshop could not process the input file. ("+sourceFile+")";
             break; 
          case PHOTOSHOP_WRITE_ERROR   :
             msg = "Photoshop could not write the output file. ("+targetFile+")";
             break; 
          case PHOTOSHOP_CLOSE_ERROR    :
             msg = "Photoshop could not close the document.";
             break; 
          case PHOTOSHOP_PARAM_ERROR    :
             msg = "The application passed incomplete or invalid parameters to the Photoshop plugin.";
             break;
          default   :
             msg = "Unknown error in Photoshop conversion.";
       }
       return (msg);
    } 
    
    /**
     * Should return a well defined constant value indicating success or failure. 
     */
    public native int convertWithPhotoshop(String sourceFile, String targetFile, int targetType);
    
    /**
     * Should return a well defined constant value indicating success or failure. 
     */
    public native int processWithPhotoshop(String sourceFile, String targetFile, String actionSetName,
                                           int targetType);
    
    /**
     * Should return a well defined constant value indicating success or failure. 
     */
    public native int createFPOWithPhotoshop(String sourceFile, String targetFile, String actionSetName,
                                           int targetType);

    /**
     * Sets how long the plugin waits for Photoshop to start, in minutes.
     */
    public native void setPhotoshopStartTimeout(int minutes);
    
    /** 
     * Calls the specified audio / video file. The return value shows whether
     * the process has succeeded or not.
     * @param filename: the name of the file to play.
     */
    public native boolean playMedia(String filename);

    /**
     * Only calls a new photoshop process. The return value shows whether
     * the start has succeeded or not.
     * returns: true if Photoshop has been started, false otherwise
     */
    public native boolean startPhotoshop(String[] commandLine);

    /**
     * Only calls a new illustrator process. The return value shows whether
     * the start has succeeded or not.
     * returns: true if Illustrator has been started, false otherwise
     */
    public native boolean startIllustrator(String[] commandLine);

    /**
     * Only calls a new FreeHand process. The return value shows whether
     * the start has succeeded or not.
     * returns: true if Freehand has been started, false otherwise
     */
    public native boolean startFreehand(String[] commandLine);

    /**
     * Only calls a new QuarkXPress process. The return value shows whether
     * the start has succeeded or not.
     * returns: true if QuarkXPress has been started, false otherwise
     */
    public native boolean startXPress(String[] commandLine);

    /**
     * Only calls a new InDesign process. The return value shows whether
     * the start has succeeded or not.
     * returns: true if InDesign has been started, false otherwise
     */
    public native boolean startInDesign(String[] commandLine);

    /**
     * Loads a PICT resource from a given file.
     * 
     * @return if an error occured while processing the file, null is returned,
     *         otherwise the array of ints which describes the PICT is returned.
     */
    public native int[] loadPictResource(String filename);
}
