/*
 * Guards the delete and fetch operations of RawDataFileMgr with the caller-supplied lock; only
 * these two overrides take it. Each releases it in finally, even when LFSException or
 * ComoException is thrown. Passing the Lock already used by a BlockingFileMgr serializes
 * operations across both managers.
 */
package com.drasalor.common.tools.filemanager;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.LFSException;
import com.drasalor.common.tools.lfs3.ILFSTransferProgressListener;

import java.io.File;
import java.net.URL;
import java.util.concurrent.locks.Lock;

/**
 * RawDataFileMgr, which serializes file operations through a lock.
 *
 */
public class BlockingRawDataFileMgr extends RawDataFileMgr
{
	private final Lock lock;

	public BlockingRawDataFileMgr(Lock lock, File cacheRoot, URL lfs_conn, String lfs_user, String lfs_pass)
	{
		super(cacheRoot, lfs_conn, lfs_user, lfs_pass);
		this.lock = lock;
	}
	
	public Lock getLock()
	{
		return lock;
	}

	@Override
	public void delFile(String type, int key) throws LFSException, ComoException
	{
		lock.lock();
		try
		{
			super.delFile(type, key);
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public File getFile(String type, int key, int vers, ILFSTransferProgressListener listener) throws ComoException, LFSException
	{
		// A fetch blocks here while another thread holds the lock, for example during a delete of
		// the same file.
		lock.lock();
		try
		{
			return super.getFile(type, key, vers, listener);
		}
		finally
		{
			lock.unlock();
		}	
	}
}
