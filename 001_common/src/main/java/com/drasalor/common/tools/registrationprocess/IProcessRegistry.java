package com.drasalor.common.tools.registrationprocess;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.misc.ApplicationId;

/** Registrierung von Prozessen einer Anwendung. Die Methoden dieser Schnittstelle 
 * erlauben das Registrieren, Abfragen, Aktualisieren und Entfernen dieser Prozesse.
 * 
 */
public interface IProcessRegistry {

  /** Registriert einen Prozess und liefert dessen processid.
   * Im Falle, dass ein Fehler auftritt, wird eine ComoException geworfen
   * @param appType Anwendung
   * @param servernum Servernummer des anmeldenden Servers
   * @param username Benutzername, der den Prozess registriert
   * @param inghwd
   * @param regadddata
   * @param controllerData
   * @param fieldsDescription */
  int registerProcess(ApplicationId appType, String servernum, String username, String inghwd, String regadddata, String controllerData, ProcessFieldsDescription fieldsDescription) throws ComoException;

  /** Liest die Registrierungsdaten des Prozesses.
   * @param processid der gesuchte Prozess
   * @return die Registrierungsdaten des Prozesses. */
  ProcessRegistrationData getProcess(int processid) throws ComoException;

  /** Aktualisiert in der processregistry die Daten in fieldsDescription.
   * @param processid ProcessId
   * @param fieldsDescription Felder des Prozesses */
  void updateProcessState(int processid, ProcessFieldsDescription fieldsDescription) throws ComoException;

  /** Meldet den Prozess ab, der in processid uebergeben wird.
   * @param processid ProcessId
   * @throws ComoException Im Falle, dass ein Fehler auftritt, wird eine ComoException geworfen */
  void unregisterProcess(int processid, ProcessFieldsDescription fieldsDescription) throws ComoException;

  /** Liefert alle registrierten Prozesse zur Anwendung.
   * @param applicationid Anwendung
   * @return alle Prozessregistrationsdaten */
  ProcessRegistrationData[] getProcessList(ApplicationId applicationid) throws ComoException;

  /** Loescht den Satz des Prozesses aus der Processregistry.
   * @param processid ProcessId
   * @throws ComoException Im Falle, dass ein Fehler auftritt, wird eine ComoException geworfen */
  void removeProcess(int processid) throws ComoException;

  /** Aktualisiert in der processregistry die Daten in fields mit processid und aendert dabei den Status.
   * @param processid Prozessid
   * @param fields Felder des Prozesses
   * @param processStatus neuer Status des Prozesses */
  void updateProcessStateWithStatusChange(int processid, ProcessFieldsDescription fields, ProcessRegistrationFlagsEnum processStatus) throws ComoException;

}
