/*
 * Told whenever a watched table's selected row or column changes.
 */
package com.drasalor.common.tools.swing;

import java.util.EventListener;

public interface JTableCellListener extends EventListener {

	public void valueChanged(JTableCellEvent event);
}
