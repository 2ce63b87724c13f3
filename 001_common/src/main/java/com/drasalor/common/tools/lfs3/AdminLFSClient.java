/*
 * Sends administrative and maintenance requests to an LFS servlet, each over a fresh socket opened
 * by a network helper built once from the servlet URL. Most methods follow one sequence: build a
 * query string, wrap it with makeGetRequest, write and flush it, skip the HTTP headers, read the
 * prolog and decode its error code. The body is read only when that code is 0. The int-returning
 * methods report LFSError codes or -1 and store any exception in lastInternalException for later
 * inspection, whereas path throws instead. The two maintenance commands only send their request
 * and never read a reply.
 */
package com.drasalor.common.tools.lfs3;

import com.drasalor.common.tools.exceptions.LFSException;
import com.drasalor.common.tools.io.StreamTools;
import com.drasalor.common.tools.message.CMMessageFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Implements the client interface for administrative LFS commands
 * It is not intended to be used by standard client applications
 */
public class AdminLFSClient
{
	// The lfs user 
	private	final	String	user;
	// The lfs password for the given user
	private	final	String	password;
	// The maintenance password which only know lfs experts on the server
	private	final	String	maintenancePassword;
	// network helper object to encapsulate low level network calls
	private final DefaultLFSClientImpl.LFSClientNetworkUtil networkUtil;
	// - if an internal exception happened this exception is stored for later analysis
	private	Exception	lastInternalException;
	
