/*
 * Loads the database interface settings from the dbi table once and keeps them in one process-wide
 * instance, next to lazily cached version and central configuration lookups. Construction runs one
 * ordered query whose rows are dispatched by code into plain values, vendor error translations,
 * vendor type names and command sequences grouped by command id. The version and central
 * configuration values are read through the caller's SQLAccess on first request and cached in
 * fields. clear drops the instance so the next getInstance reloads everything.
 */
package com.drasalor.common.tools.database;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.misc.LagoVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseConfigurationHolder {
	
	/**
	 * Shared instance; null until the first getInstance call and again after clear.
	 */
	private static DatabaseConfigurationHolder databseConfigurationHolder = null;
	private final List<DbErrorTranslation> errorTranslations = new ArrayList<DbErrorTranslation>();
	private final Map<CMDbiDefinitions.CMDBIType, String> vendorTypeNames = new HashMap<CMDbiDefinitions.CMDBIType, String>();
	private final Map<CMDbiDefinitions.CMDBICmdId, DbCommandSequence> commands = new HashMap<CMDbiDefinitions.CMDBICmdId, DbCommandSequence>();
	private Map<Integer, String> dbiValues = null;
	/**
	 * Cache of central configuration lookups, including empty results for keys that had no row.
	 */
	private Map<CentralConfigKey, String> centralConfigValues = null;
	private LagoVersion lagoVersion;
	
	private DatabaseConfigurationHolder(SQLAccess sqlAcc) throws ComoException {
		this.dbiValues = new HashMap<Integer, String>();
		this.centralConfigValues = new HashMap<CentralConfigKey, String>();
		loadDBIInfo(sqlAcc);
	}

	/**
	 * Only the first call, or the first after clear, uses sqlAcc to load the tables; later calls
	 * return the cached instance and ignore the argument.
	 */
	public static DatabaseConfigurationHolder getInstance(SQLAccess sqlAcc) throws ComoException {
		if (databseConfigurationHolder == null) {
			databseConfigurationHolder = new DatabaseConfigurationHolder(sqlAcc);
		}
		return databseConfigurationHolder;
	}
	
	public static void clear() {
		databseConfigurationHolder = null;
	}
	
	/**
	 * Queries dbv only once and caches the result; only the first fetched row is read, so columns
	 * 5 and 2 give a version of 5, 2, 0, 0.
	 */
	public LagoVersion loadLagoVersion(SQLAccess sqlAcc) throws ComoException {
		if (this.lagoVersion != null) {
			return this.lagoVersion;
		}
		sqlAcc.compile("SELECT dbvmavi,dbvmivi from dbv");
		sqlAcc.execute();
		sqlAcc.fetch();
		int dbvMajor = sqlAcc.getLongValue(0);
		int dbvMinor = sqlAcc.getLongValue(1);
		sqlAcc.endSelect();
		this.lagoVersion = new LagoVersion(dbvMajor, dbvMinor, 0, 0);
		return this.lagoVersion;
	}
	
	public String getCentralConfigValue(SQLAccess sqlAcc, String configuration, String section, String tag) throws ComoException {
		CentralConfigKey key = new CentralConfigKey();
		key.setConfiguration(configuration);
		key.setSection(section);
		key.setTag(tag);
		// A miss falls through to the database, and the result is stored even when empty, so a key
		// with no row is not queried again.
		if (this.centralConfigValues.containsKey(key)) {
			return this.centralConfigValues.get(key);
		}
		String value = getCentralConfigValueFromDatabase(sqlAcc, configuration, section, tag);
		this.centralConfigValues.put(key, value);
		return value;
	}
	
	private String getCentralConfigValueFromDatabase(SQLAccess sqlAcc, String configuration, String section, String tag) throws ComoException {
		sqlAcc.compile("SELECT cnfvalc FROM cnf WHERE cnfnamc = :1 AND cnfsecc = :2 AND cnftagc = :3");
		sqlAcc.bind(0, configuration);
		sqlAcc.bind(1, section);
		sqlAcc.bind(2, tag);
		sqlAcc.execute();
		String value = "";
		if (sqlAcc.fetch()) {
			value = sqlAcc.getStringValue(0);
		}
		sqlAcc.endSelect();
		return value;
	}
	
	private void loadDBIInfo(SQLAccess acc) {
		try {
			// Ordering by dbinums within each code makes the rows of one command id reach
			// addCommand in that order, which becomes the order of its sequence.
			acc.compile("SELECT dbicodi, dbiflgi, dbitxtc FROM dbi ORDER BY dbicodi, dbinums");
			acc.execute();
			while (acc.fetch()) {
				int code = acc.getLongValue(0);
				int flags = acc.getLongValue(1);
				String text = acc.getStringValue(2);
				// system values
				switch (code) {
					case 1:
					case 2:
					case 3:
						this.dbiValues.put(code, text);
						break;
					case 4:
						// error translation: text holds the internal error code, flags the vendor specific one
						int comoError = Integer.parseInt(text);
						int vendorError = flags;
						translateError(comoError, vendorError);
						break;

					case 5:
						if (text.length() > 0) {
						}
						break;
					default:
						// Codes from 200 up name vendor types and codes 100 to 199 define
						// commands; codes whose enum lookup returns null, and codes 6 to 99 or
						// below 1, are skipped.
						if (code >= 200) {
							CMDbiDefinitions.CMDBIType type = CMDbiDefinitions.CMDBIType.getEnum(code);
							if (type != null) {
								setVendorTypeName(type, text);
							}
						} else if (code >= 100) {
							CMDbiDefinitions.CMDBICmdId id = CMDbiDefinitions.CMDBICmdId.getEnum(code);
							if (id != null) {
								addCommand( new DbCommand(id, flags, text));
							}
						}
						break;
				}
			}
		} catch (ComoException ce) {
			
		}
	}
	
	private void setVendorTypeName(CMDbiDefinitions.CMDBIType type, String vendorTypeName)
	{
		this.vendorTypeNames.put(type, vendorTypeName);
	}
	
	private void addCommand(DbCommand command) {
		// Commands sharing an id are appended to one sequence, which is created on first use and
		// keyed by that id.
		DbCommandSequence sequence = this.commands.get(command.getSequenceId());
		if (sequence == null) {
			sequence = new DbCommandSequence(command.getSequenceId());
			this.commands.put(command.getSequenceId(), sequence);
		}
		sequence.add(command);		
	}
	
	private void translateError(int comoError, int vendorError) {
		// Zero means no translation and adds nothing.
		if (comoError == 0) {
			return;
		}
		ErrorType comoErrorType = null;
		switch (comoError) 
		{
			case -5:
				comoErrorType = ErrorType.DATABASE_END_OF_DESCRIPTION;
				break;
			case 1:
				comoErrorType = ErrorType.DATABASE_ENDFETCH;
				break;
			case 1106:
				comoErrorType = ErrorType.DATABASE_TRUNCATED;
				break;
			case 1110:
				comoErrorType = ErrorType.DATABASE_LOGIN_FAILED;
				break;
			case 1111:
				comoErrorType = ErrorType.DATABASE_UNIQUENESS_VIOLATION;
				break;
			case 1112:
				comoErrorType = ErrorType.DATABASE_DISCONNECTED;
				break;
			case 1113:
				comoErrorType = ErrorType.DATABASE_LOCKED;
				break;
			case 1114:
				comoErrorType = ErrorType.DATABASE_NO_SERVER;
				break;
			case 1120:
				comoErrorType = ErrorType.DATABASE_USER_EXISTS;
				break;
			case 1121:
				comoErrorType = ErrorType.DATABASE_CANCELLED_BY_USER;
				break;
			default:
				// This unchecked exception is not caught by the ComoException handler in
				// loadDBIInfo, so it propagates out of the constructor and getInstance.
				throw new IllegalArgumentException(String.format("Cannot map error code %d in CMDb::loadDbInfo. Please contact Northwind Systems.", comoError));
		}
		if (comoErrorType != null) {
			addVendorErrorTranslation(new DbErrorTranslation(vendorError, comoErrorType));
		}
	}
	
	private void addVendorErrorTranslation(DbErrorTranslation error) {
		// A later row for a vendor code already present replaces the earlier entry, and the new
		// one goes to the end, so this method keeps each vendor code once.
		int n = this.errorTranslations.size();
		for (int i = 0; i < n; i++) {
			DbErrorTranslation translation = this.errorTranslations.get(i);
			if (translation.getVendorCode() == error.getVendorCode()) {
				this.errorTranslations.remove(i);
				break;
			}
		}
		this.errorTranslations.add(error);
	}

	/**
	 * Returns the live map, not a copy; changes made by callers affect the shared instance.
	 */
	public Map<Integer, String> getDbiValues() {
		return dbiValues;
	}

	public List<DbErrorTranslation> getErrorTranslations() {
		return errorTranslations;
	}

	public Map<CMDbiDefinitions.CMDBIType, String> getVendorTypeNames() {
		return vendorTypeNames;
	}

	public Map<CMDbiDefinitions.CMDBICmdId, DbCommandSequence> getCommands() {
		return commands;
	}

	public LagoVersion getLagoVersion() {
		return lagoVersion;
	}
}
