package com.drasalor.common.tools.types;

import com.drasalor.common.tools.collections.Function;
import com.drasalor.common.tools.collections.Lists;
import com.drasalor.common.tools.config.ConfigTool;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.imptools.ImpSpecialChar;
import com.drasalor.common.tools.misc.ArrayTools;
import com.drasalor.common.tools.misc.CollectionTools;
import com.drasalor.common.tools.misc.NumberTools;
import com.drasalor.common.tools.misc.StringTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wrapper class around {@link Properties}, providing additional convenience features.
 * <p>
 * Avoids string tokenizing; holds lists directly as such, serializing them with a configurable separator string.
 */
public class CMProperties extends Properties implements Iterable<String> {

    private static final long serialVersionUID = 6670527421336835376L;

    private static final String DEFAULT_LIST_SEPARATOR = ",";

    /**
     * Interpretiert die Strings in <code>args</code> als Java-Programm-Argumente.
     * <p>
     * Aus
     *
     * <pre>
     * -a foo -b -bar --x foo-bar -y "foo -a -bar"
     * </pre>
     *
     * entsteht
     *
     * <pre>
     * a=foo b=true bar=true x=foo-bar y="foo -a -bar"
     * </pre>
     */
    public static CMProperties fromArgs(final String[] args) {
        // Covers the whole array. A null array throws NullPointerException.
        return fromArgs(args, 0, args.length);
    }

    /**
     * Interpretiert die Strings ab <code>fromIndex</code> incl. bis <code>toIndex</code> excl. in <code>args</code> als
     * Java-Programm-Argumente.
     * <p>
     * Aus
     *
     * <pre>
     * -a foo -b -bar --x foo-bar -y "foo -a -bar"
     * </pre>
     *
     * entsteht
     *
     * <pre>
     * a=foo b=true bar=true x=foo-bar y="foo -a -bar"
     * </pre>
     */
    public static CMProperties fromArgs(final String[] args, final int fromIndex, final int toIndex) {
        CMProperties properties = new CMProperties();
        String key = null;
        // key holds the last option still waiting for a value. Each value consumes it.
        for (int i = fromIndex; i < toIndex; i++) {
            String arg = args[i];
            // Empty arguments are skipped without consuming a pending key.
            if (arg.isEmpty()) {
                continue;
            }
            if (arg.charAt(0) == '-') {
                int beginIndex = 1;
                if ((arg.length() > 1) && (arg.charAt(1) == '-')) {
                    beginIndex = 2; // allow --foo
                }
                String temp = arg.substring(beginIndex);
                // A bare "-" or "--" is taken literally as the value of a pending option. Without
                // a pending option it is rejected.
                if (temp.isEmpty()) {
                    if (key == null) {
                        throw new IllegalArgumentException("Invalid key: " + arg);
                    }
                    properties.setProperty(key, arg); // allow - or -- as a value
                    key = null;
                } else {
                    key = temp;
                    properties.setBool(key, true); // assume it's a switch argument,
                    // possibly overwritten by the next same parameter
                }
            } else {
                // A value needs a preceding option, so a leading value or two values in a row ("-a
                // x y") throws.
                if (key == null) {
                    throw new IllegalArgumentException("Unexpected value: " + arg);
                }
                // Removes only one pair of enclosing quotes. A lone '"' (length 1) is kept as a
                // value.
                if ((arg.length() > 1) && (arg.charAt(0) == '"') && (arg.charAt(arg.length() - 1) == '"')) {
                    arg = arg.substring(1, arg.length() - 1);
                }
                properties.setProperty(key, arg);
                key = null;
            }
        }
        return properties;
    }

    public static CMProperties of(final String... keyValueArr) {
        CMProperties properties = new CMProperties();
        properties.addPropertyArray(keyValueArr);
        return properties;
    }

    public CMProperties() {
        super();
    }

    public CMProperties(final CMProperties that) {
        putAll(that);
    }

    /**
     * Only the entries held directly by that are copied; its defaults are not.
     */
    public CMProperties(final Properties that) {
        putAll(that);
    }

    @Override
    public synchronized Object clone() {
        return new CMProperties(this);
    }

    // ---------- INTEGER ----------

    public int getInt(final String key) {
        return getInt(key, 0);
    }

    public int getInt(final String key, final int defaultValue) {
        return ConfigTool.readInt(getProperty(key), defaultValue);
    }

