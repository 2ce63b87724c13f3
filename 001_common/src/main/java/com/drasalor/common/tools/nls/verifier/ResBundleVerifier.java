/*
 * Verifies that compiled resource bundles define every key declared by their accessor classes,
 * either as a command-line tool or through run. run clears the message list and calls verify.
 * verify lists a package's classes through an IResPackageTree and instantiates each one. For each
 * ResBundleAccessor it derives locales from the bundle file names, loads one ResBundle per locale
 * and records missing keys as messages. A trailing '*' on the package name makes verify descend
 * into subpackages, and the shared messages list stays null until the first problem of the latest
 * run.
 */
package com.drasalor.common.tools.nls.verifier;

import com.drasalor.common.tools.nls.ResBundle;
import com.drasalor.common.tools.nls.ResBundleAccessor;
import com.drasalor.common.tools.nls.ResKeyEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.jar.JarFile;

public class ResBundleVerifier {

    /**
     * Separator line printed around each package section and around the failure summary.
     */
    private static final String deco = "--------------------------------------------------------------";

    private final IResPackageTree packageTree;
    /**
     * Null means no problems were recorded, so hasMessages tests for null and reset clears by
     * setting it back to null.
     */
    private List messages = null;
    private final String resPackageName;
    private final boolean isRecursive;
    /**
     * Defaults to true here; main overwrites it with the parsed flag, which defaults to false.
     */
    private boolean verbose = true;

    /**
     * The directory must exist; the '*' suffix is read before being stripped from the stored
     * package name.
     */
    public ResBundleVerifier(final String resPackageName, final File classDir)
        throws IllegalArgumentException {

        if (resPackageName == null || (classDir == null)
            || !classDir.exists() || !classDir.isDirectory()) {

            throw new IllegalArgumentException("package name or classes " +
                "directory missing");
        }

        this.isRecursive = parseRecursive(resPackageName);
        this.resPackageName = stripRecursive(resPackageName);
        this.packageTree = new FilePackageTree(classDir);
    }

