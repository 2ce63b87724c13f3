/*
 * Builds links that fetch LFS files directly from a browser and derives local file names for such
 * files. getFileLink adds a scheme to the servlet URL when it lacks one and appends the p
 * parameter from getFileLinkParameter. That method assembles a Get command from the credentials,
 * file type, id and whichever FileLinkParams options are set, then encrypts it with one shared
 * LFSClient. getFileName stands apart and only concatenates its arguments.
 */
package com.drasalor.common.tools.lfs2;

public final class LFSTools
{
	/**
	 * These are the textual forms the boolean link options take in the command string.
	 */
	private static final String YES = "yes";
	private static final String NO = "no";
	/**
	 * LFS filelink parameters
	 */
	public final static class FileLinkParams
	{
		/**
		 * The fields are boxed so that null means "not set"; an unset option is left out of the
		 * command entirely rather than sent as "no".
		 */
		private Integer snapshotNumber;
		private Boolean isLocal;
		private Boolean isAllowTryLater;
		private Boolean isProlog;
		private String name;
		
		/**
		 * Instantiates a new filelink parameters objects
		 */
		public FileLinkParams()
		{
			clear();
		}
		
		/**
		 * Clears the filelink parameters
		 */
		public void clear()
		{
			// Returns every option to unset, so one instance can be reused for several links.
			snapshotNumber = null;
			isLocal = null;
			isAllowTryLater = null;
			isProlog = null;
			name = null;			
		}
		
		/**
		 * Sets The file will be linked to a snapshot with `snapshot-number'.
		 * @param snapshotNumber
		 * 			  the snapshot number
		 */
		public void setSnapshotNumber(int snapshotNumber)
		{
			this.snapshotNumber = snapshotNumber;
		}
		
		/**
		 * Sets the local flag
		 * @param isLocal
		 * 			  set true to link to the local file
		 */
		public void setLocal(boolean isLocal)
		{
			this.isLocal = isLocal;
		}
		
		/**
		 * Allows [deny] the servlet to respond with the error 'try later'.
		 * 
		 * @param isAllowTryLater
		 * 			  true to allow use of try later
		 */
		public void setAllowTryLater(boolean isAllowTryLater)		
		{
			this.isAllowTryLater = isAllowTryLater;
		}
		
		/**
		 * Instructs the LFSServlet to activate LFSProlog.
		 * 
		 * @param isProlog
		 * 			true to activate LFSProlog
		 */
		public void setProlog(boolean isProlog)
		{
			this.isProlog = isProlog;
		}
		
		/**
		 * Sets the name for the link.
		 * @param name
		 * 			  the name for the link
		 */
		public void setName(String name)
		{
			this.name = name;
		}		
	}
	
	// client singleton to encrypt url parameter
	private final static LFSClient lfsClient = new LFSClient();
	
	/**
	 * Private constructor to prevent instantiation
	 */
	private LFSTools() { }
	
	/**
	 * Only generates the p parameter for a LFS url out of the passed values.
	 * 
	 * @param user
	 * 		  The LFS user
	 * @param password
	 * 		  The LFS password
	 * @param fileType
	 * 		  The type of the file
	 * @param fileKey
	 * 		  The id of the file
	 * @param linkParams
	 * 		  Additional link parameters
	 * 
	 * @return Returns the encrypted value of the p parameter
	 */
	public static String getFileLinkParameter(String user, String password, String fileType, int fileKey, FileLinkParams linkParams)
	{
		StringBuilder cmd = new StringBuilder();
		// User and password travel together in the single u parameter, separated by a space, and
		// no value is URL-escaped here. For example, type "DOC", key 42 and only local=true give
		// "cmd=Get&type=DOC&id=42&u=usr pw&local=yes" before encryption.
		cmd.append("cmd=Get&type=")
			   .append(fileType)
			   .append("&id=")
			   .append(fileKey)
			   .append("&u=")
			   .append(user)
			   .append(' ').append(password);
		
		if (linkParams!=null)
		{
			// A zero or negative snapshot number counts as unset and adds nothing to the command.
			if (linkParams.snapshotNumber != null && linkParams.snapshotNumber > 0)
			{
				cmd.append("&snapshot=")
					  .append(linkParams.snapshotNumber);
			}
			
			if (linkParams.isLocal != null)
			{
				cmd.append("&local=")
					  .append(linkParams.isLocal ? YES : NO);
			}
			
			if (linkParams.isAllowTryLater != null)
			{
				cmd.append("&allow-try-later=")
					  .append(linkParams.isAllowTryLater ? YES : NO);
			}
			
			if (linkParams.isProlog != null)
			{
				cmd.append("&prolog=")
					  .append(linkParams.isProlog ? YES : NO);
			}
			
			// An empty name is treated like null and omitted.
			if (linkParams.name != null && linkParams.name.length() > 0)
			{
				cmd.append("&name=")
					  .append(linkParams.name);
			}
		}
		
		// The lock ensures that only one thread at a time calls cryptText on the shared client.
		synchronized(lfsClient)
		{
		   return lfsClient.cryptText(cmd.toString());
		}		
	}
	
	/**
	 * Builds the String for direct access to LFS files from clients using a browser.	
	 * 
	 * @param lfsUrl
	 * 			  The Url of the LFS servlet
	 * @param user
	 * 			  The LFS user
	 * @param password
	 * 			  The LFS password
	 * @param fileType
	 * 			  The type of the file
	 * @param fileKey
	 * 			  The id of the file
	 * @param linkParams
	 * 			  The url will be build according to this link parameters
	 * 
	 * @return Returns the url for direct access of LFS file on a client using a browser
	 */
	public static String getFileLink(String  lfsUrl, String user, String password, String fileType, int fileKey, FileLinkParams linkParams)
	{
		StringBuilder link = new StringBuilder();
		String protocolName = lfsUrl.substring(0, 4);
		if (!protocolName.equalsIgnoreCase("http"))
			link.append("http://");
		
		link.append(lfsUrl)
			   .append("?p=").append(getFileLinkParameter(user, password, fileType, fileKey, linkParams));
		
		return link.toString();
	}
	
	/**
	 * 	
	 * Builds a file name out of a LFS file type, a LFS id, a version numer and a file exension
	 * 
	 * @param fileType
	 * 			  The LFS file type
	 * @param fileKey
	 * 			  The LFS file id
	 * @param number
	 * 			  A version number
	 * @param isSnapshot
	 * 			  true means that the file snapshot with version number; false means the master with version number
	 * @param fileExtension
	 * 			  The file extension of the file
	 * 
	 * @return Returns the constructed file name
	 */
	public static String getFileName(String fileType, int fileKey, int number, boolean isSnapshot, String fileExtension)
	{
		// The version number is prefixed with 's' for a snapshot and 'v' for a master. For
		// example, ("DOC", 42, 3, true, "pdf") gives "DOC42s3.pdf", and the same call with false
		// gives "DOC42v3.pdf".
		return fileType + fileKey + (isSnapshot?'s':'v') + number + "." + fileExtension;
	}	
}
