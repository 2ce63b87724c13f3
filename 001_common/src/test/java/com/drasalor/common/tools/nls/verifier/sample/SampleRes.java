/*
 * Accessor for the sample bundle: Keys holds the two resource keys and getBundleName points
 * lookups at SampleResBundle. This lets the verifier compare these keys with each locale's
 * entries.
 */
package com.drasalor.common.tools.nls.verifier.sample;

import com.drasalor.common.tools.nls.ResBundleAccessor;
import com.drasalor.common.tools.nls.ResKeyEnum;

/** Test bundle package: accessor of the keys of {@link SampleResBundle}. */
public class SampleRes extends ResBundleAccessor {

	public static final class Keys extends ResKeyEnum {
		public static final Keys GREETING = new Keys("greeting");
		public static final Keys FAREWELL = new Keys("farewell");

		/**
		 * The private constructor limits the keys to the constants above.
		 */
		private Keys(String value) {
			super(value);
		}
	}

	@Override
	public String getBundleName() {
		return SampleResBundle.class.getName();
	}
}
