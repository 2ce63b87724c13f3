package com.drasalor.common.debug;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Debugging simplified
 * <p>
 * There is only one debug class for your entire application. It can be controlled
 * by using categories and levels. For printing use Debug.println("hallo welt", Debug.APPLICATION, Debug.LOW)
 * for printing an info then Debug.println("Oops, something happened", Debug.APPLICATION, Debug.HIGH) for
 * printing an error.
 * </p>
 * <p>
 * For tracing you can use Debug.enter() and Debug.leave() if debug output and tracing are turned on.
 * </p>
 * <p>
 * You can add additional categories by simply add a constant to the class. It's not necessary to define
 * one if you use the DEFAULT settings.
 * </p>
 * <p>
 * Initial settings of Debug. 
 * <pre>
 * <code>
 *
 *   DEFAULT value
 *   ------------------------------------------------------------------------------------
 *   Initial Status           : OFF
 *   Filter APPLICATION       : HIGH
 *   Filter FILE              : HIGH
 *   Filter DATABASE          : HIGH
 *   Filter HTTP              : HIGH
 *   Filter SERVER            : HIGH
 *   Filter Performance       : OFF
 *   PrintStream(s)           : System.out
 *   Show Uncaught Details    : NO
 *   Time Stamp               : YES
 * </code>
 * </pre>
 * </p>
 * <p>
 * By default all logs are send to System.out but can be redirected to file, socket, etc. by replacing the
 * PrintStream.
 * </p>
 * <p>
 * Last but not least this class is thread safe except the user is working with contexts. But this does not
 * influence the normal behavior.
 * </p>
 * **/
public class Debug
{   
	/**
	 * Defines the level as it can set by tester or dev
	 */
	public static final int UNKNOWN = -1;

	/**
	 * Defines the level as it can set by tester or dev
	 */
	public static final int OFF = 0;

	/**
	 * Defines the level as it can set by tester or dev
	 */
	public static final int HIGH = 1;

	/**
	 * Defines the level as it can set by tester or dev
	 */
	public static final int MEDIUM = 2;

	/**
	 * Defines the level as it can set by tester or dev
	 */
	public static final int LOW = 3;

	/**
	 * Maps the int level constants to names for labels. Values outside UNKNOWN..LOW render as "???
	 * (n)" instead of throwing, so a bad level never breaks logging.
	 */
	public static String levelAsString(int levelValue){
		switch(levelValue){
			case Debug.UNKNOWN: return "UNKNOWN";
			case Debug.OFF: return "OFF";
			case Debug.HIGH: return "HIGH";
			case Debug.MEDIUM: return "MEDIUM";
			case Debug.LOW: return "LOW";
			default: return "??? ("+levelValue+")";
		}
	}

	/**
	 *
	 * Debug levels are used to define, what part of you tracing/logging are active or not.
	 *
	 * **/
	public final static class Level {
		public final static Level OFF= new Level(0, "OFF");
		public final static Level HIGH = new Level(1, "HIGH");
		public final static Level MEDIUM = new Level(2, "MEDIUM");
		public final static Level LOW = new Level(3, "LOW");

		/**
		 * Kept in ascending value order, OFF(0) to LOW(3). Both valueOf lookups scan this array,
		 * so a level missing here cannot be looked up.
		 */
		private final static Level[] levels = new Level[] {
				Level.OFF,
				Level.HIGH,
				Level.MEDIUM,
				Level.LOW
		};


		public final int value;
		public final String name;

		/**
		 *
		 * Returns all debug levels at once as an array
		 *
		 * @return all debug levels
		 *
		 * **/
		public static Level[] getLevels(){
			// Returns a copy so callers cannot reorder or overwrite the shared lookup array.
			return Arrays.copyOf(Level.levels, Level.levels.length);
		}

		/**
		 *
		 * Returns level as enum by integer value
		 *
		 * @param value integer definition of a log level
		 * @throws IllegalArgumentException in case the value is not known
		 * @return the level as enum
		 *
		 * **/
		public static Level valueOf(int value) throws IllegalArgumentException {
			Level l = null;
			for(int i=0; i<Level.levels.length; i++){
				if(Level.levels[i].value==value){
					l = Level.levels[i];
					break;
				}
			}
			if(l!=null){
				return l;
			}else{
				throw new IllegalArgumentException("Unknown debug level: "+value);
			}
		}

