/*
 * Gives out keys from PostgreSQL sequences named after a table plus "_seq", building currval,
 * nextval and generate_series SQL directly instead of looking up configured commands. getCurrent
 * reads currval and draws nextval when that fails or returns nothing. newKey always draws nextval,
 * and newKeys draws a whole batch in one query. Both initKeys variants open their own transaction
 * and call newKey until the sequence reaches a target value or the table's maximum key.
 */
package com.drasalor.common.tools.database;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.SafeGuard;

public class SeqKeyMgrPOSTGRES extends KeyMgr {

	@Override
	public String getName() {
		return "seq";
	}

	@Override
	public int getCurrent(SQLAccess acc, String name) throws ComoException {
		SafeGuard.isTrue(acc != null, "Cursor must not be null");
		SafeGuard.isTrue(name != null && name.length() > 0, "Name must not be null or empty");
		
		// If SafeGuard lets execution continue with missing arguments, the method returns -1
		// without touching the database.
		if (acc == null || name == null || name.isEmpty()) {
			return -1;
		}
		int key = 0;
		// For name "orders" this builds SELECT currval('orders_seq').
		StringBuilder buf = new StringBuilder("SELECT ");
		buf.append("currval('");
		buf.append(name);
		buf.append("_seq")		;
		buf.append("')");
		String cmd = buf.toString();
		// currval fails in a session that has drawn no value yet; the savepoint keeps an open
		// transaction usable for the nextval below.
		boolean inTransaction = acc.isInTransaction();
		if (inTransaction) {
			acc.compile("SAVEPOINT currval");
			acc.execute();
		}
		boolean gotData = false;
		try {
			acc.compile(cmd);
			acc.execute();
			gotData = acc.fetch();
		} catch (ComoException e) {
			// Inside a transaction, the failed currval is undone back to the savepoint. Outside
			// one, the error is simply dropped and the nextval path follows.
			if (inTransaction) {
				acc.compile("ROLLBACK TO SAVEPOINT currval");
				acc.execute();
			}
		}
		if (gotData) {
			key =  acc.getLongValue(0);
			// endSelect is called only when a row was read.
			acc.endSelect();
		}

		if (!gotData) {
			// no current value, ask for next value
			buf.setLength(0);
			buf.append("SELECT ");
			buf.append("nextval('");
			buf.append(name);
			buf.append("_seq")		;
			buf.append("')");
			cmd = buf.toString();
			acc.compile(cmd);
			acc.execute();
			gotData = acc.fetch();
			if (gotData) {
				key =  acc.getLongValue(0);
				acc.endSelect();
			}
		}
		if (!gotData) {
			throw new ComoException("The key management has not been initialized.", ErrorType.DATABASE_KEYMGT_NOT_INITIALIZED);
		}
		return key;		
	}

	@Override
	public int newKey(SQLAccess acc, String name, String field) throws ComoException {
		SafeGuard.isTrue(acc != null, "Cursor must not be null");
		SafeGuard.isTrue(name != null && name.length() > 0, "Name must not be null or empty");
		
		if (acc == null || name == null || name.isEmpty()) {
			return -1;
		}
		//  ask for next value
		int key = 0;
		StringBuilder buf = new StringBuilder("SELECT ");
		buf.append("nextval('");
		buf.append(name);
		buf.append("_seq")		;
		buf.append("')");
		String cmd = buf.toString();
		acc.compile(cmd);
		acc.execute();
		if (acc.fetch()) {
			key =  acc.getLongValue(0);
			acc.endSelect();
		} else {
			// An empty result is treated as a sequence that was never set up.
			throw new ComoException("The key management has not been initialized.", ErrorType.DATABASE_KEYMGT_NOT_INITIALIZED);
		}
		return key;
	}

	@Override
	public int[] newKeys(SQLAccess acc, String name, String field, int count) throws ComoException {
		// The array is allocated before the argument checks, so a negative count fails with
		// NegativeArraySizeException first.
		int[] keys = new int[count];

		if (acc == null) {
			throw new IllegalArgumentException("Database cursor must not be null");
		}
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("Table name must not be null or empty");
		}
	
		try {
			// generate_series(1, count) yields count rows and nextval runs once per row, so one
			// query returns count fresh keys. For example, a count of 4 gives four consecutive
			// draws.
			String cmd = "SELECT nextval('" + name + "_seq') FROM generate_series(1,:1)";
			acc.compile(cmd);
			acc.bind(0, count);
			acc.execute();
			// Stops after count keys or when rows run out; any unfilled slots stay 0.
			for (int i=0; acc.fetch() && i < count; i++) {
				keys[i] = acc.getLongValue(0);
			}
			acc.endSelect();
		} catch (Exception e) {
			throw new ComoException("Error accessing sequence " + name + "_seq", ErrorType.DATABASE_KEYMGT_NOT_INITIALIZED, e);
		} finally {
			acc.endSelect();
		}
		return keys;
	}

	@Override
	public void initKeys(SQLAccess acc, String name, int value) throws ComoException {
		SafeGuard.isTrue(acc != null, "Cursor must not be null");
		SafeGuard.isTrue(name != null && name.length() > 0, "Name must not be null or empty");
		
		// Invalid arguments that get past SafeGuard make the method return without changing the
		// sequence.
		if (acc == null || name == null || name.isEmpty()) {
			return;
		}

		// Any open transaction is rolled back first, so its pending work is lost before the key
		// draws start.
		if (acc.isInTransaction()) {
			acc.rollBack();
		}
		acc.beginWork();
		try {
			int key = getCurrent(acc, name);
			while (key < value) {
				key = newKey(acc, name, null);
			}
			acc.commit();
		} catch (ComoException ce) {
			try {
				acc.rollBack();
			} catch (ComoException e) {
				// ignore
			}
			throw ce;
		}
	}

	@Override
	public void initKeys(SQLAccess acc, String table, String field) throws ComoException {
		SafeGuard.isTrue(acc != null, "Cursor must not be null");
		SafeGuard.isTrue(table != null && table.length() > 0, "Table name must not be null or empty");
		SafeGuard.isTrue(field != null && field.length() > 0, "Field name must not be null or empty");
		
		if (acc == null || table == null || table.isEmpty() || field == null || field.isEmpty()) {
			return;
		}

		if (acc.isInTransaction()) {
			acc.rollBack();
		}
		acc.beginWork();
		try {
			int key = getCurrent(acc, table);
			int value = getMaxKey(acc, table, field);
			// The maximum key of field is re-read after each draw, and the loop ends once the
			// sequence value is no longer below it.
			while (key < value) {
				key = newKey(acc, table, null);
				value = getMaxKey(acc, table, field);
			}
			acc.commit();
		} catch (ComoException ce) {
			try {
				// A failing rollback is ignored so that the original exception is the one
				// rethrown.
				acc.rollBack();
			} catch (ComoException e) {
				// ignore
			}
			throw ce;
		}
	}
}
