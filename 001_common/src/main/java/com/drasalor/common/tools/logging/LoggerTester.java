/*
 * Prints the available loggers and levels, turns debugging on, traces under two filter levels,
 * then runs MyRunnable, which wraps an info call in its own debug context writing to System.err.
 */
package com.drasalor.common.tools.logging;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.debug.DebugContext;
import com.drasalor.common.debug.DebugPrinter;

import java.util.Arrays;

public class LoggerTester {

	public LoggerTester() {
		super();
	}

	public static void main(String[] args) {
		System.out.println("Available Loggers: " + Arrays.toString(Logger.getLoggers())); //$NON-NLS-1$
		System.out.println("Available Levels : " + Arrays.toString(Debug.Level.getLevels())); //$NON-NLS-1$

		Debug.on();
		Logger.APPLICATION.setFilter(Debug.Level.LOW);
		Logger.APPLICATION.trace("Hallo!"); //$NON-NLS-1$

		Logger.APPLICATION.setFilter(Debug.Level.HIGH);
		// Same trace call under a different filter, so both outputs can be compared.
		Logger.APPLICATION.trace("Hallo?"); //$NON-NLS-1$
		
		new Thread(new MyRunnable()).run();
	}

	static class MyRunnable implements Runnable {
		public void run() {
			String myThreadName = Thread.currentThread().getName();
			DebugContext debugContext = new DebugContext("My Debug Context"); //$NON-NLS-1$
			debugContext.addDebugPrinter(new DebugPrinter ("System.err", System.err)); //$NON-NLS-1$
			Debug.setCurrentContext(debugContext );
			// Logger.APPLICATION is shared static state, so this filter stays set after run
			// returns.
			Logger.APPLICATION.setFilter(Debug.Level.MEDIUM);
	
				try {
					doSomething();
				} finally {
					// Runs even if doSomething throws.
					Debug.removeCurrentContext();
				}
	
				// Logged after the context has been removed.
				Logger.APPLICATION.log("Hello Welt!"); //$NON-NLS-1$
		}

		private void doSomething() {
			Logger.APPLICATION.info("Hello Welt!"); //$NON-NLS-1$
		}
	}

}
