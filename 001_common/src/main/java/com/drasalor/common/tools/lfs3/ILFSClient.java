/*
 * Declares LFS operations on a file addressed by an int key and a type string, each returning an
 * int code.
 */
package com.drasalor.common.tools.lfs3;

import java.io.OutputStream;

public interface ILFSClient {
	int read(int key, String type, StringBuilder info, boolean mirror, OutputStream out);
	int del(int key, String type, boolean mirror, boolean mirror2);
	int exist(int key, String type, boolean mirror, int[] rc);
	int copy(int key, String type, int destkey, String desttype);
	int lock(int key, String type, boolean lock);
	Exception getLastInternalException();
}
