/*
 * Plain three-value enum naming the startup outcome of a context.
 */
package com.drasalor.common.tools.servlet;

/**
 * State of an application context: not yet started, started, or failed to start.
 */
public enum CMApplicationState {
	UNDEFINED, INITIALIZED, ERRONEOUS
}
