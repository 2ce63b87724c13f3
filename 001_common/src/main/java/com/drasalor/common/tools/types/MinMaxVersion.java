package com.drasalor.common.tools.types;

import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.misc.LagoVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to parse the internal string representation of a min and max version.
 * This is a collection of static functions.
 *
 */
public class MinMaxVersion
{
	/**
	 * Equals INTERNAL_SEPERATOR followed by the space that toString writes between the two pairs.
	 */
	public static final String seperator = ", ";

	private static final String INTERNAL_SEPERATOR = ",";
	private static final String KEY_VALUE_SEPERATOR = ":";

	/**
	 * Creates the string for a minimum and maximum LagoVersion. Using this function ensures an
	 * appropriate format that can be parsed again.
	 *
	 * @param minVersion
	 * @param maxVersion
	 * @return String
	 */
	public static String toString(final LagoVersion minVersion,
		final LagoVersion maxVersion)
	{
		SafeGuard.notNull(minVersion, "parameter may not be null");
		SafeGuard.notNull(maxVersion, "parameter may not be null");
		// Produces "min:<min>, max:<max>", which preProcessVersionString splits first on ',' and
		// then on ':'.
		return "min" + KEY_VALUE_SEPERATOR +
			minVersion.toString() + INTERNAL_SEPERATOR + " " + "max" + KEY_VALUE_SEPERATOR +
			maxVersion.toString();
	}

	/**
	 * Static helper function that extracts the minimum and maximum version of a string list.
	 * The string list should have been created by the "toString" function as it is parsed with
	 * the same expectation. In consequence minimum and maximum version will always be used with a
	 * key of either "min" or "max".
	 *
	 * <pre>
	 * For example:
	 * min:3.1.0.0, max:25.0.0.0
	 * or
	 * min:3.1.0.0, max:0.0.0.0
	 * </pre>
	 *
	 * @param strVersions string list containing the internal notation of version on string basis
	 *
	 * @return Map with the found versions, map might be empty and never be null
	 */
	private static Map<String, LagoVersion> preProcessVersionString(final String strVersions)
	{
		// Initialize only
		Map<String, LagoVersion> oMapVersion = new HashMap<>();

		if (null != strVersions)
		{
			// Remove whitespaces and split by version delimiter
			String[] strTempValues = strVersions.trim().split(INTERNAL_SEPERATOR);
			for (String strCurrentValue : strTempValues)
			{
				// Remove leading and trailing whitespaces
				strCurrentValue = strCurrentValue.trim();
				// Split the current value by the key/value delimiter ':'
				if (strCurrentValue.contains(KEY_VALUE_SEPERATOR))
				{
					String[] strTempPairs = strCurrentValue.split(KEY_VALUE_SEPERATOR);
					if (2 == strTempPairs.length)
					{
						oMapVersion.put(strTempPairs[0].trim().toLowerCase(),
							LagoVersion.create(strTempPairs[1].trim()));
					}
				}
			}
		}
		return oMapVersion;
	}

	public static LagoVersion getMinVersion(final String versionString)
	{
		Map<String, LagoVersion> preProcessVersionString = preProcessVersionString(versionString);

		if (preProcessVersionString.containsKey("min"))
		{
			return preProcessVersionString.get("min");
		}
		else
		{
			// A missing entry yields the version -1.-1.-1.-1 instead of null. A null or empty
			// string gives this value for both ends.
			return new LagoVersion(-1, -1, -1, -1);
		}
	}

	public static LagoVersion getMaxVersion(final String versionString)
	{
		Map<String, LagoVersion> preProcessVersionString = preProcessVersionString(versionString);

		if (preProcessVersionString.containsKey("max"))
		{
			return preProcessVersionString.get("max");
		}
		else
		{
			return new LagoVersion(-1, -1, -1, -1);
		}
	}

}
