/*
 * Hands out integer keys from database sequences named after a table plus "_seq". Single keys use
 * the CurrSequence and NextSequence commands supplied by the database object, and each is used
 * only when exactly one command is configured. Batches use hard-coded SQL, chosen by whether the
 * connection URL is Oracle. getCurrent falls back to drawing the next value when the current one
 * cannot be read. Both initKeys variants build on getCurrent and newKey, advancing the sequence
 * inside their own transaction until it reaches a target.
 */
package com.drasalor.common.tools.database;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.jdbc.JdbcDb;

public class SeqKeyMgr extends KeyMgr {

	static final private String ERROR_ACCESSING_SEQUENCE  = "Error accessing sequence ";
	static final private String ERROR_DATASET_NOT_NULL    = "Database cursor must not be null";
	static final private String ERROR_TABLE_NAME_NOT_NULL = "Table name must not be null or empty";
	static final private String ERROR_FIELD_NAME_NOT_NULL = "Field name must not be null or empty";

	@Override
	public String getName() {
		return "seq";
	}

	@Override
	public int getCurrent(SQLAccess sqlAcc, String name) throws ComoException {
		if (sqlAcc == null) {
			throw new IllegalArgumentException(ERROR_DATASET_NOT_NULL);
		}
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException(ERROR_TABLE_NAME_NOT_NULL);
		}

		int key = 0;
		boolean gotData = false;
		DbCommand command = null;											
		String seqName = name + "_seq";										
		String[] params = new String[1];									
		params[0] = seqName;												
		DbCommandSequence cmdSequence = sqlAcc.getDb().getCommandSequence(CMDbiDefinitions.CMDBICmdId.CurrSequence);	
		if (cmdSequence != null && cmdSequence.size() == 1) {															
			command = cmdSequence.get(0);
		}

		if (command != null) {
			// The sequence name is the command's only parameter; for example, table "orders" gives
			// "orders_seq".
			String cmd = command.getCommand(params);
			// Any failure while reading the current value is swallowed so that the next-value
			// query below can try instead. endSelect still runs in finally.
			try {
				sqlAcc.compile(cmd);
				sqlAcc.execute();
				gotData = sqlAcc.fetch();
				if (gotData) {
					key = sqlAcc.getLongValue(0);
				}
			} catch (Exception e) {
				// ignored here
			} finally {
				sqlAcc.endSelect();
			}
		}

		// Falling back to the next value draws a number from the sequence, so reading the current
		// value can itself advance the sequence.
		if (!gotData) {													
			cmdSequence = sqlAcc.getDb().getCommandSequence(CMDbiDefinitions.CMDBICmdId.NextSequence);
			if (cmdSequence != null && cmdSequence.size() == 1) {															
				command = cmdSequence.get(0);							
			} else {
				command = null;
			}
			if (command == null) {
				throw new ComoException("No command for sequence handling (dbi).", ErrorType.DATABASE_KEYMGT_NOT_INITIALIZED);
			}
			String cmd = command.getCommand(params);						
	
			try {
				sqlAcc.compile(cmd);
				sqlAcc.execute();
				gotData = sqlAcc.fetch();
				if (gotData) {
					key = sqlAcc.getLongValue(0);
				}
			} catch (Exception e) {
				throw new ComoException(ERROR_ACCESSING_SEQUENCE + seqName, ErrorType.DATABASE_KEYMGT_NOT_INITIALIZED, e);
			} finally {
				sqlAcc.endSelect();
			}
		}
		// Reached when the next-value query ran but returned no row.
		if (!gotData) {
			throw new ComoException("No value from sequence " + seqName, ErrorType.DATABASE_KEYMGT_NOT_INITIALIZED);
		}

