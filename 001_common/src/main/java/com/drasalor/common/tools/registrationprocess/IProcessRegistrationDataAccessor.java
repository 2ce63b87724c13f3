package com.drasalor.common.tools.registrationprocess;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.misc.ApplicationId;

import java.util.Date;

/** Zugriff auf die gespeicherten Daten registrierter Prozesse.
 * 
 */
public interface IProcessRegistrationDataAccessor {

  /** Liefert Serverdatum und Zeit. */
  Date getCurrentServerDate() throws ComoException;

  /** Holt die Daten des Prozesses mit processid ab.
   * @param processid ProcessId */
  ProcessRegistrationData getData(int processid) throws ComoException;

  /** Liefert alle registrierten Prozesse zur Anwendung.
   * @param applicationType die Anwendung */  
  ProcessRegistrationData[] getDataList(ApplicationId applicationType) throws ComoException;

  /** Aktualisiert die gespeicherten Daten des Prozesses mit den Werten in data.
   * @param data Daten */
  void updateData(ProcessRegistrationData data) throws ComoException;

  /** Schreibt die Daten aus data in die DB.
   * @return processid */
  int insertData(ProcessRegistrationData data) throws ComoException;

  /** Loescht den Prozess, der in processid uebergeben wird.
   * @param processid ProcessId */
  void deleteData(int processid) throws ComoException;

  /** Prueft, ob user die maximale Anzahl an Sitzungen erreicht hat.
   * @param user Benutzername */
  boolean checkReachedMaxSessionsPerUser(String user) throws ComoException;

  /** Bereinigt die Prozessregistrierung. */
  void cleanProcessRegistry() throws ComoException;

}
