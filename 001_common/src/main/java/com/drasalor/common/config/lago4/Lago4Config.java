/*
 * Holds the configuration entries read from the config server, indexed by entry name and by
 * technical name, and caches one shared instance for the process. get reloads through
 * Lago4ConfigXmlReader under a static lock when there is no cache, when the cache has no
 * client-visible entries, or when it came from another servlet URL; otherwise all callers share
 * the same object. Entries come in through addEntry or merge, which also set the ldap flag when a
 * data source has LDAP settings.
 */
package com.drasalor.common.config.lago4;

import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.CMComparator;
import com.drasalor.common.tools.misc.SystemTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The LagoConfig holds all {@link Lago4ConfigEntry Lago4ConfigEntries}.
 * (Entry of type {@link com.drasalor.common.config.lago4.schema.Datasource})
 */
public class Lago4Config {

	/**
	 * Serialises get, so concurrent callers cannot read the config twice or see lagoConfig while
	 * another thread is replacing it.
	 */
	private static final Lock lock = new ReentrantLock();
	private static Lago4Config lagoConfig = null;

	public static final String DefaultXmlFileName = "lago-db-config.xml";
	public static final String UserXmlFileName = "lago-user-config.xml";

	public static Lago4Config get(final String servletUrl, final String lagoUsername, final String lagoPassword) {
		lock.lock();
		try {
			// A cached config is reused only if it has visible entries and the same servlet URL.
			// The reader's result is stored even when it is empty, so the next call reads again.
			if (lagoConfig == null || lagoConfig.getVisibleEntries().length == 0
					|| !lagoConfig.getConfigUrl().equals(servletUrl)) {
				final Lago4ConfigXmlReader reader = new Lago4ConfigXmlReader();
				final String basePath = SystemTools.getPreferencesBasePath().getAbsolutePath();
				lagoConfig = reader.getConfig(servletUrl, basePath, lagoUsername, lagoPassword);
			}
			return lagoConfig;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Shared zero-length array used to size toArray calls; no allocation happens when there are no
	 * entries.
	 */
	private static final Lago4ConfigEntry[] NO_ENTRIES = new Lago4ConfigEntry[0];

	private String version;
	private String configUrl;

	/**
	 * Map. (key = entry name, value = ConfigEntry)
	 */
	private final Map<String, Lago4ConfigEntry> entries = new LinkedHashMap<String, Lago4ConfigEntry>();

	/**
	 * Second index keyed by getDefaultName. getEntry falls back to it when the entry name does not
	 * match, so callers can use either name.
	 */
	private final Map<String, Lago4ConfigEntry> technicalEntries = new LinkedHashMap<>();

	private boolean ldap;

	// No public constructor (factory method).
	protected Lago4Config() {
		// nothing to do here.
	}

	/**
	 * Copies the other config's entries by name, replacing any with the same name.
	 * technicalEntries is not updated here, so merged entries can be found only by their entry
	 * name.
	 */
	protected void merge(final Lago4Config that) {
		for (final Map.Entry<String, Lago4ConfigEntry> entry : that.entries.entrySet()) {
			this.entries.put(entry.getKey(), entry.getValue());
			if (!entry.getValue().getDataSource().getLdap().isEmpty()) {
				ldap = true;
			}
		}
	}

	public String getVersion() {
		return version;
	}

	protected void setVersion(final String version) {
		this.version = version;
	}

	public String getConfigUrl() {
		return configUrl;
	}

	protected void setConfigUrl(final String configUrl) {
		this.configUrl = configUrl;
	}

	public String[] getEntryNames() {
		final List<String> names = new ArrayList<String>(this.entries.keySet());
		// The map keeps insertion order; the names are sorted with CMComparator so callers get a
		// stable, ordered list.
		Collections.sort(names, new CMComparator());
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Get all entries in this config.
	 *
	 * @return entries
	 */
	public Lago4ConfigEntry[] getEntries() {
		return this.entries.values().toArray(NO_ENTRIES);
	}

	/**
	 * Get all entries except those not visible for clients.
	 *
	 * @return entries
	 */
	public Lago4ConfigEntry[] getVisibleEntries() {
		final List<Lago4ConfigEntry> visibleEntries = new ArrayList<Lago4ConfigEntry>();

		for (final Lago4ConfigEntry configEntry : entries.values()) {
			if (configEntry.isVisibleForClient()) {
				visibleEntries.add(configEntry);
			}
		}
		return visibleEntries.toArray(NO_ENTRIES);
	}

	/**
	 * Get entry by name.
	 *
	 * @param name the name
	 * @return the found entry, or {@code null} if none matches.
	 */
	public Lago4ConfigEntry getEntry(final String name) {
		Lago4ConfigEntry entry = this.entries.get(name);
		if (entry == null) {
			// try with the technical name
			entry = technicalEntries.get(name);
		}
		return entry;
	}

	protected void addEntry(final Lago4ConfigEntry entry) {
		// The entry must belong to this config.
		if (entry.getLagoConfig() != this) {
			throw new IllegalArgumentException("Parent does not match.");
		}
		// On a duplicate name, put has already replaced the earlier entry. The new entry is logged
		// and gets no technical-name mapping, so the technical name still resolves to the replaced
		// entry.
		if (this.entries.put(entry.getName(), entry) != null) {
			Logger.FILE.error("Duplicate configuration entry: " + entry);
		} else {
			this.technicalEntries.put(entry.getDefaultName(), entry);
		}
		if (!entry.getDataSource().getLdap().isEmpty()) {
			ldap = true;
		}
	}

	/**
	 * @return The {@link #ldap} field.
	 */
	public boolean isLdap() {
		return ldap;
	}

	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder("lago-config[");
		buf.append("version=").append(this.version);
		// Each entry is printed on its own line after the version, using the platform line
		// separator.
		final String newLine = System.getProperty("line.separator");
		for (final Lago4ConfigEntry entry : this.entries.values()) {
			buf.append(newLine).append(entry);
		}
		return buf.append("]").toString();
	}

}
