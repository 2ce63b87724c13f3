package com.drasalor.common.tools.jni;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.misc.SystemTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Singleton that registers native libraries and loads each one, searching either explicit
 * directories or the default application, preferences and library-path locations.
 */
public final class JniLibMgr {

    private static final String MAC_OS_X_NAME = "Mac OS X";
    private static final String APP_LIB_FOLDER = "libraries";
    private static final String WIN64_POSTFIX  = "_x64";
    private static final String FILE_SEPARATOR = System.getProperty("file.separator", "");
    private static final String PATH_SEPARATOR = System.getProperty("path.separator", "");
    private static final String JAVA_LIBRARY_PATH = System.getProperty("java.library.path", "");
    private static final String USER_DIR = System.getProperty("user.dir", "");
    private static final String OS_NAME = System.getProperty("os.name", "");
    private static final String OS_ARCH = System.getProperty("os.arch", "");

    private static JniLibMgr instance = null;
    /**
     * TreeMap makes load() visit libraries sorted by name; statusMap is keyed by the same names.
     */
    private final Map<String, IJniLibLoader> libraryMap = new TreeMap<>();
    private final Map<String, IJniLibStatus> statusMap = new HashMap<>();
    private final List<String> searchDirectories = new ArrayList<>();

    public static JniLibMgr getInstance() {
        if (instance == null) {
            instance = new JniLibMgr();
        }
        return instance;
    }

    private JniLibMgr() {
        // empty private constructor, as this class is a Singleton
    }

    /**
     * Replaces the previous list. Entries are checked in order, so an invalid entry throws after
     * earlier ones were already added. Duplicates are dropped and the first position is kept. An
     * empty array brings back the default search locations.
     */
    public void setSearchDirectories(File[] directories) throws ComoException {

        searchDirectories.clear();
        for (int i = 0; i < directories.length; i++) {
            if (!directories[i].isDirectory() || !directories[i].isAbsolute()) {
                throw new ComoException("'" + directories[i] + "' is not a directory or is not an absolute path.", ErrorType.INVALID_ARGUMENT);
            }
            String path = directories[i].getAbsolutePath();
            if (!searchDirectories.contains(path)) {
                searchDirectories.add(path);
            }
        }
    }

    /**
     * Register a Library
     * <p>
     * This registers the JNI-Library. After registration, the Library can be
     * loaded using the load() method.
     *
     * @param libLoader implementation of IJniLibLoader
     * @throws ComoException
     *             Thrown, if the Library was already registered with a different
     *             compatibility version number.
     */
    public void register(IJniLibLoader libLoader) throws ComoException {
        // Registering the same name with the same version again does nothing, and the first loader
        // stays in place.
        IJniLibLoader info = libraryMap.get(libLoader.getLibraryName());
        if (info != null) {
            if (info.getRequiredVersion() != libLoader.getRequiredVersion()) {
                throw new ComoException("Library " + libLoader.getLibraryName() + " was already registered with different compatibility version number.",
                        ErrorType.JNI_INCOMPATIBLE_VERSION);
            }
        } else {
            IJniLibStatus status = new JniLibStatus(libLoader.getLibraryName(), libLoader.getRequiredVersion());
            libraryMap.put(libLoader.getLibraryName(), libLoader);
            statusMap.put(status.getLibraryName(), status);
        }
    }

    public IJniLibStatus[] getStatus() {
        // The typed array works because every value put into statusMap is a JniLibStatus.
        return statusMap.values().toArray(new JniLibStatus[statusMap.size()]);
    }

    /**
     * Load all registered libraries, which are not already loaded.
     * <p>
     * Loads all libraries registered using the register() method, which were not
     * already loaded. The state of each library is stored and can be queried
     * with getStatus().
     */
    public void load() {

        Iterator<IJniLibLoader> iter = libraryMap.values().iterator();
        // Decided once per call: any explicit directory replaces all default locations.
        boolean isStandardSearch = searchDirectories.isEmpty();

        while (iter.hasNext()) {

            IJniLibLoader info = iter.next();
            IJniLibStatus status = statusMap.get(info.getLibraryName());
            // Loaded libraries are skipped, so calling load() again only retries the ones that
            // failed.
            if (!status.isLoaded()) {
                if (isStandardSearch) {
                    status = loadLibraryImpl(info);
                } else {
                    status = loadLibFromSearchDirectories(info);
                }
                // Replaces the entry with a fresh status object; the old one is not updated.
                statusMap.put(status.getLibraryName(), status);
            }
        }
    }

