/*
 * Base class for step configurations; addDelete does nothing unless a subclass overrides it.
 */
package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.types.IntArray;

public abstract class AbstractStepConfig
{
	public void addDelete(IntArray delArr)
	{
		// optional here
	}

	public abstract boolean isValid();
}