		return key;		
	}

	@Override
	public int newKey(SQLAccess sqlAcc, String name, String field) throws ComoException {
		if (sqlAcc == null) {
			throw new IllegalArgumentException(ERROR_DATASET_NOT_NULL);
		}
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException(ERROR_TABLE_NAME_NOT_NULL);
		}

		// If the query returns no row, the method returns 0 instead of throwing.
		int key = 0;												
		DbCommand command = null;											
		String seqName = name + "_seq";										
		String[] params = new String[1];									
		params[0] = seqName;												
		DbCommandSequence cmdSequence = sqlAcc.getDb().getCommandSequence(CMDbiDefinitions.CMDBICmdId.NextSequence);	
		if (cmdSequence != null && cmdSequence.size() == 1) {															
			command = cmdSequence.get(0);
		}

		if (command == null) {
			throw new ComoException("No command for sequence handling (dbi).", ErrorType.DATABASE_KEYMGT_NOT_INITIALIZED);
		}

		String cmd = command.getCommand(params);						

		try {
			sqlAcc.compile(cmd);
			sqlAcc.execute();
			if (sqlAcc.fetch()) {
				key =  sqlAcc.getLongValue(0);
			}
		} catch (Exception e) {
			throw new ComoException(ERROR_ACCESSING_SEQUENCE + seqName, ErrorType.DATABASE_KEYMGT_NOT_INITIALIZED, e);
		} finally {
			sqlAcc.endSelect();
		}
		return key;
	}

	@Override
	public int[] newKeys(SQLAccess sqlAcc, String name, String field, int count) throws ComoException {
		if (sqlAcc == null) {
			throw new IllegalArgumentException(ERROR_DATASET_NOT_NULL);
		}
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException(ERROR_TABLE_NAME_NOT_NULL);
		}

		// A negative count fails here with NegativeArraySizeException, before any database call.
		int[] keys = new int[count];

		try {
			// Oracle is recognised only for a JdbcDb whose ConnectionURL property starts with
			// "jdbc:oracle". Every other database takes the per-key path.
			boolean oracle = sqlAcc.getDb() instanceof JdbcDb && sqlAcc.getDb().getDatabase().getProperty("ConnectionURL").startsWith("jdbc:oracle");

			if (oracle) {
				// One round trip: CONNECT BY level <= count yields count rows, each with a fresh
				// nextval. The loop stops after count keys or when rows run out, leaving any
				// unfilled slots at 0.
				String cmd = "SELECT " + name + "_seq.nextval FROM dual CONNECT BY level <= :1";
				sqlAcc.compile(cmd);
				sqlAcc.bind(0, count);
				sqlAcc.execute();
				for (int i=0; sqlAcc.fetch() && i < count; i++) {
					keys[i] = sqlAcc.getLongValue(0);
				}
			} else {
				String cmd = "SELECT " + name + "_seq.nextval FROM dual";
				// Compiled once and executed count times, reading one row per execution. A count
				// of 3 gives three executes and three keys.
				sqlAcc.compile(cmd);
				for (int i=0; i < count; i++) {
					sqlAcc.execute();
					sqlAcc.fetch();
					keys[i] = sqlAcc.getLongValue(0);
				}
			}
		} catch (Exception e) {
			throw new ComoException(ERROR_ACCESSING_SEQUENCE + name + "_seq.nextval", ErrorType.DATABASE_KEYMGT_NOT_INITIALIZED, e);
		} finally {
			sqlAcc.endSelect();
		}
		return keys;
	}

	@Override
	public void initKeys(SQLAccess sqlAcc, String name, int value) throws ComoException {
		if (sqlAcc == null) {
			throw new IllegalArgumentException(ERROR_DATASET_NOT_NULL);
		}
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException(ERROR_TABLE_NAME_NOT_NULL);
		}

		// An open transaction is rolled back first, discarding its pending work, so the key draws
		// below commit on their own.
		if (sqlAcc.isInTransaction()) {
			sqlAcc.rollBack();
		}
		sqlAcc.beginWork();
		try {
			int key = getCurrent(sqlAcc, name);
			// With the sequence at 5 and value 8, a sequence stepping by one draws 6, 7 and 8,
			// then stops once key is no longer below value.
			while (key < value) {
				key = newKey(sqlAcc, name, null);
			}
			sqlAcc.commit();
		} catch (ComoException ce) {
			// A failing rollback is ignored so that the original exception reaches the caller.
			try {
				sqlAcc.rollBack();
			} catch (ComoException e) {
				// ignore
			}
			throw ce;
		}
	}

	@Override
	public void initKeys(SQLAccess sqlAcc, String table, String field) throws ComoException {
		if (sqlAcc == null) {
			throw new IllegalArgumentException(ERROR_DATASET_NOT_NULL);
		}
		if (table == null || table.isEmpty()) {
			throw new IllegalArgumentException(ERROR_TABLE_NAME_NOT_NULL);
		}
		if (field == null || field.isEmpty()) {
			throw new IllegalArgumentException(ERROR_FIELD_NAME_NOT_NULL);
		}

		if (sqlAcc.isInTransaction()) {
			sqlAcc.rollBack();
		}
		sqlAcc.beginWork();
		try {
			int key = getCurrent(sqlAcc, table);
			// The table's maximum is re-read after every draw, so the loop ends against the latest
			// value and not the one read at the start.
			int value = getMaxKey(sqlAcc, table, field);
			while (key < value) {
				key = newKey(sqlAcc, table, null);
				value = getMaxKey(sqlAcc, table, field);
			}
			sqlAcc.commit();
		} catch (ComoException ce) {
			try {
				sqlAcc.rollBack();
			} catch (ComoException e) {
				// ignore
			}
			throw ce;
		}
	}
}
