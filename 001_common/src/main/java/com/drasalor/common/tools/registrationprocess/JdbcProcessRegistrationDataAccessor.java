/*
 * Reads and writes rows of the epr table over one JDBC connection, turning each row into a
 * ProcessRegistrationData. The constructor runs three lookups once and keeps the results: the SQL
 * text for the server date and the SQL text for the next sequence value, both from table dbi, and
 * the key-management mode from table cnf. Later calls reuse these three values. Each public method
 * hands the work to a private ...Impl method and turns any SQLException into a ComoException with
 * DATABASE_EXECUTE_FAILED. An insert first gets its key from createKey, then writes the row.
 */
package com.drasalor.common.tools.registrationprocess;

import com.drasalor.common.tools.database.CMDbiDefinitions;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.ApplicationId;
import com.drasalor.common.tools.misc.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JdbcProcessRegistrationDataAccessor implements IProcessRegistrationDataAccessor {

	/**
	 * Given by the caller and shared by every method; this class creates and closes its own
	 * statements on it but never closes the connection itself.
	 */
	private Connection con;
	/**
	 * Stays null when no dbi row matches the GetDateTime code, because the constructor only
	 * assigns it when a row is found.
	 */
	private String getDateTimeCommand = null;
	/**
	 * SQL text holding a ":1" placeholder, which createKey fills in with the sequence name before
	 * running it.
	 */
	private String nextSequenceCommand = null;
	/**
	 * "svw" selects the counter-table path in createKey; any other value, including null when no
	 * cnf row matches, selects the sequence path.
	 */
	private String keyManagement = null;

	/**
	 * The three lookups run in order, each on its own Statement that is closed in its finally
	 * block. An SQLException from any of the queries aborts construction, but a failure while
	 * closing a statement is only logged. A missing row leaves its field null instead of failing.
	 */
	@SuppressWarnings("resource")
	public JdbcProcessRegistrationDataAccessor(Connection con) throws ComoException {
		this.con = con;

		// get date time command
		Statement statement = null;
		StringBuilder cmd = new StringBuilder();
		cmd.append("SELECT dbitxtc FROM dbi");
		cmd.append(" WHERE dbicodi = " + CMDbiDefinitions.CMDBICmdId.GetDateTime.getCode());

		try {
			statement = con.createStatement();

			try (ResultSet resultSet = statement.executeQuery(cmd.toString())) {
				// Only the first matching row is read; any further rows are ignored.
				if (resultSet.next()) {
					getDateTimeCommand = resultSet.getString(1);
				}
			}
		} catch (SQLException e) {
			throw new ComoException(ErrorType.DATABASE_EXECUTE_FAILED, e);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				Logger.APPLICATION.error("Database close statement failed.", e);
			}
		}

		// get next sequence command
		cmd.setLength(0);
		// The same builder is reused, and setLength(0) above empties it first so that the two
		// queries are not joined.
		cmd.append("SELECT dbitxtc FROM dbi");
		cmd.append(" WHERE dbicodi = " + CMDbiDefinitions.CMDBICmdId.NextSequence.getCode());

		try {
			// The statement variable is reused; the previous statement was already closed in the
			// finally block above.
			statement = con.createStatement();

			try (ResultSet resultSet = statement.executeQuery(cmd.toString())) {
				if (resultSet.next()) {
					nextSequenceCommand = resultSet.getString(1);
				}
			}
		} catch (SQLException e) {
			throw new ComoException(ErrorType.DATABASE_EXECUTE_FAILED, e);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				Logger.APPLICATION.error("Database close statement failed.", e);
			}
		}

		// get key management type (sequence or counter table)
		cmd.setLength(0);
		cmd.append("SELECT cnfvalc FROM cnf");
		// The setting is found by the triple of name 'Global', section 'Database' and tag
		// 'KeyMgr'.
		cmd.append(" WHERE cnfnamc = 'Global'");
		cmd.append(" AND cnfsecc = 'Database'");
		cmd.append(" AND cnftagc = 'KeyMgr'");

		try {
			statement = con.createStatement();

			try (ResultSet resultSet = statement.executeQuery(cmd.toString())) {
				if (resultSet.next()) {
					keyManagement = resultSet.getString(1);
				}
			}
		} catch (SQLException e) {
			throw new ComoException(ErrorType.DATABASE_EXECUTE_FAILED, e);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				Logger.APPLICATION.error("Database close statement failed.", e);
			}
		}
	}

	@Override
	public Date getCurrentServerDate() throws ComoException {
		try {
			return getCurrentServerDateImpl();
		} catch (SQLException e) {
			throw new ComoException(ErrorType.DATABASE_EXECUTE_FAILED, e);
		}
	}

	/**
	 * Runs the stored date command and returns its first column. A java.sql.Timestamp is a Date,
	 * so it is returned without conversion. If the query yields no row, the local JVM clock is
	 * used instead.
	 */
	private Date getCurrentServerDateImpl() throws SQLException {
		try (Statement statement = con.createStatement();
				ResultSet resultSet = statement.executeQuery(getDateTimeCommand);) {
			if (resultSet.next()) {
				return resultSet.getTimestamp(1);
			} else {
				// no result, return system date
				return new Date();
			}
		}
	}

	@Override
	public ProcessRegistrationData getData(int key) throws ComoException {
		try {
			return getDataImpl(key);
		} catch (SQLException e) {
			throw new ComoException(ErrorType.DATABASE_EXECUTE_FAILED, e);
		}
	}

	/**
	 * Returns a new object even when no row has this key. Its ints and short are then 0 and its
	 * strings and dates are null, since ProcessRegistrationData has no initializers.
	 */
	private ProcessRegistrationData getDataImpl(int key) throws SQLException {
		ProcessRegistrationData data = new ProcessRegistrationData();

		// The column order must match the indices 1 to 20 that fetchData reads.
		String cmd = "SELECT eprkeyi, epraidi, eprbezc, eprverc, eprsvnc, eprurlc, eprinfc, eprlgdd, eprupdd, eprrfgs, eprlf1i, eprlf2i, eprlf3i, eprlf4i, eprlf5i, eprvf1c, eprvf2c, eprvf3c, eprvf4c, eprvf5c"
				+ " FROM epr WHERE eprkeyi = " + key;

		Statement statement = null;
		ResultSet resultSet = null;
		try {
			statement = con.createStatement();
			resultSet = statement.executeQuery(cmd.toString());
			if (resultSet.next()) {
				fetchData(data, resultSet);
			}
			return data;
		} finally {
			if (statement != null) statement.close();
			if (resultSet != null) resultSet.close();
		}
	}

	/**
	 * Creates a new key from sequence or counter table
	 *
	 * @return the new key, or -1 on failure
	 */
	private int createKey() throws SQLException {
		// Stays -1 whenever the chosen query returns no row, and that value is then the result.
		int newKey = -1;

		Statement statement = null;
		ResultSet resultSet = null;
		try {
			// get sequence or counter table
			if ("svw".equals(keyManagement)) {
				StringBuilder cmd = new StringBuilder();
				// The counter is incremented first and then read back. If no svw row has svwtabc
				// 'epr', the update changes nothing and the select finds nothing, so -1 is
				// returned.
				cmd.append("UPDATE svw SET svwmkyi = svwmkyi + 1 WHERE svwtabc = 'epr'");
				statement = con.createStatement();
				statement.executeUpdate(cmd.toString());
				// The first statement is closed here because the variable is reassigned below, and
				// the finally block only closes the last statement assigned.
				statement.close();

				cmd.setLength(0);
				cmd.append("SELECT svwmkyi FROM svw WHERE svwtabc = 'epr'");
				statement = con.createStatement();

				resultSet = statement.executeQuery(cmd.toString());

				if (resultSet.next()) {
					newKey = resultSet.getInt(1);
				}
			} else {
				// The ":1" placeholder in the stored command is replaced with the sequence name
				// epr_seq, and the first column of the result becomes the key.
				String cmdStr = StringTools.searchAndReplace(nextSequenceCommand, ":1", "epr_seq");
				statement = con.createStatement();
				resultSet = statement.executeQuery(cmdStr);

				if (resultSet.next()) {
					newKey = resultSet.getInt(1);
				}
			}
			return newKey;
		} catch (Exception e) {
			// Any exception other than SQLException is wrapped in one, so this method only ever
			// throws SQLException and the public caller can turn it into a ComoException.
			if (e instanceof SQLException) throw (SQLException) e;
			throw new SQLException(e);
		} finally {
			if (statement != null) statement.close();
			if (resultSet != null) resultSet.close();
		}
	}

	@Override
	public int insertData(ProcessRegistrationData data) throws ComoException {
		try {
			return insertDataImpl(data);
		} catch (SQLException e) {
			throw new ComoException(ErrorType.DATABASE_EXECUTE_FAILED, e);
		}
	}

	private int insertDataImpl(ProcessRegistrationData data) throws SQLException {
		int newKey = createKey();
		// With -1 nothing is inserted, and insertData passes the -1 through, so callers must check
		// for it.
		if (newKey == -1) return newKey;

		// The eprkeyi in data is ignored and newKey is written instead. Numeric fields go into the
		// SQL text; the strings and the two dates use placeholders 1 to 12: 1–5 from eprbezc to
		// eprinfc, 6 and 7 the two dates, 8–12 from eprvf1c to eprvf5c.
		String cmd = "INSERT INTO epr ( eprkeyi, epraidi, eprbezc, eprverc, eprsvnc, eprurlc, eprinfc, eprlgdd, eprupdd, eprrfgs, eprlf1i, eprlf2i, eprlf3i, eprlf4i, eprlf5i, eprvf1c, eprvf2c, eprvf3c, eprvf4c, eprvf5c) "
				+ " VALUES (" + newKey
				+ ", " + data.getEpraidi() + ", ?, ?, ?, ?, ?, ?, ?, " + data.getEprrfgs()
				+ ", " + data.getEprlf1i() + ", " + data.getEprlf2i() + ", " + data.getEprlf3i() + ", " + data.getEprlf4i() + ", " + data.getEprlf5i()
				+ ", ?, ?, ?, ?, ?)";

		PreparedStatement prepStatement = null;

		try {
			prepStatement = con.prepareStatement(cmd.toString());

			prepStatement.setString(1, data.getEprbezc());
			prepStatement.setString(2, data.getEprverc());
			prepStatement.setString(3, data.getEprsvnc());
			prepStatement.setString(4, data.getEprurlc());
			prepStatement.setString(5, data.getEprinfc());
			// eprlgdd
			prepStatement.setTimestamp(6, new java.sql.Timestamp(data.getEprlgdd().getTime()));
			// eprupdd
			prepStatement.setTimestamp(7, new java.sql.Timestamp(data.getEprupdd().getTime()));
			prepStatement.setString(8, data.getEprvf1c());
			prepStatement.setString(9, data.getEprvf2c());
			prepStatement.setString(10, data.getEprvf3c());
			prepStatement.setString(11, data.getEprvf4c());
			prepStatement.setString(12, data.getEprvf5c());

			prepStatement.executeUpdate();

			return newKey;
		} finally {
			if (prepStatement != null) prepStatement.close();
		}

	}

	@Override
	public void updateData(ProcessRegistrationData data) throws ComoException {
		try {
			updateDataImpl(data);
		} catch (SQLException e) {
			throw new ComoException(ErrorType.DATABASE_EXECUTE_FAILED, e);
		}
	}

	private void updateDataImpl(ProcessRegistrationData data) throws SQLException {
		// If no row has this eprkeyi, nothing changes and no error is raised.
		String cmd = "UPDATE epr SET epraidi = " + data.getEpraidi()
				+ ", eprrfgs = " + data.getEprrfgs()
				+ ", eprbezc = ?"
				+ ", eprverc = ?"
				+ ", eprsvnc = ?"
				+ ", eprurlc = ?"
				+ ", eprinfc = ?"
				+ ", eprlgdd = ?, eprupdd = ?"
				+ ", eprlf1i = " + data.getEprlf1i()
				+ ", eprlf2i = " + data.getEprlf2i()
				+ ", eprlf3i = " + data.getEprlf3i()
				+ ", eprlf4i = " + data.getEprlf4i()
				+ ", eprlf5i = " + data.getEprlf5i()
				+ ", eprvf1c = ?"
				+ ", eprvf2c = ?"
				+ ", eprvf3c = ?"
				+ ", eprvf4c = ?"
				+ ", eprvf5c = ?"
				+ " WHERE eprkeyi = " + data.getEprkeyi();

		PreparedStatement prepStatement = null;

		try {
			prepStatement = con.prepareStatement(cmd.toString());

			prepStatement.setString(1, data.getEprbezc());
			prepStatement.setString(2, data.getEprverc());
			prepStatement.setString(3, data.getEprsvnc());
			prepStatement.setString(4, data.getEprurlc());
			prepStatement.setString(5, data.getEprinfc());
			// eprlgdd
			prepStatement.setTimestamp(6, new java.sql.Timestamp(data.getEprlgdd().getTime()));
			// eprupdd
			prepStatement.setTimestamp(7, new java.sql.Timestamp(data.getEprupdd().getTime()));
			prepStatement.setString(8, data.getEprvf1c());
			prepStatement.setString(9, data.getEprvf2c());
			prepStatement.setString(10, data.getEprvf3c());
			prepStatement.setString(11, data.getEprvf4c());
			prepStatement.setString(12, data.getEprvf5c());

			prepStatement.executeUpdate();
		} finally {
			if (prepStatement != null) prepStatement.close();
		}
	}

	@Override
	public ProcessRegistrationData[] getDataList(ApplicationId id) throws ComoException {
		try {
			return getDataListImpl(id);
		} catch (SQLException e) {
			throw new ComoException(ErrorType.DATABASE_EXECUTE_FAILED, e);
		}
	}

	private ProcessRegistrationData[] getDataListImpl(ApplicationId id) throws SQLException {
		List<ProcessRegistrationData> list = new ArrayList<>();

		String cmd = "SELECT eprkeyi, epraidi, eprbezc, eprverc, eprsvnc, eprurlc, eprinfc, eprlgdd, eprupdd, eprrfgs, eprlf1i, eprlf2i, eprlf3i, eprlf4i, eprlf5i, eprvf1c, eprvf2c, eprvf3c, eprvf4c, eprvf5c"
				+ " FROM epr WHERE epraidi = " + id.value;

		Statement statement = null;
		ResultSet resultSet = null;
		try {
			statement = con.createStatement();
			resultSet = statement.executeQuery(cmd.toString());

			// Each row gets its own new object, so the array elements never share state.
			while (resultSet.next()) {
			    ProcessRegistrationData data = new ProcessRegistrationData();
				fetchData(data, resultSet);
				list.add(data);
			}
			return list.toArray(new ProcessRegistrationData[list.size()]);
		} finally {
			if (statement != null) statement.close();
			if (resultSet != null) resultSet.close();
		}

	}

	/**
	 * Column positions depend on the SELECT lists in getDataImpl and getDataListImpl. An SQL NULL
	 * gives null for strings and timestamps but 0 for getInt and getShort.
	 */
	private static void fetchData(ProcessRegistrationData data, ResultSet resultSet) throws SQLException {
		// eprkeyi
		data.setEprkeyi(resultSet.getInt(1));
		// epraidi
		data.setEpraidi(resultSet.getInt(2));
		// eprbezc
		data.setEprbezc(resultSet.getString(3));
		// eprverc
		data.setEprverc(resultSet.getString(4));
		// eprsvnc
		data.setEprsvnc(resultSet.getString(5));
		// eprurlc
		data.setEprurlc(resultSet.getString(6));
		// eprinfc
		data.setEprinfc(resultSet.getString(7));
		// eprlgdd
		data.setEprlgdd(resultSet.getTimestamp(8));
		// eprupdd
		data.setEprupdd(resultSet.getTimestamp(9));
		// eprrfgs
		data.setEprrfgs(resultSet.getShort(10));
		// eprlf1i
		data.setEprlf1i(resultSet.getInt(11));
		// eprlf2i
		data.setEprlf2i(resultSet.getInt(12));
		// eprlf3i
		data.setEprlf3i(resultSet.getInt(13));
		// eprlf4i
		data.setEprlf4i(resultSet.getInt(14));
		// eprlf5i
		data.setEprlf5i(resultSet.getInt(15));
		// eprvf1c
		data.setEprvf1c(resultSet.getString(16));
		// eprvf2c
		data.setEprvf2c(resultSet.getString(17));
		// eprvf3c
		data.setEprvf3c(resultSet.getString(18));
		// eprvf4c
		data.setEprvf4c(resultSet.getString(19));
		// eprvf5c
		data.setEprvf5c(resultSet.getString(20));
	}

	@Override
	public void deleteData(int processId) throws ComoException {
		try {
			deleteDataImpl(processId);
		} catch (SQLException e) {
			throw new ComoException(ErrorType.DATABASE_EXECUTE_FAILED, e);
		}
	}

	private void deleteDataImpl(int processId) throws SQLException {
		final String sql = "DELETE FROM epr WHERE eprkeyi = ?";
		// The key is bound as a parameter; if no row has that key, nothing is deleted and no error
		// is raised.
		try (PreparedStatement stmt = con.prepareStatement(sql)) {
			stmt.setInt(1, processId);
			stmt.execute();
		}
	}

	/**
	 * Does nothing; this implementation has no registry to clean.
	 */
	@Override
	public void cleanProcessRegistry() throws ComoException {
		// nothing to do
	}

	/**
	 * Always returns false, whatever userName is given.
	 */
	@Override
	public boolean checkReachedMaxSessionsPerUser(String userName) {
		// no session limit
		return false;
	}
}