		/**
		 *
		 * Returns level as enum by name as string. In case the given level is null, value
		 * of LEVEL.OFF value is returned. In any other not supported case an IllegalArgumentException
		 * is thrown.
		 *
		 * @param value name of level eg HIGH, MEDIUM, LOW
		 * @throws IllegalArgumentException in case the value is not known
		 * @return the level as enum
		 *
		 * **/
		public static Level valueOf(String value) throws IllegalArgumentException {
			// Null is treated as OFF rather than rejected. Names are matched ignoring case, so
			// "medium" resolves to MEDIUM.
			Level l = null;
			if(value==null){
				l = Level.OFF;
			}else{
				for(int i=0; i<Level.levels.length; i++){
					if(Level.levels[i].name.equalsIgnoreCase(value)){
						l = Level.levels[i];
						break;
					}
				}
			}
			if(l!=null){
				return l;
			}else{
				throw new IllegalArgumentException("Unknown debug level: "+value);
			}
		}

		/**
		 *
		 * String representation of transfer object in form [Level name]([Level value]).
		 *
		 * @return String representation of transfer object
		 *
		 * **/
		@Override
		public String toString(){
			return this.name+"("+this.value+")";
		}

		/**
		 * The constructor is private, so the four constants are the only instances and can be
		 * compared by reference.
		 */
		private Level(int value, String name){
			this.value = value;
			this.name = name;
		}

	}

	/**
	 * Type to used to log message based on channel defintion
	 */
    public static final String APPLICATION = "APPLICATION";

	/**
	 * Type to used to log message based on channel defintion
	 */
    public static final String DATABASE = "DATABASE";

	/**
	 * Type to used to log message based on channel defintion
	 */
    public static final String FILE = "FILE";

	/**
	 * Type to used to log message based on channel defintion
	 */
    public static final String HTTP = "HTTP";

	/**
	 * Type to used to log message based on channel defintion
	 */
    public static final String SERVER = "SERVER";

	/**
	 * Type to used to log message based on channel defintion
	 */
    public static final String PERFORMANCE = "PERFORMANCE";

	/**
	 * Type to used to log message based on channel defintion
	 */
    public static final String TYPE_ERROR = "ERR";

	/**
	 * Type to used to log message based on channel defintion
	 */
    public static final String TYPE_LOG = "LOG";

	/**
	 * Type to used to log message based on channel defintion
	 */
	public static final String TYPE_TRACE = "TRC";

	/**
	 * Type to used to log message based on channel defintion
	 */
	public static final String TYPE_INFO = "INF";

	/**
	 * Switch to control the debug output.
	 */
    private static boolean _doOutput = false;
    private static boolean _doNewLine = true;

	/**
	 * Current context is bound to thread. Debug stuff is sent to printer defined in
	 * context. By default the system out is defined as printer. If the context is not
	 * set before, the default context is returned.
	 */
    private static final DebugContext _defaultContext = new DebugContext("default");
    /**
     * A thread that never called setCurrentContext gets the single shared default context. Filter
     * or printer changes made on such a thread therefore apply to every other such thread.
     */
    private static final ThreadLocal<DebugContext> _contexts = new ThreadLocal<DebugContext>() {
        @Override
		protected DebugContext initialValue() {
            return Debug._defaultContext;
        }
    };

	/**
	 * Used for formating time stamps
	 */
    private static final DateFormat _timestampFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS z", Locale.ENGLISH);

    /**
     * Binds the context to the calling thread only. Other threads keep their own context or the
     * default one.
     */
    public static void setCurrentContext(DebugContext context){
		_contexts.set(context);
	}

	/**
	 * Returns the context that was bound. After removal, this thread falls back to the shared
	 * default context on its next access.
	 */
	public static DebugContext removeCurrentContext(){
		DebugContext context = _contexts.get();
		_contexts.remove();
		return context;
	}

	private static DebugContext getCurrentContext(){
		return _contexts.get();
	}

