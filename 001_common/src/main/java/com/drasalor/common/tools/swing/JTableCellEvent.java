/*
 * Carries the table as source plus the row and column index reported by JTableCellObservable;
 * either index may be -1.
 */
package com.drasalor.common.tools.swing;

import java.util.EventObject;

import javax.swing.JTable;

public class JTableCellEvent extends EventObject {

	private static final long serialVersionUID = 661568911902733368L;

	private final int rowIndex;
	private final int columnIndex;

	public JTableCellEvent(JTable source, int rowIndex, int columnIndex) {
		super(source);
		this.rowIndex = rowIndex;
		this.columnIndex = columnIndex;
	}

	public int getSelectedRow() {
		return rowIndex;
	}

	public int getSelectedColumn() {
		return columnIndex;
	}
}
