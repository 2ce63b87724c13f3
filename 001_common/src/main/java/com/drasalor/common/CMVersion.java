/*
 * Keeps the application version, build id and build timestamp in static fields that the getters
 * expose. Loading the class first sets development defaults. It then reads a CMVersion.properties
 * resource beside the class if one exists, otherwise the MANIFEST.MF at the root of the jar or
 * directory that holds the class. Calling init later rereads the servlet context's manifest and
 * replaces the values. Read errors are only logged, so fields assigned before the failing step
 * keep their new values and the rest keep the earlier ones.
 */
package com.drasalor.common;

import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.message.CMMessageFormat;
import com.drasalor.common.tools.misc.LagoVersion;

import jakarta.servlet.ServletContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public final class CMVersion {

	private static LagoVersion appVersion;
	private static String buildId;
	private static long buildTimestamp;

	static {
		// Defaults are set first so the getters return non-null values even when no source can be
		// read.
		CMVersion.setDefaultVersion();
		try (InputStream cmvis = CMVersion.class.getResourceAsStream("CMVersion.properties")) {
			if (cmvis != null) { // version properties bundled next to the class
				try (cmvis) {
					final Properties p = new Properties();
					p.load(cmvis);
					CMVersion.readManifest(p);
				}
			} else { // fall back to the MANIFEST.MF of the class location
				// Read MANIFEST.MF at location "com/drasalor" index
				final Class<?> clazz = CMVersion.class;
				final String className = clazz.getSimpleName() + ".class";
				final String classPath = clazz.getResource(className).toString();
				// Cuts the class URL at its package root, e.g.
				// "jar:file:/a.jar!/com/drasalor/common/CMVersion.class" becomes
				// "jar:file:/a.jar!/META-INF/MANIFEST.MF". Without that segment, substring throws
				// and the error is logged below.
				final String manifestPath = classPath.substring(0, classPath.lastIndexOf("/com/drasalor")) + "/META-INF/MANIFEST.MF";
				try (final InputStream is = URI.create(manifestPath).toURL().openStream()) {
					CMVersion.readManifest(is);
				}
			}
		} catch (final Exception e) {
			Logger.APPLICATION.error("Error reading MANIFEST.MF", e);
		}
	}

	private CMVersion() {
		// Hide constructor
	}

	private static void setDefaultVersion() {
		CMVersion.appVersion = new LagoVersion(0, 0, 0, 0);
		CMVersion.buildId = "DEVELOPMENT";
		CMVersion.buildTimestamp = 0;
	}

	/**
	 * Reads the manifest at the web application root and replaces whatever the class load found.
	 */
	public static void init(final ServletContext servletContext) {
		try (
				InputStream is = servletContext.getResourceAsStream("/META-INF/MANIFEST.MF");
		){
			CMVersion.readManifest(is);
		}
		catch (final Exception e) {
			Logger.APPLICATION.error("Error reading MANIFEST.MF", e);
		}
	}

	private static void readManifest(final Properties p) throws ParseException {
		// Each key falls back to the current value, so absent keys keep the defaults, except the
		// timestamp, which falls back to a fixed 1900 date rather than 0.
		CMVersion.appVersion = LagoVersion.create(p.getProperty("appVersion", CMVersion.appVersion.toDbVersionString()));
		CMVersion.buildId = p.getProperty("buildId", CMVersion.buildId);
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm");
		CMVersion.buildTimestamp = dateFormat.parse(p.getProperty("buildTimestamp", "1900-01-01_00:00")).getTime();
	}

	private static void readManifest(final InputStream is) throws IOException, ParseException {
		final Manifest manifest = new Manifest(is);
		final Attributes attr = manifest.getMainAttributes();

		final String buildTime = attr.getValue("Build-Time");
		// If either attribute is absent, string concatenation writes "null" into the id.
		CMVersion.buildId = attr.getValue(Attributes.Name.IMPLEMENTATION_TITLE) + "_" + buildTime;

		// Unlike the properties reader, this reader has no fallback for missing attributes.
		CMVersion.appVersion = LagoVersion.create(attr.getValue(Attributes.Name.IMPLEMENTATION_VERSION));

		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 		// == ISO 8601
		CMVersion.buildTimestamp = dateFormat.parse(buildTime).getTime();
	}

	public synchronized static LagoVersion getAppVersion() {
		return CMVersion.appVersion;
	}

	public synchronized static String getBuildId() {
		return CMVersion.buildId;
	}

	public synchronized static long getBuildTimestamp() {
		return CMVersion.buildTimestamp;
	}

	public static String getVersion() {
		return CMVersion.appVersion.toString();
	}

	public static String getBuildInfo() {
		// Formats the text as the version, the word build, then the build id.
		return CMMessageFormat.format("{0} build {1}", CMVersion.appVersion, CMVersion.buildId);
	}

}
