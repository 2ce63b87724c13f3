/*
 * Three-value enum that picks the configuration sources for an application and their precedence.
 */
package com.drasalor.common.tools.servlet;

/**
 * Where an application takes its configuration from: only its own settings (LOCAL), the
 * application properties (REMOTE), or the application properties ahead of its own settings
 * (REMOTE_PREFERRED).
 */
public enum CMConfigurationType {
	LOCAL, REMOTE, REMOTE_PREFERRED
}
