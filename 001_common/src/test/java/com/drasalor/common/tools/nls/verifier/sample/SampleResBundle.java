/*
 * Default-locale sample bundle that maps both keys, so German lookups find farewell here.
 */
package com.drasalor.common.tools.nls.verifier.sample;

import com.drasalor.common.tools.nls.ResBundle;
import com.drasalor.common.tools.nls.ResEntry;

/** Test bundle, default locale: all keys. */
public class SampleResBundle extends ResBundle {
	@Override
	protected ResEntry[] getResEntries() {
		return new ResEntry[] { map(SampleRes.Keys.GREETING, "Hello"), map(SampleRes.Keys.FAREWELL, "Bye") };
	}
}