    public ResBundleVerifier(final String resPackageName, final JarFile jarFile)
        throws IllegalArgumentException {

        if ((resPackageName == null) || (jarFile == null)) {
            throw new IllegalArgumentException("package name or JAR file " +
                "missing");
        }

        this.isRecursive = parseRecursive(resPackageName);
        this.resPackageName = stripRecursive(resPackageName);
        // The JarFile is checked for null only; building JarPackageTree throws a RuntimeException
        // from its constructor.
        this.packageTree = new JarPackageTree();
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Exceptions from verify propagate out of run, and the failure summary and "Done." appear only
     * in verbose mode, while recorded messages stay readable through getMessages either way.
     */
    public void run() throws Exception {
        reset();
        verify(resPackageName);

        // Equivalent to isVerbose() && hasMessages().
        if ((isVerbose()) ? hasMessages() : false) {
            lognl(deco);
            lognl("Check failed!");
            for (final Iterator iter = messages.iterator(); iter.hasNext();) {
                lognl(((IMsg)iter.next()).getMessage());
            }
            lognl(deco);
        }

        lognl("Done.");
    }

    public boolean hasMessages() {
        return (messages != null);
    }

    /**
     * Returns null rather than an empty array when nothing was recorded.
     */
    public IMsg[] getMessages() {
        return (hasMessages()) ? (IMsg[])messages
              .toArray(new IMsg[messages.size()]) : null;
    }

    public static void main(String[] args) {
        System.out.println("Resource Bundle Verifier. (c) 2004 Example Corp.");

        RunConfig config = null;
        try {
            // parseArgs itself exits with status 0 for help or for no arguments; only missing or
            // unknown arguments reach this catch and exit with status 1.
            config = parseArgs(args);
        } catch (final IllegalArgumentException e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }

        try {
            // A classes directory takes precedence when both -classes and -jar were given.
            final ResBundleVerifier resChecker
                = (config.resClasses != null)
                  ? new ResBundleVerifier(config.resPackage,
                        new File(config.resClasses))
                  : new ResBundleVerifier(config.resPackage,
                        new JarFile(config.resJar));

            resChecker.setVerbose(config.verbose);
            resChecker.run();

            if (!resChecker.hasMessages()) {
                System.out.println("Resource bundle verification "
                    + "successful.");
            } else {
                System.out.println("Resource bundle verification "
                    + "failed!");
                final IMsg[] messages = resChecker.getMessages();
                for (int i = 0; i < messages.length; i++) {
                    // Printing relies on toString, which both message types map to the same text
                    // as getMessage.
                    System.out.println(messages[i]);
                }
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each class is loaded with Class.forName and created through its no-argument constructor, so
     * every class in the package must be on the classpath and instantiable. ResBundle instances
     * are skipped; ResBundleAccessor instances are checked; any other class ends the scan of this
     * package. Any exception stops the whole run.
     */
    private void verify(final String packageName) throws Exception {
        final String[] classNames = packageTree.getClassNames(packageName);

        lognl(deco);
        lognl("Checking Package " + packageName + "...");

        for (int i = 0; i < classNames.length; i++) {
            final String className = classNames[i];

            try {
                final Object instance = Class.forName(className).newInstance();

                if (!(instance instanceof ResBundle)) {

                    if (!(instance instanceof ResBundleAccessor)) {
                        final String text1 = "Probable resource accessor class"
                            + className + " doesn't extend ResBundleAccessor!";
                        final String text2 = "Package " + packageName
                            + " skipped.";
                        addMessage(new Msg(text1));
                        addMessage(new Msg(text2));

                        lognl(text1);
                        lognl(text2);

                        // Leaves only the class loop; the recursive step below still runs for this
                        // package.
                        break;
                    }

                    final ResBundleAccessor resAcc
                        = (ResBundleAccessor)instance;

                    final ResKeyEnum[] keys = resAcc.getResKeys();
                    final String bundleName = resAcc.getBundleName();
                    final String[] bundleNames
                        = packageTree.getResBundleNames(bundleName);
                    // Locales come from the bundle file names in the package, then one ResBundle
                    // is loaded per locale in the same order.
                    final Locale[] locales = getLocales(bundleNames);
                    final ResBundle[] bundles = getBundles(bundleName, locales);

                    lognl("Resource accessor class found: " + className);
                    lognl("Resource bundle name: " + bundleName);
                    lognl("Resource key values found: " + keys.length);
                    log("Bundles found for locales: [");
                    for (int j = 0; j < locales.length; j++) {
                        final String text = locales[j].toString();
                        // The root locale prints as an empty string, so it is shown as "default".
                        log((!"".equals(text) ? text : "default"));
                        if (j + 1 < locales.length) {
                            log(", ");
                        } else {
                            lognl("]");
                        }
                    }

                    log("Checking integrity of bundles...");
                    for (int j = 0; j < bundles.length; j++) {
                        log(".");

                        final ResKeyEnum[] missingKeys
                            = bundles[j].getMissingEntries(keys);
                        // Each bundle with at least one missing key adds one MissingResKeyMsg
                        // carrying the bundle and its key list.
                        if (missingKeys.length > 0) {
                            // Store & print missing keys.
                            addMessage(new MissingResKeyMsg(bundles[j],
                                missingKeys));

                            lognl("\nMissing keys found for locale "
                                + bundles[j].getLocale() + "!");
                            for (int k = 0; k < missingKeys.length; k++) {
                                lognl("=> " + missingKeys[k].toString());
                            }
                        }
                    }

                    log("\n");
                }
            } catch (final Exception e) {
                // Wraps any failure, including ClassNotFoundException from forName or
                // instantiation errors, into one Exception, adding a classpath hint for the
                // not-found case.
                final boolean isClassNotFound
                    = (e instanceof ClassNotFoundException);

                final StringBuilder msg = new StringBuilder();
                msg.append("Bundle verification failed due to an unexpected "
                    + "error.");
                if (isClassNotFound) {
                    msg.append("A class could not be found. Did you add the "
                        + "bundle classes to the classpath?!");
                }

                throw new Exception(msg.toString(), e);
            }
        }

        // Check pending packages recursively
        if (isRecursive) {
            // Subpackage names come back fully qualified, e.g. com.x.y, so each can be verified
            // directly, depth first.
            final String[] packageNames = packageTree
                    .getPackageNames(packageName);

            for (int i = 0; i < packageNames.length; i++) {
                verify(packageNames[i]);
            }
        }
    }

    /**
     * Creates the list lazily, which is what makes hasMessages turn true.
     */
    private void addMessage(IMsg keys) {
        if (messages == null) {
            messages = new ArrayList();
        }
        messages.add(keys);
    }

    private Locale[] getLocales(final String[] bundleNames) {
        final Locale[] locales = new Locale[bundleNames.length];
        for (int i = 0; i < bundleNames.length; i++) {
            final String classNames = bundleNames[i];
            // Looks for the first '_' anywhere in the dotted name; example: com.x.Msgs_de_CH gives
            // "_de_CH", then Locale("de", "CH", ""), while com.x.Msgs gives the root locale.
            final int iLoc = classNames.indexOf("_");
            locales[i] = (iLoc != -1) ? createLocale(classNames.substring(
                        iLoc)) : new Locale("");
        }

        return locales;
    }

    final ResBundle[] getBundles(final String bundleName,
        final Locale[] locales) {

        final ResBundle[] bundles = new ResBundle[locales.length];
        for (int i = 0; i < locales.length; i++) {
            bundles[i] = ResBundle.getResBundle(bundleName, locales[i]);
        }

        return bundles;
    }

    /**
     * StringTokenizer skips empty tokens, so a leading '_' is ignored. Tokens fill language,
     * region and variant in turn, and any fourth token is dropped by the break. The "".equals
     * tests work as slot-filled flags because tokens are never empty.
     */
    private static Locale createLocale(final String localeId) {
        String lang = "";
        String region = "";
        String variant = "";

        final StringTokenizer tokens = new StringTokenizer(localeId, "_");
        while (tokens.hasMoreTokens()) {
            if ("".equals(lang)) {
                lang = tokens.nextToken();
                continue;
            }

            if ("".equals(region)) {
                region = tokens.nextToken();
                continue;
            }

            if ("".equals(variant)) {
                variant = tokens.nextToken();
                continue;
            }

            break;
        }

        return new Locale(lang, region, variant);
    }

    private void reset() {
        messages = null;
    }

    /**
     * Needs a non-empty name: charAt(length - 1) on an empty string throws
     * StringIndexOutOfBoundsException.
     */
    private static boolean parseRecursive(final String resPackageNameParam) {
        return (resPackageNameParam.charAt(resPackageNameParam.length() - 1)
                == '*');
    }

    /**
     * Drops the last two characters, matching the ".*" suffix described in the usage text:
     * "com.x.*" becomes "com.x".
     */
    private static String stripRecursive(final String resPackageNameParam) {
        return (parseRecursive(resPackageNameParam))
            ? resPackageNameParam.substring(0, resPackageNameParam.length() - 2)
            : resPackageNameParam;
    }

    private void lognl(String text) {
        if (isVerbose()) {
            System.out.println(text);
        }
    }

    private void log(String text) {
        if (isVerbose()) {
            System.out.print(text);
        }
    }

    /**
     * Arguments are read as flags, with -p, -classes and -jar each taking the next argument as a
     * value; flags match case-insensitively. Help is recognised only as the first argument. A
     * later repeat of a flag overwrites the earlier value. Example: "-p com.x.* -classes build
     * -v".
     */
    private static RunConfig parseArgs(final String[] args)
        throws IllegalArgumentException {

        if (args.length == 0 || RunConfig.HELP.equalsIgnoreCase(args[0])) {
            RunConfig.showUsage();
            System.exit(0);
        }

        final RunConfig config = new RunConfig();
        String currentParam = null;
        for (int i = 0; i < args.length; i++) {
            final String currentArg = args[i];

            // currentParam holds the flag still waiting for its value; the == tests below work
            // because it is only ever assigned the RunConfig constants themselves.
            if (currentParam == null) {   // Free
                if (RunConfig.VERBOSE.equalsIgnoreCase(currentArg)) {
                    config.verbose = true;
                } else if (RunConfig.PACKAGE.equalsIgnoreCase(currentArg)) {
                    currentParam = RunConfig.PACKAGE;
                } else if (RunConfig.CLASSES.equalsIgnoreCase(currentArg)) {
                    currentParam = RunConfig.CLASSES;
                } else if (RunConfig.JAR.equalsIgnoreCase(currentArg)) {
                    currentParam = RunConfig.JAR;
                } else {
                    throw new IllegalArgumentException(
                        "Unknown parameter found: " + currentArg);
                }
            } // Bounded
            else if (currentParam == RunConfig.PACKAGE) {
                // currentArg = Resource package name to check
                config.resPackage = currentArg;
                currentParam = null;
            } else if (currentParam == RunConfig.CLASSES) {
                // currentArg = Classfiles to check
                config.resClasses = currentArg;
                currentParam = null;
            } else if (currentParam == RunConfig.JAR) {
                // currentArg = JAR file to check
                config.resJar = currentArg;
                currentParam = null;
            }
        }

        // Only the first missing argument is reported, and the package name is checked first.
        String msgIllegalArg = null;
        if (config.resPackage == null) {
            msgIllegalArg = "Missing argument: resource package name to check";
        } else if (config.resClasses == null && config.resJar == null) {
            msgIllegalArg = "Missing arguments: class files to check "
                + "(classes directory or JAR file)";
        }

        if (msgIllegalArg != null) {
            throw new IllegalArgumentException(msgIllegalArg);
        }

        return config;
    }

    interface IMsg {
        String getMessage();
    }

    private class Msg implements IMsg {

        private final String text;

        Msg(final String text) {
            this.text = text;
        }

        public String getMessage() {
            return toString();
        }

        public String toString() {
            return text;
        }
    }

    private class MissingResKeyMsg implements IMsg {

        private final ResBundle bundle;
        private final ResKeyEnum[] keys;

        MissingResKeyMsg(final ResBundle bundle, final ResKeyEnum[] keys) {
            this.bundle = bundle;
            this.keys = keys;
        }

        public String getMessage() {
            return toString();
        }

        /**
         * Example: keys A and B give "...: " then "\nList of dangling key values:\n=> A, => B".
         */
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Missing resource entries in bundle ")
              .append(bundle.getClass().getName())
              .append(": ");
            sb.append("\nList of dangling key values:");
            for (int i = 0; i < keys.length; i++) {
                sb.append((i == 0) ? "\n" : ", ")
                  .append("=> ")
                  .append(keys[i].value());
            }

            return sb.toString();
        }
    }

    /**
     * Holds the parsed command line; the String fields stay null when their flag is absent, and
     * main relies on that to choose between directory and JAR.
     */
    private static class RunConfig {

        static final String HELP = "-?";
        static final String PACKAGE = "-p";
        static final String CLASSES = "-classes";
        static final String JAR = "-jar";
        static final String VERBOSE = "-v";

        String resPackage = null;
        String resClasses = null;
        String resJar = null;
        boolean verbose = false;

        static void showUsage() {
            System.out.println(HELP + "\t\thow to use the resource bundle "
                + "verifier");
            System.out.println(PACKAGE + "\t\tthe resource package name(s)");
            System.out.println("\t\tAppending '.*' includes all packages "
                + "beginning with the package name");
            System.out.println(CLASSES + "\tthe path to the classes directory "
                + "of resource bundles to verify");
            System.out.println(JAR + "\t\tthe path to JAR file of resource "
                + "bundles to verify");
            System.out.println(VERBOSE + "\t\tverbose mode, default: off");
        }
    }
}
