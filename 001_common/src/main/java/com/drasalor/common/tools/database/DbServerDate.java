package com.drasalor.common.tools.database;

import com.drasalor.common.tools.exceptions.ComoException;

import java.util.Calendar;
import java.util.Date;

/**
 * Liefert die Zeit des Datenbankservers. Die Serverzeit wird beim ersten Aufruf, nach zehn Minuten oder bei
 * einem Tageswechsel neu abgefragt; dazwischen wird die seitdem vergangene lokale Systemzeit hinzugerechnet.
 */
public class DbServerDate {

	// immer verwendeter Kalender
	private final Calendar calendar = Calendar.getInstance();
	/** Datum des Datenbankservers */
	private long serverDate;
	/** System Zeit des "Request to client" */
	private long systemDate;
	
	/**
	 * Reloads when no server time is held, when 600000 ms (10 minutes) have passed since the last
	 * query, or when the local day of month differs. A server result of 0 counts as none held, so
	 * the next call queries again.
	 */
	boolean isReload(Date currentDate) {
		if ( serverDate == 0 ) {
			return true;
		}
		
		long offset = currentDate.getTime() - systemDate;
		if ( offset >= 10 * 60 * 1000 ) {
			return true;
		}
		calendar.setTime(currentDate);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.setTimeInMillis(systemDate);
		int systemDay = calendar.get(Calendar.DAY_OF_MONTH);
		return systemDay != currentDay;
	}
	
	/**
	 * Liefert die Serverzeit. Beim ersten Aufruf, nach zehn Minuten oder bei jedem Tageswechsel wird die aktuelle
	 * Zeit abgefragt. Folgeaufrufe rechnen das Systemdelta hinzu.
	 * @param acc Der aktive Datenbankzugriff
	 * @return die Servertime
	 */
	public Date getTime(SQLAccess acc) throws ComoException {
		final Date currentDate = new Date();
		if ( isReload(currentDate) ) {
			serverDate = getDateFromServer(acc);
			systemDate = System.currentTimeMillis();
		}
		if ( serverDate == 0 ) {
			// keine Serverzeit verfuegbar: lokale Systemzeit liefern
			return currentDate;
		}
		// Example: server time 12:00:00 at the last query and 90 s of local time since gives
		// 12:01:30.
		long offset = currentDate.getTime() - systemDate;
		currentDate.setTime( serverDate + offset );
		return currentDate;
	}
	
	private long getDateFromServer(SQLAccess acc) throws ComoException {
		// Returns 0 when the GetDateTime sequence reports false, which makes the next call reload.
		if ( acc.getDb().executeCommandSequence(acc, CMDbiDefinitions.CMDBICmdId.GetDateTime, null) ) {
			acc.fetch();
			Date aServerDate = acc.getDateValue(0);
			acc.endSelect();
			return aServerDate.getTime();
		}
		return 0L;
	}
	
}
