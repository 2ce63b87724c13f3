package com.drasalor.common.tools.registrationprocess;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.misc.ApplicationId;

import java.net.InetAddress;
import java.util.Date;

/**
 * Process registry that keeps all its data through the accessor given to the constructor. Only
 * registerProcess and the two update paths check the accessor with SafeGuard.notNull; the other
 * methods call it directly.
 */
public class ProcessRegistrationTools implements IProcessRegistry
{

	private final IProcessRegistrationDataAccessor dataAccessor;
	private static final String DATA_ACCESSOR_NOT_NULL_MESSAGE = "The data accessor may not be null";

	public ProcessRegistrationTools(IProcessRegistrationDataAccessor dataAccessor)
	{
		this.dataAccessor = dataAccessor;
	}

	/**
	 * Returns only the host name, with no scheme or port. InetAddress.getHostName may do a reverse
	 * lookup when the address was built without a name.
	 */
	public static String getServiceURL(InetAddress host)
	{
		return host.getHostName();
	}

	/**
	 * Registers a new process
	 * 
	 * @param applicationId
	 *            Id of the application
	 * @param applicationVersion
	 *            Version of the application
	 * @param info
	 *            Additional info
	 * @param displayName
	 *            Display name, defaults to application name and version if empty
	 * @param serviceName
	 *            RPC Service Name
	 * @param serviceURL
	 *            Url of the service
	 * @param fieldsDescription
	 *            Additional fields
	 * @return Process ID
	 * @throws ComoException
	 */
	@Override
	public int registerProcess(ApplicationId applicationId, String applicationVersion, String info, String displayName, String serviceName, String serviceURL, ProcessFieldsDescription fieldsDescription) throws ComoException
	{
		String finalDisplayName = displayName;
		Date currentDate = null;
		ProcessRegistrationData data = null;
		SafeGuard.notNull(dataAccessor, DATA_ACCESSOR_NOT_NULL_MESSAGE);
		data = new ProcessRegistrationData();
		// An empty or null display name becomes "<application name> <version>". For example,
		// version "2.1" gives "<name> 2.1".
		if(displayName == null || displayName.isEmpty())
			finalDisplayName = applicationId.name() + " " + applicationVersion;

		// Both dates come from the database server, not the local clock, so a new record starts
		// with its login and update dates equal.
		currentDate = dataAccessor.getCurrentServerDate();

		// The value returned by insertData, not this field, is the process ID handed back to the
		// caller.
		data.setEprkeyi(0);
		data.setEpraidi(applicationId.value);
		data.setEprverc(applicationVersion);
		data.setEprinfc(info);
		data.setEprbezc(finalDisplayName);
		data.setEprsvnc(serviceName);
		data.setEprurlc(serviceURL);
		data.setEprlgdd(currentDate);
		data.setEprupdd(currentDate);
		setFields(fieldsDescription, data);
		return dataAccessor.insertData(data);
	}

	/**
	 * Update the state of a process
	 * 
	 * @param processId
	 *            Id of the process
	 * @param fieldsDescription
	 *            Additional fields
	 * @throws ComoException
	 */
	@Override
	public void updateProcessState(int processId, ProcessFieldsDescription fieldsDescription) throws ComoException
	{
		updateProcessStateImpl(dataAccessor, processId, fieldsDescription, true);
	}

	/**
	 * Notifies the registry that this process is about to terminate
	 * 
	 * @param processId
	 *            Id of the process
	 * @param fieldsDescription
	 *            Additional fields
	 * @throws ComoException
	 */
	@Override
	public void unregisterProcess(int processId, ProcessFieldsDescription fieldsDescription) throws ComoException
	{
		updateProcessStateImpl(dataAccessor, processId, fieldsDescription, false);
	}