	/**
	 *
	 * Sets debug level for category. In case a category is already
	 * exists is will be overwritten without check.
	 *
	 * <table>
	 * <tr><td>dev_hard      </td><td>System monkey stuff</td></tr>
	 * <tr><td>communication </td><td>Com with foreign systems</td></tr>
	 * <tr><td>application   </td><td>Main this</td></tr>
	 * </table>
	 *
	 * Set filter[customer] = Debug.MEDIUM;
	 * Every debug log with a level less than Debug.MEDIUM is
	 * sent to electronic nirvana.
	 *
	 * @param category typical application parts/technical aspect
	 * @param level integer level
	 * @throws IllegalArgumentException
	 *
	 * */
    public static synchronized void setFilter(String category, int level){
    	// Changes only the current thread's context, or the shared default context if none is
    	// bound.
    	DebugContext currContext = getCurrentContext();
    	currContext.setFilterLevel(category, level);
    }

    /**
     * Only categories already present in the context are changed; no new category is added.
     */
    public static synchronized void setFilter(Level level){
    	DebugContext currContext = Debug.getCurrentContext();
    	currContext.setFilterLevel(level);
    }

    public static synchronized void setFilters(DebugContext context){
    	DebugContext currContext = Debug.getCurrentContext();
    	currContext.setFilterLevels(context);
    }

    public static synchronized void resetFilters(){
    	getCurrentContext().resetFilters();
    }
	
	/**
	 * 
	 * Test the filter for given category and level
	 * 
	 * @param category typical application parts/technical aspect
	 * @param level the desired filter level
	 * @return false if debug output is off or the category is not defined,
	 *         else true if filter level is >= level 
	 * 
	 * **/
    public static synchronized boolean testFilter(String category, int level)
    {
        // The global switch is checked first, so even a passing filter prints nothing while output
        // is off.
        if (!_doOutput)
            return false;
        
        return getCurrentContext().testFilter(category, level);
    }

	/**
	 * Returns the filter level of the category.
	 *
	 * @param category category of the filter
	 * @return the filter level or OFF if the category is not defined
	 */
    public static synchronized int getFilterLevel(String category){
    	return getCurrentContext().getFilterLevel(category);
    }
    
    /**
	 * Replaces all printers by a default printer for the given stream.
	 *
	 * @param outStream output stream
	 */
    public static void setOutputStream(PrintStream outStream){
        // Every existing printer is closed and dropped first. The new default printer does not own
        // the stream, so closing it later only flushes.
        getCurrentContext().setDebugPrinter(new DebugPrinter(DebugPrinter.DEFAULT_PRINTER_NAME, outStream));
    }
    
    /**
	 * Replaces all printers by the given printer.
	 *
	 * @param printer new printer
	 */
    public static synchronized void setDebugPrinter(DebugPrinter printer){
    	getCurrentContext().setDebugPrinter(printer);
    }
    
    /**
	 * Adds a printer. 
	 *
	 * @param printer new printer
	 */
    public static synchronized void addDebugPrinter(DebugPrinter printer){
    	getCurrentContext().addDebugPrinter(printer);
    }
    
    /**
	 * Adds the printers of the given context. 
	 *
	 * @param context context holding the printers
	 */
    public static void addDebugPrinters(DebugContext context){
    	getCurrentContext().addDebugPrinters(context);
    }
    
    /**
	 * Removes the printer by name.
	 *
	 * @param name printer name
	 */
    public static synchronized void removeDebugPrinter(String name){
    	getCurrentContext().removeDebugPrinter(name);
    }
    
    /**
	 * Removes all printers.
	 *
	 */
    public static synchronized void removeAllDebugPrinters(){
    	getCurrentContext().removeAllDebugPrinters();
    }
        
    /**
     * Unsets the flag 'show uncaught details'.
     */
    public static synchronized void unsetShowUncaughtDetails(){
    	getCurrentContext();
    	// This flag is static in DebugContext, so it is shared by all contexts and threads.
    	DebugContext.setShowUncaughtDetails(false);
    }
    
    /**
     * Sets the flag 'show uncaught details'.
     */
    public static synchronized void setShowUncaughtDetails(){
    	getCurrentContext();
    	DebugContext.setShowUncaughtDetails(true);
    }
    
