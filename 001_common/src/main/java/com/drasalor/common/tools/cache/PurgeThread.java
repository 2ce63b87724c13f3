/*
 * Background loop that sleeps for purgeInterval milliseconds and then asks the cache to purge,
 * repeating until kill clears the running flag; any failure is logged and the loop continues.
 */
package com.drasalor.common.tools.cache;

import com.drasalor.common.tools.logging.Logger;

class PurgeThread extends Thread {   

    private long purgeInterval;
    private final IPurgeable cache; 
    private boolean           running=true;
    
    private CacheLogger  logger;

    /**
     * Konstruktor.
     */
    public PurgeThread(IPurgeable cache, CacheLogger logger, long purgeInterval) {
      super("LagoCachePurge");
      this.logger  = logger;
      this.cache   = cache;
      this.purgeInterval = purgeInterval;
      // Replaces the name passed to super, so the thread runs as PurgeThread.
      this.setName("PurgeThread");
    }
    
    /**
     * A new interval takes effect at the next sleep, not the one already in progress.
     */
    public void setPurgeInterval(long purgeInterval) {
        this.purgeInterval = purgeInterval;
        if(CacheLogger.isActive && Logger.APPLICATION.isTrace()) logger.trace("Cache purge interval set to " + this.purgeInterval + " ms.");
    }

    /**
     * Initiert den Loop.
     */
    public void run() {

		if(CacheLogger.isActive && Logger.APPLICATION.isTrace()) logger.trace("Cache purge thread started.");
	    
		while(running) {
			try {
				sleep(purgeInterval);
				cache.purge();
			} 
			catch (Throwable e) {
				logger.error("Warning: Cache purge thread threw an Exception: "+e.getMessage() + "("+e.getClass().getName()+")" , e);
			} 
		}
		if(CacheLogger.isActive && Logger.APPLICATION.isTrace()) logger.trace("Cache purge thread killed.");
    } // run()
    
    /**
     * The loop stops only at its next check, after the current sleep and purge finish.
     */
    public void kill() {
        running = false;
    }

} // class PurgeThread