    public void setInt(final String key, final int value) {
        setProperty(key, ConfigTool.getString(value));
    }

    // ---------- BOOLEAN ----------

    public boolean getBool(final String key) {
        return getBool(key, false);
    }

    public boolean getBool(final String key, final boolean defaultValue) {
        return ConfigTool.readBool(getProperty(key), defaultValue);
    }

    public void setBool(final String key, final boolean value) {
        setProperty(key, ConfigTool.getString(value));
    }

    // ---------- DOUBLE ----------

    public double getDouble(final String key) {
        return getDouble(key, 0D);
    }

    public double getDouble(final String key, final double defaultValue) {
        return NumberTools.parseDouble(getProperty(key), defaultValue);
    }

    // ---------- STRING ----------

    /**
     * @return the value of property identified by <code>key</code> if it exists, or <code>null</code> otherwise.
     *         A non-empty return value will be trimmed.
     */
    @Override
    public String getProperty(final String key) {
        // Trimming happens on read only; the stored value keeps its whitespace.
        String result = super.getProperty(key);
        return StringTools.isEmpty(result) ? result : result.trim();
    }

    /**
     * Von <code>getProperty</code> unterscheidet sich diese Methode dadurch, dass sie beim Fehlen des jeweiligen
     * Property-Werts eine <code>ComoException</code> wirft.
     */
    public String getRequiredProperty(final String key) throws ComoException {
        String value = getProperty(key);
        // An empty value counts as missing, just like an absent key.
        if (StringTools.isEmpty(value)) {
            throw new ComoException("Required property missing from configuration: " + key, ErrorType.CONFIGURATION_ERROR);
        }
        return value;
    }

    /**
     * Wie {@link #getRequiredProperty}, liefert den Property-Wert aber als <code>int</code>-Wert.
     */
    public int getRequiredInt(final String key) throws ComoException {
        // The key is guaranteed present here; 0 is only ConfigTool's fallback value.
        return ConfigTool.readInt(getRequiredProperty(key), 0);
    }

    /**
     * Wie {@link #getRequiredProperty}, liefert den Property-Wert aber als <code>boolean</code>-Wert.
     */
    public boolean getRequiredBool(final String key) throws ComoException {
        return ConfigTool.readBool(getRequiredProperty(key), false);
    }

    public void addPropertyArray(final String[] keyValueArr) {
        // Reads alternating key/value pairs; a trailing odd element is ignored. A null key or
        // value is rejected by the underlying Hashtable.
        for (int i = 1; i < keyValueArr.length; i += 2) {
            setProperty(keyValueArr[i - 1], keyValueArr[i]);
        }
    }

    public String[] toPropertyArray() {
        List<String> list = new ArrayList<String>();
        // propertyNames also lists keys that come from defaults, in no defined order.
        Enumeration<?> iter = propertyNames();
        while (iter.hasMoreElements()) {
            String key = (String) iter.nextElement();
            String value = getProperty(key, "");
            list.add(key);
            list.add(value);
        }
        return list.toArray(new String[list.size()]);
    }

    // ---------- LIST ----------

    public List<String> getList(final String key) {
        return getList(key, DEFAULT_LIST_SEPARATOR);
    }

    /**
     * Note: Behaviour may be unintended for <strong>empty</strong> Strings which are separated by repetitive separators.
     * <br>
     * To prevent this use {@link #getList(String, String, boolean)} with <b>true</b> as the parameter 'returnEmpty'
     */
    public List<String> getList(final String key, final String separator) {
        // A missing key is read as "". The returned list is fixed-size, so add and remove throw
        // UnsupportedOperationException.
        String value = getProperty(key, "");
        String[] arr = StringTools.stringToArray(value, separator);
        return java.util.Arrays.asList(arr);
    }

    /**
     * Return an empty array entry, if the key does not exist or is an empty String
     */
    public List<String> getList(final String key, final String separator, final boolean returnEmpty) {
        String value = getProperty(key, "");
        if (returnEmpty) {
            // split takes a regex, so separators such as "." or "|" must be escaped. Inner empty
            // entries are kept: "a,,b" gives [a, "", b]. Trailing empty entries are dropped.
            String[] arr = value.split(separator);
            return java.util.Arrays.asList(arr);
        }
        final String[] arr = StringTools.stringToArray(value, separator);
        return java.util.Arrays.asList(arr);
    }