    public static synchronized boolean isShowUncaughtDetails(){
    	getCurrentContext();
    	return DebugContext.isShowUncaughtDetails();
    }

    /**
     * Turns debug on.
     * 
     * @see #off()
     */
    public static void on() {
        // Unlike the filters, this switch is global across all threads and contexts.
        _doOutput = true;
    }
    
    /**
     * Turns debug off.
     * 
     * @see #on()
     */
    public static void off() {
        _doOutput = false;
    }

    /**
     * 
     * Query if debug output is turned on
     * 
     * @return true is on else off
     * 
     * **/
    public static boolean isOn() {
        return _doOutput;
    }

	/**
	 * True if any category in the current context has a level other than OFF. This does not look
	 * at the global on/off switch.
	 */
	public static boolean isContextOn() {
		return getCurrentContext().isOn();
	}

	/**
     * Prints <code>message</code> using a line separator at the end.
     * 
     * @param message
     *            a message to print
     * 
     * @see #println(String, String)
     */
    public static void println(String message){
    	Debug.println(message, null);
    }
    
    /**
     * Prints the combination of <code>category</code> and  
     * <code>message</code>.
     * 
     * This method prepends the message with a label. If the 
     * <code>category</code> is <code>null</code> the label contains
     * no category part.
     * 
     * @param message a message to print
     * @param category category of message
     * 
     *
     */
    public static void println(String message, String category) {
        if (_doOutput) {
            StringBuilder sb = new StringBuilder();
            // A label is written only at the start of a line. After print(...) left a line open,
            // the text continues that line without a new label.
            if(Debug._doNewLine){
            	// Level -1 makes the label show "[UNKNOWN]" as the message level.
            	Debug.printLabel(sb, category, -1, null);
            }
            sb.append(message);
            sendToPrinters(sb.toString(), true);
            // The line is now closed, so the next output starts with a fresh label.
            _doNewLine = true;
        }
    }

	/**
	 * Print message with the label.
	 * @param message Debug message
	 * @param category Category which need to be used for logging.
	 * @param level Level on which channel is defined
	 * @param type Type of message
	 */
	public static synchronized void printlnTypedSynchronized(String message, String category, int level, String type){
		if (_doOutput) {
			StringBuilder sb = new StringBuilder();
			if(Debug._doNewLine){
				Debug.printLabel(sb, category, level, type);
			}
			sb.append(message);
			sendToPrinters(sb.toString(), true);
			_doNewLine = true;
		}
	}
	
	/**
	 * Prints given <code>message</code> to registered output streams.
	 * 
	 * It adds no line separator at the end.
	 * 
	 * @param message a message
	 * 
	 * @see #print(String, String)
	 */
    public static void print(String message){
    	Debug.print(message, null);
    }
    
    /**
     * Prints the combination of <code>category</code> and
     * <code>message</code>.
     * 
     * Compare commenting of method {@link #println(String, String) println}
     * for informations about output format.
     * 
     * @param message a message to print
     * @param category category of message
     * 
     * @see #println(String, String)
     * @see #print(String)
     * 
     *
     */
    public static void print(String message, String category) {
        if (_doOutput) {
        	StringBuilder sb = new StringBuilder();
        	if(Debug._doNewLine){
        		Debug.printLabel(sb, category, -1, null);
        	}
        	sb.append(message);
            sendToPrinters(sb.toString(), false);
            // The line is left open, so a following print or println appends to it without a
            // label.
            _doNewLine = false;
        }
    }

	/**
	 * Prints the combination of <code>category</code> and
	 * <code>message</code>.
	 *
	 * Compare commenting of method {@link #println(String, String) println}
	 * for informations about output format.
	 *
	 * @param message a message to print
	 * @param type type of message simple text can be stored (DEV, SEC, ...)
	 */
	public static void printTyped(String message, String category, String type) {
		if (_doOutput) {
			StringBuilder sb = new StringBuilder();
			if(Debug._doNewLine){
				Debug.printLabel(sb, category, -1, type);
			}
			sb.append(message);
			sendToPrinters(sb.toString(), false);
			_doNewLine = false;
		}
	}
	
