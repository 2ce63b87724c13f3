/*
 * Holds one logging setup: a map from category to filter level and a map from name to printer.
 * Debug binds a context to each thread and, for every message, asks it to test the category
 * filter, fill the label and hand out the printers to write to. Each new or copied context starts
 * with one printer on System.out under the default name; a new context also starts with the fixed
 * default filters. The show-uncaught-details flag is static, so it is shared by every context
 * rather than kept per instance.
 */
package com.drasalor.common.debug;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class DebugContext
{
	private String _info;
	/**
	 * Hash table for mapping categories to debug levels.<br>
	 * <p/>
	 * <table>
	 * <tr><th><code>String</code> category</th><th><code>Integer</code> debug level</th></tr>
	 * <tr><td>category1</td><td>Debug.MEDIUM</td></tr>
	 * </table>
	 */
	private final Map<String, Integer> _filters;
	/**
	 * Hash table for mapping printer names to printers.<br>
	 * <p/>
	 * <table>
	 * <tr><th><code>String</code> printer name</th><th><code>DebugPrinter</code> the default printer writes to System.out</th></tr>
	 * <tr><td>__default__</td><td>System.out</td></tr>
	 * </table>
	 */
	private final Map<String, DebugPrinter> _debugPrinters;

	/**
	 * The constructor has already added the six default categories, so setFilterLevel(level)
	 * rewrites all six to the given level. The info becomes the level's toString, e.g.
	 * "MEDIUM(2)".
	 */
	public static DebugContext valueOf(Debug.Level level) {
		if(level==null) throw new NullPointerException("Missing debug level");
		DebugContext context = new DebugContext(level.toString());
		context.setFilterLevel(level);
		return context;
	}

	private static boolean _showUncaughtDetails = false;

	/**
	 * Copies only the filters. The printers of src are not taken over; the copy gets its own fresh
	 * default printer on System.out.
	 */
	private DebugContext(DebugContext src){
		_info = src._info;
		_filters = HashMap.newHashMap(src._filters.size());
		_debugPrinters = HashMap.newHashMap(3);
		addDefaultPrinter();

		_filters.putAll(src._filters);

	}

	public DebugContext(String info){
		_info = info;
		_filters = HashMap.newHashMap(4);
		_debugPrinters = HashMap.newHashMap(3);
		addDefaultPrinter();
		resetFilters();
	}

	public DebugContext copy(){
		return new DebugContext(this);
	}

	public DebugContext copy(String info){
		DebugContext copy = this.copy();
		if(info!=null){
			copy._info = info;
		}
		return copy;
	}

	/**
	 * Closes and drops this context's printers first, then takes the same printer objects as src.
	 * Filters are merged with putAll, so categories that exist here but not in src keep their
	 * levels.
	 */
	public void assign(DebugContext src){
		removeAllDebugPrinters();
		_debugPrinters.putAll(src._debugPrinters);
		_filters.putAll(src._filters);
	}

	public String getInfo(){
		return _info;
	}

	public void resetFilters() {

		_filters.clear();
		setFilterLevel(Debug.APPLICATION, Debug.HIGH);
		setFilterLevel(Debug.HTTP, Debug.HIGH);
		setFilterLevel(Debug.FILE, Debug.HIGH);
		setFilterLevel(Debug.DATABASE, Debug.HIGH);
		setFilterLevel(Debug.SERVER, Debug.HIGH);
		setFilterLevel(Debug.PERFORMANCE, Debug.OFF);
	}

	/**
	 * True as soon as one category has a level other than OFF (0). After resetFilters it is true,
	 * since APPLICATION and four other categories are HIGH.
	 */
	public boolean isOn(){
		Set<String> s = this._filters.keySet();
		Iterator<String> iter = s.iterator();
		String key;
		Integer value;
		while(iter.hasNext()){
			key = iter.next();
			value = this._filters.get(key);
			if(value.intValue()!=Debug.Level.OFF.value){
				return true;
			}
		}
		return false;
	}

	public void setFilterLevel(String category, int level) {
		if(category==null || category.isEmpty()) throw new IllegalArgumentException("Category missing");
		_filters.put(category, level);
	}

	/**
	 * Only categories already in the map are changed; no category is added. Putting existing keys
	 * while iterating the key set does not change the HashMap's structure, so the iteration is not
	 * broken.
	 */
	public void setFilterLevel(Debug.Level level) {
		if(level==null) throw new IllegalArgumentException("Debug level missing");
		Set<String> s = this._filters.keySet();
		Iterator<String> iter = s.iterator();
		while(iter.hasNext()){
			_filters.put(iter.next(), level.value);
		}
	}

	public void setFilterLevels(DebugContext context) {
		if(context==null) throw new IllegalArgumentException("Context missing");

		_filters.putAll(context._filters);
	}

	/**
	 * Passes when the configured level is at least the asked level. With a filter of MEDIUM (2), a
	 * HIGH (1) message passes and a LOW (3) message is dropped. A category without an entry never
	 * passes.
	 */
	public boolean testFilter(String category, int level) {
		Integer val = (Integer)_filters.get(category);
		if (null == val) {
			return false;
		}
		return val >= level;
	}

	public int getFilterLevel(String category) {
		Integer val = (Integer)_filters.get(category);
		if (null == val) {
			return Debug.OFF;
		}
		return val.intValue();
	}

	public void setDebugPrinter(DebugPrinter debugPrinter) {
		if(debugPrinter==null) throw new IllegalArgumentException("Debug printer missing");
		this.removeAllDebugPrinters();
		_debugPrinters.put(debugPrinter.getName(), debugPrinter);
	}

	/**
	 * Skips the printer if one already writes to the same stream object, compared by identity. For
	 * example, a second printer on System.out is ignored even under another name. Otherwise a
	 * printer with the same name replaces the old one, and the old one is not closed.
	 */
	public void addDebugPrinter(DebugPrinter debugPrinter) {
		if(debugPrinter==null) throw new IllegalArgumentException("Debug printer missing");

		Iterator<DebugPrinter> iter = _debugPrinters.values().iterator();
		while(iter.hasNext()){
			DebugPrinter dp = iter.next();

			if(dp.getOutStream()==debugPrinter.getOutStream()){
				return;
			}
		}

		_debugPrinters.put(debugPrinter.getName(), debugPrinter);
	}

	public void addDebugPrinters(DebugContext context) {
		if(context==null) throw new IllegalArgumentException("Context missing");
		Iterator<DebugPrinter> iter = context._debugPrinters.values().iterator();
		while(iter.hasNext()){
			this.addDebugPrinter(iter.next());
		}
	}

	/**
	 * close flushes the printer but closes its stream only if that printer was built to close it.
	 */
	public void removeDebugPrinter(String name) {
		DebugPrinter dp = _debugPrinters.remove(name);
		if (null != dp) {
			dp.close();
		}
	}

	public void removeAllDebugPrinters() {
		Iterator<DebugPrinter> iter = _debugPrinters.values().iterator();
		while(iter.hasNext()){
			DebugPrinter dp = iter.next();
			dp.close();
		}
		_debugPrinters.clear();
	}

	public boolean hasDebugPrinter(String name) {
		DebugPrinter dp = _debugPrinters.get(name);
		return (null != dp);
	}

	/**
	 * The wrapper blocks remove, so printers can only leave the map through the removal methods,
	 * which close them.
	 */
	public Iterator<DebugPrinter> getPrinters() {
		final Iterator<DebugPrinter> iterator = _debugPrinters.values().iterator();
		return new Iterator<DebugPrinter>() {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}
			@Override
			public DebugPrinter next() {
				return iterator.next();
			}
			@Override
			public void remove() {
				throw new IllegalStateException("Remove not allowed here");
			}
		};
	}

	private void addDefaultPrinter() {
		_debugPrinters.put(DebugPrinter.DEFAULT_PRINTER_NAME, new DebugPrinter(DebugPrinter.DEFAULT_PRINTER_NAME, System.out));
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("[DebugContext: ")
			.append("[info=").append(_info)
			.append(", filters=").append(_filters)
			.append(", debugPrinters=").append(_debugPrinters)
			.append(']');
		return sb.toString();
	}

    public static boolean isShowUncaughtDetails() {
    	return _showUncaughtDetails;
    }
    
    public static void setShowUncaughtDetails(boolean doShowUncaughtDetails) {
    	_showUncaughtDetails = doShowUncaughtDetails;
    }

}