	/**
	 * Update the state of a process
	 * 
	 * @param dataAccessor
	 *            Data accessor
	 * @param processId
	 *            Id of the process
	 * @param fieldsDescription
	 *            Additional fields
	 * @param stillRegistered
	 *            Is process still registered
	 * @throws ComoException
	 */
	private static void updateProcessStateImpl(IProcessRegistrationDataAccessor dataAccessor, int processId, ProcessFieldsDescription fieldsDescription, boolean stillRegistered) throws ComoException
	{
		ProcessRegistrationData data = null;
		SafeGuard.notNull(dataAccessor, DATA_ACCESSOR_NOT_NULL_MESSAGE);
		// Ids of zero or less, and ids with no stored record, are ignored silently. Nothing is
		// written and no exception is thrown.
		if(processId > 0)
		{
			data = dataAccessor.getData(processId);
			// The accessor answers an unknown id with an empty record (key 0).
			if(data != null && data.getEprkeyi() == processId)
			{
				// Unregistering always sets the flag, even on an expired or already unregistered
				// record. A plain update of such a record throws WEBSERVICE_SESSION_CLOSED before
				// anything is changed.
				if(!stillRegistered)
					data.setEprrfgs(ProcessRegistrationFlagsEnum.PROCESS_UNREGISTERED.value);
				else if(data.getEprrfgs() == ProcessRegistrationFlagsEnum.PROCESS_EXPIRED.value || data.getEprrfgs() == ProcessRegistrationFlagsEnum.PROCESS_UNREGISTERED.value)
					throw new ComoException(ErrorType.WEBSERVICE_SESSION_CLOSED);
				// The update date is refreshed on both the update path and the unregister path.
				data.setEprupdd(dataAccessor.getCurrentServerDate());
				setFields(fieldsDescription, data);
				dataAccessor.updateData(data);
			}
		}
	}

	/**
	 * Set additional fields
	 * 
	 * @param fieldsDescription
	 *            Additional fields
	 * @param data
	 *            Process registration data
	 */
	private static void setFields(ProcessFieldsDescription fieldsDescription, ProcessRegistrationData data)
	{
		// A null description leaves the stored user fields untouched. The first string slot
		// receives the message description, not a string user field 1.
		if(fieldsDescription != null)
		{
			data.setEprlf1i(fieldsDescription.getNumberUserField1());
			data.setEprlf2i(fieldsDescription.getNumberUserField2());
			data.setEprlf3i(fieldsDescription.getNumberUserField3());
			data.setEprlf4i(fieldsDescription.getNumberUserField4());
			data.setEprlf5i(fieldsDescription.getNumberUserField5());
			data.setEprvf1c(fieldsDescription.getMessageDescription());
			data.setEprvf2c(fieldsDescription.getStringUserField2());
			data.setEprvf3c(fieldsDescription.getStringUserField3());
			data.setEprvf4c(fieldsDescription.getStringUserField4());
			data.setEprvf5c(fieldsDescription.getStringUserField5());
		}
	}

	/**
	 * Get the list of processes
	 * 
	 * @param applicationId
	 *            Id of the application
	 * @return Array of process registration data
	 * @throws ComoException
	 */
	@Override
	public ProcessRegistrationData[] getProcessList(ApplicationId applicationId) throws ComoException
	{
		return dataAccessor.getDataList(applicationId);
	}

	/**
	 * Removes the data about a given process from the persistence layer.
	 * 
	 * @param processId
	 *            Id of the process
	 * @throws ComoException
	 */
	@Override
	public void removeProcess(int processId) throws ComoException
	{
		dataAccessor.deleteData(processId);
	}

	public boolean checkReachedMaxSessionsPerUser(String userName) throws ComoException
	{
		return dataAccessor.checkReachedMaxSessionsPerUser(userName);
	}

	public void cleanProcessRegistry() throws ComoException
	{
		dataAccessor.cleanProcessRegistry();
	}

	@Override
	public ProcessRegistrationData getProcess(int processId) throws ComoException
	{
		return dataAccessor.getData(processId);
	}

	/**
	 * Unlike updateProcessState, this sets any status without checking for expired or unregistered
	 * records. Invalid or unknown ids are skipped the same way. newStatus must be non-null
	 * whenever a record is found.
	 */
	@Override
	public void updateProcessStateWithStatusChange(int processId, ProcessFieldsDescription fieldsDescription, ProcessRegistrationFlagsEnum newStatus) throws ComoException
	{
		ProcessRegistrationData data = null;
		SafeGuard.notNull(dataAccessor, DATA_ACCESSOR_NOT_NULL_MESSAGE);
		if(processId > 0)
		{
			data = dataAccessor.getData(processId);
			// The accessor answers an unknown id with an empty record (key 0).
			if(data != null && data.getEprkeyi() == processId)
			{
				data.setEprrfgs(newStatus.value);
				data.setEprupdd(dataAccessor.getCurrentServerDate());
				setFields(fieldsDescription, data);
				dataAccessor.updateData(data);
			}
		}
		
	}
}