	public static void print(Throwable e){
		// Prints only while output is on, and labels only at the start of a line; error(Throwable)
		// prints and labels unconditionally.
		printError(e, false);
	}
      
    public static void print(Throwable e, String category) 
    {
		if (_doOutput)
		{
			StringBuilder sb = new StringBuilder();
			// Always labelled, even inside an open line. The stack trace text ends with a line
			// separator, so the line counts as closed afterwards.
			Debug.printLabel(sb, category, -1, null).append(Debug.stackTraceAsString(e));
			sendToPrinters(sb.toString(), false);
			_doNewLine = true;
		}		
    }

	public static void printTyped(Throwable e, String category, String type)
	{
		if (_doOutput)
		{
			StringBuilder sb = new StringBuilder();
			Debug.printLabel(sb, category, -1, type).append(Debug.stackTraceAsString(e));
			sendToPrinters(sb.toString(), false);
			_doNewLine = true;
		}
	}

	/**
     * Prints message to the printers, even if debug output is turned off.
     * 
     * @param message a message to output
     * 
     * @see #print(String)
     * @see #println(String)
     */
    public static void error(String message) {
    	// Ignores the global switch and the filters. The '\n' is appended here because the text is
    	// sent through print, not println.
    	StringBuilder sb = new StringBuilder();
		Debug.printLabel(sb, null, -1, null).append(message).append('\n');
		sendToPrinters(sb.toString(), false);
		_doNewLine = true;
    }

	public static void errorTyped(String message, String type) {
		StringBuilder sb = new StringBuilder();
		Debug.printLabel(sb, null, -1, type).append(message).append('\n');
		sendToPrinters(sb.toString(), false);
		_doNewLine = true;
	}
    
    /**
     * Prints the stack trace of the throwable to the printers, even if debug output is turned off.
     * 
     * @param e a caught or uncaught throwable
     * 
     * @see #print(String)
     * @see #println(String)
     */
    public static void error(Throwable e) {
    	// Passing true makes this print even while output is off, and always with a label.
    	printError(e, true);
    }
    

	private static void printError(Throwable e, boolean isPrintAlways){
		if(isPrintAlways || _doOutput){
			StringBuilder sb = new StringBuilder();
			if(isPrintAlways || Debug._doNewLine){
				Debug.printLabel(sb, null, -1, null);
			}
			sb.append(Debug.stackTraceAsString(e));
			sendToPrinters(sb.toString(), false);
			_doNewLine = true;
		}
    }

	/**
	 * Same functionality like {@link #println(String message)} but only if the filter of the category passes the level.
	 */
	public static void println(String message, String category, int level){
		// Only HIGH(1)..LOW(3) are valid message levels; OFF and UNKNOWN are rejected. Arguments
		// are checked before the filter, so bad arguments throw even while output is off.
		if(level<Debug.HIGH || level>Debug.LOW || message==null || category==null){
			throw new IllegalArgumentException();
		}
		// Passes when the configured level is at least the message level. With a filter of
		// MEDIUM(2), HIGH(1) and MEDIUM(2) messages print but LOW(3) messages do not.
		if (Debug.testFilter(category, level)){
			Debug.println(message, category);
		}
	}

	/**
	 * Same functionality like {@link #println(String message)} but only if the filter of the category passes the level.
	 */
	public static void printlnTyped(String message, String category, int level, String type){
		if(level<Debug.HIGH || level>Debug.LOW || message==null || category==null){
			throw new IllegalArgumentException();
		}
		if (Debug.testFilter(category, level)){
			Debug.printlnTypedSynchronized(message, category, level, type);
		}
	}
      
    /**
     * Same functionality like {@link #print(String message)} but only if the filter of the category passes the level.
     */
	public static void print(String message, String category, int level){
		if(level<Debug.HIGH || level>Debug.LOW || message==null || category==null){
			throw new IllegalArgumentException();
		}
		if (Debug.testFilter(category, level)){
			Debug.print(message, category);
		}
	}

