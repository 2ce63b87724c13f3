package com.drasalor.common.tools.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts one TCP connection on the given port and calls the method {@link #serve(InputStream, OutputStream) serve}
 * for this one request.<br/>
 * After the connection has been accepted, the method {@link #serve(InputStream, OutputStream) serve} is called 
 * with the remote {@link InputStream} and {@link OutputStream}. Inside this method the data is 
 * received from the {@link InputStream} and sent to the {@link OutputStream} if necessary.
 */

public abstract class AbstractSocketServer 
{
	/**
	 * Reads data from the input stream and possibly writes data back
	 * to the output stream
	 * 
	 * @param dais		The InputStream to read from
	 * @param daos		The OutputStream to write to
	 * @return			<i>true</i>, if successful, <i>false</i> otherwise
	 */
	public abstract boolean serve(InputStream dais, OutputStream daos);
	
	/**
	 * accepts one TCP socket connection on the given port and calls the serve 
	 * method for this connection
	 * 
	 * @param port		the port to listen to
	 * @param timeout	the timeout for the ServerSocket
	 * @return			<i>true</i>, if successful, <i>false</i> otherwise
	 */
	public boolean accept(int port, int timeout)
	{
		// Binds a fresh ServerSocket per call and closes it after one connection, so each call
		// serves exactly one client. A port already in use yields false.
		try (ServerSocket serverSocket = new ServerSocket(port))
		{
			// Bounds only the wait in accept, and 0 waits forever. An expired wait throws
			// SocketTimeoutException, an IOException, so false is returned.
			serverSocket.setSoTimeout(timeout);
			try (Socket socket = serverSocket.accept())
			{
				try (InputStream is = socket.getInputStream();
					 OutputStream os = socket.getOutputStream()) 
				{
					boolean served = serve(is, os);
					// Signals end of stream to the peer once serve has finished writing, before
					// the streams are closed.
					socket.shutdownOutput();
					return served; 
				}
			}
		}
		catch (IOException ioe)	{ return false; }
	}
}
