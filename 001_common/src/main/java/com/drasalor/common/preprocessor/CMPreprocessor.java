package com.drasalor.common.preprocessor;

import com.drasalor.common.config.lago4.Lago4Config;
import com.drasalor.common.config.lago4.Lago4ConfigEntry;
import com.drasalor.common.tools.datasource.CMDataSourceConfiguration;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.misc.PwCrypt;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.types.CMProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Schema preprocessor utility base class.
 *
 * @see CMPreprocessorDelegate
 *
 */
public abstract class CMPreprocessor {

	/**
	 * Return code to indicate the import file should be skipped
	 */
	public static final int RC_SKIP_IMPORT_FILE = 1;

	/**
	 * Return code to indicate a fatal error
	 */
	public static final int RC_FATAL = 2;

	/**
	 * Return code to indicate the archive (zip) should be replaced with the generated content
	 */
	public static final int RC_UPDATE_ARCHIVE = 3;

	/**
	 * Main entry point
	 *
	 * @param preprocessor
	 * @param args
	 */
	public static void start(CMPreprocessor preprocessor, String[] args) {

		// Every path ends in System.exit with the return code, so start never returns to its
		// caller.
		try {

			start0(preprocessor, args);

		} catch(Exception e) {

			// The context can be null if the failure came before start0 created one.
			if(preprocessor.context != null) {
				preprocessor.context.log(e.getMessage(), e);
			} else {
				e.printStackTrace();
			}

			// Keeps a nonzero code a subclass already set; only an unset code (0) becomes
			// RC_FATAL.
			if(preprocessor.getReturnCode() == 0) {

				preprocessor.setReturnCode(RC_FATAL);

			}

			return;

		} finally {

			// Runs after the catch's return as well, so the exit status is always the current
			// return code.
			System.exit(preprocessor.getReturnCode());

		}

	}

	/**
	 * Initializes preprocessor.
	 *
	 * @param preprocessor
	 * @param args
	 *
	 * @throws IOException
	 * @throws ComoException
	 */
	public static void init(CMPreprocessor preprocessor, String[] args) throws IOException, ComoException, IndexOutOfBoundsException {

		// Reuses a context created earlier and creates one only when none exists.
		CMPreprocessorContext context = preprocessor.context;

		if (context == null) {
			context = new CMPreprocessorContext();
		}

		context.log("Initializing...");

		//
		// 1.) Files (Settings, Input, Configuration)...

		final Set<CMPreprocessorFeature> feats = preprocessor.getRequiredFeatures();

		// Files must come first, because the settings they load are read by initDatasource.
		initFiles(preprocessor, args, context, feats);

		//
		// 2.) DataSource (preprocess)...

		initDatasource(context, feats);

		context.log("Initialization done.");

		// Assigned last, so a failed init leaves preprocessor.context unchanged.
		preprocessor.context = context;

	}
	