    /**
     * Same functionality like {@link #print(Throwable error)} but only if the filter of the category passes the level.
     */
	public static void print(Throwable error, String category, int level){
		if(level<Debug.HIGH || level>Debug.LOW || error==null || category==null){
			throw new IllegalArgumentException();
		}
		if (Debug.testFilter(category, level)){
			Debug.print(error, category);
		}
	}

	/**
	 * Same functionality like {@link #printTyped(Throwable error, String category, String type)} but only if the filter of the category passes the level.
	 */
	public static void printTyped(Throwable error, String category, int level, String type){
		if(level<Debug.HIGH || level>Debug.LOW || error==null || category==null){
			throw new IllegalArgumentException();
		}
		if (Debug.testFilter(category, level)){
			Debug.printTyped(error, category, type);
		}
	}
    
    /**
     * 
     * Creates a label if a new lien for every debug log must be done.
     * 
     * 
     * @param sb a string builder
     * @param category the category, can be null
     * @param level of the Debug.-Method or if -1 (default) the level of the configured Debug channel shall be used
	 * @param type type of the topic which is printed
     * @return the appended string builder
     * 
     * **/
	private static StringBuilder printLabel(StringBuilder sb, String category, int level, String type){
		// The label has the form "[timestamp]<thread - context info>[CATEGORY (filter
		// level)][message level][type]: ". For example, println(msg, "HTTP") under default filters
		// yields "...[HTTP (HIGH)][UNKNOWN]: msg".
		Date currentime = new Date();
		Thread thread = Thread.currentThread();
		String timestamp;
		synchronized(Debug._timestampFormatter){
			timestamp = Debug._timestampFormatter.format(currentime);
		}
		sb.append("[").append(timestamp).append("]"); // timestamp
		// An empty thread name is shown as "???" so the angle-bracket part never starts empty.
		sb.append("<").append(!thread.getName().isEmpty()?thread.getName():"???").append(" - ").append(Debug.getCurrentContext().getInfo()).append(">"); // thread name + execution context info
		if(category!=null){
			// Shows the category's current filter level; a category that is not configured shows
			// OFF. The message level follows in its own brackets only when a category is given.
			sb.append("[").append(category).append(" (").append(Debug.levelAsString(getFilterLevel(category))).append(")").append("]");
			sb.append("[").append(Debug.levelAsString(level)).append("]");
		}
		if(type!=null){
			sb.append("[").append(type).append("]");
		}
		sb.append(": ");
		return sb;
	}

    /**
     * Returns the given <code>Throwable</code> as string.
     * 
     * @param error a provided throwable
     * @return string representation of <code>Throwable</code>
     */
	private static String stackTraceAsString(Throwable error){
        return ExceptionUtils.getStackTrace(error);
    }
    
    /**
     * Synchronized sending messages to printers.
     * @param text message to be printed
     * @param isAppendNewLine if true then new line is append to text (don't print new line after calling println)
     */
    private static synchronized void sendToPrinters(String text, boolean isAppendNewLine){
    	// Uses the printers of the calling thread's context. The method synchronizes on the Debug
    	// class, the same monitor as the synchronized setters.
    	Iterator<DebugPrinter> iter = getCurrentContext().getPrinters();
    	while(iter.hasNext()){
    		if(isAppendNewLine){
    			iter.next().println(text);
    		}else{
    			iter.next().print(text);
    		}
    	}
    }




    /**
    * Switch to control the output of the tracing methods.
    */
   private static boolean _doTracing = false;
   
   /**
    * Counts the call level of the tracing methods.
    */
   private static int _indent = 0;
   
   /**
    * Turns tracing on.
    * 
    * @see #tracingOff()
    */
   public static void tracingOn() {
       _doTracing = true;
   }
   
   /**
    * Turns tracing off.
    * 
    * @see #tracingOn()
    */
   public static void tracingOff() {
       _doTracing = false;
   }
   
   public static boolean isTracingOn() {
       // Tracing output requires both the global output switch and the tracing switch to be on.
       return _doOutput && _doTracing;
   }

