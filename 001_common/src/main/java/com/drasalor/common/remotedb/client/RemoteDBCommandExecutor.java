/*
 * Sends one command over HTTP to the RemoteDB servlet and turns the reply into a checked
 * RemoteDBResponse. execute calls doExecute, which takes a request ID from the client's shared
 * counter and waits on the shared pending list until the command may run. doExecuteGranted then
 * sends the request, polls with command 9 while the reply carries error 12, and verifies the
 * request and command IDs. write serializes, encrypts, hashes and posts the request and returns
 * the decrypted, uncompressed reply bytes, which read parses into a header and a body stream.
 * Error 3 triggers a relogin and, outside a transaction, one retry.
 */
package com.drasalor.common.remotedb.client;

import com.drasalor.common.remotedb.communication.Header;
import com.drasalor.common.remotedb.communication.LoginRequestHeader;
import com.drasalor.common.remotedb.communication.RequestHeader;
import com.drasalor.common.remotedb.communication.ResponseHeader;
import com.drasalor.common.remotedb.communication.StatementBindParameters;
import com.drasalor.common.remotedb.communication.StmtRequestHeader;
import com.drasalor.common.tools.database.DbBinding;
import com.drasalor.common.tools.io.StreamTools;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.RC4;
import com.drasalor.common.tools.misc.RC4Builder;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.misc.ZipArchiveTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

//-----------------------------------------------------------------------

final class RemoteDBCommandExecutor {
	private final RemoteDBClient remoteDbClient;
	/**
	 * Exists only when encryption is on; null means the bytes are sent and read as they are.
	 */
	private final RC4 rc4;
	private final boolean compressed;
	/**
	 * One buffer, reset before each use, holds the request, the response and the decompressed
	 * data; together with requestId and commandHash, this per-executor state means one executor
	 * handles one command at a time.
	 */
	private final ByteArrayOutputStream bOut;
	private final AtomicInteger nextRequestId;
	private final AtomicBoolean transaction;
	private final List<PendingCommand> pendingCommands;

	/**
	 * ID of the command in flight, set by doExecute and compared with every response.
	 */
	private int requestId;

	//-----------------------------------------------------------------------

	private String commandHash = "";

	RemoteDBCommandExecutor(RemoteDBClient remoteDbClient, boolean crypted, boolean compressed,
			AtomicInteger nextRequestId, AtomicBoolean transaction,
			List<PendingCommand> pendingCommands)
	{
		this.remoteDbClient = remoteDbClient;
		this.rc4 = (crypted ? RC4Builder.newRemoteDbCrypter() : null);
		this.compressed = compressed;
		this.nextRequestId = nextRequestId;
		this.transaction = transaction;
		this.pendingCommands = pendingCommands;
		// Initial capacity only; the stream grows as needed.
		int bufBytes = (32*1024); // estimate
		this.bOut = new ByteArrayOutputStream(bufBytes);
	}

	//-----------------------------------------------------------------------

	public AtomicBoolean getTransactionToken() {
		return this.transaction;
	}

	//-----------------------------------------------------------------------

