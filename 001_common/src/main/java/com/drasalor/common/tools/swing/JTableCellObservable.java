/*
 * Reports cell-level selection changes in a JTable. add creates one proxy per call and registers
 * it with both the table's row selection model and its column model. The proxy remembers the last
 * row and column it saw and, on a change to either, fires a JTableCellListener event with both.
 * Row and column therefore arrive together even though Swing reports them through separate models.
 */
package com.drasalor.common.tools.swing;

import java.util.Observable;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

public class JTableCellObservable extends Observable {

	private static class CellListener implements ListSelectionListener, TableColumnModelListener {

		private final JTableCellListener listener;
		private final JTable table;

		/**
		 * Both start at 0, so before the first column event a row change reports column 0, and
		 * vice versa.
		 */
		private int row;
		private int col;

		public CellListener(JTableCellListener listener, JTable table) {
			this.listener = listener;
			this.table = table;
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			row = getIndex(e);

			listener.valueChanged(new JTableCellEvent(table, row, col));
		}

		@Override
		public void columnSelectionChanged(ListSelectionEvent e) {
			col = getIndex(e);

			listener.valueChanged(new JTableCellEvent(table, row, col));
		}

		// lead index of the source model when the change spans more than one index, else -1
		private int getIndex(ListSelectionEvent e) {
			// Moving the selection from row 2 to row 5 gives first 2 and last 5, so the model's
			// lead index, 5, is reported.
			int index = e.getFirstIndex();
			if (index != e.getLastIndex())
				index = e.getSource() instanceof ListSelectionModel
						? ((ListSelectionModel) e.getSource()).getLeadSelectionIndex() : -1;
			return index;
		}

		@Override
		public void columnAdded(TableColumnModelEvent e) {
		}

		@Override
		public void columnMarginChanged(ChangeEvent e) {
		}

		@Override
		public void columnMoved(TableColumnModelEvent e) {
		}

		@Override
		public void columnRemoved(TableColumnModelEvent e) {
		}

		@Override
		public int hashCode() {
			// Hash and equality use the identity of the listener and table, so two proxies built
			// for the same pair compare equal.
			return 47 * listener.hashCode() + table.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (obj == null)
				return false;
			if (obj.getClass() != this.getClass())
				return false;
			CellListener that = (CellListener) obj;
			return that.listener == this.listener && that.table == this.table;
		}
	}

	public void add(JTable table, JTableCellListener listener) {
		CellListener proxy = new CellListener(listener, table);
		// Each call registers a new proxy; calling add twice for the same pair makes every change
		// fire twice.
		table.getSelectionModel().addListSelectionListener(proxy);
		table.getColumnModel().addColumnModelListener(proxy);
	}

	public void remove(JTable table, JTableCellListener listener) {
		// listeners are not removed
	}
}