   /**
    * Returns the name of the of tracing method which has called the method <code>getCaller</code>.
    * 
    * <p>
    * The name consists of the name of the class and the name of the method.
    * </p>
    * 
    * <pre>
    * <code>
    * --> <ClassName>.<CallerMethodName>
    * </code>
    * </pre>
    * 
    * @see #enter()
    * @see #leave()
    */
   private static String getCaller(int nCaller) {
       // Finds the frame by parsing the printed stack trace of a fresh Throwable. It locates the
       // "Debug.getCaller" line and then steps nCaller+1 lines further.
       String callerInfo = stackTraceAsString(new Throwable());
       
       StringTokenizer token = new StringTokenizer(callerInfo, 
                                                   System.getProperty("line.separator"), 
                                                   false);
       
       String method = null;
       while(method == null && token.hasMoreElements()) {
           method = token.nextToken();
           
           // maybe a much better way to find method name is to compare underlying class name with class name
           if(method.indexOf("Debug.getCaller") == -1) {
               method = null;
           } else {
               // For enter() -> enter(2) -> getCaller(2), the three steps pass enter(int) and
               // enter() and land on the user method. If the trace runs out first, the last line
               // reached is used.
               for(int nToken = 0; nToken < (nCaller + 1) && token.hasMoreElements(); nToken++) {
                   method = token.nextToken();
               }
           }
       }
       
       if(method != null) {
           int nFrom = method.indexOf("at ");
           
           // Skips the three characters of "at ". "\tat com.x.Foo.bar(Foo.java:10)" becomes
           // "com.x.Foo.bar".
           nFrom += 3;     // corresponds to string "at "
           
           int nTo = method.indexOf("(");
           
           if(nFrom < 0) {
               nFrom = 0;
           }
           
           // if "(" is not found cut up to the end of line
           if(nTo < 0 || nTo > method.length()) {
               nTo = method.length();
           }
           
           method = method.substring(nFrom, nTo);
       } else {
           method = "unable to detect method";
       }
       
       return method;
   }
   
   /**
    * Tracing method what name of method that has called method <code>enter</code> .
    * 
    * @see #leave()
    */
   public static void enter() {
       // A level of 2 skips this method and enter(int) so the user's method is reported. Code
       // calling enter(int) directly would pass 1.
       enter(2);
   }
   
   /**
    * leaving-method traces the name of method when leaving a tracing method.
    * 
    * @see #enter()
    */
   public static void leave() {
       leave(2);
   }
   
   /**
    * Tracing method that traces uses the call stack level as index to detect what method called <code>enter()</code>.
    * 
    * <p>
    * There are two use cases for this method:
    * <ol>
    * <li> no call from your own tracing method: nCallLevel has the default value of Debug.enter()
    * <li> call from your own tracing method: nCallLevel has the call stack index of the method you call Debug.enter() from
    * </ol>
    * 
    * @param nCallLevel the level of the tracing method that has called <code>enter(int)</code>
    * @see #leave(int nCallLevel)
    * @see #enter()
    */
   public static void enter(int nCallLevel) {
       if (isTracingOn()) {
           StringBuilder buf = new StringBuilder();
           
           // One space of indentation for each enter that has not yet been matched by a leave.
           for(int i=0; i < _indent; i++) {
        	   buf.append(' ');
           }
           
           buf.append("--> " + getCaller(nCallLevel));
           
           println(buf.toString());
           
           // The depth counter is a single static shared by all threads, and it only changes while
           // tracing is on.
           _indent++;
       }
   }
 
   /**
    * Analog to method {@link #enter(int) enter(int)} but traces leaving the tracing method.
    * 
    * @param nCallLevel the level of the tracing method that has called <code>leave(int)</code>
    * @see #enter(int nCallLevel)
    * @see #leave()
    */
   public static void leave(int nCallLevel) {
       if (isTracingOn()) {
           StringBuilder buf = new StringBuilder();
           
           // Decremented before indenting so the "<--" line lines up with its "-->" line. It is
           // clamped at 0, so an unmatched leave cannot make the indent negative.
           _indent = --_indent >= 0 ? _indent : 0;
           
           for(int i=0; i < _indent; i++) {
               buf.append(' ');
           }
           
           buf.append("<-- " + getCaller(nCallLevel));
           
           println(buf.toString());
       }
   }
   
}