	private byte[] write(short commandId, Header... headers) throws IOException {
		// The session ID is read when the request is written, so a command repeated after relogin
		// carries the new session.
		final RequestHeader hRequest = new RequestHeader(this.remoteDbClient.getSessionId(),
			this.requestId, commandId);
		// Output
		this.bOut.reset();
		final DataOutputStream dOut = new DataOutputStream(this.bOut);
		hRequest.write(dOut);
		boolean useSchemaUser = false;
		for(Header header : headers) {
			header.write(dOut);
			// When hashing is on, the hash input is a statement header's SQL plus the bind values
			// of the first StatementBindParameters header in the same request.
			if(header instanceof StmtRequestHeader && this.remoteDbClient.isGenerateHash()) {
				StmtRequestHeader srh = (StmtRequestHeader)header;
				String command = StringTools.isEmpty(srh.getSQLCmd())
						? "" : ((StmtRequestHeader)header).getSQLCmd();
				List<DbBinding> bindings = Arrays.stream(headers)
						.filter(StatementBindParameters.class::isInstance)
						.map(h-> ((StatementBindParameters)h).getBindings())
						.findFirst().orElse(null);
				this.commandHash = generateCommandHash(command, bindings);
			}
			// A login header that asks for the schema user makes the request carry the X-USU
			// header.
			if(header instanceof LoginRequestHeader) {
				LoginRequestHeader lrh = (LoginRequestHeader)header;
				useSchemaUser = lrh.isUseSchemaUser();
			}
		}
		dOut.close();
		byte[] bytes = this.bOut.toByteArray();
		// RC4 is reset before each pass so request and response each start at the beginning of the
		// keystream; the array is changed in place.
		if(this.rc4 != null) {
			this.rc4.reset();
			this.rc4.cryptByteArrIntrinsic(bytes);
		}

		final HttpURLConnection httpCon = this.remoteDbClient.connect();
		httpCon.setDoOutput(true);
		httpCon.setReadTimeout(this.remoteDbClient.getReadTimeout());
		httpCon.setRequestMethod("POST");
		httpCon.setRequestProperty("Content-Type", "application/octet-stream");
		httpCon.setRequestProperty("Content-Length", Integer.toString(bytes.length));

		// commandHash is a field kept between calls, so once a statement sets it, later requests
		// from this executor send it too until another statement header replaces it.
		if(!StringTools.isEmpty(this.commandHash)) {
			httpCon.setRequestProperty("X-Content-Hash", this.commandHash);
		} else if(!StringTools.isEmpty(httpCon.getRequestProperty("X-Content-Hash")) && this.remoteDbClient.isGenerateHash()) {
			httpCon.setRequestProperty("X-Content-Hash", "");
		}

		if(this.compressed) {
			httpCon.setRequestProperty("Accept-Encoding", "deflate");
		}
		if(useSchemaUser) {
			// Tell the server about the schema user usage
			httpCon.setRequestProperty("X-USU", "true");
		}

		// The body is written in full before getInputStream sends it, and the whole reply is then
		// copied into the reused buffer.
		try(OutputStream os = httpCon.getOutputStream()) {
			os.write(bytes);
			os.flush();

			try(InputStream is = httpCon.getInputStream()) {
				this.bOut.reset();
				StreamTools.copy(is, this.bOut);
			}
		}

		bytes = this.bOut.toByteArray();

		if(this.rc4 != null) {
			this.rc4.reset();
			this.rc4.cryptByteArrIntrinsic(bytes);
		}

		// Decompression is chosen by inspecting the decrypted bytes themselves, not a response
		// header.
		if(ZipArchiveTools.isCompressed(bytes)) {
			this.bOut.reset();
			ZipArchiveTools.uncompress(bytes, this.bOut);
			bytes = this.bOut.toByteArray();
		}

		return bytes;
	}

	//-----------------------------------------------------------------------

	private RemoteDBResponse read(byte[] bytes) throws IOException {
		// ByteArrayInputStream.close has no effect, so the DataInputStream given to
		// RemoteDBResponse can still be read after the try block.
		try(ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			DataInputStream dIn = new DataInputStream(bis))
		{
			final ResponseHeader hResponse = new ResponseHeader();

			// An empty reply is turned into error code 9 locally instead of failing on a short
			// read.
			if(bytes.length > 0) {
				hResponse.read(dIn);
			} else {
				hResponse.setErrorCode((short) 9); //empty response
			}
			return new RemoteDBResponse(hResponse, dIn);
		}
	}

	//-----------------------------------------------------------------------

	private RemoteDBResponse send(short commandId, Header... headers) throws IOException {
		return read(write(commandId, headers));
	}

	//-----------------------------------------------------------------------

	private boolean mayPerform(PendingCommand pc) {
		// Every pending command must allow the new one. With the list empty it always runs;
		// otherwise only command 9 passes, since a new request ID never matches a pending one.
		boolean bMayPerform = true;
		for(PendingCommand other : this.pendingCommands) {
			if(!other.mayPerform(pc)) {
				bMayPerform = false;
				break;
			}
		}
		return bMayPerform;
	}

	//-----------------------------------------------------------------------
	/**
	 * Executes the given command with the given headers. If the server session
	 * has expired, logs in again and, outside of a transaction, repeats the command.
	 *
	 * @param commandId
	 *            The command
	 * @param headers
	 *            The headers that belong to the given command
	 * @return The checked response of the server.
	 * @throws IOException
	 *             in case of a communication or server error.
	 */
	public RemoteDBResponse execute(short commandId, Header... headers) throws IOException {
		RemoteDBResponse response = this.doExecute(commandId, headers);
		// Error 3 on any command other than 1 or 2 starts a relogin; login and logout are left out
		// so that they do not loop back into relogin.
		if(response.isErrorCode(3) && 1 != commandId && 2 != commandId) {
			Logger.DATABASE.trace("Session ID expired, relogin.");
			try {
				// relogin(false) drops the session and cursors and logs in again. The command is
				// repeated, through execute again, only outside a transaction. The repeat replaces
				// the first response only when it has no error, so otherwise check reports the
				// original error.
				if(this.remoteDbClient.relogin(false)) {
					boolean inTransaction = this.getTransactionToken().get();
					if(!inTransaction) {
						// Try again
						RemoteDBResponse r2 = this.execute(commandId, headers);
						if(r2.isNoError())
							response = r2;
					}
				}
				else
					Logger.DATABASE.error("Relogin failed.");
			} catch(IOException e) {
				// we did our best...
				Logger.DATABASE.error("Relogin failed.", e);
			}
		}
		return check(response);
	}