    public void setList(final String key, final List<?> list) {
        setList(key, list, DEFAULT_LIST_SEPARATOR);
    }

    public void setList(final String key, final List<?> list, final String separator) {
        // Each element goes through String.valueOf, so null becomes "null". Nothing is escaped, so
        // an element containing the separator splits into several entries on read.
        String[] arr = Lists.transform(list, new Function<Object, String>() {

            @Override
            public String apply(final Object in) {
                return String.valueOf(in);
            }
        }).toArray(new String[list.size()]);
        String value = StringTools.stringArrayToString(arr, "", separator);
        setProperty(key, value);
    }

    // ---------- MAP ----------

    /**
     * Liest einen Map-String aus einer property
     *
     * @param key Identifikation der property
     * @return Eine {@link Map} mit den enthaltenen Elementen (String => String)
     */
    public Map<String, String> getMap(final String key) {
        return getMap(key, DEFAULT_LIST_SEPARATOR);
    }

    /**
     * Liest einen Map-String aus einer property
     *
     * @param key       Identifikation der property
     * @param separator Trennzeichen zwischen einzelnen Values in der Map
     * @return Eine {@link Map} mit den enthaltenen Elementen (String => String)
     */
    public Map<String, String> getMap(final String key, final String separator) {
        List<String> list = getList(key, separator);
        Map<String, String> map = new HashMap<String, String>();
        int n = list.size();
        // Elements pair up as key, value. An odd last element is ignored, and a duplicate key
        // keeps its last value.
        for (int i = 1; i < n; i += 2) {
            map.put(list.get(i - 1), list.get(i));
        }
        return map;
    }

    /**
     * Liest einen Map-String aus einer property, an dieser Stelle liegt eventuell kein gültiger Key Value Paar, wird diese
     * mit einem leeren String hinzugefügt ("")
     *
     * @param returnEmpty Wenn <b>true</b> werden auch die '';;'' auf dem String angewendet und daraus ein key/value erzeugt
     * @return Eine {@link Map} mit den enthaltenen Elementen (String => String)
     */
    public Map<String, String> getMap(final String key, final String separator, final boolean returnEmpty) {
        // With returnEmpty, empty entries take part in pairing: "a,,b,c" gives {a="", b="c"}.
        List<String> list = getList(key, separator, returnEmpty);
        Map<String, String> map = new HashMap<String, String>();
        int n = list.size();
        for (int i = 1; i < n; i += 2) {
            map.put(list.get(i - 1), list.get(i));
        }
        return map;
    }

    /**
     * Setzt eine {@link Map} von String => String unter Verwendung des standard Key Value Separators (,)
     *
     * @param key Identifikation der property
     * @param map Die {@link Map} mit den zu setzenden Daten (String => String)
     */
    public void setMap(final String key, final Map<String, String> map) {
        setMap(key, map, DEFAULT_LIST_SEPARATOR);
    }