    private static String mapLibraryName(IJniLibLoader libLoader) {
        // Example: name "foo", version 3 on 64-bit Linux gives "foo3_x64", mapped to
        // "libfoo3_x64.so". The suffix applies to any 64-bit arch except on an exact "Mac OS X"
        // os.name.
        String libName = libLoader.getLibraryName() + Integer.toString(libLoader.getRequiredVersion());
        if (!OS_NAME.equals(MAC_OS_X_NAME) && OS_ARCH.contains("64")) {
            libName += WIN64_POSTFIX;
        }
        libName = System.mapLibraryName(libName);

        return libName;
    }

    private JniLibStatus loadLibFromSearchDirectories(IJniLibLoader libLoader) {

        String mappedLibName = mapLibraryName(libLoader);

        JniLibStatus status = new JniLibStatus(libLoader.getLibraryName(), libLoader.getRequiredVersion());
        status.setFilename(mappedLibName);
        status.setLibraryVersion(JniLibVersion.UNDEFINED_VERSION);
        try {
            int count = searchDirectories.size();
            // Stops at the first directory whose library reports the required compatibility
            // version. A mismatch moves on to the next directory. Files are not checked for
            // existence here, so a missing file surfaces as UnsatisfiedLinkError.
            for (int i = 0; i < count && !status.isLoaded(); i++) {
                try {
                    String path = searchDirectories.get(i) + FILE_SEPARATOR + mappedLibName;
                    libLoader.load(path);
                    JniLibVersion version = libLoader.getLoadedVersion();
                    if (version.compatibilityVersion == libLoader.getRequiredVersion()) {
                        status.setLibraryVersion(version);
                        status.setPath(path);
                        status.setIsLoaded(true);
                    }
                } catch (UnsatisfiedLinkError e) {
                    // this is ok, we just try to load another library (the next directory in the list)
                }
            }
        } catch (Throwable e) {
            // Any other throwable, for example from getLoadedVersion, ends the whole search and
            // leaves its text in path.
            status.setPath("Error: " + e.toString());
        }

        return status;
    }

    public String getSearchDirectories() {

        StringBuilder searchDirs = new StringBuilder();
        String[] appDirs = getApplicationDirs();

        // Same order that loadLibraryImpl searches.
        if (searchDirectories.isEmpty()) {
            searchDirs.append(appDirs[0])
                      .append(PATH_SEPARATOR)
                      .append(appDirs[1])
                      .append(PATH_SEPARATOR)
                      .append(getPreferencesDir())
                      .append(PATH_SEPARATOR)
                      .append(JAVA_LIBRARY_PATH);
        } else {
            Iterator<String> iter = searchDirectories.iterator();
            while (iter.hasNext()) {
                searchDirs.append(iter.next()).append(PATH_SEPARATOR);
            }
        }
        String dirs = searchDirs.toString();

        // Adds a space after each separator for display, e.g. "/a:/b" becomes "/a: /b". An
        // explicit list also ends with a separator.
        return dirs.replace(PATH_SEPARATOR, PATH_SEPARATOR + " ");
    }

    /**
     * Load a specified JNI-Library
     * <p>
     * This loads the specified JNI-Library. The method searches for the Library in
     * different directories:
     * <p>
     * On MAC-OS-X, it searches in {folder containing the App bundle}, in
     * {folder containing the App bundle}/libraries, in the preferences directory
     * and in the directories of the library path.
     * <p>
     * On other operating systems, the method searches in {folder of the App},
     * in {folder of the App}/libraries, in the preferences directory and in the
     * directories of the library path.
     *
     * @param libLoader an implementation of the IJniLibLoader interface.
     * @return A structure of type JniLibStatus, containing the state of the
     *         library.
     */
    public static JniLibStatus loadLibrary(IJniLibLoader libLoader) {
        // Always uses the default locations, ignores setSearchDirectories and does not update
        // statusMap.
        return loadLibraryImpl(libLoader);
    }

