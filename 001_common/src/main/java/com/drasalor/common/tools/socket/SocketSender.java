package com.drasalor.common.tools.socket;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Sender for sending data via a TCP socket 
 *
 */
public class SocketSender 
{	
	/**
	 * Sends data over a TCP connection to a host at a given port number.
	 * 
	 * @param host	the host to be sent to 
	 * @param port	the port number
	 * @param message 	the data
	 * @param timeout 	the timeout
	 * @return <i>true</i> if sending was successful, <i>false</i> otherwise
	 */
	public static boolean send(String host, int port, byte[] message, int timeout)
	{
		// The constructor connects before the timeout is set, so the timeout does not bound
		// connecting. An unknown host or refused connection returns false.
		try (Socket socket = new Socket(host, port))
		{
			try (OutputStream os = socket.getOutputStream())
			{
				socket.setSoTimeout(timeout); 
				os.write(message);
				// True means the bytes were handed to the socket, not that the peer read them.
				return true;
			}
		}
		catch (IOException ioe)	{ }
		return false;
	}
}