	private RemoteDBResponse doExecute(short commandId, Header... headers) throws IOException {
		// Each command gets a unique ID across all executors of the client; for example the first
		// gets Integer.MIN_VALUE and the next MIN_VALUE + 1.
		this.requestId = this.nextRequestId.getAndIncrement();

		PendingCommand pc = new PendingCommand(commandId, this.requestId);
		synchronized(this.pendingCommands) {
			// wait releases the list's lock, and notifyAll from a finishing command wakes the
			// waiters to test again; an interrupt restores the thread's flag and fails the
			// command.
			while(!this.mayPerform(pc)) {
				try {
					this.pendingCommands.wait();
				} catch(InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IOException(e);
				}
			}
			this.pendingCommands.add(pc);
		}
		RemoteDBResponse response;
		try {
			response = doExecuteGranted(commandId, headers);
		} finally {
			// Removal runs in finally so waiters wake even when sending throws.
			synchronized(this.pendingCommands) {
				this.pendingCommands.remove(pc);
				this.pendingCommands.notifyAll();
			}
		}
		return response;
	}

	private RemoteDBResponse doExecuteGranted(short commandId, Header... headers)
			throws IOException
	{
		RemoteDBResponse response = this.send(commandId, headers);

		// Error 12 for this request makes the client send command 9 under the same request ID,
		// sleeping five seconds between repeats, until a different reply arrives.
		while(response.getHeader().getErrorCode() == 12
				&& this.requestId == response.getHeader().getRequestId())
		{
			response = this.send((short) 9);
			if(response.getHeader().getErrorCode() == 12
					&& this.requestId == response.getHeader().getRequestId())
			{
				idle();
			}
		}

		if(response.getHeader().getRequestId() != this.requestId) {
			// Response for the request with the ID (>requestId) was not
			// received; we assume this is a communication problem
			throw new ProtocolException(
				"Response for request with ID "
						+ this.requestId
						+ " not received, probably a communication problem.");
		}

		if(response.getHeader().getCommandId() != commandId) {
			// Command ID of request and response needs to be identical,
			// otherwise something is wrong
			throw new ProtocolException(
				"Requested with command ID "
						+ commandId
						+ " but got answer for command ID "
						+ response.getHeader().getCommandId()
						+ ".");
		}

		return response;
	}

	private static void idle() throws IOException {
		try {
			Thread.sleep(5000);
		} catch(InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("RemoteDB client interrupted.", e);
		}
	}

	/**
	 * Any error code becomes a RemoteDBException with code, text and vendor code; the first stack
	 * frame, this method, is removed so the trace starts at the caller.
	 */
	private static RemoteDBResponse check(RemoteDBResponse response) throws RemoteDBException {
		if(!response.isNoError()) {
			RemoteDBException e = new RemoteDBException(response.getHeader().getErrorCode(),
				response.getHeader().getErrorText(),
				response.getHeader().getVendorErrorCode());
			StackTraceElement[] trace = e.getStackTrace();
			StackTraceElement[] caller = new StackTraceElement[trace.length - 1];
			System.arraycopy(trace, 1, caller, 0, caller.length);
			e.setStackTrace(caller);
			throw e;
		}
		return response;
	}

	//-----------------------------------------------------------------------
	private String generateCommandHash(String command, List<DbBinding> bindings) {
		// Only non-null bindings of types 1, 2, 5, 14 and 16 contribute, each as String.valueOf
		// its value.
		final List<String> params = new ArrayList<>();
		for(short i = 0; bindings != null && i < bindings.size(); i++) {
			DbBinding param = bindings.get(i);
			if(param != null && !param.isNull()) {
				final String s;
				switch(param.getType()) {
					case 1:
					case 2:
					case 5:
					case 14:
					case 16:
						s = String.valueOf(param.getValue());
						break;
					default: s = null;
						break;
				}
				String bindValue = s;
				if(bindValue != null)
					params.add(bindValue);
			}
		}

		// Values are joined with commas and appended to the SQL with no separator; for example SQL
		// SELECT ? with values 5 and x gives SELECT ?5,x.
		if(!params.isEmpty())
			command += params.stream().collect(Collectors.joining(","));

		// The key comes from the client; this is reached only inside the isGenerateHash branch of
		// write, so the key is non-empty here.
		return RemoteDBClient.generateCommandHash(command, this.remoteDbClient.getSecretKey());
	}
}