	/**
	 * Instantiates a lfs client for administrative access
	 * 
	 * @param lfsServlet
	 * 			the servlet URL
	 * @param user
	 * 			The LFS user for administrative access
	 * @param password
	 * 			The LFS password for administrative access
	 * @param maintenancePassword
	 * 			The password for LFS maintenance operations. It is sent with each maintenance request
	 * 			in plain text so it should not be used to often.
	 */
	public	AdminLFSClient(String lfsServlet, String user, String password, String maintenancePassword)
	{
		this.user = user;
		this.password = password;
		this.maintenancePassword = maintenancePassword;
		
		try
		{
			URL url = new URL(lfsServlet);
			networkUtil = new DefaultLFSClientImpl.LFSClientNetworkUtil(url);
		}
		catch (MalformedURLException e)
		{
			// A malformed URL surfaces as an unchecked exception, so the final networkUtil is
			// either assigned or no object is built at all.
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * Copies the lfs file content to a local file
	 * 
	 * @param servletPath
	 * 			the lfs servlet path of the file to copy
	 * @param localPath
	 * 			the target file. It is overwritten if it exists
	 * 
	 * @return	0 for OK or an ERROR value as defined in LFSError
	 */
	public	int getFile(String servletPath, String localPath)
	{
		int
			nResult;
		StringBuilder
			cmd = new StringBuilder("cmd=GetFile&id="+servletPath+"&usr="+LFSEscape.escape(user)+"&pwd="+LFSEscape.escape(password));
		
		byte	byteBuf[];
		
		// Try-with-resources closes the streams and then the socket whether the request succeeds
		// or fails, giving exactly one connection per call.
		try (Socket socket = newSocket();
				OutputStream os = socket.getOutputStream();
				InputStream is = socket.getInputStream())
		{
			// send the request
			byteBuf = makeGetRequest(cmd.toString());
			os.write(byteBuf);
			os.flush();
			
			// skip header
			skipHeaders(is);

			// read 6 byte response
			byteBuf = readProlog(is);
			if(byteBuf!=null)
			{
				// The error code is a 16-bit little-endian value held in prolog bytes 4 and 5. For
				// example, byte 4 = 4 and byte 5 = 0 give 4, which is ERR_NOT_FOUND.
				int	nError	=	byteBuf[4] + byteBuf[5] * 256;
				
				if(nError==0)
				{
					// file found -> retrieve content
					try(FileOutputStream out = new FileOutputStream(localPath))
					{
						byteBuf = new byte[8192];
						int	nBytesRead = 0;

						while((nBytesRead = is.read(byteBuf, 0, byteBuf.length))!=-1)
							out.write(byteBuf, 0, nBytesRead);
						out.flush();
					}
				}
	    		// Server error codes are passed back to the caller unchanged.
	    		nResult	=	nError;
			}
			else
				nResult = setLastInternalException(null);
		} catch (Exception e)
		{
			// Any exception yields -1, including a failure to open localPath.
			nResult = setLastInternalException(e);
		}

		return nResult;
	}
	
	/**
	 * Gets the servlet path for a file given as id and type 
	 * 
	 * @param key
	 * 		 The LFS file key
	 * @param fileType
	 * 		The LFS file type
	 * 
	 * @return Returns the servlet path if there is a matching file or null
	 * 
	 * @throws IOException 
	 * 		In case of any HTTP related issues
	 * @throws LFSException
	 * 		if the servlet returns any internal error code	
	 */
	public String path(int key, String fileType) throws IOException,
			LFSException
	{
		try (Socket socket = networkUtil.newSocket();
			 OutputStream os = socket.getOutputStream();
			 InputStream is = socket.getInputStream())
		{
			String cmd = CMMessageFormat.format(
					"cmd=Path&type={0}&id={1}&usr={2}&pwd={3}", fileType,
						Integer.toString(key), LFSEscape.escape(user), LFSEscape
							.escape(password));
			byte[] byteBuf = networkUtil.makeGetRequest(cmd);
			
			os.write(byteBuf);
			os.flush();
			// skip header
			networkUtil.skipHeaders(is);
			// read 6 byte response
			byteBuf = networkUtil.readProlog(is);
			
			int	nError	= byteBuf[4] + byteBuf[5] * 256;
			String path = null;
			switch (nError)
			{
				// The body is decoded as UTF-8 text.
				case 0: // retrieve content
					path = StreamTools.toString(is, StandardCharsets.UTF_8
							.name());
					break;
				// A not-found response returns null rather than throwing.
				case 4: // not found
					break;
				default:
					// Every other non-zero code is raised as an LFSException carrying that code.
					throw new LFSException(nError);
			}
			
			return path;
		} 
		catch (Exception e) 
		{
			// The exception is recorded before it is rethrown, and Java's precise rethrow keeps
			// the declared throws clause limited to IOException and LFSException.
			setLastInternalException(e);
			throw e;
		}
	}

	/**
	 * Sends the server a maintenance command which starts house keeping maintenance activities.
	 * 
	 * @return 0 for OK or an ERROR value as defined in LFSError
	 */
	public	int	startHouseKeeping()
	{
		// The null check runs before any socket is opened, so a missing maintenance password fails
		// with an unchecked exception instead of returning -1.
		if(maintenancePassword==null)
			throw new IllegalArgumentException("The parameter maintenancePassword may not be NULL");
		
		StringBuilder
			cmd = new StringBuilder("cmd=Maintenance&subcmd=housekeeping&p="+maintenancePassword);
		
		byte	byteBuf[];
		
		// Only the output stream is opened and the reply is never read, so a return of 0 means
		// only that the request was written, not that housekeeping ran.
		try (Socket socket = newSocket();
			 OutputStream os = socket.getOutputStream())
		{
			byteBuf = makeGetRequest(cmd.toString());
			os.write(byteBuf);
			os.flush();
		} catch (Exception e)
		{
			return setLastInternalException(e);
		}
		
		return 0;
	}
	
	/**
	 * Sends the server a maintenance command which starts recreation of master data files	
	 * 
	 * @return 0 for OK or an ERROR value as defined in LFSError
	 */
	public	int	rereadMasterData()
	{
		if(maintenancePassword==null)
			throw new IllegalArgumentException("The parameter maintenancePassword may not be NULL");
		
		StringBuilder
			cmd = new StringBuilder("cmd=Maintenance&subcmd=update2&p="+maintenancePassword);

		try (Socket socket = newSocket();
			 OutputStream os = socket.getOutputStream())
		{
			byte byteBuf[] = makeGetRequest(cmd.toString());
			os.write(byteBuf);
			os.flush();
		} catch (Exception e)
		{
			return setLastInternalException(e);
		}
		
		return 0;
	}

	/**
	 * Gets the lfs servlet relative path of a file given as id and type 
	 * 
	 * @param key
	 * 		 The LFS file id
	 * @param fileType
	 * 		The LFS file type
	 * @param path
	 * 		Out parameter with the path result. The content is cleared before filled with the path so it may be
	 * 		more efficient to reuse a buffer for several operations built by the user.
	 * 
	 * @return 0 for OK or an ERROR value as defined in LFSError
	 */
	public	int	getServletRelativePath(int key, String fileType, StringBuilder path)
	{
		int
			nResult;
		StringBuilder
			cmd = new StringBuilder("cmd=Path&type="+fileType+"&id="+key+"&usr="+LFSEscape.escape(user)+"&pwd="+LFSEscape.escape(password));
		
		byte	byteBuf[];

		try (Socket socket = newSocket();
				OutputStream os = socket.getOutputStream();
				InputStream is = socket.getInputStream())
		{
			byteBuf = makeGetRequest(cmd.toString());
			os.write(byteBuf);
			os.flush();
			
			// skip header
			skipHeaders(is);
			// read 6 byte response
			byteBuf = readProlog(is);
			// Unlike getFile, this method does no null check on the prolog, so a missing prolog
			// ends up in the catch block as an exception.
			nResult	= byteBuf[4] + byteBuf[5] * 256;
			
			if(nResult==0)
			{
				// retrieve string content
				path.setLength(0);
				int	nByte;
				while((nByte = is.read())!=-1)
				{
					// Each byte is appended as one char, so multi-byte UTF-8 characters are not
					// decoded, unlike in path.
					path.append((char)nByte);
				}
			}
		} catch (Exception e)
		{
			nResult = setLastInternalException(e);
		}

		return nResult;
	}

	/**
	 * Gets the lfs servlet version
	 * 
	 * @param version
	 * 		Out parameter with the version result. The content is cleared before filled with the version so it may be
	 * 		more efficient to reuse a buffer for several operations built by the user.
	 * 
	 * @return 0 for OK or an ERROR value as defined in LFSError
	 */
	public	int	getServletVersion(StringBuilder version)
	{
		int
			nResult;
		StringBuilder
			cmd = new StringBuilder("cmd=Version");
		
		byte	byteBuf[];

		try (Socket socket = newSocket();
				OutputStream os = socket.getOutputStream();
				InputStream is = socket.getInputStream())
		{
			byteBuf = makeGetRequest(cmd.toString());
			os.write(byteBuf);
			os.flush();
			
			// skip header
			skipHeaders(is);
			// read 6 byte response
			byteBuf = readProlog(is);
			nResult	= byteBuf[4] + byteBuf[5] * 256;
			
			if(nResult==0)
			{
				// retrieve string content
				version.setLength(0);
				int	nByte;
				while((nByte = is.read())!=-1)
				{
					version.append((char)nByte);
				}
			}
		} catch (Exception e)
		{
			nResult = setLastInternalException(e);
		}

		return nResult;
	}

	/**
	 * Gets information about all volumes attached to the servlet
	 * 
	 * @param out
	 * 		  stream to write the info to
	 * 
	 * @return 0 for OK or an ERROR value as defined in LFSError
	 */
	public	int	getVolumeInfo(OutputStream out)
	{
		int
			nResult;
		StringBuilder
			cmd = new StringBuilder("cmd=VolInfo&prolog=yes&usr="+LFSEscape.escape(user)+"&pwd="+LFSEscape.escape(password));
		
		byte	byteBuf[];

		try (Socket socket = newSocket();
				OutputStream os = socket.getOutputStream();
				InputStream is = socket.getInputStream())
	    {
			byteBuf = makeGetRequest(cmd.toString());
			os.write(byteBuf);
	    	
	    	os.flush();
	    	
	    	// skip header
	    	skipHeaders(is);
	    	// read 6 byte response
			byteBuf = readProlog(is);
	    	nResult	= byteBuf[4] + byteBuf[5] * 256;
			
	    	int	nBytesRead = 0;
	    	// The body is copied to out in chunks the size of the array that readProlog returned.
	    	// out is neither flushed nor closed here, so the caller keeps ownership of it.
	    	if(nResult==0)
	    		while((nBytesRead = is.read(byteBuf, 0, byteBuf.length))!=-1)
	    			out.write(byteBuf, 0, nBytesRead);
		} catch (Exception e)
		{
			nResult = setLastInternalException(e);
		}

		return nResult;
	}
	
	// private
	
	// creates a new socket to the servlet
	private Socket newSocket() throws IOException
	{
		return networkUtil.newSocket();
	}		

	// returns if the lfs connection should be done through a proxy
	private	boolean	isUseProxy()
	{
		return networkUtil.isUseProxy();
	}

	// reads the response prolog
	private byte[] readProlog(InputStream inputStream) throws IOException
	{
		return networkUtil.readProlog(inputStream);
	}
	
	// reads and drops all header lines, returns a map with the http parameters as key-value pairs
	private Hashtable<String, String> skipHeaders(InputStream inputStream) throws IOException
	{
		// Every caller in this class discards the returned header map.
		return networkUtil.skipHeaders(inputStream);
	}
	
	// creates a get request for the passed command
	private byte[] makeGetRequest(String cmd) throws MalformedURLException
	{
		return networkUtil.makeGetRequest(cmd);
	}
	
	// sets the passed exception as last internal exception
	private	int	setLastInternalException(Exception e)
	{
		lastInternalException = e;
		// -1 lies outside the LFSError range of 0 to 16, so callers can tell a client-side failure
		// from a server code. Returning the value lets catch blocks record the exception and
		// produce the result in a single step.
		return -1;
	}
	
	public	Exception	getLastInternalException()
	{
		return lastInternalException;
	}		
}