    /**
     * Setzt eine {@link Map} von String => String
     *
     * @param key       Identifikation der property
     * @param map       Die {@link Map} mit den zu setzenden Daten (String => String)
     * @param separator Trennzeichen zwischen einzelnen Values in der Map
     */
    public void setMap(final String key, final Map<String, String> map, final String separator) {
        // Keys and values are joined alternately with the same separator, so neither may contain
        // it.
        List<String> list = new ArrayList<String>(map.size() * 2);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            list.add(StringTools.valueOf(entry.getKey()));
            list.add(StringTools.valueOf(entry.getValue()));
        }
        setList(key, list, separator);
    }

    // ---------- INTEGER LIST ----------

    public List<Integer> getIntList(final String key) {
        return getIntList(key, DEFAULT_LIST_SEPARATOR);
    }

    public List<Integer> getIntList(final String key, final String separator) {
        List<Integer> list = new ArrayList<Integer>();
        for (String str : getList(key, separator)) {
            list.add(Integer.valueOf(NumberTools.parseInt(str)));
        }
        return list;
    }

    public void setIntList(final String key, final List<Integer> list) {
        setIntList(key, list, DEFAULT_LIST_SEPARATOR);
    }

    public void setIntList(final String key, final List<Integer> list, final String separator) {
        setList(key, list, separator);
    }

    // ---------- INTEGER ARRAY ----------

    public int[] getIntArray(final String key) {
        return getIntArray(key, DEFAULT_LIST_SEPARATOR);
    }

    public int[] getIntArray(final String key, final String separator) {
        return ArrayTools.toIntArray(getIntList(key, separator));
    }

    public void setIntArray(final String key, final int[] arr) {
        setIntArray(key, arr, DEFAULT_LIST_SEPARATOR);
    }

    public void setIntArray(final String key, final int[] arr, final String separator) {
        setIntList(key, CollectionTools.intArrayToIntegerList(arr), separator);
    }

    // ---------- CHARACTER ----------

    public char getChar(final String key) throws ComoException {
        // The default character is also passed through ImpSpecialChar.stringToChar, like a
        // configured value.
        return getChar(key, (char) 0);
    }

    /**
     * Liest ein Zeichen aus einem Wert in der Konfiguration. Dabei wird entweder das Zeichen an sich verwendet, oder falls
     * das {@link ImpSpecialChar} Makro verwendet wird, das dahinterliegende Zeichen aufgefundne
     *
     * @param key          Identifikation der property
     * @param defaultValue Defaultwert, wenn keiner gesetzte wurde
     * @return Das gesuchte Zeichen
     * @throws ComoException
     */
    public char getChar(final String key, final char defaultValue) throws ComoException {
        String str = getProperty(key, Character.toString(defaultValue));
        return ImpSpecialChar.stringToChar(str);
    }

    // --------- GROUPS --------

    @Override
    public Iterator<String> iterator() {
        // Iterates a snapshot of the names, defaults included, so later changes do not show. A
        // non-String key makes propertyNames throw ClassCastException.
        return java.util.Collections.list((Enumeration<String>) propertyNames()).iterator();
    }

    // TODO: allow keys to contain groups in more than one location, e.g. 'foo.bar[baz1].pin',
    // 'foo[baz2].smile' - probably excluding leaf keys, e.g. 'foo[bar].pin[baz2]' (which will remain
    // undetected)
    /**
     * Extracts property groups with keys starting with <code>prefix</code>. A <b>group</b> is identified by a name between
     * square brackets like here: <code>"prefix[foo]"</code> - this property belongs to the group named
     * <b>foo</b>.
     * <p>
     * So with this <code>CMProperties</code> holding
     *
     * <pre>
     * prefix[foo].a = a
     * prefix[foo].b = b
     * prefix[foo].c = c
     * prefix[bar].a = x
     * prefix[bar].b = y
     * prefix.z = z
     * other.0 = null
     * </pre>
     *
     * this method witll return a map consisting of two sub-CMPropertieses:
     * <ul>
     * <li>"foo" mapped to <code>new CMPropertyes { a = a, b = b, c = c }</code>
     * <li>"bar" mapped to <code>new CMPropertyes { a = x, b = y }</code>
     * </ul>
     * , but without the non-matching properties "prefix.z" (missing index) and "other.0" (different namespace)
     * <p>
     * Note that returned keys belonging to group properties are stripped off their group prefix, so e.g. with
     * <code>prefix = "prefix"</code>, property name "prefix[foo].a" will be converted to just "a".
     * <p>
     * As of now, only <b>one level</b> of grouping is supported.
     *
     * @param prefix All property keys starting with this string are considered; group identifiers are expected to directly
     *               follow this prefix.
     */
    public Map<String, CMProperties> getGroups(final String prefix) {
        // The group part is greedy: "prefix[foo].x.y" gives group "foo" and key "x.y".
        // "prefix[a].b[c].d" gives group "a].b[c" and key "d". An empty name, as in "prefix[].a",
        // is accepted.
        Pattern pattern = Pattern.compile(Pattern.quote(prefix) + "\\[(.*)\\]\\.(.+)");
        Map<String, CMProperties> groups = new HashMap<String, CMProperties>();
        for (String key : this) {
            Matcher matcher = pattern.matcher(key);
            if (matcher.matches()) {
                String groupName = matcher.group(1);
                String partKey = matcher.group(2);
                CMProperties group = groups.get(groupName);
                if (group == null) {
                    group = new CMProperties();
                    groups.put(groupName, group);
                }
                // The stored value is trimmed, since it is read through getProperty.
                group.setProperty(partKey, getProperty(key));
            }
        }
        return groups;
    }

    public CMProperties getGroup(final String prefix, final String name) {
        // Rebuilds every group on each call. Returns null if no group has that name.
        return getGroups(prefix).get(name);
    }

}