	private static void initFiles(CMPreprocessor preprocessor, String[] args, CMPreprocessorContext context, final Set<CMPreprocessorFeature> feats) throws IOException {

		// Positional arguments are taken from the end: the input file, then the config key.
		// Everything before them becomes settings. With both features, [s0, s1, in.xml, 7] gives
		// inputFile in.xml, configKey 7, and settings from s0 and s1.
		int toIndex = args.length;

		if (feats.contains(CMPreprocessorFeature.INPUT_FILE) && feats.contains(CMPreprocessorFeature.CONFIG_KEY)) {

			if(args.length < 2) {
				throw new IllegalArgumentException("Insufficent parameters, input file and configuration key required.");
			}

			toIndex-=2;

			context.inputFile = new File(args[toIndex]);
			// A non-numeric key throws NumberFormatException.
			context.configKey = Integer.parseInt(args[toIndex + 1]);

		} else if (feats.contains(CMPreprocessorFeature.INPUT_FILE)) {

			if (args.length < 1) {
				throw new IllegalArgumentException("Insufficent parameters, input file required.");
			}

			toIndex--;

			context.inputFile = new File(args[toIndex]);

		} else if (feats.contains(CMPreprocessorFeature.CONFIG_KEY)) {

			if (args.length < 1) {
				throw new IllegalArgumentException("Insufficent parameters, configuration key required.");
			}

			toIndex--;

			context.configKey  = Integer.parseInt(args[toIndex]);

		}

		// Existence is checked only after the arguments are parsed, so a wrong argument order
		// surfaces as "not found".
		if (feats.contains(CMPreprocessorFeature.INPUT_FILE) && !context.inputFile.exists()) {
			throw new FileNotFoundException(String.format("Input file not found: %s", context.inputFile));
		}

		context.settings = CMProperties.fromArgs(args, 0, toIndex);

		if (feats.contains(CMPreprocessorFeature.SETTINGS_FILE)) {

			String defaultPropertyFileName = preprocessor.getClass().getSimpleName() + ".properties";
			// The Settings argument names the file; by default it is <SimpleClassName>.properties,
			// relative to the working directory.
			String ini = context.settings.getProperty(CMPreprocessorContext.SETTINGS_PARAM, defaultPropertyFileName);

			try (InputStream is = new FileInputStream(ini)) {

				// Properties.load replaces existing keys, so file values override command-line
				// values with the same key. A missing file throws FileNotFoundException.
				context.settings.load(is);

			}

		}

	}

	private static void initDatasource (CMPreprocessorContext context, final Set<CMPreprocessorFeature> feats) throws ComoException {

		if (feats.contains(CMPreprocessorFeature.DATASOURCE)) {

			// When ConnectionURL is set, the Lago4 lookup is skipped and
			// getDataSourceConfiguration builds a JDBC configuration from the session settings
			// instead.
			String connectionURL = context.settings.getProperty(CMPreprocessorContext.CONNECTION_URL_PARAM);
			
			//ConnectionURL Parameter ist nicht gesetzt

			 if(connectionURL == null || StringTools.isEmpty(connectionURL)){

				String configServer = context.settings.getRequiredProperty(CMPreprocessorContext.CONFIG_SERVER_PARAM);

				String dbConfigName = context.settings.getRequiredProperty(CMPreprocessorContext.DB_CONFIG_NAME_PARAM);

				PwCrypt pwCrypt = context.getPwCrypt();

				String user;
				try {
					// User and password are stored PwCrypt-encrypted; decrypt failures are
					// reported as configuration errors.
					user = pwCrypt.decrypt(context.settings.getRequiredProperty(CMPreprocessorContext.CONFIG_SERVER_USER_PARAM));
				} catch(Exception e) {
					throw new ComoException("Bad format of user", ErrorType.CONFIGURATION_ERROR, e);
				}

				String password;
				try {
					password = pwCrypt.decrypt(context.settings.getRequiredProperty(CMPreprocessorContext.CONFIG_SERVER_PASSWORD_PARAM));
				} catch(Exception e) {
					throw new ComoException("Bad format of password", ErrorType.CONFIGURATION_ERROR, e);
				}

				Lago4Config lago4Config = Lago4Config.get(configServer, user, password);

				Lago4ConfigEntry lago4ConfigEntry = lago4Config.getEntry(dbConfigName);

				// An unknown config name on the server is treated as an argument error.
				if (lago4ConfigEntry == null) {
					throw new IllegalArgumentException(String.format("No such config: %s from server: %s", dbConfigName, configServer));
				}

				context.lago4ConfigEntry = lago4ConfigEntry;

			}

		}

	}

	/**
	 * Allows to run code after feature initialization.
	 *
	 * Overwrite this method only if you know what you are doing.
	 *
	 * @throws Exception
	 */
	protected void postInit() throws Exception {
		// Do nothing
	}