    private static JniLibStatus loadLibraryImpl(IJniLibLoader libLoader) {

        // create OS compatible library name
        String mappedLibName = mapLibraryName(libLoader);

        // create load status
        JniLibStatus status = new JniLibStatus(libLoader.getLibraryName(), libLoader.getRequiredVersion());
        status.setFilename(mappedLibName);
        // build list of all search paths: ensure they are terminated correctly
        ArrayList<String> alldirs = new ArrayList<>();
        String[] appDirsTmp = getApplicationDirs();
        for (int i = 0; i < appDirsTmp.length; i++) {
            alldirs.add(appDirsTmp[i]);
        }

        alldirs.add(getPreferencesDir());
        // Each entry of java.library.path is searched in order, after the application and
        // preferences directories.
        String[] pathes = JAVA_LIBRARY_PATH.split(PATH_SEPARATOR);
        for (int i = 0; i < pathes.length; i++) {
            alldirs.add(pathes[i]);
        }

        // Every directory must end with a separator so the file name can be appended directly.
        for (int i = 0; i < alldirs.size(); i++) {
            if (!alldirs.get(i).endsWith(FILE_SEPARATOR)) {
                alldirs.set(i, alldirs.get(i) + FILE_SEPARATOR);
            }
        }

        status.setLibraryVersion(JniLibVersion.UNDEFINED_VERSION);
        // now try every possible path
        int i = 0;

        try {
            // The loop keeps going after a successful load. status.path holds the last existing
            // candidate file.
            while (i < alldirs.size()) {
                File file = new File(alldirs.get(i) + mappedLibName);
                if (file.exists()) {
                    try {
                        status.setPath(alldirs.get(i) + mappedLibName);
                        libLoader.load(alldirs.get(i) + mappedLibName);
                        JniLibVersion version = libLoader.getLoadedVersion();
                        if (version.compatibilityVersion == libLoader.getRequiredVersion()) {
                            status.setLibraryVersion(version);
                            status.setIsLoaded(true);
                        }
                    } catch (UnsatisfiedLinkError e) {
                        // this is allowed, we just continue searching for at least one correct jni
                        // library
                    }
                }
                i++;
            }
        } catch (Throwable e) {
            status.setPath("Error: " + e.toString());
        }

        return status;
    }


    // === helper functions ===
    private static String getPreferencesDir() {
        File prefs = SystemTools.getPreferencesBasePath();

        return prefs.getAbsolutePath();
    }

    // Note: returns for NT/LINUX/...: "c:\data\app\", "c:\data\app\libraries\"
    // Note: returns for MACOSX with "/data/app.app/Contents/MacOS": "/data/", "/data/libraries/"
    private static String[] getApplicationDirs() {
        String appDir = USER_DIR;
        if (OS_NAME.equals(MAC_OS_X_NAME)) {

            // Example: "/data/app.app/Contents/MacOS" splits into "", "data", "app.app",
            // "Contents", "MacOS". The bundle is at index 2, so the result is "/data/". Without a
            // bundle match appDirIdx stays -1 and appDir becomes empty.
            String[] items = appDir.split(FILE_SEPARATOR);
            int appDirIdx = -1;
            StringBuilder strBuf = new StringBuilder();

            // search for ...*.app/Contents/MacOS/...
            for (int i = 0; i < items.length; i++) {
                // The i+2 bound makes sure the Contents and MacOS segments exist before they are
                // read.
                if (items[i].matches(".+\\.app") && i+2 < items.length) {
                    if (items[i + 1].matches("Contents") && items[i + 2].matches("MacOS")) {
                        appDirIdx = i;
                        break;
                    }
                }
            }

            for (int i = 0; i < appDirIdx; i++) {
                strBuf.append(items[i]).append(FILE_SEPARATOR);
            }
            appDir = strBuf.toString();
        } else {
            appDir += FILE_SEPARATOR;
        }
        String[] appDirs = new String[2];
        appDirs[0] = appDir;
        appDirs[1] = appDir + APP_LIB_FOLDER + FILE_SEPARATOR;

        return appDirs;
    }
}
