/*
 * Holds one browser value from a fixed enum, set through the constructor and read back through the
 * getter.
 */
package com.drasalor.common.tools.misc;

public class BrowserInfo {
    
    public enum Browser {
        CHROME,
        FIREFOX,
        SAFARI,
        EDGE,
        OPERA,
        INTERNET_EXPLORER,
        UNKNOWN;
    }
    
    /**
     * The UNKNOWN default is always overwritten by the constructor, which stores whatever it is
     * passed, including null.
     */
    private Browser browser = Browser.UNKNOWN;
    
    public BrowserInfo(Browser browser) {
        this.browser = browser;
    }
    
    public Browser getBrowser() {
        return this.browser;
    }
}
