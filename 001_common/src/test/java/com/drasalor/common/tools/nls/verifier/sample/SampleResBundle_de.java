/*
 * German sample bundle that maps only greeting, which is why the verifier reports farewell as
 * missing.
 */
package com.drasalor.common.tools.nls.verifier.sample;

import com.drasalor.common.tools.nls.ResBundle;
import com.drasalor.common.tools.nls.ResEntry;

/** Test bundle, German: lacks the farewell key. */
public class SampleResBundle_de extends ResBundle {
	@Override
	protected ResEntry[] getResEntries() {
		return new ResEntry[] { map(SampleRes.Keys.GREETING, "Hallo") };
	}
}
