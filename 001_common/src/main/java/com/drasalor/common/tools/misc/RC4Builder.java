package com.drasalor.common.tools.misc;

import java.nio.charset.StandardCharsets;

/**
 * Builds the RC4 crypters of this project's protocols. Client and server of a protocol use the
 * same key: RemoteDB for the RemoteDB wire and its admin parameters, LFS for the file server's
 * parameters. The system properties <code>com.drasalor.remotedb.key</code> and
 * <code>com.drasalor.lfs.key</code> set a protocol's key; both ends must set the same one.
 */
public final class RC4Builder {

	private static final String REMOTEDB_KEY = "drasalor.RemoteDB.wire";
	private static final String LFS_KEY = "drasalor.LFS.request";

	private RC4Builder() {
	}

	public static RC4 newRemoteDbCrypter() {
		return new RC4(toKey(System.getProperty("com.drasalor.remotedb.key", REMOTEDB_KEY)));
	}

	public static RC4 newLfsCrypter() {
		return new RC4(toKey(System.getProperty("com.drasalor.lfs.key", LFS_KEY)));
	}

	private static short[] toKey(String key) {
		byte[] bytes = key.getBytes(StandardCharsets.ISO_8859_1);
		short[] result = new short[bytes.length];
		for (int n = 0; n < bytes.length; n++) {
			result[n] = (short) (bytes[n] & 0xff);
		}
		return result;
	}
}