	/**
	 * Starts preprocessor.
	 *
	 * @param preprocessor
	 * @param args
	 *
	 * @throws Exception
	 */
	private static void start0(CMPreprocessor preprocessor, String[] args) throws Exception {

		Package pkg = preprocessor.getClass().getPackage();

		// The version comes from the package; failing that, from the first /META-INF/MANIFEST.MF
		// the class loader finds; failing that, only the name is used.
		String info = pkg.getImplementationVersion();

		if (info != null && info.length() > 0) {

			info = preprocessor.getName() + " " + info;

		} else {

			try(InputStream is = preprocessor.getClass().getResourceAsStream("/META-INF/MANIFEST.MF")) {

				if (is != null) {
					Manifest mf = new Manifest(is);
					Attributes attr = mf.getMainAttributes();
					// Missing attributes are concatenated as the text "null".
					info = attr.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
					info += " ";
					info += attr.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
				} else {
					info = preprocessor.getName();
				}

			} catch(IOException e) {

				info = preprocessor.getName();

			}

		}

		// init and postInit run only when no context existed before; a context set beforehand
		// skips both.
		boolean init = false;

		if (preprocessor.context == null) {
			preprocessor.context = new CMPreprocessorContext();
			init = true;
		}

		preprocessor.context.log(info);
		preprocessor.context.log("==");

		if (init) {
			init(preprocessor, args);
			preprocessor.postInit();
		}

		preprocessor.context.log("Preprocess started...");

		boolean success = false;
		// The flag lets finally log the outcome while an exception still propagates to start.
		try {
			preprocessor.doRun();
			success = true;
		} finally {

			if (success) {
				preprocessor.context.log("Preprocess done.");
			} else {
				preprocessor.context.log("Preprocess failed.");
			}
		}

		if (preprocessor.getReturnCode() != 0) {
			preprocessor.context.log("Preprocess return code: " + preprocessor.getReturnCode());
		}
	}

	/*==================================================================
	 * members
	 *==================================================================
	 */

	private CMPreprocessorContext context;
	private int returnCode;

	/*==================================================================
	 * methods
	 *==================================================================
	 */

	/**
	 * Returns the preprocessor context
	 *
	 * @return the current preprocessor context
	 */
	public CMPreprocessorContext getContext() {
		return context;
	}

	/**
	 * Returns the DataSource configuration
	 *
	 * @return the DataSource configuration for this preprocessor
	 */
	public CMDataSourceConfiguration getDataSourceConfiguration() {
		return context.getDataSourceConfiguration(context.getPwCrypt());
	}

	/**
	 * Sets the preprocessor return code
	 *
	 * @param returnCode The return code
	 */
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	/**
	 * Returns the current preprocessor return code
	 *
	 * @return the actual return code
	 */
	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * The method returns the preprocessor name.
	 *
	 * @return name of the preprocessor
	 */
	public String getName() {
		return getClass().getSimpleName();
	}

	/**
	 * Determines the features required by this preprocessor.
	 *
	 * @return a Set containing each of the required CMPreprocessorFeature's that must be supported by this preprocessor. 
	 */
	public Set<CMPreprocessorFeature> getRequiredFeatures() {
		// Default: no features, so no arguments are consumed as positional values, no settings
		// file is read and no datasource is set up.
		return EnumSet.noneOf(CMPreprocessorFeature.class);
	}

	/**
	 * Main method which contains the actual code.
	 *
	 * @throws Exception
	 */
	protected abstract void doRun() throws Exception;

	/**
	 * Processes a preprocessor delegate.
	 *
	 * @param delegate
	 */
	protected void dispatch(CMPreprocessorDelegate delegate) throws Exception {

		// The delegate shares this preprocessor's context, including its settings and input file.
		delegate.setContext(context);

		List<File> outputFileList = delegate.process();

		if (outputFileList != null && !outputFileList.isEmpty()) {
			for (File outputFile: outputFileList) {
				context.log(String.format("Output produced: %s", outputFile));
			}
		}

	}

}
